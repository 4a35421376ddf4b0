/*
 * Plays up to eight small four-frame animations at random spots inside a rectangle. initialize
 * creates the shared instance and picks the image slot, and setup must run before render or
 * update. Each update advances every frame and, after the last frame, moves that animation to a
 * new random point.
 */
import javax.microedition.lcdui.Graphics;

public final class FloatingSprites {    //在區域內隨機位置播放的小動畫
		public static FloatingSprites instance;

		private int[][] boxes;      //每個動畫的[影格, x, y]
        private int[] config;      //[數量, x, y, x範圍, y範圍]
        private static int spriteId;
        
        public static void initialize(int imageSlot) {
        	instance = new FloatingSprites();
            spriteId = imageSlot;
        }

        public final void render(Graphics g) {     //繪圖
            for(int i = 0; i < this.config[0]; ++i) {
                // Frames are 18-pixel cells laid side by side in one strip, and anchor 3
                // (HCENTER|VCENTER) centers each cell on its point.
                ImageCache.drawRegion(g, spriteId, this.boxes[i][0] * 18, 0, 18, 18, 0, this.boxes[i][1], this.boxes[i][2], 3);
            }
        }
        
        public final void update() {
            for(int i = 0; i < this.config[0]; ++i) {
                if(this.boxes[i][0] < 3) {
                    this.boxes[i][0] += 1;
                }
                else {
                    this.boxes[i][0] = 0;
                    this.boxes[i][1] = this.config[1]+NumberUtil.randomInt(this.config[3]);
                    this.boxes[i][2] = this.config[2]+NumberUtil.randomInt(this.config[4]);
                }
            }
        }

        /**
         * count must not exceed 8, the fixed number of slots, and rangeX and rangeY must be
         * positive because randomInt divides by them.
         */
        public final void setup(int count, int x, int y, int rangeX, int rangeY) {
            this.boxes = null;
            this.boxes = new int[8][3];
            this.config = null;
            this.config = new int[5];
            System.out.println(new StringBuffer()
    		.append("x=")
    		.append(x)
    		.append(" y=")
    		.append(y)
    		.toString());   
            for(int i = 0; i < 8; ++i) {
                this.boxes[i][0] = 0;
            }

            this.config[0] = count;
            this.config[1] = x;
            this.config[2] = y;
            this.config[3] = rangeX;
            this.config[4] = rangeY;
         
            for(int i = 0; i < 8; ++i) {
                // A random starting frame keeps the animations out of step.
                this.boxes[i][0] = NumberUtil.randomInt(4);
                this.boxes[i][1] = this.config[1]+NumberUtil.randomInt(this.config[3]);
                this.boxes[i][2] = this.config[2]+NumberUtil.randomInt(this.config[4]);
            }
        }
    
}
