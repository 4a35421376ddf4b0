/*
 * Runs one level of a swinging-hook game: an aim point swings about the pivot (centerX, centerY),
 * shoots outward on a key, grabs the first map target its 10-pixel box touches and reels it back
 * for points before a countdown ends. update(key) is a per-tick state machine on the int field
 * state. paint draws whatever that state and the per-target arrays cells, cellActive, cellBounds,
 * cellFrame and cellDirection describe; all of those arrays share one index. Grenades and strong
 * bombs divert play into state 12, where explosive targets can chain further blasts. Callers build
 * it with its GameScreen, call start or advance to load a level, then alternate update and paint,
 * and call reset to release the cached images.
 */
import javax.microedition.lcdui.Graphics;

public class GameBoard {
  /**
   * Quarter wave that initTables mirrors into sinTable.
   */
  private int[] quarterSinTable;
  /**
   * Sine of each whole degree 0..360 in 4096ths; index 360 keeps its default 0, which is sin 360.
   */
  private int[] sinTable;
  /**
   * Phase of the update state machine: 0 intro countdown, 1 target screen waiting for key 5, 2
   * banner transition, 3 second banner, 4 aiming, 5 hook extending, 6 hook retracting, 9 time-up
   * verdict, 10 and 11 after success or failure, 12 bomb flight and blast, 13 scoring a reeled-in
   * target, 14 charging power, 15 banner leading to 16.
   */
  public int state;
  /**
   * Layout triple shared by every digit gauge. [0] equals the length of its digit array and is
   * passed to NumberUtil. [1] is the count NumberUtil returns, which the draw loops use as the
   * number of digits. [2] is that count times the 10-pixel glyph width.
   */
  public int[] priceDigitsLen;
  /**
   * Hook direction in degrees; 90 points straight down from the pivot because screen y grows
   * downward.
   */
  private int angle;
  private int angleMin;
  private int angleMax;
  private int angleStep;
  /**
   * 1-based; names the map file, sets the target-score step and is drawn as one or two digits.
   */
  public int level;
  /**
   * Hook tip in screen pixels, recomputed by updateHook from angle and radius.
   */
  private int aimX;
  private int aimY;
  /**
   * Cable end drawn by paint, on a radius 10 pixels shorter than the tip.
   */
  private int lineEndX;
  private int lineEndY;
  private int centerX;
  private int centerY;
  /**
   * Cable length in pixels: maxRadius while aiming, growing while extending, shrinking by
   * speedDelta while retracting.
   */
  private int radius;
  private int minRadius;
  private int maxRadius;
  /**
   * Pixels added per extension sub-step, before speedBonus.
   */
  private int radiusGrow;
  /**
   * One row per map target: [0] type, which indexes cellScore, targetWeight, cellImage and
   * cellBlockSize, [1] x, [2] y and [3] the map's flag byte.
   */
  private int[][] cells;
  private int cellCount;
  /**
   * Per-target status: 1 on the board, 0 gone or grabbed, 2 an explosive target the hook touched,
   * 3 an explosive target caught in a blast and waiting to chain; paint draws only 1 and 2.
   */
  private byte[] cellActive;
  /**
   * Hit box per target as [top, left, bottom, right], the same order as cursorBounds, so
   * NumberUtil.rectsIntersect can compare the two.
   */
  private int[][] cellBounds;
  /**
   * Frame 0..3 added to the type's base slot in cellImage when drawing.
   */
  private int[] cellFrame;
  private int[] cursorBounds;
  /**
   * These three come from powerCharge when a charged shot is released and are zeroed by
   * clearModifiers once that shot turns back or a bomb starts.
   */
  private int speedBonus;
  private int volleyBonus;
  private int speedPenalty;
  /**
   * Extension sub-steps per tick: 2 while pickup 4 is owned, else 1.
   */
  private int stepCount;
  private int flashX;
  private int flashY;
  /**
   * Toggled every fifth retract tick; while it is 1 in state 6 paint shows slot 11 at (flashX,
   * flashY).
   */
  private int flash;
  private int flashTick;
  /**
   * Rises by one per tick while key 3 is held in state 14, capped at 86.
   */
  private int powerCharge;
  private int introTicks;
  /**
   * heldTarget is read only while holdingTarget is true; the held row keeps its type so scoring
   * and speed can use it.
   */
  private boolean holdingTarget;
  private int heldTarget;
  public int[] levelBonus;
  private int[] cellScore;
  /**
   * Bomb stocks stay within 0..9 so paint can show each with one digit glyph.
   */
  public int grenadeCount;
  public int strongBombCount;
  private int[] targetDigits;
  public int[] scoreDisplay;
  public int[] scoreDisplayLen;
  /**
   * Cumulative threshold the score must reach by time-up; see loadLevel.
   */
  public int targetScore;
  public int score;
  /**
   * [0] seconds left, [1] sub-tick counter, [2] its limit; with the limit 10, tickTimer lowers the
   * seconds once every 11 calls.
   */
  private int[] timer;
  private int[] timerLen;
  private byte[] cellImage;
  private int baseSpeed;
  /**
   * Signed radius change per retract tick, rebuilt by recomputeSpeed.
   */
  private int speedDelta;
  /**
   * [0] phase (0 none, 1 travelling, 2 exploding), [1] kind (0 grenade, 1 strong), [2] 1 when set
   * off by an explosive target, [3] travel step 0..4, [4] blast frame 0..4.
   */
  private int[] bombState;
  private int bombRadius;
  private int bombX;
  private int bombY;
  /**
   * Indexed by pickup number, 1 when owned. Effects read here: 2 doubles types 7 to 9, 3 forces
   * instant retract, 4 doubles sub-steps and retract speed, 5 boosts type 0, 6 adds time, 7
   * improves the type 6 pickup odds, 8 shields types 0 to 3 and 6 from removeTarget.
   */
  public int[] pickupFlags;
  private int cycleTimer;
  /**
   * Owned pickup numbers in the order received, drawn left to right along the bottom edge.
   */
  private int[] pickupList;
  private int pickupCount;
  public int[] priceDigits;
  private int[] messageLen;
  private int messageActive;
  private int messageType;
  private int messageY;
  private int[] messageDigits;
  /**
   * 0 waiting on cycleTimer, 1 animating only cycleCell, above 1 animating every active static
   * target at once.
   */
  private int cycleMode;
  private int cycleCell;
  /**
   * Per moving target: 0 heads right, 1 heads left.
   */
  private int[] cellDirection;
  /**
   * fadeTick positions the sliding banner, fadeCounter times its pause, and nextState is entered
   * when it finishes.
   */
  private boolean fadeActive;
  private int fadeTick;
  private int fadeCounter;
  private int nextState;
  private int[] targetDigitsLen;
  /**
   * Level 1 needs stageBase points and each later level adds stageBase + (level - 1) * stageStep
   * more.
   */
  private int stageBase;
  private int stageStep;
  /**
   * Hit-box extents per type as [up, left, down, right] pixels from the target's position.
   */
  private byte[][] cellBlockSize;
  public int[] bestScoreDigits;
  public int[] bestScoreDigitsLen;
  private GameScreen owner;
  private int[] timerDigits;
  /**
   * [0] consecutive-catch streak 0..99, [1] a counter set to 255 and lowered by 3 per tick, [2] x,
   * [3] y rising 2 pixels per tick, [4] ticks left to show, [5] and [6] the streak's ones and tens
   * digits.
   */
  private int[] popup;
  /**
   * Added to speedDelta while a target is held; with baseSpeed -20, a type 7 (16) retracts 4
   * pixels per tick and a type 2 (6) retracts 14.
   */
  private int[] targetWeight;
  private boolean paused;

