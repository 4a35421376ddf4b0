/*
 * Shows one timed notification bar from a fixed message table: show picks the message and resets
 * state, update runs once per frame to count down and step the animation, and paint draws the bar
 * from state. Stage state[0] falls from 4 to 1 on entry and climbs back on exit, and paint divides
 * by it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Banner {
	/**
	 * Indexed by msgId in show, so valid ids are 0 to 19.
	 */
	private String[] messages = {
		 "您购买了一颗手雷", "您购买了一颗强力炸弹", "您购买了一张藏宝图"
		,"您购买了一瓶虫洞药剂", "您购买了一瓶力量药水", "您购买了一瓶炼金药水"
		,"您购买了一个永恒沙漏", "您购买了一朵幸运花", "您购买了一张精准研究卷轴"
		,"您的金子数量不足", "请先选择一个货物"
		     ,"您捞起了一颗手雷", "您捞起了一颗强力炸弹"
		        ,"您捞起了一张藏宝图", "您捞起了一瓶虫洞药剂"
		           ,"您捞起了一瓶力量药水","您捞起了一瓶炼金药水"
		              ,"您捞起了一个永恒沙漏", "您捞起了一朵幸运花" 
		                 ,"您捞到了一张精准研究卷轴"
	};
	private String text;
	private int[] state = new int[4];	// 0-展開階段(4收起~1全開), 1-剩餘時間, 2-種類, 3-移入(0)與移出(1)
	// state[1]由30遞減,降到4時開始移出
	// - 2(種類)=0:	由畫面下方移入
	// - 2(種類)=2:	於畫面中間展開,全開時才顯示文字
	// - 2(種類)!=0/2:	由畫面上方移入

	private boolean paused;			//是否需要暫停
	public static Banner instance;	

	public final void show(int msgId, int mode, boolean flag) {
		text = null;
		text = this.messages[msgId];
		state[0] = 4;
		state[1] = 30;
		state[2] = mode;
		state[3] = 0;
		paused = false;
	}

	public final void hide() {
		state[1] = 0;
	}

	public final void paint(Graphics g, Font f) {
		int h = f.getHeight()+10;
		g.setFont(f);
		if (state[1] > 0) {
			g.setColor(0, 0, 0);
			if (state[2] == 0) {
				// With h=30 the bar top is screenHeight-7 at stage 4 (30/4 truncates to 7) and
				// screenHeight-30 at stage 1.
				g.fillRect(0, NumberUtil.screenHeight - h / state[0],NumberUtil.screenWidth, h);
				g.setColor(255, 255, 255);
				g.drawString(text,(NumberUtil.screenWidth - f.stringWidth(text)) / 2,NumberUtil.screenHeight - h / state[0] + 5, 0);
			} else if (state[2] == 2) {
				g.fillRect(0, NumberUtil.screenHeight / 2 - h / state[0] / 2,NumberUtil.screenWidth, h / state[0]);
				g.setColor(255, 255, 255);
				if (state[0] == 1)
					g.drawString(text,(NumberUtil.screenWidth - f.stringWidth(text)) / 2,(NumberUtil.screenHeight - h) / 2 + 5, 0);
			} else {
				g.fillRect(0, h / state[0] - h,NumberUtil.screenWidth, h);
				g.setColor(255, 255, 255);
				g.drawString(text,(NumberUtil.screenWidth- f.stringWidth(text)) / 2,h / state[0] - h + 5, 0);
			}
		}
	}

	public final void update() {
		if (state[1] > 0) {
			if (!paused)
				state[1]--;
			// Exit begins when 4 ticks remain; the stage then climbs one step per update and is
			// back at 4 when 2 remain, before paint stops drawing at 0.
			if (state[1] == 4)
				state[3] = 1;
			if (state[3] == 0 && state[0] > 1)
				state[0]--;
			if (state[3] == 1 && state[0] < 4)
				state[0]++;
		}
	}
		
}
