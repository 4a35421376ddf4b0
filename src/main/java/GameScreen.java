/*
 * Runs a full-screen game canvas as a state machine. A single background thread, started from
 * showNotify, loops until exit. Each pass takes the one buffered action code that keyPressed
 * stored, advances the current screen (title, main menu, gameplay, pause menu, shop, options,
 * interrupted, loading), repaints synchronously and sleeps to hold about 30 ms per frame. The key
 * handlers and the loop share pendingKey and repeatKey, and paint draws from the same fields the
 * loop last set. changeState prepares each screen's images and data before switching, while
 * saveProgress and loadProgress keep the level, best score and current run in one stored record.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static state field selects the screen: 1 title prompt, 2 main menu (phases in subState), 3
 * gameplay driven by GameBoard, 5 pause menu (phases in subMode), 6 shop, 7 options, 8 interrupted
 * screen waiting for fire, 9 loading screen whose end state comes from TileGrid.mode; 4 draws
 * nothing.
 */
public final class GameScreen extends Canvas implements Runnable {
    private MainPro midlet;
    private static int state;
    /**
     * Checked at the bottom of every loop pass; once true the run thread finishes its current
     * frame and ends.
     */
    private static boolean exitRequested;
    /**
     * Static guard so showNotify, which can fire many times, starts the loop thread only once.
     */
    private static boolean threadStarted;
    /**
     * Set at the start of each paint call so the drawing helpers, which take no Graphics
     * parameter, draw onto the current frame's context.
     */
    public static Graphics graphics;
    private Font font;
    /**
     * One-slot key buffer: keyPressed overwrites it with an action code (1 up, 2 left, 3 down, 4
     * right, 5 fire, 6 and 7 soft keys, 9 to 12 combo keys, 15 release), and run takes and clears
     * it once per frame, so of two presses inside one frame only the later survives.
     */
    private int pendingKey;
    private int menuState;
    /**
     * Cycles 0..3 once per frame in run; selection arrows are drawn at an x minus animTick / 2, so
     * they bob by one pixel.
     */
    private int animTick;
    /**
     * Title-prompt blink counter running 0..10.
     */
    private int frameCounter;
    /**
     * Highest score; read from the record on the title screen and raised when a level ends with a
     * higher score.
     */
    private int bestScore;
    /**
     * Selected main-menu item, 0..6, matching the index into menuItems.
     */
    private int cursorIndex;
    /**
     * Main-menu phase: 0 restart, 15 items revealing, 1 browsing, 16 pressed-item animation, 4
     * text pages, 9 and 10 exit screens.
     */
    private int subState;
    private GameBoard game;
    /**
     * Pause-menu phase: 0 entry list, 1 best score, 2 game over, 3 help pages, 4 return
     * confirmation.
     */
    private int subMode;
    /**
     * Action repeated every frame while a key is held; only down during gameplay sets it, and
     * keyReleased and changeState clear it.
     */
    private int repeatKey;
    private TextPaginator paginator;
    private MusicPlayer musicPlayer;
    private boolean vibrateEnabled;
    /**
     * Level number written to the record; in the shop it is the board's level plus one and also
     * raises prices.
     */
    private int level;
    private Image logoImage;
    private Image exitImage;
    private String homepageUrl = "http://portal.example/go/more";
    /**
     * Target frame length in milliseconds used by run's sleep.
     */
    private static int frameDelay = 30;
    private long lastFrameTime = 0;
    /**
     * Shop cell anchors {x, bottom y} for a 3x3 grid in row-major order; index / 3 is the row, so
     * cell 4 is the centre.
     */
    private int[][] buttonPositions = new int[][]{{28, 77}, {96, 77}, {162, 77}, {28, 131}, {96, 131}, {162, 131}, {28, 188}, {96, 188}, {162, 188}};
    /**
     * Current frame per main-menu item; the button image is drawn from slot 5 + frame.
     */
    private int[] menuItemFrames;
    /**
     * Progress through the cheat key sequence: 1 after *, 7 after #, 8 after 0, 9 after 9.
     */
    private int comboState;
    /**
     * Base price per item id 0..8; placeItem adds a level term and a random term.
     */
    private int[] itemPrices = new int[]{50, 100, 50, 500, 200, 300, 400, 300, 500};
    private String title;
    /**
     * 0 when options were opened from the main menu, 1 from the pause menu; decides where the back
     * key returns.
     */
    private int optionsOrigin;
    private int selectedRow;
    /**
     * Entries 0..4 are the pause-menu rows drawn in order, 7 to 9 are page titles, and 12 to 14
     * are the confirmation question followed by its two answers at rows 1 and 2.
     */
    private String[] labels = new String[]{"继续游戏", "帮助", "选项", "高分记录", "主菜单", "丛林闲趣", "所选牌无效", "帮助信息", "关于信息", "游戏帮助", "无万能牌", "帮助关于", "是否返回主菜单？", "是", "否"};
    /**
     * Per shop cell: [0] 1 while an item is for sale, [1] item id, [2] x, [3] bottom y, [4] price.
     */
    private int[][] cells;
    private int selectedCell;
    private boolean pointerSupported;
    private int menuSelection;
    /**
     * Per particle: [0] kind (0 free, 1 rising, 2 frame-counting), [1] frame, [2] x, [3] y, [4]
     * layer, 0 behind or 1 in front of the logo.
     */
    private int[][] particles;
    private int particleCount;
    /**
     * Cycles 0..2 so free particle slots may spawn on only one frame in three.
     */
    private int tickPhase;
    /**
     * Per main-menu item: {centre x, centre y before screenOffsetY, starting frame, index into
     * spriteRects for its label}; the array index is the cursorIndex value acted on in run.
     */
    private int[][] menuItems = new int[][]{{78, 120, 4, 0}, {165, 151, 4, 1}, {49, 190, 3, 2}, {131, 213, 3, 6}, {50, 252, 2, 3}, {176, 265, 2, 4}, {92, 291, 2, 5}};
    /**
     * Label source rectangles {x, y, width, height} inside image slot 1, filled in the
     * constructor.
     */
    private int[][] spriteRects;
    private int stepCounter;
    /**
     * Number of main-menu items drawn; starts at -1 and climbs to menuItems.length.
     */
    private int revealCount;
    /**
     * Y of the three options rows, used to place the options cursor.
     */
    private int[] rowY;
    private String hintKeys;
    private String hintTouch;
    /**
     * State to go back to from the interrupted screen.
     */
    private int returnState;
    /**
     * Loading counter, 0..100 in steps of 2.
     */
    private int splashProgress;
    private TileGrid loadingScreen;