  GameBoard() {
  }

  /**
   * Keeps score and bomb stock; because level is no longer 1, loadLevel adds to targetScore
   * instead of restarting it.
   */
  public void advance()
  {
    this.level += 1;
    loadLevel();
  }

  /**
   * Sets the pivot, tables and gauge layouts, then initTables loads images and sets level to 1.
   * The target arrays exist only after loadLevel, so start or advance must run before play begins.
   */
  public GameBoard(GameScreen owner) {
    this.centerX = 121;
    this.centerY = 75;
    // sine of 0..90 degrees, scaled by 4096
    this.quarterSinTable = new int[] {
      0, 71, 142, 214, 285, 356, 428, 499, 570, 640,
      711, 781, 851, 921, 990, 1060, 1129, 1197, 1265, 1333,
      1400, 1467, 1534, 1600, 1665, 1731, 1795, 1859, 1922, 1985,
      2047, 2109, 2170, 2230, 2290, 2349, 2407, 2465, 2521, 2577,
      2632, 2687, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
      3137, 3183, 3227, 3271, 3313, 3355, 3395, 3435, 3473, 3510,
      3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
      3848, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
      4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
      4096
    };
    this.priceDigitsLen = new int[] {3, 0, 0};
    this.level = 1;
    this.levelBonus = new int[] {0, 0, 1, 2, 6, 7, 2, 4, 5, 3, 8};
    // Base image slot per type; types 0 to 5 sit four slots apart, leaving room for frames 0..3.
    this.cellImage = new byte[] {30, 34, 38, 42, 46, 50, 54, 55, 56, 57, 58};
    this.cellBlockSize = new byte[][] {
      { 5, 6, 5, 6 }, { 12, 16, 16, 13 }, { 10, 17, 15, 12 }, { 9, 9, 8, 10 }, { 4, 14, 10, 14 },
      { 15, 12, 9, 11 }, { 8, 13, 12, 13 }, { 9, 17, 13, 15 }, { 9, 14, 9, 14 }, { 8, 10, 7, 12 },
      { 17, 15, 16, 14 }
    };
    this.targetDigitsLen = new int[] {6, 0, 0};
    this.stageBase = 800;
    this.stageStep = 50;
    this.scoreDisplayLen = new int[] {6, 0, 0};
    this.timer = new int[] {60, 0, 10};
    this.timerLen = new int[] {2, 0, 0};
    this.targetWeight = new int[] {4, 14, 6, 7, 5, 0, 8, 16, 10, 8, 0};
    this.cellScore = new int[] {600, 500, 250, 100, 0, 0, 0, 50, 20, 10, 0};
    this.messageLen = new int[] {4, 0, 0};
    this.bestScoreDigitsLen = new int[] {6, 0, 0};
    this.owner = owner;
    this.radiusGrow = 10;
    this.flashX = 106;
    this.flashY = 15;
    this.baseSpeed = -20;
    this.cursorBounds = new int[4];
    this.targetDigits = new int[6];
    this.scoreDisplay = new int[6];
    this.timerDigits = new int[2];
    this.pickupFlags = new int[9];
    this.messageDigits = new int[4];
    this.pickupList = new int[9];
    this.popup = new int[7];
    this.bestScoreDigits = new int[6];
    this.pickupCount = 0;
    this.paused = false;
    this.priceDigits = new int[3];
    this.bombState = new int[6];
    initTables();
  }

  public void setPaused(boolean flag) {
    this.paused = flag;
  }

  /**
   * Besides the sine table, fills ImageCache slots; the first loadImage argument is the slot
   * number that paint and reset use.
   */
  private void initTables() {
    this.level = 1;
    this.angleMin = 10;
    this.angleMax = 170;
    this.angleStep = 3;
    this.minRadius = 10;
    this.maxRadius = 40;
    this.sinTable = new int[361];
    // Worked case: i = 0 writes sin 0 = 0, sin 90 = 4096, sin 180 = 0 and sin 270 = -4096; i = 89
    // writes sin 179 = 71 and sin 359 = -71 from the entry for 1 degree.
    for (int i = 0; i < 90; i++) {
      this.sinTable[i] = this.quarterSinTable[i];
      this.sinTable[(i + 90)] = this.quarterSinTable[(90 - i)];
      this.sinTable[(i + 180)] = (-this.quarterSinTable[i]);
      this.sinTable[(i + 270)] = (-this.quarterSinTable[(90 - i)]);
    }
    for (int i = 0; i < 10; i++)
      if (i != 5)
        ImageCache.loadImage(i + 10, i + 10);
    ImageCache.loadImage(25, 90);
    for (int i = 0; i < 29; i++) {
      ImageCache.loadImage(i + 30, i + 20);
    }
    for (int i = 0; i < 9; i++) {
      ImageCache.loadImage(i + 90, i + 75);
    }
    for (int i = 0; i < 5; i++) {
      ImageCache.loadImage(i + 71, i + 50);
    }
  }

  /**
   * Only level 1 hands out the starting two grenades and two strong bombs; other levels keep the
   * current stock.
   */
  public void start() {
    if (this.level == 1) {
      for (int i = 0; i < 2; i++)
        addPickup(0);
      for (int i = 0; i < 2; i++)
        addPickup(1);
    }
    loadLevel();
  }

  /**
   * Numbers 0 and 1 add to the grenade and strong bomb stock, capped at 9; higher numbers are
   * lasting pickups.
   */
  public void addPickup(int i) {
    if (i == 0) {
      this.grenadeCount += 1;
      if (this.grenadeCount > 9){ this.grenadeCount = 9;
      return;}
    }
    else if (i == 1) {
      this.strongBombCount += 1;
      if (this.strongBombCount > 9) this.strongBombCount = 9;
    }
    else if (this.pickupFlags[i] == 0) {
      this.pickupList[this.pickupCount] = i;
      this.pickupFlags[i] = 1;
      this.pickupCount += 1;
    }
  }

