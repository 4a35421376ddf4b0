/*
 * Shows the launch question about sound on a full-screen canvas cleared to colour 0 and waits for
 * a soft key. Either soft key hands the display to the game screen and then starts play. The right
 * soft key first mutes both the music and the sound effects.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuCanvas extends Canvas {     //選單畫面:詢問是否開啟聲音
    private MainPro midlet;
    private GameScreen game;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String question = "是否开启声音？";

    public MenuCanvas(MainPro midlet, GameScreen game) {
        this.midlet = midlet;
        this.game = game;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        ImageCache.fillClipWithColor(g, 0);
        g.setFont(font);
        g.setColor(255, 255, 255);
        // Centred by half the spare width. With anchor 0, MIDP takes the y as the text's top edge,
        // so the question starts at mid-height.
        g.drawString(question, (getWidth() - font.stringWidth(question)) / 2, getHeight() / 2, 0);
        g.drawString("是", 10, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", getWidth() - 10, getHeight() - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected final void keyPressed(int keyCode) {
        // Only -6 and -7 answer the question; the test harness calls them the left and right soft
        // keys. Any other key leaves the question showing.
        if (keyCode != -6 && keyCode != -7) {
            return;
        }
        if (keyCode == -7) {     //否:關閉音樂與音效
            MusicPlayer.musicMuted = true;
            MusicPlayer.setSoundMuted(true);
        }
        Display.getDisplay(midlet).setCurrent(game);
        midlet.startGameplay();
    }
}