    public GameScreen(MainPro parent) {
        // Entries that are never assigned stay 0, so for example label 1 is cut from x 42, y 0
        // with size 36 by 34.
        int[][] tempArray = new int[7][4];
        tempArray[0][2] = 42;
        tempArray[0][3] = 38;
        tempArray[1][0] = 42;
        tempArray[1][2] = 36;
        tempArray[1][3] = 34;
        tempArray[2] = new int[]{113, 16, 32, 16};
        tempArray[3][0] = 112;
        tempArray[3][2] = 32;
        tempArray[3][3] = 16;
        tempArray[4] = new int[]{78, 17, 35, 15};
        tempArray[5][0] = 78;
        tempArray[5][2] = 34;
        tempArray[5][3] = 17;
        tempArray[6][0] = 145;
        tempArray[6][2] = 42;
        tempArray[6][3] = 38;
        spriteRects = tempArray;
        rowY = new int[]{68, 133, 202};
        hintKeys = "按5键继续";
        hintTouch = "点击屏幕继续";
        threadStarted = false;
        midlet = parent;
        pointerSupported = hasPointerEvents();
        pointerSupported = false;
        PicFont.loadFont();
        setFullScreenMode(true);
        // initResources enters the title state through changeState, so the fields above must
        // already be set.
        initResources();
        // Built last, after initResources has fixed the screen size and loaded the shared images.
        loadingScreen = new TileGrid(this);
        System.out.println("interg=" + Integer.MAX_VALUE);
    }

    /**
     * Vibrates for 200 ms only while the option is on; the options screen calls it right after
     * toggling, so switching it on gives immediate feedback and switching it off gives none.
     */
    public final void vibrate() {
        System.out.println("iVb=" + vibrateEnabled);
        if (vibrateEnabled) {
            Display.getDisplay(midlet).vibrate(200);
        }
    }

    /**
     * Stops music and parks the game on the interrupted screen, recording the current state in
     * returnState; the guard stops a repeat call from overwriting returnState with 8, which would
     * leave no screen to return to.
     */
    public final void pause() {
        if (state != 8) {
            musicPlayer.release();
            changeState(8, true, state);
        }
    }

    /**
     * The platform calls this when the canvas leaves the screen, so play pauses there.
     */
    protected final void hideNotify() {
        pause();
    }

    /**
     * Also fires on first display, which is what starts the loop thread.
     */
    protected final void showNotify() {
        startGameLoop();
    }

    public final void startGameLoop() {
        if (!threadStarted) {
            threadStarted = true;
            new Thread(this).start();
        }
    }