  /**
   * Fills the best-score row that drawScorePanel prints.
   */
  public void showBestScore(int value) {
    setGaugeValue(value, this.bestScoreDigits, this.bestScoreDigitsLen);
  }

  /**
   * Removes every pickup effect but leaves bomb stock untouched; stepCount keeps its value until
   * the next loadLevel.
   */
  public void clearPickups() {
    for (int i = 0; i < this.pickupList.length; i++) {
      this.pickupList[i] = 0;
      this.pickupFlags[i] = 0;
    }
    this.pickupCount = 0;
  }

  /**
   * Puts the hook at rest pointing down, rebuilds all per-target arrays from the level's map,
   * restarts the countdown, raises the target score and resets speed. The record walk below relies
   * on data[1] matching the number of six-byte records.
   */
  public void loadLevel() {
    this.radius = this.maxRadius;
    this.angle = 90;
    this.holdingTarget = false;
    this.introTicks = 5;
    this.messageActive = 0;
    this.state = 0;
    updateHook();
    if (this.pickupFlags[4] == 1)
      this.stepCount = 2;
    else
      this.stepCount = 1;
    this.state = 0;
    this.popup[4] = 0;
    setPopup(0, 0, 0);
    this.cells = null;
    this.cellActive = null;
    this.cellDirection = null;
    this.cellFrame = null;
    // Example: level 3 reads /map/jlb240_3.map.
    byte[] data = RecordStorage.getInstance().loadResource(new StringBuffer("/map/jlb240_").append(String.valueOf(this.level)).append(".map").toString());
    // The count is a signed byte at offset 1; records start at offset 2.
    this.cellCount = data[1];
    this.cells = new int[this.cellCount][4];
    this.cellActive = new byte[this.cellCount];
    this.cellDirection = new int[this.cellCount];
    this.cellBounds = new int[this.cellCount][4];
    this.cellFrame = new int[this.cellCount];
    // each record: type, x (16-bit little endian), y (16-bit little endian), flag
    int j = 2;
    for (int m = 0; m < this.cellCount; m++) {
      // Example: bytes 3, 0x2C, 0x01, 0x64, 0x00, 1 give a type 3 target at x 300, y 100 with flag
      // 1; only the type byte is read signed.
      this.cells[m][0] = data[(j++)];
      this.cells[m][1] = (0xFF & data[(j++)]);
      this.cells[m][1] += ((0xFF & data[(j++)]) << 8);
      this.cells[m][2] = (0xFF & data[(j++)]);
      this.cells[m][2] += ((0xFF & data[(j++)]) << 8);
      this.cells[m][3] = (0xFF & data[(j++)]);
      this.cellActive[m] = 1;
      // Moving types 4 and 5 start in a random direction.
      if ((this.cells[m][0] == 4) || (this.cells[m][0] == 5)) {
        this.cellDirection[m] = NumberUtil.randomInt(2);
      }
      // Needs the type and position just read.
      updateBounds(m);
    }
    this.timer[0] = 60;
    // Pickup 6 lengthens the 60-second countdown by 10 plus a random amount.
    if (this.pickupFlags[6] == 1)
      this.timer[0] += (10 + NumberUtil.randomInt(10));
    this.timer[1] = 0;
    setGaugeValuePadded(this.timer[0], this.timerDigits, this.timerLen);
    // Example: level 1 needs 800; level 2 adds 850 for 1650; level 3 adds 900 for 2550.
    if (this.level == 1) {
      this.targetScore = this.stageBase;
      this.score = 0;
    } else {
      this.targetScore += (this.stageBase + (this.level - 1) * this.stageStep);
    }
    setGaugeValue(this.targetScore, this.targetDigits, this.targetDigitsLen);
    setGaugeValue(this.score, this.scoreDisplay, this.scoreDisplayLen);
    // holdingTarget is already false here, so no target weight enters the speed.
    recomputeSpeed();
  }

  /**
   * Call after changing score from outside so the digit gauge matches.
   */
  public void refreshScore() {
    setGaugeValue(this.score, this.scoreDisplay, this.scoreDisplayLen);
  }

  /**
   * Example: a type 0 target (extents 5, 6, 5, 6) at x 100, y 150 gets bounds {145, 94, 155, 106}.
   */
  private void updateBounds(int i) {
    this.cellBounds[i][0] = (this.cells[i][2] - (this.cellBlockSize[this.cells[i][0]][0]));
    this.cellBounds[i][1] = (this.cells[i][1] - (this.cellBlockSize[this.cells[i][0]][1]));
    this.cellBounds[i][2] = (this.cells[i][2] + (this.cellBlockSize[this.cells[i][0]][2]));
    this.cellBounds[i][3] = (this.cells[i][1] + (this.cellBlockSize[this.cells[i][0]][3]));
  }

  /**
   * Products are shifted right by 12 to undo the 4096 scaling. Example: angle 90 and radius 40
   * give cos 0 and sin 4096, so the tip is (121, 115) and the cable ends at (121, 105). While a
   * target is held, cursorBounds stays where it was caught.
   */
  private void updateHook() {
    this.aimX = (this.centerX + (this.radius * cosOf(this.angle) >> 12));
    this.aimY = (this.centerY + (this.radius * sinOf(this.angle) >> 12));
    this.lineEndX = (this.centerX + ((this.radius - 10) * cosOf(this.angle) >> 12));
    this.lineEndY = (this.centerY + ((this.radius - 10) * sinOf(this.angle) >> 12));
    if (!this.holdingTarget) {
      this.cursorBounds[0] = (this.aimY - 5);
      this.cursorBounds[1] = (this.aimX - 5);
      this.cursorBounds[2] = (this.aimY + 5);
      this.cursorBounds[3] = (this.aimX + 5);
    }
  }

  /**
   * Wraps only once, so deg must lie in -360..720.
   */
  private int sinOf(int deg) {
    if (deg < 0) deg += 360;
    if (deg > 360) deg -= 360;
    return this.sinTable[deg];
  }

  /**
   * Left-aligned fill through NumberUtil.writeDigitsLeft; layout is updated in place as described
   * for priceDigitsLen.
   */
  public static void setGaugeValue(int value, int[] digits, int[] layout)
  {
    layout[1] = NumberUtil.writeDigitsLeft(value, digits, layout[0]);
    layout[2] = (10 * layout[1]);
  }

