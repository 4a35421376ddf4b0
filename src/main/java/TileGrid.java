/*
 * Loading screen: call runs game.changeState on a new thread and sets finished when it returns.
 * Meanwhile callers keep calling advance and draw to show the loading label, whose segments blink
 * off at random.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TileGrid implements Runnable {    //載入畫面:背景執行緒切換狀態,並顯示閃爍的載入字樣
	
        public static boolean finished = false;      //狀態切換是否已完成
	private GameScreen game;
	private int stateArg;
	public static byte mode;                     //要切換的狀態
	private byte[][] positions = 
		{ {0,6}, {6,11}, {18,9}, {28,8}, {36,3}, {39,10},{50,10}, {61,2},{64,2},{67,2},{70,2}};     
		//載入字樣各段在圖片中的起點與寬度
	
	private int offsetX;                         //偏移量x
	private int offsetY;                         //偏移量y 座標Y
	
	private int tick;                            //時間刻度
	private int[] hidden = null;
	private int count = positions.length;
	
	public TileGrid(GameScreen game) {
		this.game = game;
            ImageCache.loadImage(100, 15);     //載入字樣圖片
            // Centers the 72x12 label image; the screen size must be set before construction.
            offsetX = (NumberUtil.screenWidth - 72) / 2;
            offsetY = (NumberUtil.screenHeight - 12) / 2;

            tick = 0;

            hidden = null;
            hidden = new int[count];
	}

	/**
	 * finished is cleared before the thread starts, so it reads false until this run's changeState
	 * returns.
	 */
	public final void call(byte mode, int stateArg) {
            finished = false;
            TileGrid.mode = mode;
            this.stateArg = stateArg;
            new Thread(this).start();
	}
	
	public final void advance() {
		// Every seventh call rerolls the segments, each hidden with a 1 in 8 chance.
		if (tick < 6) {
			this.tick++;
		} else {
			tick = 0;
			for (int i = 0; i < this.hidden.length; i++) {
				this.hidden[i] = 0;
				if (NumberUtil.randomInt(8) == 1)
					this.hidden[i] = 1;									
			}
		}
	}
	
	public final void run() {
		game.changeState(mode, false, stateArg);
		finished = true;
	}
	

	public final void draw(Graphics g) {
		// Clears the clip to black before drawing the visible segments from slot 100.
		ImageCache.fillClipWithColor(g, 0);
		for (int i = 0; i < this.count; i++)
			if (this.hidden[i] == 0)
				ImageCache.drawRegion(g, 100, positions[i][0], 0, positions[i][1], 12, Sprite.TRANS_NONE, offsetX + positions[i][0], offsetY, 0);
	}
	

}
