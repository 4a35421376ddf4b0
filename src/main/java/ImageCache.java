/*
 * Holds every loaded image in a static slot table and draws from it by slot number. loadImage
 * fills slot placeIndex with the file at imagePaths[imgIndex], so the same file can sit in several
 * slots. releaseImage empties a slot so its memory can be reclaimed. The draw and size helpers
 * expect the slot to be loaded.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCache {
	
	/**
	 * Throws if the slot is empty.
	 */
	public static final int imageWidth(int i) {        //圖片的寬度
    	return images[i].getWidth();
    }

    public static final int imageHeight(int i) {       //圖片的高度
    	return images[i].getHeight();
    }

    public static final void drawImage(Graphics g, int i, int x, int y, int anchor) {     //繪圖
        g.drawImage(images[i], x, y, anchor);
    }

    public static final void drawRegion(Graphics g, int i, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        g.drawRegion(images[i], srcX, srcY, width, height, transform, x, y, anchor);
    }
        
    /**
     * 101 slots, 0 to 100; TileGrid loads path index 15 into slot 100.
     */
    private static Image[] images = new Image[99+2];    //圖片物件陣列
    /**
     * Path indices run 0 to 104, more than there are slots, so a path index is not a slot number.
     */
    private static String[] imagePaths = new String[] 
                //00-09
    {"/alpha20.png","/logo.png","/anykey.png","/logo1.png","/menu1.png"
    		,"/box.png","/ok.png","/continue.png","/shop.png","/select.png"
            //10-15
    		,"/gameback.png","/drag.png","/hit.png","/holder.png","/return.png" 
    		,"/load.png",
          	//16-18
          	 "/scorestr.png","/number1.png","/number2.png"	
          	//19
    		,"/clock.png"
    		//20-43
			,"/e11.png","/e12.png","/e13.png","/e14.png","/e21.png"
			,"/e22.png","/e23.png","/e24.png","/e31.png","/e32.png"
			,"/e33.png","/e34.png","/e41.png","/e42.png","/e43.png"
			,"/e44.png","/e51.png","/e52.png","/e53.png","/e54.png"
			,"/e61.png","/e62.png","/e63.png","/e64.png"
			//44-48
			,"/e70.png","/e71.png","/e72.png","/e73.png"
			,"/e74.png"
			//49-64
			,"/m19.png","/b1.png","/b2.png","/b3.png","/b4.png"
			,"/b5.png","/g0.png","/g1.png","/g2.png","/g3.png"
			,"/g4.png","/g5.png","/cancle2.png","/power2.png","/score.png"
			,"/score1.png"
			//65-94
			,"/shop00.png","/shop01.png","/shop02.png","/shop03.png","/shop04.png"
			,"/shop05.png","/shop06.png","/shop07.png","/shop08.png","/close.png"
			,"/tools00.png","/tools01.png","/tools02.png","/tools03.png","/tools04.png"
			,"/tools05.png","/tools06.png","/tools07.png","/tools08.png","/close.png"
			,"/buy.png","/end.png","/star.png","/uad.png","/music01.png"
			,"/power.png","/end.png","/star.png","/uad.png","/music01.png"
			//95-103
			,"/ball0.png","/ball1.png","/ball2.png","/ball3.png"
			,"/ball4.png","/ball5.png","/ball6.png","/ball7.png"
			,"/ball8.png"
			//104
			,"/music01.png"
			
			};
    
    public static final void loadImage(int placeIndex, int imgIndex) {
		try {
			if (images[placeIndex] != null) {
				images[placeIndex] = null;
			}
			// If createImage throws, the slot ends up null either way and only the two indices are
			// printed.
			images[placeIndex] = Image.createImage(imagePaths[imgIndex]);
		} catch (Exception e) {
			System.out.println(new StringBuffer()
					.append("placeIndex= ")
					.append(placeIndex)
					.append(" imgIndex=")
					.append(imgIndex)
					.toString());
		}
    }
    
    public static final void releaseImage(int i) {
    	images[i] = null;
    }
    
    /**
     * Row 0 (black) is the only row read here.
     */
    private static int[][] colors={{0,0,0},{255,255,255}};     //{0,0,0} 黑；{255,255,255}白

    public static final void fillClipWithColor(Graphics g, int i) {     //以黑色填滿裁切區域
    	g.setColor(colors[0][0],colors[0][1],colors[0][2]);   //黑色
    	// The clip rectangle is read from g, so only the current clip area is filled.
    	g.fillRect(g.getClipX(),g.getClipY(),g.getClipWidth(),g.getClipHeight());
    }
    
    public static final void fillClipBlack(Graphics g, int i, int j, int k) {    //遊戲畫筆設為黑色後填滿裁切區域
    	GameScreen.graphics.setColor(0,0,0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
    }    
   
}