  /**
   * Same as setGaugeValue but through NumberUtil.writeDigitsRight; used for the timer.
   */
  public static void setGaugeValuePadded(int value, int[] digits, int[] layout)
  {
    layout[1] = NumberUtil.writeDigitsRight(value, digits, layout[0]);
    layout[2] = (10 * layout[1]);
  }

  /**
   * Folds angles past 90 down by 360 so that 90 - deg indexes the table. Example: 170 becomes
   * -190, and index 280 holds -4033, about cos 170; 10 uses index 80, which holds 4033.
   */
  public int cosOf(int deg) {
    if (deg < 0) deg += 360;
    if (deg > 360) deg -= 360;
    if (deg > 90) deg -= 360;
    return this.sinTable[(90 - deg)];
  }

  /**
   * Shows banner image banner + 55 in slot 20, which paint slides across while transitionStep runs
   * in state 2; state then becomes next. For example, enterState(2, 9) at time-up leads to the
   * verdict in state 9.
   */
  private void enterState(int banner, int next) {
    this.state = 2;
    this.fadeActive = true;
    this.fadeTick = 0;
    this.fadeCounter = 0;
    ImageCache.loadImage(20, banner + 55);
    this.nextState = next;
  }

  /**
   * Releases the slots initTables filled, including banner slot 20, and returns to the intro
   * state.
   */
  public void reset() {
    for (int i = 0; i < 30; i++) {
      ImageCache.releaseImage(i + 10);
    }
    for (int i = 0; i < 29; i++) {
      ImageCache.releaseImage(i + 30);
    }
    for (int i = 0; i < 9; i++) {
      ImageCache.releaseImage(i + 90);
    }
    for (int i = 0; i < 5; i++) {
      ImageCache.releaseImage(i + 71);
    }
    this.state = 0;
  }

  /**
   * Lifts score to the target and zeroes the countdown, so the next update in states 4 to 6 or 14
   * enters time-up and state 9 reports success.
   */
  public void reachTarget() {
    if (this.score < this.targetScore) {
      this.score = this.targetScore;
      this.timer[0] = 0;
      setGaugeValuePadded(this.timer[0], this.timerDigits, this.timerLen);
      setGaugeValue(this.score, this.scoreDisplay, this.scoreDisplayLen);
    }
  }

  /**
   * The angle overshoots a limit by up to one step before reversing: from 90 with step 3 it swings
   * between 9 and 171.
   */
  private void moveAim() {
    if (this.angleStep > 0) {
      this.angle += this.angleStep;
      if (this.angle > this.angleMax) this.angleStep = (-this.angleStep);
    } else if (this.angleStep < 0) {
      this.angle += this.angleStep;
      if (this.angle < this.angleMin) this.angleStep = (-this.angleStep);
    }
    updateHook();
  }

