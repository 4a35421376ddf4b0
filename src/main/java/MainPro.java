/*
 * Entry point that builds the game and menu screens once and shows the menu until gameplay begins.
 * After that it keeps the game loop in step with the platform's start, pause and destroy calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainPro extends MIDlet {
    private GameScreen game;     // 遊戲畫面
    private MenuCanvas menuCanvas;     // 選單畫面
    public boolean started = false;    //遊戲是否已開始

    public MainPro() {
        game = new GameScreen(this);
        menuCanvas = new MenuCanvas(this, game);
    }

    public void startApp() {     //顯示畫面內容
        if (!started) {
            Display.getDisplay(this).setCurrent(menuCanvas);
        } else {
            Display.getDisplay(this).setCurrent(game);
            game.startGameLoop();
        }
    }

    public final void startGameplay() {    // 開始遊戲(實際執行部分)
        this.game.startGameLoop();
        // Set after the loop starts, so a later startApp resumes the game instead of showing the
        // menu.
        this.started = true;
    }

    public void pauseApp() {
        if (this.started) {
            this.game.pause();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (this.started) {
            this.game.exit();
        }
    }   
      
}