    /**
     * Turns a key into one action code in pendingKey. On the title screen every key maps to 5, so
     * any key moves on. The raw codes -6 and -7 become soft-key actions 6 and 7 before the
     * number-key switch; keys not matched there fall back to getGameAction, so direction keys give
     * the same codes as 2, 4, 6 and 8.
     */
    protected final synchronized void keyPressed(int keyCode) {
        if (state == 1) {
            pendingKey = 5;
            return;
        }
        if (keyCode == -6) {
            pendingKey = 6;
            return;
        }
        if (keyCode == -7) {
            pendingKey = 7;
            return;
        }
        switch (keyCode) {
            case KEY_POUND:
                pendingKey = 10;
                return;
            case KEY_STAR:
                pendingKey = 9;
                return;
            case KEY_NUM0:
                pendingKey = 11;
                return;
            case KEY_NUM2:
                pendingKey = 1;
                return;
            case KEY_NUM4:
                pendingKey = 2;
                return;
            case KEY_NUM5:
                pendingKey = 5;
                return;
            case KEY_NUM6:
                pendingKey = 4;
                return;
            case KEY_NUM8:
                pendingKey = 3;
                // Only the down direction auto-repeats, and only during gameplay.
                if (state == 3) {
                    repeatKey = 3;
                    return;
                }
                // Leaves the switch, with the same effect as the returns around it.
                break;
            case KEY_NUM9:
                pendingKey = 12;
                return;
            default:
                switch (getGameAction(keyCode)) {
                    case UP:
                        pendingKey = 1;
                        return;
                    case LEFT:
                        pendingKey = 2;
                        return;
                    case RIGHT:
                        pendingKey = 4;
                        return;
                    case DOWN:
                        pendingKey = 3;
                        if (state == 3) {
                            repeatKey = 3;
                            return;
                        }
                        return;
                    case FIRE:
                        pendingKey = 5;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Any release stops auto-repeat; in gameplay, while the board is in its state 14, it also
     * posts action 15 for the next frame's game.update.
     */
    protected final synchronized void keyReleased(int keyCode) {
        if (state == 3 && game.state == 14) {
            pendingKey = 15;
        }
        repeatKey = 0;
    }

    /**
     * Fixes the logical width at 240 and clamps the height so layouts written for 240x320 still
     * fit, creates the shared helpers, enters the title state and loads shared images into
     * ImageCache slots. Banner.instance must exist before changeState, which calls its hide method
     * first thing.
     */
    private boolean initResources() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        NumberUtil.screenWidth = 240;
        NumberUtil.screenHeight = getHeight();
        // Heights below 300 or above 320 become 320, so only 300..319 keep the real value; for a
        // 310-pixel screen screenOffsetY is (310 - 320) / 2 = -5, lifting everything drawn with
        // the offset by 5 pixels.
        if (NumberUtil.screenHeight < 300) {
            NumberUtil.screenHeight = 320;
        }
        if (NumberUtil.screenHeight > 320) {
            NumberUtil.screenHeight = 320;
        }
        NumberUtil.screenOffsetY = (NumberUtil.screenHeight - 320) / 2;
        vibrateEnabled = true;
        musicPlayer = new MusicPlayer();
        paginator = new TextPaginator();
        Banner.instance = new Banner();
        changeState(1, true, 0);
        ImageCache.loadImage(81, 9);
        ImageCache.loadImage(82, 5);
        ImageCache.loadImage(83, 6);
        ImageCache.loadImage(84, 7);
        int idx = 0;
        // Loads slots 85 to 87 from resources with the same numbers.
        while (idx < 3) {
            ImageCache.loadImage(idx + 85, idx + 85);
            idx++;
        }
        FloatingSprites.initialize(87);
        ImageCache.loadImage(88, 88);
        // Centres the pause panel image 82, whose size is only known after its load above.
        NumberUtil.panelTop = (NumberUtil.screenHeight - ImageCache.imageHeight(82)) / 2;
        NumberUtil.panelLeft = (NumberUtil.screenWidth - ImageCache.imageWidth(82)) / 2;
        return true;
    }

    /**
     * Sets the flag first so the loop ends after its current pass, then tells the midlet to
     * finish.
     */
    public final void exit() {
        exitRequested = true;
        midlet.notifyDestroyed();
    }

    /**
     * Game loop: each pass reads input, updates the current state, repaints synchronously and
     * sleeps off the rest of the frame. An exception inside a pass is printed and the loop carries
     * on with the next frame until exitRequested is set.
     */
    public final void run() {
        do {
            // Take-and-clear of the key buffer; a held key supplies repeatKey only on frames where
            // no new key arrived.
            int action = pendingKey;
            pendingKey = 0;
            if (repeatKey > 0 && action == 0) {
                action = repeatKey;
            }
            try {
                if (animTick < 3) {
                    animTick++;
                } else {
                    animTick = 0;
                }
                switch (state) {
                    case 1:
                        // frameCounter cycles 0..10 and paint shows the prompt while it is above
                        // 5, so the prompt is visible on 5 of every 11 frames.
                        if (frameCounter < 10) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                        }
                        updateParticles();
                        // menuState 0 waits one frame, 1 waits for any key, 2 moves to the main
                        // menu without a key.
                        switch (menuState) {
                            case 0:
                                menuState = 1;
                                break;
                            case 1:
                                if (action > 0) {
                                    changeState(2, true, 0);
                                }
                                break;
                            case 2:
                                changeState(2, true, 0);
                                break;
                        }
                        break;
                    case 2:
                        updateParticles();
                        if (subState == 0) {
                            subState = 15;
                        } else if (subState == 15) {
                            // Each item takes 7 frames (stepCounter 0 to 6, then reset).
                            // revealCount starts at -1, so the first increment only reaches 0; all
                            // seven items show after 8 rounds, about 56 frames, and browsing
                            // begins.
                            if (stepCounter < 6) {
                                stepCounter++;
                            } else {
                                stepCounter = 0;
                                if (revealCount < menuItems.length) {
                                    revealCount++;
                                }
                                if (revealCount == menuItems.length) {
                                    subState = 1;
                                }
                            }
                        } else if (subState == 1) {
                            // Up and down wrap around the seven items 0..6; fire first plays the
                            // item's press animation in subState 16.
                            switch (action) {
                                case 1:
                                    if (cursorIndex > 0) {
                                        cursorIndex--;
                                        break;
                                    }
                                    cursorIndex = 6;
                                    break;
                                case 3:
                                    if (cursorIndex < 6) {
                                        cursorIndex++;
                                        break;
                                    }
                                    cursorIndex = 0;
                                    break;
                                case 5:
                                    subState = 16;
                                    break;
                            }
                        } else if (subState == 16) {
                            // Advances the chosen item's frame up to 8; starting frames are 2 to
                            // 4, so the action follows after 4 to 6 frames.
                            if (menuItemFrames[cursorIndex] < 8) {
                                menuItemFrames[cursorIndex]++;
                            } else {
                                switch (cursorIndex) {
                                    case 0:
                                        changeState(9, true, 0);
                                        // Enters the loading screen; the state after loading is
                                        // read from TileGrid.mode in state 9.
                                        loadingScreen.call((byte) 3, 0);
                                        break;
                                    case 1:
                                        changeState(9, true, 0);
                                        loadingScreen.call((byte) 3, 1);
                                        break;
                                    case 2:
                                        subState = 4;
                                        selectedRow = 0;
                                        title = labels[7];
                                        // Two text entries joined with '&' are wrapped into a box
                                        // 4 pixels in from each side, starting at y 40 below the
                                        // title.
                                        paginator.setUseNativeFont(true);
                                        paginator.setBounds(4, 40, NumberUtil.screenWidth - 8, NumberUtil.screenHeight - 50, 50);
                                        paginator.setText(TextPaginator.texts[0] + "&" + TextPaginator.texts[1]);
                                        paginator.wrapText();
                                        break;
                                    case 3:
                                        // Opens the configured page through the platform, then
                                        // ends the midlet whether or not the request threw.
                                        try {
                                            midlet.platformRequest(homepageUrl);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        exitRequested = true;
                                        midlet.notifyDestroyed();
                                        break;
                                    case 4:
                                        changeState(7, true, 0);
                                        break;
                                    case 5:
                                        subState = 4;
                                        title = labels[8];
                                        paginator.setUseNativeFont(true);
                                        paginator.setBounds(4, 40, NumberUtil.screenWidth - 8, NumberUtil.screenHeight - 50, 50);
                                        paginator.loadInfoText(2);
                                        paginator.wrapText();
                                        break;
                                    case 6:
                                        try {
                                            // Loads the exit-screen art before switching to it.
                                            logoImage = Image.createImage("/logo/last1.png");
                                            exitImage = Image.createImage("/logo/exit.png");
                                        } catch (Exception ex2) {
                                        }
                                        subState = 9;
                                        break;
                                }
                            }
                        } else if (subState == 9) {
                            // On the first exit screen the right soft key (7) moves to the second
                            // screen, while the left soft key (6) drops both images, resets the
                            // item frames and replays the reveal from subState 0.
                            if (action == 7) {
                                logoImage = null;
                                try {
                                    logoImage = Image.createImage("/logo/out.png");
                                } catch (Exception ex3) {
                                }
                                subState = 10;
                            } else if (action == 6) {
                                logoImage = null;
                                exitImage = null;
                                subState = 0;
                                resetMenuItemFrames();
                            }
                        } else if (subState == 10) {
                            // Either soft key ends the midlet after stopping music; the left one
                            // first opens the page.
                            if (action == 6) {
                                musicPlayer.release();
                                try {
                                    midlet.platformRequest(homepageUrl);
                                } catch (Exception ex4) {
                                    ex4.printStackTrace();
                                }
                                exitRequested = true;
                                midlet.notifyDestroyed();
                            } else if (action == 7) {
                                musicPlayer.release();
                                exitRequested = true;
                                midlet.notifyDestroyed();
                            }
                        } else if (subState == 4) {
                            // Up and down turn pages; fire or either soft key returns to browsing
                            // and frees the paginator's text.
                            switch (action) {
                                case 1:
                                    paginator.prevPage();
                                    break;
                                case 3:
                                    paginator.nextPage();
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    resetMenuItemFrames();
                                    subState = 1;
                                    paginator.release();
                                    break;
                            }
                        } else if (subState == 5) {
                            if (animTick < 100) {
                                animTick += 25;
                                if (animTick > 100) {
                                    animTick = 100;
                                }
                            } else {
                                for (int idx = 0; idx < 7; idx++) {
                                    ImageCache.releaseImage(idx);
                                }
                                changeState(4, true, 0);
                            }
                        }
                        break;
                    case 3:
                        // key sequence * # 0 9 # triggers game.reachTarget()
                        if (action == 9) {
                            comboState = 1;
                        } else if (action == 10) {
                            if (comboState == 1) {
                                comboState = 7;
                            } else if (comboState == 9) {
                                comboState = 0;
                                game.reachTarget();
                            } else {
                                comboState = 0;
                            }
                        } else if (action == 11) {
                            if (comboState == 7) {
                                comboState = 8;
                            } else {
                                comboState = 0;
                            }
                        } else if (action == 12) {
                            if (comboState == 8) {
                                comboState = 9;
                            } else {
                                comboState = 0;
                            }
                        } else if (action > 0) {
                            comboState = 0;
                        }
                        // The right soft key pauses only once the board is past its states 0 and
                        // 1; before that the key goes to game.update like any other.
                        if (action == 7 && game.state > 1) {
                            changeState(5, true, 0);
                            break;
                        }
                        game.update(action);
                        Banner.instance.update();
                        // Board state 10 ends a level: after level 50 the best score is stored and
                        // the board moves to 15, other levels open the shop. State 11 opens the
                        // game-over panel, and 16 drops the board and returns to the main menu
                        // with its images reloaded.
                        if (game.state == 10) {
                            if (game.level == 50) {
                                if (game.score > bestScore) {
                                    bestScore = game.score;
                                    // only the best-score bytes of the stored record are rewritten
                                    byte[] data = RecordStorage.loadRecord("kmzshxb");
                                    // Bytes 2..4 hold the best score low byte first, matching the
                                    // layout written by saveProgress.
                                    data[2] = (byte) bestScore;
                                    data[3] = (byte) (bestScore >> 8);
                                    data[4] = (byte) (bestScore >> 16);
                                    RecordStorage.saveRecord("kmzshxb", data);
                                }
                                game.state = 15;
                            } else {
                                changeState(6, true, 2);
                            }
                        } else if (game.state == 11) {
                            changeState(5, true, 2);
                        } else if (game.state == 16) {
                            game.reset();
                            game = null;
                            changeState(2, true, 1);
                        }
                        break;
                    case 5:
                        handlePauseMenuKey(action);
                        break;
                    case 6:
                        handleShopKey(action);
                        break;
                    case 7:
                        // Rows 0 music, 1 sound effects, 2 vibration, wrapping through 0..2; fire
                        // toggles the selected one.
                        switch (action) {
                            case 1:
                                if (selectedRow > 0) {
                                    selectedRow--;
                                    break;
                                }
                                selectedRow = 2;
                                break;
                            case 3:
                                if (selectedRow < 2) {
                                    ++selectedRow;
                                    break;
                                }
                                selectedRow = 0;
                                break;
                            case 5:
                                switch (selectedRow) {
                                    case 0:
                                        musicPlayer.setMusicMuted(!MusicPlayer.musicMuted);
                                        break;
                                    case 1:
                                        MusicPlayer.setSoundMuted(!MusicPlayer.soundMuted);
                                        break;
                                    case 2:
                                        vibrateEnabled = !vibrateEnabled;
                                        vibrate();
                                        break;
                                }
                                break;
                            case 7:
                                // State is set directly, not through changeState, so the main menu
                                // keeps its items revealed and the pause menu keeps its subMode
                                // and selection. Options art occupied slot 2, so it is restored to
                                // the menu background from resource 3 or simply freed.
                                if (optionsOrigin == 0) {
                                    ImageCache.loadImage(2, 3);
                                    resetMenuItemFrames();
                                    subState = 1;
                                    state = 2;
                                } else {
                                    ImageCache.releaseImage(2);
                                    state = 5;
                                }
                                break;
                        }
                        break;
                    case 8:
                        // Fire resumes: a game interrupted during play goes to the pause menu
                        // rather than straight back into play, while every other state is restored
                        // directly.
                        if (action == 5) {
                            switch (returnState) {
                                case 3:
                                    changeState(5, true, 0);
                                    break;
                                case 5:
                                case 6:
                                    state = returnState;
                                    break;
                                default:
                                    state = returnState;
                                    break;
                            }
                        }
                        break;
                    case 9:
                        // The counter takes 50 frames to reach 100; after that the loop waits for
                        // TileGrid.finished and then enters TileGrid.mode.
                        loadingScreen.advance();
                        if (splashProgress < 100) {
                            splashProgress += 2;
                        } else if (TileGrid.finished) {
                            state = TileGrid.mode;
                        } else {
                            Thread.sleep(3L);
                        }
                        break;
                }
                repaint();
                serviceRepaints();
                // Holds frames to at least frameDelay ms: if 12 ms passed since the last frame
                // ended, it sleeps 18 ms. The first frame skips this because lastFrameTime is
                // still 0.
                if (lastFrameTime != 0) {
                    long curTime;
                    if ((curTime = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                        Thread.sleep(frameDelay - curTime);
                    }
                }
                lastFrameTime = System.currentTimeMillis();
                // Restarts looping track 0 whenever nothing is playing and music is on, but only
                // on the title, main menu, or options opened from the main menu.
                if (!MusicPlayer.playing) {
                    if (!MusicPlayer.musicMuted) {
                        switch (state) {
                            case 1:
                            case 2:
                                musicPlayer.play(0, true, false);
                                break;
                            case 7:
                                if (optionsOrigin == 0) {
                                    musicPlayer.play(0, true, false);
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (!exitRequested);
    }

    /**
     * Shop input, also advancing the floating highlight and banner each frame. Movement wraps
     * inside the 3x3 grid: up from cell 1 goes to 7 and down from 7 back to 1, while left and
     * right step through 0..8 in order, so right from 2 goes to 3 and right from 8 to 0. Each move
     * calls refreshSelection.
     */
    private void handleShopKey(int action) {
        FloatingSprites.instance.update();
        Banner.instance.update();
        switch (action) {
            case 1:
                if (selectedCell / 3 > 0) {
                    selectedCell -= 3;
                } else {
                    selectedCell += 6;
                }
                refreshSelection();
                break;
            case 2:
                if (selectedCell > 0) {
                    selectedCell--;
                } else {
                    selectedCell = 8;
                }
                refreshSelection();
                break;
            case 3:
                if (selectedCell / 3 < 2) {
                    selectedCell += 3;
                } else {
                    selectedCell -= 6;
                }
                refreshSelection();
                break;
            case 4:
                if (selectedCell < 8) {
                    selectedCell++;
                } else {
                    selectedCell = 0;
                }
                refreshSelection();
                break;
            // The left soft key buys: the cell must hold an item and the score must be strictly
            // greater than the price, so a score equal to the price is refused. Banner 9 reports
            // too little score and banner 10 an empty cell.
            case 6:
                if (selectedCell >= 0 && cells[selectedCell][0] == 1) {
                    if (game.score > cells[selectedCell][4]) {
                        musicPlayer.play(3, false, true);
                        game.score -= cells[selectedCell][4];
                        game.refreshScore();
                        game.addPickup(cells[selectedCell][1]);
                        // Cleared after the sale so the cell cannot be bought twice; the banner
                        // still reads the item id, which stays in [1].
                        cells[selectedCell][0] = 0;
                        Banner.instance.show(cells[selectedCell][1], 2, false);
                    } else {
                        Banner.instance.show(9, 2, false);
                    }
                } else {
                    Banner.instance.show(10, 2, false);
                }
                break;
            // The right soft key leaves the shop: frees image slots 0..9, saves, lets the board
            // move to its next level and resumes play directly, without changeState.
            case 7:
                for (int idx = 0; idx < 10; idx++) {
                    ImageCache.releaseImage(idx);
                }
                saveProgress();
                game.advance();
                state = 3;
        }
    }

    /**
     * Moves the highlight to a 56x48 box centred on the cell's x and ending at its bottom y,
     * matching item images drawn with a bottom-centre anchor. For a stocked cell it loads two text
     * entries chosen by item id into the paginator and sets the price display; an empty cell keeps
     * the previous text, which paint does not show.
     */
    private void refreshSelection() {
        FloatingSprites.instance.setup(3, cells[selectedCell][2] - 28, cells[selectedCell][3] - 48, 56, 48);
        if (cells[selectedCell][0] == 1) {
            paginator.setText(TextPaginator.texts[4 + cells[selectedCell][1]] + TextPaginator.texts[15 + cells[selectedCell][1]]);
            paginator.wrapText();
            game.showPrice(cells[selectedCell][4]);
        }
    }

    /**
     * Unpauses and returns straight to play without changeState, so the board is not rebuilt.
     */
    private void resumeLevel() {
        state = 3;
        game.setPaused(false);
    }

    /**
     * Pause-menu input by subMode. In the list, up and down wrap through rows 0..4 and fire picks
     * resume, help, options, best score or return; the right soft key also resumes.
     */
    private void handlePauseMenuKey(int action) {
        if (subMode == 0) {
            switch (action) {
                case 1:
                    if (menuSelection > 0) {
                        menuSelection--;
                    } else {
                        menuSelection = 4;
                    }
                    return;
                case 3:
                    if (menuSelection < 4) {
                        menuSelection++;
                    } else {
                        menuSelection = 0;
                    }
                    return;
                case 5:
                    switch (menuSelection) {
                        case 0:
                            resumeLevel();
                            break;
                        case 1:
                            subMode = 3;
                            title = labels[9];
                            paginator.setUseNativeFont(true);
                            paginator.setBounds(4, 40, NumberUtil.screenWidth - 8, NumberUtil.screenHeight - 50, 50);
                            // Two general entries followed by nine numbered lines, line i + 1
                            // joining texts[4 + i] and texts[24 + i].
                            String message = TextPaginator.texts[1] + "& &" + TextPaginator.texts[3];
                            for (int idx = 0; idx < 9; idx++) {
                                message += "&" + String.valueOf(idx + 1) + "、" + TextPaginator.texts[idx + 4] + TextPaginator.texts[idx + 24];
                            }
                            paginator.setText(message);
                            paginator.wrapText();
                            break;
                        case 2:
                            changeState(7, true, 1);
                            break;
                        case 3:
                            System.out.println(" max");
                            game.showBestScore(bestScore);
                            subMode = 1;
                            break;
                        // Opens the confirmation with the cursor on row 1, the first answer.
                        case 4:
                            menuSelection = 1;
                            subMode = 4;
                    }
                    return;
                case 7:
                    resumeLevel();
            }
        } else if (subMode == 4) {
            // Up and down switch between rows 1 and 2. Fire on row 1 drops the board and goes
            // through the loading screen; fire on row 2 falls through into the case 7 resume, so
            // it acts as cancel.
            switch (action) {
                case 1:
                case 3:
                    if (menuSelection == 1) {
                        menuSelection = 2;
                    } else {
                        menuSelection = 1;
                    }
                    return;
                case 5:
                    if (menuSelection == 1) {
                        game.reset();
                        game = null;
                        changeState(9, true, 0);
                        loadingScreen.call((byte) 2, 1);
                        return;
                    }
                    if (menuSelection != 2) {
                        return;
                    }
                case 7:
                    resumeLevel();
                    break;
            }
        } else if (subMode == 1) {
            // Best-score panel: fire resumes play.
            if (action == 5) {
                resumeLevel();
            }
        } else if (subMode == 2) {
            // Game-over panel: fire drops the board and returns to the main menu, reloading its
            // images.
            if (action == 5) {
                game.reset();
                game = null;
                changeState(2, true, 1);
            }
        } else if (subMode == 3) {
            switch (action) {
                case 1:
                    paginator.prevPage();
                    break;
                case 3:
                    paginator.nextPage();
                    break;
                case 5:
                case 6:
                case 7:
                    subMode = 0;
                    paginator.release();
            }
        }
    }

    /**
     * Draws the live particles of one layer from image slot 5 + frame, centred on their position;
     * drawBackground calls it once for each layer, around the logo.
     */
    private void drawParticles(int layer) {
        for (int idx = 0; idx < particleCount; idx++) {
            if (particles[idx][0] > 0 && particles[idx][4] == layer) {
                ImageCache.drawImage(graphics, 5 + particles[idx][1], particles[idx][2], particles[idx][3], 3);
            }
        }
    }

    /**
     * Full-screen text page: black fill, yellow centred title, paginator content and page arrows
     * from slot 88 at the bottom. With pages both before and after, the two 7-pixel arrows are
     * placed at x 110 and 130 on a 240 screen; with only one direction a single arrow is centred
     * at x 116.
     */
    private void drawTextPages() {
        ImageCache.fillClipBlack(graphics, 0, 0, 0);
        graphics.setColor(255, 255, 0);
        graphics.drawString(title, (NumberUtil.screenWidth - font.stringWidth(title)) / 2, 5, 0);
        paginator.paint(graphics);
        if (paginator.hasNextPage() && paginator.hasPrevPage()) {
            ImageCache.drawRegion(graphics, 88, 0, 0, 7, 7, 0, (NumberUtil.screenWidth - 20) / 2, NumberUtil.screenHeight - 4, 36);
            ImageCache.drawRegion(graphics, 88, 0, 7, 7, 7, 0, (NumberUtil.screenWidth - 20) / 2 + 20, NumberUtil.screenHeight - 4, 40);
            return;
        }
        if (paginator.hasPrevPage()) {
            ImageCache.drawRegion(graphics, 88, 0, 0, 7, 7, 0, (NumberUtil.screenWidth - 7) / 2, NumberUtil.screenHeight - 4, 36);
        }
        if (paginator.hasNextPage()) {
            ImageCache.drawRegion(graphics, 88, 0, 7, 7, 7, 0, (NumberUtil.screenWidth - 7) / 2, NumberUtil.screenHeight - 4, 36);
        }
    }

    /**
     * Moves rising particles up 2 pixels per frame and frees them once y reaches -20, advances
     * kind-2 frames to 8 and then frees them, and may spawn into free slots: on every third frame
     * each free slot has a 1 in 60 chance, taking one of the first five frames, an x kept 20
     * pixels in from both edges, and a y just below the screen.
     */
    private void updateParticles() {
        if (tickPhase < 2) {
            tickPhase++;
        } else {
            tickPhase = 0;
        }
        for (int idx = 0; idx < particleCount; idx++) {
            if (particles[idx][0] == 1) {
                particles[idx][3] -= 2;
                if (particles[idx][3] <= -20) {
                    particles[idx][0] = 0;
                }
            } else if (particles[idx][0] == 2) {
                if (particles[idx][1] < 8) {
                    particles[idx][1]++;
                } else {
                    particles[idx][0] = 0;
                }
            } else {
                if (tickPhase >= 2 && NumberUtil.randomInt(60) == 0) {
                    particles[idx][0] = 1;
                    particles[idx][1] = NumberUtil.randomInt(5);
                    particles[idx][2] = 20 + NumberUtil.randomInt(NumberUtil.screenWidth - 40);
                    particles[idx][3] = NumberUtil.screenHeight + NumberUtil.randomInt(30);
                    particles[idx][4] = NumberUtil.randomInt(2);
                }
            }
        }
    }

    /**
     * Prepares a state and, when apply is true, switches to it; with apply false only the setup
     * runs. The held key is always cleared and the banner hidden first. Exceptions from the setup
     * are printed and swallowed, so the state still changes even if loading failed part-way.
     */
    public final void changeState(int newState, boolean apply, int arg) {
        int idx;
        repeatKey = 0;
        Banner.instance.hide();
        try {
            switch (newState) {
                case 1:
                    // Title: 12 particle slots, about one in five starting alive at a random point
                    // on screen; loadProgress(0) reads only the stored level and best score.
                    particleCount = 12;
                    particles = new int[particleCount][5];
                    tickPhase = 0;
                    for (idx = 0; idx < particleCount; idx++) {
                        if (NumberUtil.randomInt(5) == 0) {
                            particles[idx][0] = 1;
                            particles[idx][1] = 0;
                            particles[idx][2] = NumberUtil.randomInt(NumberUtil.screenWidth);
                            particles[idx][3] = NumberUtil.randomInt(NumberUtil.screenHeight);
                            particles[idx][4] = NumberUtil.randomInt(2);
                        }
                    }
                    menuState = 1;
                    animTick = 100;
                    frameCounter = 0;
                    loadProgress(0);
                    // Menu images: slots 0..2 from resources 1..3, and the nine button frames into
                    // slots 5..13 from resources 95..103.
                    for (idx = 0; idx < 3; idx++) {
                        ImageCache.loadImage(idx, idx + 1);
                    }
                    for (idx = 0; idx < 9; idx++) {
                        ImageCache.loadImage(idx + 5, idx + 95);
                    }
                    break;
                case 2:
                    // arg 0 starts the reveal at once with only slot 1 reloaded; arg 1 reloads
                    // every menu image and begins at subState 0, which run turns into 15 one frame
                    // later; any other arg keeps the current subState.
                    revealCount = -1;
                    if (arg == 0) {
                        subState = 15;
                        ImageCache.loadImage(1, 4);
                    } else if (arg == 1) {
                        for (idx = 0; idx < 3; idx++) {
                            ImageCache.loadImage(idx, idx + 1);
                        }
                        ImageCache.loadImage(1, 4);
                        for (idx = 0; idx < 9; idx++) {
                            ImageCache.loadImage(idx + 5, idx + 95);
                        }
                        subState = 0;
                    }
                    // Frames go back to each item's starting frame and the cursor to the first
                    // item.
                    menuItemFrames = null;
                    menuItemFrames = new int[menuItems.length];
                    idx = 0;
                    while (idx < menuItemFrames.length) {
                        menuItemFrames[idx] = menuItems[idx][2];
                        ++idx;
                    }
                    cursorIndex = 0;
                    break;
                case 3:
                    // Gameplay: frees image slots 0..19 and builds a fresh board. With arg 1,
                    // loadProgress restores the saved run into the new board before start is
                    // called.
                    musicPlayer.release();
                    for (idx = 0; idx < 20; idx++) {
                        ImageCache.releaseImage(idx);
                    }
                    game = null;
                    game = new GameBoard(this);
                    if (arg == 1) {
                        loadProgress(1);
                    }
                    game.start();
                    break;
                case 5:
                    // Pause: arg becomes subMode, so 0 opens the entry list and 2 the game-over
                    // panel, which also shows the best score.
                    game.setPaused(true);
                    menuSelection = 0;
                    this.subMode = arg;
                    if (arg == 2) {
                        game.showBestScore(bestScore);
                    }
                    break;
                case 6:
                    cells = null;
                    selectedCell = 0;
                    game.clearPickups();
                    // The stored level becomes the next level, the best score is raised if beaten,
                    // and progress is saved before any purchase, so a resumed game starts at that
                    // next level.
                    level = game.level + 1;
                    if (game.score > bestScore) {
                        bestScore = game.score;
                    }
                    saveProgress();
                    int rnd;
                    // The bonus index is the level's last digit with 0 mapped to 10, so levels 13
                    // and 20 give 3 and 10; cell 0 always sells levelBonus at that index.
                    if ((rnd = game.level % 10) == 0) {
                        rnd = 10;
                    }
                    for (idx = 0; idx < 9; idx++) {
                        // Item images go into slots 0..8 from resources 65..73, so an item id
                        // doubles as its image slot.
                        ImageCache.loadImage(idx, idx + 65);
                    }
                    ImageCache.loadImage(9, 8);
                    cells = new int[9][5];
                    placeItem(0, game.levelBonus[rnd]);
                    idx = 0;
                    while (idx < cells.length) {
                        cells[idx][2] = buttonPositions[idx][0];
                        cells[idx][3] = buttonPositions[idx][1];
                        // Each other cell has a 1 in 3 chance of drawing a random item; the scan
                        // covers cell 0 as well, and a cell whose item is already stocked
                        // elsewhere stays empty.
                        if (idx != 0 && NumberUtil.randomInt(3) == 0) {
                            int item = NumberUtil.randomInt(9);
                            // an item is offered at most once in the shop
                            boolean notFound = true;
                            for (int row = 0; row < cells.length; row++) {
                                if (cells[row][0] == 1 && cells[row][1] == item) {
                                    notFound = false;
                                    break;
                                }
                            }
                            if (notFound) {
                                placeItem(idx, item);
                            }
                        }
                        ++idx;
                    }
                    game.refreshScore();
                    // Shop text uses the non-native font in a small box at the bottom, and the
                    // highlight starts on cell 0.
                    paginator.setUseNativeFont(false);
                    paginator.setBounds(2, 238, 165, 64, 3);
                    refreshSelection();
                    break;
                case 7:
                    // Options art replaces slot 2, which is why leaving options reloads or frees
                    // that slot.
                    optionsOrigin = arg;
                    ImageCache.loadImage(2, 89);
                    selectedRow = 0;
                    break;
                case 8:
                    // pause() passes the interrupted state here as arg.
                    returnState = arg;
                    break;
                case 9:
                    splashProgress = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (apply) {
            state = newState;
        }
    }

    /**
     * Stocks a cell and prices it at the base price plus twice the level plus randomInt(200),
     * capped at 999. At level 12, item 3 with a random 150 costs 500 + 24 + 150 = 674; at level
     * 200 the same item with 199 would reach 1099 and is cut to 999.
     */
    private void placeItem(int cellIndex, int item) {
        cells[cellIndex][0] = 1;
        cells[cellIndex][1] = item;
        cells[cellIndex][4] = itemPrices[item] + (level << 1) + NumberUtil.randomInt(200);
        if (cells[cellIndex][4] > 999) {
            cells[cellIndex][4] = 999;
        }
    }

    /**
     * Puts every menu item back on its starting frame after a pressed-item animation.
     */
    private void resetMenuItemFrames() {
        for (int idx = 0; idx < menuItemFrames.length; idx++) {
            menuItemFrames[idx] = menuItems[idx][2];
        }
    }

    // Record layout: level (2 bytes), best score (3), score (3), target score (3),
    // grenade count, strong bomb count, pickup flags 2..8
    private boolean saveProgress() {
        // Values are written low byte first with 3 bytes per score, so anything above 16777215
        // loses its high bits; a score of 70000 (0x011170) is written as 0x70, 0x11, 0x01. Each
        // pickup flag for ids 2..8 takes one byte.
        byte[] data;
        data = new byte[21];
        int pos = 0;
        data[pos++] = (byte) level;
        data[pos++] = (byte) (level >> 8);
        data[pos++] = (byte) bestScore;
        data[pos++] = (byte) (bestScore >> 8);
        data[pos++] = (byte) (bestScore >> 16);
        data[pos++] = (byte) game.score;
        data[pos++] = (byte) (game.score >> 8);
        data[pos++] = (byte) (game.score >> 16);
        data[pos++] = (byte) game.targetScore;
        data[pos++] = (byte) (game.targetScore >> 8);
        data[pos++] = (byte) (game.targetScore >> 16);
        data[pos++] = (byte) game.grenadeCount;
        data[pos++] = (byte) game.strongBombCount;
        for (int idx = 2; idx < 9; idx++) {
            data[pos++] = (byte) game.pickupFlags[idx];
        }
        return RecordStorage.saveRecord("kmzshxb", data);
    }

    /**
     * Resets level to 1 and best score to 0, then reads them from the record if one exists. With
     * arg 0, or a stored level of 1 or less, it stops there and returns false; otherwise it loads
     * the saved run into the current board and returns true, so the board must exist before a call
     * with a non-zero arg.
     */
    private boolean loadProgress(int arg) {
        bestScore = 0;
        level = 1;
        byte[] data;
        if ((data = RecordStorage.loadRecord("kmzshxb")) == null) {
            return false;
        }
        int pos = 0;
        level = data[pos++] & 255;
        level += (data[pos++] & 255) << 8;
        bestScore = data[pos++] & 255;
        bestScore += (data[pos++] & 255) << 8;
        bestScore += (data[pos++] & 255) << 16;
        if (arg == 0) {
            return false;
        }
        if (level <= 1) {
            return false;
        }
        game.level = level;
        // Offsets follow saveProgress: score from byte 5, target from 8, bomb counts at 11 and 12,
        // pickup flags from 13.
        game.score = data[pos++] & 255;
        game.score += (data[pos++] & 255) << 8;
        game.score += (data[pos++] & 255) << 16;
        game.targetScore = data[pos++] & 255;
        game.targetScore += (data[pos++] & 255) << 8;
        game.targetScore += (data[pos++] & 255) << 16;
        game.grenadeCount = data[pos++];
        game.strongBombCount = data[pos++];
        for (int idx = 2; idx < 9; idx++) {
            if (data[pos++] > 0) {
                game.addPickup(idx);
            }
        }
        return true;
    }

    /**
     * Draws the screen selected by state from the fields run last set. An exception is printed so
     * that one bad frame does not stop the next one from painting.
     */
    protected final void paint(Graphics gfx) {
        try {
            graphics = gfx;
            gfx.setFont(font);
            // Requests garbage collection when free heap drops below 250000 bytes.
            if (Runtime.getRuntime().freeMemory() < 250000L) {
                System.gc();
            }
            switch (state) {
                case 1:
                    switch (menuState) {
                        case 0:
                        case 2:
                            drawBackground();
                            break;
                        case 1:
                            drawBackground();
                            // Title prompt drawn at the bottom centre (anchor 33) only while
                            // frameCounter is 6..10.
                            if (frameCounter > 5) {
                                ImageCache.drawImage(graphics, 1, NumberUtil.screenWidth / 2, NumberUtil.screenHeight - 5, 33);
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (subState) {
                        case 0:
                        case 2:
                            break;
                        case 1:
                        case 15:
                        case 16:
                            drawBackground();
                            // Only the first revealCount items are drawn, each as its current
                            // frame image with its label cut from slot 1 on top, both centred. The
                            // cursor arrow is right-centre anchored 5 pixels left of the item's
                            // starting-frame width, so it stays put while the pressed frames
                            // change.
                            for (int idx = 0; idx < revealCount; idx++) {
                                ImageCache.drawImage(graphics, 5 + menuItemFrames[idx], menuItems[idx][0], menuItems[idx][1] + NumberUtil.screenOffsetY, 3);
                                ImageCache.drawRegion(graphics, 1, spriteRects[menuItems[idx][3]][0], spriteRects[menuItems[idx][3]][1], spriteRects[menuItems[idx][3]][2], spriteRects[menuItems[idx][3]][3], 0, menuItems[idx][0], menuItems[idx][1] + NumberUtil.screenOffsetY, 3);
                                if (cursorIndex == idx) {
                                    ImageCache.drawImage(graphics, 81, menuItems[idx][0] - 5 - ImageCache.imageWidth(5 + menuItems[idx][2]) / 2 - animTick / 2, menuItems[idx][1] + NumberUtil.screenOffsetY, 10);
                                }
                            }
                            break;
                        case 4:
                            drawTextPages();
                            break;
                        case 9:
                            // First exit screen: the full logo plus two 39x18 soft-key labels from
                            // exitImage in the bottom corners, with small icons beside them;
                            // subState 10 swaps the two labels and uses other icons.
                            graphics.drawImage(logoImage, 0, 0 + NumberUtil.screenOffsetY, 0);
                            graphics.drawRegion(exitImage, 0, 0, 39, 18, 0, 10, NumberUtil.screenHeight - 12 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 39, 0, 39, 18, 0, NumberUtil.screenWidth - 10 - 39, NumberUtil.screenHeight - 12 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 78, 5, 13, 13, 0, 23, NumberUtil.screenHeight - 15 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 92, 6, 12, 12, 0, NumberUtil.screenWidth - 10 - 39 + 13, NumberUtil.screenHeight - 15 - 10 + NumberUtil.screenOffsetY, 36);
                            break;
                        case 10:
                            graphics.drawImage(logoImage, 0, 0 + NumberUtil.screenOffsetY, 0);
                            graphics.drawRegion(exitImage, 39, 0, 39, 18, 0, 10, NumberUtil.screenHeight - 12 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 0, 0, 39, 18, 0, NumberUtil.screenWidth - 10 - 39, NumberUtil.screenHeight - 12 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 104, 4, 29, 14, 0, 15, NumberUtil.screenHeight - 15 - 10 + NumberUtil.screenOffsetY, 36);
                            graphics.drawRegion(exitImage, 133, 4, 29, 13, 0, NumberUtil.screenWidth - 10 - 39 + 5, NumberUtil.screenHeight - 15 - 10 + NumberUtil.screenOffsetY, 36);
                            break;
                    }
                    break;
                case 3:
                    drawGameBoard();
                    break;
                case 4:
                    break;
                case 5:
                    switch (subMode) {
                        case 0: {
                            drawGameBoard();
                            ImageCache.drawImage(graphics, 82, NumberUtil.panelLeft, NumberUtil.panelTop, 0);
                            // Five rows with a pitch of glyphWidth + 2 are centred vertically;
                            // with a 12-pixel glyph that is 70 pixels, so top is (320 - 70) / 2 =
                            // 125. Each label is centred by its character count times glyphWidth,
                            // and the selected row is red with the arrow at its left.
                            int top = (NumberUtil.screenHeight - (PicFont.glyphWidth + 2) * 5) / 2;
                            for (int idx = 0; idx < 5; idx++) {
                                if (idx == menuSelection) {
                                    graphics.setColor(255, 0, 0);
                                } else {
                                    graphics.setColor(255, 255, 255);
                                }
                                PicFont.instance.drawString(graphics, labels[idx], (NumberUtil.screenWidth - labels[idx].length() * PicFont.glyphWidth) / 2, top + (PicFont.glyphWidth + 2) * idx);
                                if (idx == menuSelection) {
                                    ImageCache.drawImage(graphics, 81, (NumberUtil.screenWidth - labels[idx].length() * PicFont.glyphWidth) / 2 - animTick / 2, top + (PicFont.glyphWidth + 2) * idx + PicFont.glyphWidth / 2, 10);
                                }
                            }
                            break;
                        }
                        case 1:
                        case 2:
                            drawGameBoard();
                            // Best-score and game-over panels add the board's score panel and
                            // image 84 near the bottom of the panel area.
                            game.drawScorePanel(graphics);
                            ImageCache.drawImage(graphics, 84, NumberUtil.screenWidth / 2, (NumberUtil.screenHeight - 134) / 2 + 122, 3);
                            break;
                        case 3:
                            drawTextPages();
                            break;
                        case 4: {
                            drawGameBoard();
                            ImageCache.drawImage(graphics, 82, NumberUtil.panelLeft, NumberUtil.panelTop, 0);
                            graphics.setColor(255, 255, 255);
                            // Shift binds looser than +, so this is (glyphWidth + 6) * 2 +
                            // glyphWidth, the height of three rows at a pitch of glyphWidth + 6;
                            // with a 12-pixel glyph, top is (320 - 48) / 2 = 136. Row 0 is the
                            // question, and the arrow marks row 1 or 2.
                            int top = (NumberUtil.screenHeight - (PicFont.glyphWidth + 6 << 1) - PicFont.glyphWidth) / 2;
                            for (int idx = 0; idx < 3; idx++) {
                                PicFont.instance.drawString(graphics, labels[idx + 12], (NumberUtil.screenWidth - labels[idx + 12].length() * PicFont.glyphWidth) / 2, top + (PicFont.glyphWidth + 6) * idx);
                                if (idx == menuSelection) {
                                    ImageCache.drawImage(graphics, 81, (NumberUtil.screenWidth - labels[idx + 12].length() * PicFont.glyphWidth) / 2 - animTick / 2, top + (PicFont.glyphWidth + 6) * idx + PicFont.glyphWidth / 2, 10);
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 6:
                    // Shop: background slot 9, corner images 85 and 86 at the bottom, and each
                    // stocked item bottom-centred on its cell. Score and price digits are then cut
                    // as 10x13 cells from slot 18 at y 221, the score from x 112 and the price
                    // from x 32.
                    ImageCache.drawImage(graphics, 9, 0, 0, 0);
                    ImageCache.drawImage(graphics, 85, 0, NumberUtil.screenHeight, 36);
                    ImageCache.drawImage(graphics, 86, NumberUtil.screenWidth, NumberUtil.screenHeight, 40);
                    for (int idx = 0; idx < cells.length; idx++) {
                        if (cells[idx][0] == 1) {
                            ImageCache.drawImage(graphics, cells[idx][1], cells[idx][2], cells[idx][3], 33);
                        }
                    }
                    for (int idx = 0; idx < game.scoreDisplayLen[1]; idx++) {
                        ImageCache.drawRegion(graphics, 18, game.scoreDisplay[idx] * 10, 0, 10, 13, 0, 112 + idx * 10, 221, 0);
                    }
                    // Price and description appear only for a stocked cell.
                    if (cells[selectedCell][0] == 1) {
                        for (int idx = 0; idx < game.priceDigitsLen[1]; idx++) {
                            ImageCache.drawRegion(graphics, 18, game.priceDigits[idx] * 10, 0, 10, 13, 0, 32 + idx * 10, 221, 0);
                        }
                        paginator.paint(graphics);
                    }
                    FloatingSprites.instance.render(graphics);
                    Banner.instance.paint(graphics, font);
                    break;
                case 7:
                    // Options: a tick from slot 83 beside the rows at y 53, 118 and 187 for each
                    // enabled setting, and a mirrored arrow (transform 2) left-centre anchored at
                    // x 200 on the selected row.
                    ImageCache.drawImage(graphics, 2, 0, 0 + NumberUtil.screenOffsetY, 0);
                    if (!MusicPlayer.musicMuted) {
                        ImageCache.drawImage(graphics, 83, 146, 53 + NumberUtil.screenOffsetY, 0);
                    }
                    if (!MusicPlayer.soundMuted) {
                        ImageCache.drawImage(graphics, 83, 146, 118 + NumberUtil.screenOffsetY, 0);
                    }
                    if (vibrateEnabled) {
                        ImageCache.drawImage(graphics, 83, 146, 187 + NumberUtil.screenOffsetY, 0);
                    }
                    ImageCache.drawRegion(graphics, 81, 0, 0, 28, 13, 2, 200 - animTick / 2, rowY[selectedRow] + NumberUtil.screenOffsetY, 6);
                    break;
                case 8:
                    // Interrupted screen: black, with the continue hint centred.
                    ImageCache.fillClipWithColor(graphics, 0);
                    graphics.setColor(255, 255, 255);
                    if (pointerSupported) {
                        graphics.drawString(hintTouch, (NumberUtil.screenWidth - font.stringWidth(hintTouch)) / 2, NumberUtil.screenHeight / 2, 0);
                        break;
                    }
                    graphics.drawString(hintKeys, (NumberUtil.screenWidth - font.stringWidth(hintKeys)) / 2, NumberUtil.screenHeight / 2, 0);
                    break;
                case 9:
                    loadingScreen.draw(graphics);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("paint error=" + ex.toString());
        }
    }

    /**
     * Menu background: slot 2 full screen, back-layer particles, the logo from slot 0 centred at y
     * 80, then front-layer particles so some of them pass over the logo.
     */
    private void drawBackground() {
        ImageCache.drawImage(graphics, 2, 0, 0, 0);
        drawParticles(0);
        ImageCache.drawImage(graphics, 0, NumberUtil.screenWidth / 2, 80 + NumberUtil.screenOffsetY, 3);
        drawParticles(1);
    }

    /**
     * Plays a one-shot effect; the boolean argument is ignored.
     */
    public final void playSound(int soundId, boolean unused) {
        musicPlayer.play(soundId, false, true);
    }

    /**
     * Board first, then the banner over it.
     */
    private void drawGameBoard() {
        game.paint(graphics);
        Banner.instance.paint(graphics, font);
    }
}