  /**
   * One game tick. Intro and banner states return early; otherwise moving targets, popup, message
   * and idle animation advance before the per-state handling. The key codes the branches test are
   * 2 grenade, 3 charge, 4 strong bomb, 5 shoot and 15 release charge.
   */
  public void update(int key)
  {
    if (this.state == 0) {
      if (this.introTicks > 0) {
        this.introTicks -= 1;
        return;
      }
      this.state = 1;
      return;
    }
    if (this.state == 1) {
      // Key 5 runs two banners in a row: banner 0 leads to state 3, which starts banner 1 and then
      // aiming.
      if (key == 5) enterState(0, 3);
      return;
    }
    if (this.state == 2) {
      transitionStep();
      return;
    }
    if (this.state == 3) {
      enterState(1, 4);
      return;
    }
    // Moving targets stand still while state 13 scores a catch.
    if (this.state != 13) {
      // moving targets sweep left and right across the screen
      for (int j = 0; j < this.cellCount; j++) {
        if ((this.cellActive[j] != 1) || ((this.cells[j][0] != 4) && (this.cells[j][0] != 5))) {
          continue;
        }

        // Frame cycles 0, 1, 2, 3, 0 every tick.
        if (this.cellFrame[j] < 3) this.cellFrame[j] += 1; else this.cellFrame[j] = 0;
        if (this.cellDirection[j] == 0)
        {
          // Moving targets travel 2 pixels per tick, turning once x reaches screenWidth - 50 and
          // again at x 50; bounds are rebuilt every step so hits track the motion.
          this.cells[j][1] += 2; if (this.cells[j][1] >= NumberUtil.screenWidth - 25 - 25) this.cellDirection[j] = 1;  } else { this.cells[j][1] -= 2;

          if (this.cells[j][1] <= 50) this.cellDirection[j] = 0;
        }
        updateBounds(j);
      }
    }
    // The streak popup rises 2 pixels per tick for 12 ticks.
    if (this.popup[4] != 0) {
      if (this.popup[1] > 0) this.popup[1] -= 3;
      this.popup[3] -= 2;
      this.popup[4] -= 1;
    }
    // The award message rises from centerY by 2 per tick until y reaches 0.
    if (this.messageActive != 0) {
      if (this.messageY > 0) this.messageY -= 2; else {
        this.messageActive = 0;
      }
    }
    // Time-up only ends active play; a bomb in state 12 or a score in state 13 finishes first.
    if ((this.timer[0] <= 0) && (((this.state >= 4) && (this.state <= 6)) || (this.state == 14)))
    {
      enterState(2, 9);
      return;
    }

    // Bomb keys with an empty stock become key 0.
    if ((key == 2) && (this.grenadeCount <= 0)) key = 0;
    if ((key == 4) && (this.strongBombCount <= 0)) key = 0;
    int k;
    int i1;
    // idle animation of the static targets: one at a time or all together
    switch (this.cycleMode) { case 0:
      if (this.cycleTimer < 50) this.cycleTimer += 1; else {
        this.cycleTimer = 0;
        this.cycleMode = NumberUtil.randomInt(4);
        // If the picked target is not an active static one, the mode falls back to waiting.
        if (this.cycleMode == 1) {
          this.cycleCell = NumberUtil.randomInt(this.cellCount);
          if (!animateTarget(this.cycleCell)) this.cycleMode = 0;
        }
        else if (this.cycleMode > 1)
          for (k = 0; k < this.cellCount; k++)
            animateTarget(k);
      }
      break;
    case 1:
      if (this.cellFrame[this.cycleCell] < 3) this.cellFrame[this.cycleCell] += 1; else {
        this.cellFrame[this.cycleCell] = 0;
        this.cycleMode = 0;
      }
      break;
    default:
      if (this.cycleMode > 1) {
        boolean animating = false;
        for (k = 0; k < this.cellCount; k++) {
          // Types 4 and above are skipped here; the mode ends once every static frame has wrapped
          // to 0.
          if ((this.cellActive[k] != 1) || (this.cells[k][0] >= 4)) continue; if (this.cellFrame[k] < 3) {
            this.cellFrame[k] += 1;
            if (!animating) animating = true;
          } else {
            this.cellFrame[k] = 0;
          }
        }
        if (!animating) this.cycleMode = 0;
      }
      break; }
    // Aiming: key 3 starts charging in state 14, key 5 shoots without charge, and other keys let
    // the hook swing.
    switch (this.state) { case 4:
      tickTimer();
      switch (key)
      {
      case 2:
        launchBomb(0, 0, 0);
        return;
      case 3:
        this.state = 14;
        this.powerCharge = 0;
        return;
      case 4:
        launchBomb(1, 0, 0);
        return;
      case 5:
        this.state = 5;
        return;
      default:
        moveAim();
        return;
      }

    case 5:
      tickTimer();
      if (key == 2) {
        launchBomb(0, 0, 0);
        return;
      }
      if (key == 4) {
        launchBomb(1, 0, 0);
        return;
      }
      // Each sub-step grows the radius and tests for a hit. Example: stepCount 1 with no charge
      // extends 10 pixels per tick; a full charge (volleyBonus 2, speedBonus 4) gives three
      // sub-steps of 14, 42 pixels.
      for (int i = 0; i < this.stepCount + this.volleyBonus; i++) {
        this.radius += this.radiusGrow + this.speedBonus;
        updateHook();
        boolean hit = false;
        for (int i2 = 0; i2 < this.cellCount; i2++) {
          // Only the first intersecting active target counts in a sub-step.
          if ((this.cellActive[i2] == 1) && (NumberUtil.rectsIntersect(this.cursorBounds, this.cellBounds[i2]))) {
            i1 = i2;
            switch (this.cells[i1][0])
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
              this.holdingTarget = true;
              this.heldTarget = i1;
              this.cellActive[i1] = 0;
              this.owner.playSound(4, false);
              break;
            // Explosive types 5 and 10 are not carried; they set off a strong blast at their own
            // position, which moves play to state 12.
            case 5:
            case 10:
              this.cellActive[i1] = 2;
              launchBomb(1, 1, i1);
              break;
            default:
              break;
            }

            // Grabbing types 0 to 3 or 6 extends the catch streak and shows it at the target;
            // other types end the streak.
            if ((this.cells[i1][0] >= 4) && (this.cells[i1][0] != 6))
              setPopup(0, 0, 0);
            else
              setPopup(1, this.cells[i1][1], this.cells[i1][2]);
            hit = true;
            break; }
        }
        // After a plain grab the hook starts back with the held weight; after an explosive hit
        // bombState is non-zero and state 12 continues.
        if (hit)
        {
          if (this.bombState[0] == 0) {
            this.cellActive[this.heldTarget] = 0;
            this.state = 6;
            recomputeSpeed();
            clearModifiers();
          }
          return;
        }
        // Leaving the side or bottom margins of 10 pixels ends the shot empty-handed.
        if ((this.aimX <= 10) || (this.aimX >= NumberUtil.screenWidth - 10) || (this.aimY >= NumberUtil.screenHeight - 10))
        {
          this.state = 6;
          recomputeSpeed();
          clearModifiers();
          return;
        }
      }
      return;
    case 6:
      tickTimer();
      if (key == 2) {
        launchBomb(0, 0, 0);
        return;
      }
      if (key == 4) {
        launchBomb(1, 0, 0);
        return;
      }
      // flashTick counts 0..4, so flash flips on every fifth tick.
      if (this.flashTick < 4) this.flashTick += 1; else {
        this.flashTick = 0;
        if (this.flash == 0) this.flash = 1; else {
          this.flash = 0;
        }
      }
      // speedDelta is at most -4, so the radius shrinks. When holding, the hook retracts past
      // minRadius into state 13; when empty, it stops at maxRadius and aiming resumes.
      this.radius += this.speedDelta;
      if (this.holdingTarget) {
        if (this.radius < this.minRadius)
        {
          this.state = 13;
          this.radius = this.minRadius;
        }
      } else {
        if (this.radius < this.maxRadius) {
          this.radius = this.maxRadius;

          this.state = 4;
        }
      }
      updateHook();
      return;
    case 9:
      if (this.score >= this.targetScore) {
        this.owner.playSound(1, false);
        enterState(3, 10);
        return;
      }
      this.owner.playSound(2, false);
      enterState(4, 11);
      return;
    case 10:
      return;
    case 11:
      return;
    case 12:
      // Over four ticks the bomb moves out from the pivot along the cable in quarters of the
      // current radius; on the fifth it snaps to the hook tip and starts exploding. Example:
      // radius 120 puts it 30, 60, 90 and 120 pixels out.
      if (this.bombState[0] != 0) {
        if (this.bombState[0] == 1) {
          if (this.bombState[3] < 4) {
            this.bombState[3] += 1;
            this.bombRadius = (this.bombState[3] * this.radius / 4);
            this.bombX = (this.centerX + (this.bombRadius * cosOf(this.angle) >> 12));
            this.bombY = (this.centerY + (this.bombRadius * sinOf(this.angle) >> 12));
          } else {
            this.bombX = this.aimX;
            this.bombY = this.aimY;
            this.bombState[0] = 2;
          }
        } else if (this.bombState[0] == 2) {
          // Blast frames 0 to 4 drive the images in slots 71 to 75; one tick after frame 4 the
          // blast ends.
          if (this.bombState[4] >= 4) {
            this.bombState[0] = 0;
            // a hit bomb target starts a chain explosion
            boolean chained = false;
            // The first target marked 3 by this blast is cleared and detonated next; with none
            // left, the hook retracts with speed reset.
            for (k = 0; k < this.cellCount; k++) {
              if (this.cellActive[k] != 3) continue; this.cellActive[k] = 0;
              launchBomb(1, 1, k);
              chained = true;
              break;
            }

            if (!chained) {
              this.state = 6;
              recomputeSpeed();
            }
          } else {
            this.bombState[4] += 1;
            // Damage lands on frame 2, after the vibration and sound of frame 1. The blast covers
            // a 64 by 64 box around the bomb, and any held target is lost.
            if (this.bombState[4] == 2) {
              int blastX = this.bombX;
              int blastY = this.bombY;
              if (this.holdingTarget) this.holdingTarget = false;
              int[] blastArea = { blastY - 32, blastX - 32, blastY + 32, blastX + 32 };
              for (int u = 0; u < this.cellCount; u++) {
                if (this.cellActive[u] == 1) {
                  // Explosive targets inside are marked to chain. A strong bomb sends every other
                  // target through removeTarget; a grenade acts by type below.
                  if (!NumberUtil.rectsIntersect(blastArea, this.cellBounds[u])) continue; if ((this.cells[u][0] == 5) || (this.cells[u][0] == 10)) {
                    this.cellActive[u] = 3;
                  } else if (this.bombState[1] == 0) {
                    // Flagged targets turn into type 0 instead of breaking.
                    if (this.cells[u][3] == 1) {
                      this.cells[u][0] = 0;
                    } else {
                      switch (this.cells[u][0]) {
                      case 7:
                        // Type 7 becomes type 0 on a roll of 5, type 8 below 5, and is removed
                        // above 5; type 8 does the same toward type 9.
                        if ((i1 = NumberUtil.randomInt(10)) == 5) this.cells[u][0] = 0; else if (i1 < 5) this.cells[u][0] = 8; else if (i1 > 5) this.cellActive[u] = 0; break;
                      case 8:
                        if ((i1 = NumberUtil.randomInt(10)) == 5) this.cells[u][0] = 0; else if (i1 < 5) this.cells[u][0] = 9; else if (i1 > 5) this.cellActive[u] = 0; break;
                      case 9:
                        // Type 9 turns into type 0 on a roll below 2; otherwise it is removed.
                        if ((i1 = NumberUtil.randomInt(10)) < 2) this.cells[u][0] = 0; else {
                          this.cellActive[u] = 0;
                        }
                        break;
                      default:
                        removeTarget(u);
                      }
                    }

                  }
                  else removeTarget(u);
                }
                else if (this.cellActive[u] == 2)
                  this.cellActive[u] = 0;
              }
            }
            // Checked after the increment, so this fires on the first blast tick.
            if (this.bombState[4] == 1) {
              this.owner.vibrate();
              this.owner.playSound(5, false);
            }
          }
        }
      }
      // Writes the state to standard output on each tick in state 12.
      System.out.println(new StringBuffer("  iGameTick=").append(this.state).toString());
      return;
    case 13:
      // The hook restarts at the swing limit on its side, at rest length, in the aiming state.
      if (this.angle < 90) this.angle = this.angleMin;
      if (this.angle >= 90) this.angle = this.angleMax;
      this.radius = this.maxRadius;
      updateHook();
      this.state = 4;
      if (this.holdingTarget) {
        switch (this.cells[this.heldTarget][0]) {
        case 0:
        case 1:
        case 2:
        case 3:
          // Base points by type, plus a random bonus for type 0 with pickup 5 and 200 for a
          // flagged type 0.
          int m = this.cellScore[this.cells[this.heldTarget][0]];
          if ((this.pickupFlags[5] == 1) && (this.cells[this.heldTarget][0] == 0)) {
            m += (200 + 3 * NumberUtil.randomInt(100));
          }
          if ((this.cells[this.heldTarget][0] == 0) && (this.cells[this.heldTarget][3] == 1)) {
            m += 200;
          }
          // Streak bonus from the second catch on: a streak of 3 adds 150.
          if (this.popup[0] > 1)
            awardPoints(m + this.popup[0] * 50, 0);
          else
            awardPoints(m, 0);
          break;
        case 4:
          awardPoints(this.cellScore[this.cells[this.heldTarget][0]], 0);
          break;
        case 6:
          // Type 6 grants either a pickup number (on a roll below 2, or below 4 with pickup 7) or
          // a random point sum, which is larger with pickup 7.
          int roll = NumberUtil.randomInt(10);
          if (this.pickupFlags[7] == 1) {
            if (roll < 4)
              awardPoints(NumberUtil.randomInt(9), 1);
            else
              awardPoints(50 + 4 * NumberUtil.randomInt(200), 0);
          }
          else if (roll < 2)
            awardPoints(NumberUtil.randomInt(9), 1);
          else {
            awardPoints(10 + 2 * NumberUtil.randomInt(200), 0);
          }
          break;
        case 7:
        case 8:
        case 9:
          // Pickup 2 doubles types 7 to 9 and adds a random amount.
          if (this.pickupFlags[2] == 1)
            awardPoints(2 * this.cellScore[this.cells[this.heldTarget][0]] + NumberUtil.randomInt(100), 0);
          else {
            awardPoints(this.cellScore[this.cells[this.heldTarget][0]], 0);
          }
          break;
        default:
          break;
        }
        this.holdingTarget = false;
        return;
      }
      break;
    case 14:
      tickTimer();
      if (key == 3) {
        if (this.powerCharge < 86) this.powerCharge += 1;
      } else {
        if (key == 15) {
          this.state = 5;
          // Example: a charge of 86 gives volleyBonus 2, speedBonus 4 (26 / 6) and speedPenalty
          // -28, since -86 / 3 truncates toward zero.
          this.volleyBonus = (this.powerCharge / 30); this.speedBonus = (this.powerCharge % 30 / 6); this.speedPenalty = (-1 * this.powerCharge / 3);
          return;
        }
        // Releasing with any other key cancels the charge and returns to aiming.
        this.state = 4;
      }
      moveAim();
      return;
    case 15:
      enterState(5, 16);
      break;
    default:
      break; }
  }

  /**
   * Counts sub-ticks up to timer[2], then lowers the seconds; the seconds never go below 0.
   */
  private void tickTimer()
  {
    if (this.timer[1] < this.timer[2])
    {
      this.timer[1] += 1;
      return;
    }
    this.timer[1] = 0;
    if (this.timer[0] > 0)
    {
      this.timer[0] -= 1;
      setGaugeValuePadded(this.timer[0], this.timerDigits, this.timerLen);
    }
  }

  /**
   * Examples: nothing held and no pickups give -20; holding type 1 (weight 14) gives -6, or -26
   * with pickup 4 as well; pickup 3 overrides all with -1000, so the next retract tick passes
   * minRadius. Call it after holdingTarget and heldTarget are set.
   */
  private void recomputeSpeed()
  {
    this.speedDelta = (this.baseSpeed + this.speedPenalty);
    if (this.holdingTarget) this.speedDelta += this.targetWeight[this.cells[this.heldTarget][0]];
    if (this.pickupFlags[4] == 1) this.speedDelta += this.baseSpeed;
    if (this.pickupFlags[3] == 1) this.speedDelta = -1000;
  }

  /**
   * Starts the frame cycle only for active static types 0 to 3; false tells the caller that
   * nothing will animate.
   */
  private boolean animateTarget(int i)
  {
    if ((this.cellActive[i] == 1) && (this.cells[i][0] < 4))
    {
      this.cellFrame[i] = 1;
      return true;
    }

    return false;
  }

  /**
   * i = 0 ends the streak; any other i adds one, caps it at 99, splits it into digits and restarts
   * the popup at (j, k).
   */
  private void setPopup(int i, int j, int k)
  {
    if (i == 0)
    {
      this.popup[0] = 0;
      return;
    }
    this.popup[0] += 1;
    if (this.popup[0] < 0) this.popup[0] = 0;
    if (this.popup[0] > 99) this.popup[0] = 99;
    this.popup[1] = 255;
    this.popup[2] = j;
    this.popup[3] = k;
    this.popup[4] = 12;
    this.popup[5] = (this.popup[0] % 10);
    this.popup[6] = (this.popup[0] / 10);
  }

  /**
   * With pickup 8, types 0 to 3 and 6 survive; otherwise, and for all other types, the target is
   * removed.
   */
  private void removeTarget(int i)
  {
    if (this.pickupFlags[8] == 1)
    {
      switch (this.cells[i][0]) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 6:
        break;
      default:
        this.cellActive[i] = 0; } } else {
      this.cellActive[i] = 0;
    }
  }

  /**
   * i is the kind (0 grenade, 1 strong), and j is 1 when target k set the bomb off. A thrown bomb
   * spends stock and starts from the pivot in phase 1; a triggered one explodes in place at once.
   * Both end the streak and the charge modifiers and enter state 12.
   */
  private void launchBomb(int i, int j, int k)
  {
    this.bombState[0] = 1;
    this.bombState[1] = i;
    this.bombState[2] = j;
    this.bombState[4] = 0;
    this.bombState[3] = 0;
    setPopup(0, 0, 0);
    if (j == 0) {
      this.bombRadius = 0;
      if (i == 0)
        this.grenadeCount -= 1;
      else {
        this.strongBombCount -= 1;
      }
      // Keeps stock at 0 or above.
      if (this.grenadeCount <= 0) this.grenadeCount = 0;
      if (this.strongBombCount <= 0) this.strongBombCount = 0;

      this.bombX = this.centerX;
      this.bombY = this.centerY;
    } else {
      this.bombState[0] = 2;
      this.bombX = this.cells[k][1];
      this.bombY = this.cells[k][2];
      System.out.println(new StringBuffer("bomsEt= iBom[0]=").append(this.bombState[0]).toString());
    }
    clearModifiers();
    this.state = 12;
  }

  private void clearModifiers() {
    if (this.speedBonus != 0) this.speedBonus = 0;
    if (this.volleyBonus != 0) this.volleyBonus = 0;
    if (this.speedPenalty != 0) this.speedPenalty = 0;
  }

  /**
   * Type 0 adds ppbonus points and shows the figure. Type 1 treats ppbonus as a pickup number,
   * grants it and shows its icon in slot 70.
   */
  private void awardPoints(int ppbonus, int type) {
	  messageType = type;
	  messageActive = 1;
	  messageY = centerY;
	  if (type == 0) {
		  setGaugeValue(ppbonus, messageDigits, messageLen);
		  score += ppbonus;
		  // Capped at 999999 so it fits the six-digit gauge.
		  if (score > 999999) score = 999999;
		  setGaugeValue(score, scoreDisplay, scoreDisplayLen);
	  } else {
		  ImageCache.loadImage(70, 65 + ppbonus);
		  addPickup(ppbonus);
		  Banner.instance.show(11 + ppbonus, 0, false);
		  // Pickup 6 lengthens the running countdown; pickup 4 takes effect on the sub-steps at
		  // once rather than at the next level.
		  if (ppbonus == 6) {
			  timer[0] += (10 + NumberUtil.randomInt(10));
			  setGaugeValue(timer[0], timerDigits, timerLen);
		  } else if (ppbonus == 4) {
			  if (pickupFlags[4] == 1) stepCount = 2; else stepCount = 1;
		  }
	  }
  }

  /**
   * Each digit is a 10 by 13 region of sheet 18, offset 10 pixels per digit value.
   */
  public void drawScore(Graphics graphics, int x, int y) {
    for (int i = 0; i < this.scoreDisplayLen[1]; i++) {
      ImageCache.drawRegion(graphics, 18, 10 * this.scoreDisplay[i], 0, 10, 13, 0, x + i * 10, y, 0);
    }
  }

  /**
   * Centres score and best score with x = screenWidth / 2 - digits * 5; for example, four digits
   * start 20 pixels left of centre.
   */
  public void drawScorePanel(Graphics graphics) {
    ImageCache.drawImage(graphics, 82, NumberUtil.screenWidth / 2, NumberUtil.screenHeight / 2, 3);

    ImageCache.drawRegion(graphics, 16, 0, 0, 117, 14, 0, NumberUtil.screenWidth / 2, NumberUtil.panelTop + 26, 17);
    ImageCache.drawRegion(graphics, 16, 0, 14, 117, 14, 0, NumberUtil.screenWidth / 2, NumberUtil.panelTop + 72, 17);
    drawScore(graphics, NumberUtil.screenWidth / 2 - this.scoreDisplayLen[1] * 10 / 2, 155 - 61 + NumberUtil.panelTop);
    for (int i = 0; i < this.bestScoreDigitsLen[1]; i++)
      ImageCache.drawRegion(graphics, 18, 10 * this.bestScoreDigits[i], 0, 10, 13, 0, NumberUtil.screenWidth / 2 - this.bestScoreDigitsLen[1] * 10 / 2 + i * 10, 111 - 61 + NumberUtil.panelTop, 0);
  }

  /**
   * Fills priceDigits for callers that draw a price.
   */
  public void showPrice(int value)
  {
    setGaugeValue(value, this.priceDigits, this.priceDigitsLen);
  }

  /**
   * Layers from the background up: HUD, static then moving targets, timer, held target, scores,
   * message, hook and cable, pickups, bomb and streak popup, then the state overlays, the fade
   * banner and the corner image.
   */
  public void paint(Graphics graphics) {
    ImageCache.drawImage(graphics, 10, 0, 0, 0);
    if ((this.state == 6) &&
      (this.flash == 1)) ImageCache.drawImage(graphics, 11, this.flashX, this.flashY, 0);
    // Levels 10 and up take two glyphs.
    if (this.level >= 10) {
      ImageCache.drawRegion(graphics, 17, 10 * (this.level / 10), 0, 10, 13, 0, 20, 61, 0);
      ImageCache.drawRegion(graphics, 17, 10 * (this.level % 10), 0, 10, 13, 0, 30, 61, 0);
    } else {
      ImageCache.drawRegion(graphics, 17, 10 * this.level, 0, 10, 13, 0, 24, 61, 0);
    }
    ImageCache.drawImage(graphics, 90, 172 - 1 + 11, 24, 36);
    ImageCache.drawRegion(graphics, 17, this.grenadeCount * 10, 0, 10, 13, 0, 208 - 10, 24, 36);
    ImageCache.drawImage(graphics, 91, 210, 24, 36);
    ImageCache.drawRegion(graphics, 17, this.strongBombCount * 10, 0, 10, 13, 0, 247 - 17, 24, 36);

    // static targets first, moving targets on top
    for (int i = 0; i < this.cellCount; i++) {
      // Skips removed targets and moving types; the held target is drawn at the hook tip instead.
      if (((this.cellActive[i] != 1) && (this.cellActive[i] != 2)) || (this.cells[i][0] == 4) || (this.cells[i][0] == 5))
        continue;
      ImageCache.drawImage(graphics, this.cellImage[this.cells[i][0]] + this.cellFrame[i], this.cells[i][1], this.cells[i][2], 3);
    }

    for (int i = 0; i < this.cellCount; i++) {
      if (((this.cellActive[i] != 1) && (this.cellActive[i] != 2)) || ((this.cells[i][0] != 4) && (this.cells[i][0] != 5)))
        continue;
      ImageCache.drawImage(graphics, this.cellImage[this.cells[i][0]] + this.cellFrame[i], this.cells[i][1], this.cells[i][2], 3);
    }

    ImageCache.drawImage(graphics, 19, 198, 61 + 7, 0);
    for (int i = 0; i < this.timerLen[0]; i++) {
      ImageCache.drawRegion(graphics, 17, 10 * this.timerDigits[i], 0, 10, 13, 0, 216 + i * 10, 69, 0);
    }

    // The held target is drawn at its base frame.
    if (this.holdingTarget)
    {
      ImageCache.drawImage(graphics, this.cellImage[this.cells[this.heldTarget][0]], this.aimX, this.aimY, 3);
    }

    for (int i = 0; i < this.targetDigitsLen[1]; i++) {
      ImageCache.drawRegion(graphics, 18, 10 * this.targetDigits[i], 0, 10, 13, 0, 35 + i * 10, 23, 0);
    }

    drawScore(graphics, 35, 8);
    if (this.messageActive > 0) {
      if (this.messageType == 0) {
        for (int i = 0; i < this.messageLen[1]; i++) {
          ImageCache.drawRegion(graphics, 18, 10 * this.messageDigits[i], 0, 10, 13, 0, this.centerX - this.messageLen[1] * 5 + i * 10, this.messageY, 0);
        }
      }
      else ImageCache.drawImage(graphics, 70, this.centerX, this.messageY, 3);
    }


    ImageCache.drawImage(graphics, 13, this.aimX, this.aimY, 3);
    graphics.setColor(255, 255, 255);
    graphics.drawLine(this.centerX, this.centerY, this.lineEndX, this.lineEndY);
    // Pickups sit 20 pixels apart along the bottom edge.
    for (int i = 0; i < this.pickupCount; i++)
      ImageCache.drawImage(graphics, 90 + this.pickupList[i], 4 + i * 20, NumberUtil.screenHeight - 4, 36);
    // In flight the bomb uses slot 90 + kind, the same slots as the stock icons; while exploding
    // it uses the frame slots 71 to 75.
    if (this.bombState[0] == 1) {
      ImageCache.drawImage(graphics, 90 + this.bombState[1], this.bombX, this.bombY, 3);
    } else if (this.bombState[0] == 2) {
      ImageCache.drawImage(graphics, 71 + this.bombState[4], this.bombX, this.bombY, 3);
    }
    if (this.popup[4] > 0) {
      ImageCache.drawImage(graphics, 12, this.popup[2], this.popup[3], 6);

      // The ones digit is drawn 10 pixels left of the popup x and the tens digit 20 pixels left.
      if (this.popup[0] >= 10) {
        ImageCache.drawRegion(graphics, 18, this.popup[5] * 10, 0, 10, 13, 0, this.popup[2] - 10, this.popup[3], 6);
        ImageCache.drawRegion(graphics, 18, this.popup[6] * 10, 0, 10, 13, 0, this.popup[2] - 20, this.popup[3], 6);
      } else {
        ImageCache.drawRegion(graphics, 18, this.popup[0] * 10, 0, 10, 13, 0, this.popup[2] - 10, this.popup[3], 6);
      }
    }

    // Target screen before play: shows the level's target score, centred using targetDigitsLen[2].
    if (this.state == 1) {
      ImageCache.drawImage(graphics, 82, NumberUtil.screenWidth / 2, NumberUtil.screenHeight / 2, 3);

      ImageCache.drawRegion(graphics, 16, 0, 28, 117, 14, 0, NumberUtil.screenWidth / 2, 72 - 29 + NumberUtil.panelTop, 17);
      for (int i = 0; i < this.targetDigitsLen[1]; i++)
        ImageCache.drawRegion(graphics, 17, 10 * this.targetDigits[i], 0, 10, 13, 0, NumberUtil.screenWidth / 2 - this.targetDigitsLen[2] / 2 + i * 10, 173 - 100 + NumberUtil.panelTop, 0);
      ImageCache.drawImage(graphics, 84, NumberUtil.screenWidth / 2, (NumberUtil.screenHeight - 134) / 2 + 122, 3);
    }
    // Power bar grows upward from y 208, one pixel per charge point, up to 86.
    if (this.state == 14) {
      graphics.setColor(255, 69, 69);
      graphics.fillRect(8, 208 - this.powerCharge, 5, this.powerCharge);
      ImageCache.drawImage(graphics, 25, 0, 120, 0);
    }

    // The banner steps across in sixths of the screen width per fadeTick.
    if (this.fadeActive) ImageCache.drawImage(graphics, 20, NumberUtil.screenWidth / 6 * this.fadeTick, 100, 3);
    if ((!this.paused) && (this.state != 1))
      ImageCache.drawImage(graphics, 14, NumberUtil.screenWidth, NumberUtil.screenHeight, 40);
  }

  /**
   * Slides in over 3 ticks, holds for 20, slides out over 3 more and then switches to nextState,
   * 26 ticks in all.
   */
  private void transitionStep() {
    if (this.fadeTick < 3) { this.fadeTick += 1; } else {
      if (this.fadeTick == 3) {
        if (this.fadeCounter < 20) this.fadeCounter += 1;
        if (this.fadeCounter >= 20) this.fadeTick += 1;
        return;
      }
      if (this.fadeTick > 3) {
        this.fadeTick += 1;
        if (this.fadeTick > 6) {
          this.fadeActive = false;
          this.state = this.nextState;
        }
      }
    }
  }
}
