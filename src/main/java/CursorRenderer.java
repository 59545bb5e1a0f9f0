/*
 * Holds, in public and often static fields, the images, sprites, lookup tables and screen state of
 * a lane-based game canvas, and loads the binary data that drives one stage. The static loaders
 * fill plantFrames, effectFrames and zombieFrames from resources, and initPlayerSprites and
 * initZombieSprites then wrap those loaded frames in Effect objects, so the loaders have to run
 * first. loadLevel reads one binary file in a fixed order: the rule table, the card table with its
 * projectile rows, a per-stage offset list, then either the chosen stage's timed list or a
 * generated demo list, marking every kind it meets in unlockFlags. updateSpawnTier then derives
 * layoutKind from levelIndex and saved progress. Because so many fields are static, their values
 * are shared by every instance and survive a new canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A Canvas that is also its own Runnable, so the same object draws the screen and serves as the
 * body of gameThread.
 */
public final class CursorRenderer extends Canvas implements Runnable {

    /**
     * Built with this canvas as its target when the object is created; building it does not start
     * it, and run() executes only after start() is called on it.
     */
    public Thread gameThread = new Thread(this);
    public Image grassImage = null;
    public Image dayWaterImage = null;
    public Image nightGrassImage = null;
    public Image nightWaterImage = null;
    public Image nightTopEdge = null;
    public Image plantBarImage = null;
    public Image greenBarImage = null;
    public Image zombieBarImage = null;
    public Image barFlagImage = null;
    public static Image softKeyFontImage = null;
    public static Image levelNumberImage = null;
    public static Image ratingIconsImage = null;
    public static Image softKeyBarImage = null;
    public static Image sunshineImage = null;
    public Image cardImage = null;
    public Image zombieCardImage = null;
    public Image grayCardImage = null;
    public Image cardSelectEdge = null;
    public Image blankBlockImage = null;
    public Image dayLeftEdge = null;
    public Image dayRightEdge = null;
    public Image nightLeftEdge = null;
    public Image nightRightEdge = null;
    public Image dayGrassGroundEdge = null;
    public Image dayGrassGroundEdge2 = null;
    public Image dayGround1 = null;
    public Image dayGround2 = null;
    public Image dayGround3 = null;
    public Image dayGround4 = null;
    public Image dayGround5 = null;
    public Image dayTopEdge = null;
    public Image dayGroundTopEdge = null;
    public static Image bulletImage;
    public static Image iceBulletImage;
    public static Image largeBulletImage;
    public static Image fireBulletImage;
    public static Image spittleImage;
    public static Image shadowImage;
    public Image shownLockImage = null;
    public Image shownCardImage = null;
    public Image grayImage = null;
    public Image lockImage = null;
    public Image lockGoldImage = null;
    public Image unlockImage = null;
    public Image selectPlantTitleImage = null;
    public Image buttonWordImage = null;
    public Image startButtonBackImage = null;
    public Image startButtonSelectImage = null;
    public Image selectPlantBlockImage = null;
    public Image selectPlantsBackground = null;
    public Image noticeBoardImage = null;
    public static Image titleImage = null;
    public static Image beanHeadImage = null;
    public static Image zombieHeadImage = null;
    public static Image bigNumbersImage = null;
    public static Image digitsSmallImage = null;
    public Image wordColorImage = null;
    public Image wordColorSmallImage = null;
    public Image namesImage = null;
	public int sunSpent = 0;
	/**
	 * Static, so the amount carries over to any later canvas instead of resetting to 50.
	 */
	public static int sunAmount = 50;
	public static int plantsLost = 0;
	public static GameUnit activeUnit;
	public Sprite projectile;
	/**
	 * Eighteen entries: ids 1 to 16 in order, followed by two -1 entries, the same length as
	 * sunKeptGoals, sunSpentLimits and plantsLostLimits.
	 */
	public static final int CARD_IDS[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1};
	public static int selectedCard;
	public int plantCooldowns[] = {40, 40, 240, 160, 160, 40, 40, 40, 40, 40, 160, 240, 40, 240, 40, 160, 160, 240, 240, 240};
	/**
	 * slotCard, slotState, slotCooldown and slotTimer are parallel ten-entry arrays read with the same slot
	 * index, and every entry starts at -1.
	 */
	public int slotCard[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotState[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotCooldown[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotTimer[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public static int cardTable[][];
	/**
	 * Twenty frame sets filled by loadPlayerFrames; cardSprites, altCardSprites and cardSprites2
	 * each hold one Effect per entry here.
	 */
	public static SpriteData plantFrames[] = new SpriteData[20];
	public static Effect cardSprites[] = new Effect[20];
	public static Effect altCardSprites[] = new Effect[20];
	public static Effect cardSprites2[] = new Effect[20];
	/**
	 * Seventeen entries, one per zombieFrames entry, filled by initZombieSprites.
	 */
	public static Effect zombieSprites[] = new Effect[17];
	/**
	 * Built once by loadLevel with eight columns per record; later loads keep it and skip the
	 * matching bytes in the file.
	 */
	public static int zombieTypes[][];
	private static int stepSize = 4;
	/**
	 * One flag per zombieFrames kind; loadLevel clears all of them, then sets to 1 every kind the
	 * loaded stage refers to, so the array always describes the most recent load.
	 */
	public byte unlockFlags[] = new byte[17];
	/**
	 * Holds times that loadLevel records, and flagWaveCount counts the entries written since
	 * loadLevel last reset it to 0.
	 */
	public static int flagWaveTimes[] = new int[5];
	public static int flagWaveCount = 0;
	/**
	 * A flat list of groups laid out as time, pair count, then that many two-int pairs; the demo
	 * path writes groups of four ints where both counts are 1.
	 */
	public static int thresholds[];
	private static int thresholdIndex = 0;
	public int cardLimit = 10;
	public int cursorX;
	public int cursorY;
	public int cursorState;
	/**
	 * Five effect frame sets, each loaded once by loadPlayerFrames.
	 */
	public static SpriteData effectFrames[] = new SpriteData[5];
	public static int levelIndex = 0;
	private boolean musicOn = false;
	private int stageCount;
	private static int levelLength = 0;
	public static Boss boss = null;
	public static boolean demoMode = false;
	public int startingSun = 0;
	public int startCol = 0;
	/**
	 * One byte list per demo rule, read by loadLevel and reused on later loads when the length is
	 * unchanged.
	 */
	public int spawnPatterns[][];
	/**
	 * Set by loadLevel only on level 16, to the time of the first group that contains kind 12;
	 * loadLevel never resets it, so it keeps the first value found.
	 */
	public int lastTarget2 = -1;
	public int layoutKind;
	/**
	 * Seventeen frame sets, where entry n - 1 is loaded from the resource numbered n by
	 * loadZombieFrames.
	 */
	public static SpriteData zombieFrames[] = new SpriteData[17];
	public static ZombieMIDlet midlet;
	private GameMenu gameMenu = null;
	private static boolean levelOver = false;
	private static boolean levelWon = false;
	private static int endDelay = 0;
	public static int speedFactor = 1;
    public static Image dialogNormalImage = null;
    public static Image dialogHighlightImage = null;
    public static Image leftStripImage = null;
    public static Image rightStripImage = null;
    public Image flowerImage = null;
    public Image menuBackImage = null;
    public Image menuBackImage2 = null;
	public Effect selectSprite = null;
	public Effect shovelSprite = null;
	public Effect sunSprite = null;
	public Effect pointerSprite = null;
	public Effect hintSprite = null;
	public Effect flagSprite = null;
	public static boolean softKeyHighlight = false;
	public static boolean dialogOpen = false;
	public static boolean actionPending = false;
	public static int pendingAction = -1;
	public static int dialogTitle = -1;
	public static int dialogText = -1;
	public static int leftButton = -1;
	public static int rightButton = -1;
	public static int dialogCard = -1;
	public static boolean firstRowSelected = true;
	public static Image dialogImage = null;
	public static int dialogColor = 0;
	public static int dialogTop = 0;
	public static int dialogHeight = 0;
	public static boolean hiddenInDialog = false;
	public int[][] titleGrid;
	public int[][] textGrid;
	public int[][] cardGrid;
	public boolean gridAttached;
	public int dialogRow;
	public int dialogColumn;
	public int sunInterval = 40;
	public int sunTimer = 0;
	private Effect firstFlash = null;
	private Effect secondFlash = null;
	private Effect thirdFlash = null;
	public int firstFlashOn = 1;
	public int secondFlashOn = 1;
	public int thirdFlashOn = 1;
	public int firstFlashX = 20;
	public int firstFlashY = 100;
	public int secondFlashX = 75;
	public int secondFlashY = 125;
	public int thirdFlashX = 145;
	public int thirdFlashY = 112;
	public boolean showHelp = false;
	public boolean showMenu = false;
	public boolean showResult = false;
	public String[] helpLines;
	public boolean textVisible = false;
	public int textOffset = 0;
	public boolean blinking = false;
	public int blinkTimer = 0;
	public boolean waveClockRunning = false;
	public boolean levelLost = false;
	public static boolean keyUp = false;
	public static boolean keyDown = false;
	public static boolean keyLeft = false;
	public static boolean keyRight = false;
	public static boolean keyFire = false;
	public static boolean keySoft1 = false;
	public static boolean keySoft2 = false;
	private static int waveTimer = 0;
	public SpriteData selectData = null;
	private Effect iconSprite = null;
	private Effect lockSprite = null;
	public SpriteData winLoseData = null;
	private static Effect winLoseSprite = null;
	public static SpriteData sunPlusData = null;
	public static Effect sunPlusSprite = null;
	private static Effect splashSprite = null;
	public int resultStep;
	/**
	 * sunKeptGoals, sunSpentLimits and plantsLostLimits are parallel eighteen-entry tables with -1 at
	 * both ends, indexed the same way as CARD_IDS.
	 */
	public int sunKeptGoals[] = { -1, -1, 1500, 1500, 1600, 1000, 2600, 50, 1500, 1500, 1300, 2000, 750, 1200, 200, 1400, 700, -1};
	public int sunSpentLimits[] = { -1, -1, 1350, 1500, 1900, 2600, 2200, 0, 1300, 1900, 1900, 1300, 2400, 2500, 2400, 2700, 2400, -1};
    public int plantsLostLimits[] = {-1, -1, 0, 0, 1, 1, 0, 0, 5, 1, 1, 4, 1, 2, 6, 8, 12, -1};
    public byte playerFlags[] = new byte[20];
    public byte zombieFlags[] = new byte[17];
    /**
     * Row 0 has twenty columns, one per plantFrames entry, and row 1 has seventeen, one per
     * zombieFrames entry; all start at -1. entryTexts and entryCards follow the same shape.
     */
    public int entryNames[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }
    };
    public int entryTexts[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }
    };
    public int entryCards[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }
    };
    public boolean menuChecks[] = {false, false, false};
	public int menuIndex = 0;
	public int menuTop = -1;
	public int menuSelection = -1;
	public int menuPrevious = -1;
	public int menuScroll = 0;
	public int menuTimer = 0;
	public int menuFrame = 0;
	/**
	 * Five rows of differing lengths; code that reads them has to bound its index by each row's
	 * own length.
	 */
	private static final int LOAD_GROUPS[][] = {
        {
            25, 26, 0, 1, 6, 12, 28, 30, 13, 14, 
            15, 16, 18, 21
        }, {
            120, 2, 27, 3, 4, 5, 7, 8, 9, 10, 
            11, 17, 23, 24, 19, 20, 22, 29, 100, 101, 
            102, 103, 105, 106
        }, {
            121, 28
        }, {
            120, 2, 27, 3, 4, 5, 9, 19, 20, 22, 
            100
        }, {
            123, 100, 103, 105, 106
        }
    };
	public int screenIndex = 0;
	public Image logoImage = null;
    public int featuredZombies[] = {
        14, 0, 16, 12, 4, 5, 15
    };
	public boolean autoPlay = false;
	public boolean tutorialDone = false;
	public int shakeX = 0;
	public int shakeY = 0;
	public int shakeTimer = 0;
	public int flashTimer = 0;
	public int fadeLevel = 0;
	public int fadeTimer = 0;
	public int livesLeft = 3;
    public int slotAssignments[][] = {
        {
            -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1
        }
    };
	public int slotIndex = 0;
	public int dragStartX;
	public int dragStartY;
	public int selectedRow = 0;
	public int selectedColumn = 0;
	public int rowStates[][] = new int[4][5];
    public int rewardTable[][] = {
        {
            1, 1, 1, 1, 1, 5
        }, {
            1, 3, 3, 4, 4, 6
        }
    };
	public int pageNumber = 1;
	public static int pageCount = 3;
    public int rowMarkers[][] = {
        {
            -1, -1
        }, {
            -1, -1
        }, {
            -1, -1
        }, {
            -1, -1
        }
    };
	/**
	 * layoutRows and layoutColumns share the Tables arrays by reference, so writing into them
	 * also changes Tables.spans and pairs.
	 */
	public int layoutRows[][] = Tables.spans;
	public int layoutColumns[][] = Tables.pairs;
    /**
     * The tail of the table holds the distinct negative values -1, -2 and -3, which sets them
     * apart from the non-negative entries before them.
     */
    public int tileOrder[] = {
        0, 1, 2, 3, 4, 12, 8, 4, 5, 6, 
        7, 8, 9, 11, 7, 3, 10, 11, 12, 13, 
        14, 10, 8, 2, 15, 16, 17, 18, 19, 9, 
        5, 1, -1, -1, -1, -1, -1, -2, -1, -1, 
        -1, -1, -1, -3
    };
    public int columnCounts[] = {
        8, 8, 8, 8, 6, 6
    };
	public int storyLabels[];
	public int storyIndex;
	public String titleLines[];
	public String bodyLines[];
	public String message;
	public int messageX;
	public int messageY;
	public int messageWidth;
	public int messageHeight;
	public boolean messageShown;
	public boolean messageScrolling;
	public boolean confirmPending;
	public boolean exitPending;
	public static String statusText = null;
	public Image helpImage;
	public int helpPage;
	public int helpPageCount;
	public int helpX;
	public int helpY;
	public int helpScroll;
	public boolean helpOpen;
	public Effect helpSprite;
	public int levelPage;
	public int levelRows;
	public boolean allPagesOpen;
	public int levelMenuIds[];
	public boolean slotDialogOpen;
	public int slotCursor;
	public int slotChoice;
    /**
     * Nine weights that are all 1 except the seventh, which is 2.
     */
    public final static int[] STEP_WEIGHTS = {1, 1, 1, 1, 1, 1, 2, 1, 1};
	public boolean purchasePending;
	public int purchaseStep;
	public static String smsNumber = "5550123";
	public static String smsContent = "BILLING_CODE_PLACEHOLDER";
	public boolean purchaseDone;
	public boolean purchaseFailed;
	public static int savedLevel = -1;
	public static int savedScore = -1;
	private int loadProgress;
	public Image indexImage;
	private boolean indexShown;
	public String cheatNames[];
	public int cheatIndex;
	public Graphics currentGraphics;
	public static boolean suspended = false;
	public static long frameTick = -1L;
    /**
     * keyHeld, keyPressed and releaseQueued are parallel thirteen-entry arrays indexed by the same
     * key slot.
     */
    public static int keyHeld[] = new int[13];
    public static boolean keyPressed[] = new boolean[13];
    public static boolean releaseQueued[] = new boolean[13];
	private int cardCursorX;
	private int cardCursorY;
	private int lawnCursorX;
	private int lawnCursorY;
	private int cursorArea;
	public int carriedCard;
	public int cardPanelX;
	public int cardCellWidth;
	public int cardPanelY;
	public int cardCellHeight;
	/**
	 * Nineteen ascending offsets; the difference of two neighbours gives the span of one entry,
	 * for example 12 - 5 = 7 for the third, and 124 - 75 = 49 for the twelfth.
	 */
	public final static int GLYPH_OFFSETS[] = {
        0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 
        68, 75, 124, 161, 198, 235, 284, 320, 328
	};
	public int tapPendingLevel;
	public int tapLevel;
	public int tapPendingOption;
	public int tapOption;
	public int tapPendingRow;
	public int tapRow;
	public int tapPendingItem;
	public int tapItem;

    /**
     * Loads any missing player frame sets and effect frames; entries that are already non-null are
     * left alone, so repeated calls load only what is still missing.
     */
    private static void loadPlayerFrames() {
        try {
            // Builds a two-digit suffix from the index, for example i = 7 gives "/pl07" and i = 13
            // gives "/pl13".
            for (int i = 0; i < 20; i++)
                if(plantFrames[i] == null) plantFrames[i] = ResourceLoader.loadData("/pl" + (i / 10) + (i % 10), false, ImageLoader.getInstance());

            // Each effect resource is loaded only while its entry is still null, in the fixed
            // order 0 to 4.
            if(effectFrames[0] == null) effectFrames[0] = ResourceLoader.loadData("/09attackeffect", false, ImageLoader.getInstance());
            if(effectFrames[1] == null) effectFrames[1] = ResourceLoader.loadData("/02attackeffect", false, ImageLoader.getInstance());
            if(effectFrames[2] == null) effectFrames[2] = ResourceLoader.loadData("/04attackeffect", false, ImageLoader.getInstance());
            if(effectFrames[3] == null) effectFrames[3] = ResourceLoader.loadData("/11attackeffect", false, ImageLoader.getInstance());
            if(effectFrames[4] == null) effectFrames[4] = ResourceLoader.loadData("/13attackeffect", false, ImageLoader.getInstance());

        } catch(Exception ex) {
            // One try covers every load, so the first failure stops the rest; entries loaded
            // before it stay set and a later call retries only the null ones.
            ex.printStackTrace();
        }
    }

    /**
     * Gives each of the three sprite arrays an Effect per frame set, reusing an existing Effect by
     * pointing its spriteData at the current plantFrames entry instead of allocating a new one;
     * loadPlayerFrames must have filled plantFrames first.
     */
    private static void initPlayerSprites() {
        for (int i = 0; i < 20; i++) {
            if(cardSprites[i] == null) cardSprites[i] = new Effect(plantFrames[i], 0, 0);
            else ((SpriteBase) cardSprites[i]).spriteData = plantFrames[i];
            // Entry 4 starts on action 4 while every other entry starts on action 1, and the frame
            // is reset to 0.
            if(i == 4) cardSprites[i].setAction(4);
            else cardSprites[i].setAction(1);
            cardSprites[i].setFrame(0);
            // The alternate set always starts on action 0, frame 0.
            if(altCardSprites[i] == null) altCardSprites[i] = new Effect(plantFrames[i], 0, 0);
            else ((SpriteBase) altCardSprites[i]).spriteData = plantFrames[i];
            altCardSprites[i].setAction(0);
            altCardSprites[i].setFrame(0);
            // Same action choice as cardSprites, but the frame is not reset here.
            if(cardSprites2[i] == null) cardSprites2[i] = new Effect(plantFrames[i], 0, 0);
            else ((SpriteBase) cardSprites2[i]).spriteData = plantFrames[i];
            if(i == 4) cardSprites2[i].setAction(4);
            else cardSprites2[i].setAction(1);
        }
    }

    /**
     * Creates an Effect for each zombieFrames entry the first time only; unlike initPlayerSprites, an
     * existing Effect is not re-pointed at newer data, only its action is reset to 0.
     */
    private static void initZombieSprites() {
        int i;
        for (i = 0; i < 17; i++) {
            if(zombieSprites[i] == null) {
                zombieSprites[i] = new Effect(zombieFrames[i], 0, 0);
            }
            zombieSprites[i].setAction(0);
        }

    }

    /**
     * Every read advances one stream, so the blocks must be read or skipped in exactly this order;
     * skipping a block with the wrong byte count would misalign every later field.
     */
    private void loadLevel(int levelId) {
        // Reopened on each call, so parsing always starts from the beginning of the file.
        GameUtil.openResource("/array.bin");
        try {
            // Number of rule records; each record is 13 bytes: five single bytes, one 4-byte int
            // and two 2-byte shorts.
            int iSpawnRule = GameUtil.readUByte();

            if(zombieTypes == null) {
                zombieTypes = new int[iSpawnRule][8];
                for (int i = 0; i < iSpawnRule; i++) {
                    zombieTypes[i][0] = GameUtil.readUByte();
                    zombieTypes[i][1] = GameUtil.readUByte();
                    zombieTypes[i][2] = GameUtil.readUByte();
                    zombieTypes[i][3] = GameUtil.readInt();
                    zombieTypes[i][4] = GameUtil.readUShort();
                    zombieTypes[i][5] = GameUtil.readUByte();
                    zombieTypes[i][6] = GameUtil.readUByte();
                    zombieTypes[i][7] = GameUtil.readUShort();
                }
                // After parsing, field 1 of record 14 is multiplied by ten, which needs at least
                // fifteen records.
                zombieTypes[14][1] *= 10;
            } else GameUtil.skipBytes(iSpawnRule * 13);

            // Each card record is 30 bytes: 18 bytes for cardTable, then 3 bytes, 2 shorts and 5
            // bytes for the projectile row, 18 + 3 + 4 + 5 = 30, matching the skip below.
            int cardCount = GameUtil.readUByte();
            if(cardTable == null) {
                cardTable = new int[cardCount][18];
                // Allocated together with cardTable, so both tables share the same row index.
                GameUnit.projectileTypes = new int[cardCount][10];
                for (int i = 0; i < cardCount; i++) {
                    cardTable[i][0] = GameUtil.readUByte();
                    cardTable[i][1] = GameUtil.readUByte();
                    cardTable[i][2] = GameUtil.readUByte();
                    cardTable[i][3] = GameUtil.readUByte();
                    cardTable[i][4] = GameUtil.readUByte();
                    cardTable[i][5] = GameUtil.readUByte();
                    cardTable[i][6] = GameUtil.readUByte();
                    cardTable[i][7] = GameUtil.readUByte();
                    cardTable[i][8] = GameUtil.readUByte();
                    cardTable[i][9] = GameUtil.readUByte();
                    cardTable[i][10] = GameUtil.readUByte();
                    cardTable[i][11] = GameUtil.readUByte();
                    cardTable[i][12] = GameUtil.readUByte();
                    cardTable[i][13] = GameUtil.readUByte();
                    cardTable[i][14] = GameUtil.readUByte();
                    cardTable[i][15] = GameUtil.readUByte();
                    cardTable[i][16] = GameUtil.readUByte();
                    cardTable[i][17] = GameUtil.readUByte();

                    GameUnit.projectileTypes[i][0] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][1] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][2] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][3] = GameUtil.readUShort();
                    GameUnit.projectileTypes[i][4] = GameUtil.readUShort();
                    GameUnit.projectileTypes[i][5] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][6] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][7] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][8] = GameUtil.readUByte();
                    GameUnit.projectileTypes[i][9] = GameUtil.readUByte();
                }
            } else GameUtil.skipBytes(cardCount * 30);
            // Flags from the previous stage are cleared before this stage marks its own kinds.
            for (int i = 0; i < unlockFlags.length; i++) {
                unlockFlags[i] = 0;
            }

            flagWaveCount = 0;

            stageCount = GameUtil.readUByte();
            // stageCount + 1 offsets, so the demo can use index stageCount for the block after the
            // last stage.
            int[] iOffsetList = new int[stageCount + 1];
            for (int i = 0; i < iOffsetList.length; i++) iOffsetList[i] = GameUtil.readUShort();
            // the demo always reads the block after the last stage
            if(demoMode) levelId = stageCount;
            // The offset is skipped from just past the list, so it counts bytes relative to the
            // end of the offset list.
            GameUtil.skipBytes(iOffsetList[levelId]);
            if(!demoMode) {
                // Sized by a stored count of ints, not of groups.
                thresholds = new int[GameUtil.readUShort()];
                // Each group takes 2 + 2 * rowCount ints, so a group with 3 pairs spans 8 ints and
                // the next time is at i + 8.
                for (int i = 0, rowCount; i < thresholds.length; i += 2 + 2 * rowCount) {
                    thresholds[i] = GameUtil.readShort();
                    // a negative time is stored positive and also recorded
                    if(thresholds[i] < 0) {
                        thresholds[i] = -thresholds[i];
                        flagWaveTimes[flagWaveCount++] = thresholds[i];
                    }
                    // Overwritten on every group, so it ends up holding the time of the last
                    // group.
                    levelLength = thresholds[i];
                    rowCount = GameUtil.readUByte();
                    thresholds[i + 1] = rowCount;
                    for (int j = 0; j < rowCount; j++) {
                        thresholds[i + 2 + 2 * j] = GameUtil.readUByte();
                        if(levelId == 16 && thresholds[i + 2 + 2 * j] == 12 && lastTarget2 == -1) {
                            lastTarget2 = thresholds[i];
                        }
                        // The stored kind is used directly as an index into unlockFlags, so it
                        // must be below 17.
                        unlockFlags[thresholds[i + 2 + 2 * j]] = 1;
                        thresholds[i + 3 + 2 * j] = GameUtil.readUByte();
                    }
                }

            }
            // The block after the selected stage is read only for the last stage or in demo mode.
            if(levelId == stageCount - 1 || demoMode) {
                Boss.baseTime = GameUtil.readUShort();
                Boss.interval = GameUtil.readUShort();
                int iLen = GameUtil.readUShort();
                // The demo skips this list; iLen * 5 / 4 matches groups of four ints stored in
                // five bytes (one short, two count and pair bytes), for example iLen 8 skips 10
                // bytes.
                if(demoMode) GameUtil.skipBytes(iLen * 5 / 4);
                else {
                    Boss.entries = new int[iLen];
                    for (int i = 0, j = 0; i < iLen;) {
                        Boss.entries[i] = GameUtil.readUShort();
                        j = GameUtil.readUByte();
                        Boss.entries[i + 1] = j;
                        // A stored count of 0 still reads one pair, so the group takes four ints
                        // while entries[i + 1] keeps the 0.
                        if(j == 0) j = 1;
                        for (int k = 0; k < j; k++) {
                            Boss.entries[i + 2 + 2 * k] = GameUtil.readUByte();
                            unlockFlags[Boss.entries[i + 2 + 2 * k]] = 1;
                            Boss.entries[i + 3 + 2 * k] = GameUtil.readUByte();
                        }
                        i += 2 + 2 * j;
                    }
                }
            }
            if(demoMode) {
                startingSun = GameUtil.readUShort();
                startCol = GameUtil.readUShort();
                int iSquadRules = GameUtil.readUByte();
                // The outer array is created once; a later call whose rule count grows would index
                // past it.
                if(spawnPatterns == null) {
                    spawnPatterns = new int[iSquadRules][];
                }
                for (int i = 0; i < iSquadRules; i++) {
                    int iBFLen = GameUtil.readUByte();
                    // An inner array is replaced only when its stored length differs, otherwise it
                    // is overwritten in place.
                    if(spawnPatterns[i] == null || spawnPatterns[i].length != iBFLen) {
                        spawnPatterns[i] = new int[iBFLen];
                    }
                    for (int j = 0; j < iBFLen; j++) {
                        spawnPatterns[i][j] = GameUtil.readUByte();
                    }
                }

                int iDiffRules = GameUtil.readUByte();
                int i = GameSave.getRound();
                // The saved mode is capped at the last rule, for example mode 5 with 3 rules uses
                // rule 2 and skips 6 bytes to reach it.
                if(i >= iDiffRules) i = iDiffRules - 1;
                GameUtil.skipBytes(i * 3);

                int iTime = GameUtil.readUByte();
                int iPerGroup = GameUtil.readUByte();
                int iOffsetDiff = GameUtil.readUByte();
                // Rule 0 starts at startCol; every other rule starts at the step itself.
                int iCurrOffset = i == 0 ? startCol : iOffsetDiff;

                int iLoopGroup = spawnPatterns[iTime].length;
                thresholds = new int[iPerGroup * 4];
                // one randomly picked entry of the chosen pattern per step
                for (int j = 0; j < iPerGroup * 4; j += 4) {
                    thresholds[j] = iCurrOffset;
                    thresholds[j + 1] = 1;
                    // Each group takes one entry of the chosen pattern, picked with
                    // GameUtil.randomRange over the pattern's length.
                    thresholds[j + 2] = spawnPatterns[iTime][GameUtil.randomRange(0, iLoopGroup)];
                    thresholds[j + 3] = 1;
                    unlockFlags[thresholds[j + 2]] = 1;
                    iCurrOffset += iOffsetDiff;
                }
                // Records and keeps the time of the last generated group, 60 in the example above.
                flagWaveTimes[flagWaveCount++] = iCurrOffset - iOffsetDiff;
                levelLength = iCurrOffset - iOffsetDiff;
            }
            // Kinds 15 and 16 are folded into kind 9 and cleared, while 7 also marks 8 and 12 also
            // marks 13, so dependent frame sets are flagged together.
            if(unlockFlags[15] == 1) {
                unlockFlags[9] = 1;
                unlockFlags[15] = 0;
            }
            if(unlockFlags[16] == 1) {
                unlockFlags[9] = 1;
                unlockFlags[16] = 0;
            }
            if(unlockFlags[7] == 1) unlockFlags[8] = 1;
            if(unlockFlags[12] == 1) unlockFlags[13] = 1;
            return;
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True for levels 12 to 16 inclusive, and for every level while demoMode is set: rows 3 and 4
     * are water.
     */
    public static boolean isWaterStage(int levelCurr) {
        if (levelCurr >= 12 && levelCurr <= 16 || demoMode) return true;
        return false;
    }

    /**
     * True for 7 to 11 and 14 to 17, so levels 14, 15 and 16 are both night and water stages.
     */
    public static boolean isNightStage(int levelCurr) {
        if (levelCurr >= 7 && levelCurr <= 11 || levelCurr >= 14 && levelCurr <= 17) return true;
        return false;
    }

    /**
     * The range checks are independent and do not overlap; for a levelIndex outside 0 to 17,
     * layoutKind keeps its old value.
     */
    private void updateSpawnTier() {
        if(levelIndex == 0 ) layoutKind = 2;
        if(levelIndex == 1 ) layoutKind = 3;
        if (levelIndex >= 2 && levelIndex <= 6 ) layoutKind = 4;
        if (levelIndex >= 7 && levelIndex <= 11 ) layoutKind = 5;
        if (levelIndex >= 12 && levelIndex <= 13) layoutKind = 6;
        if (levelIndex >= 14 && levelIndex < 17 ) layoutKind = 7;
        if(levelIndex == 17 ) layoutKind = 5;
        // Outside the demo, a save with no playthroughs and a level reached below 2 overrides the
        // stage value: autoPlay gives 1, else level 0 reached gives 2 and level 1 gives 3; for example
        // level 9 first sets 5, then a save at level 1 sets 3.
        if(!demoMode) {
            if(GameSave.getPlaythroughs() == 0 && GameSave.getLevelReached() < 2) {
                if(!autoPlay) {
                    if(GameSave.getLevelReached() == 0) layoutKind = 2;
                    else layoutKind = 3;
                }
                else layoutKind = 1;
            }
        }
        // Checked last, so the demo always ends with 6 whatever the level or save.
        if(demoMode) layoutKind = 6;
    }

    /**
     * Loads each missing zombieFrames entry once; index i runs from 1 to 17, so "/zb01" fills entry 0
     * and "/zb17" fills entry 16.
     */
    private static void loadZombieFrames() {
        try {
            for (int i = 1; i <= zombieFrames.length; i++)
                if(zombieFrames[i-1] == null) zombieFrames[i-1] = ResourceLoader.loadData("/zb" + (i / 10) + (i % 10), false, ImageLoader.getInstance());
        } catch(Exception ex) {
            // The first failure ends the loop; earlier entries stay loaded and a later call
            // retries only the null ones.
            ex.printStackTrace();
        }
    }

/*
 * Full-screen MIDP canvas that runs its own thread and keeps the state for a row of up to ten card
 * slots, a shared sun counter and the helpers that draw cards and the two soft-key labels. The
 * constructor sets every field to its starting value, loads setup data through GameUtil and then
 * starts the thread. updateCooldowns steps each slot's timer and recomputes its state from the
 * timer and the current sunAmount. Drawing is split between instance helpers that use per-canvas
 * images and static helpers that read only static fields (softKeyFontImage, softKeyBarImage,
 * softKeyHighlight), so those fields are shared by every caller.
 */
    public CursorRenderer(ZombieMIDlet owner)
    {
        int[][] layout = {{11, 7, 3}, {10, 6, 2}, {9, 5, 1}, {8, 4, 0}};
        this.storyIndex = 0;
        this.titleLines = new String[] {"",
                "\u7acb\u5373\u5230\u5546\u5e97\u5f00\u542f\u6240\u6709\u690d\u7269\uff0c\u7cbe\u5f69\u5c31\u5728\u773c\u524d",
                "\u636e\u5c0f\u9053\u6d88\u606f\u900f\u9732\uff0c\u9999\u7089\u50f5\u5c38\u6bd46\u4e2a\u666e\u901a\u50f5\u5c38\u90fd\u8010\u6253",
                "\u60f3\u591a\u5e26\u690d\u7269\u4e0a\u9635\uff0c\u5230\u5546\u5e97\u5f00\u542f\u6240\u6709\u5361\u69fd\u5427",
                "\u5929\u4e0b\u6ca1\u6709\u4e0d\u8981\u94b1\u7684\u5348\u9910\uff0c\u5374\u6709\u4e0d\u8981\u94b1\u7684\u665a\u9910\u2014\u2014\u5c0f\u81ed\u5634\u8611\u83c7",
                "\u5230\u5546\u5e97\u5f00\u542f\u9633\u5149\u65e0\u9650\u6a21\u5f0f\uff0c\u9633\u5149\u5145\u8db3\uff0c\u72c2\u79cd\u690d\u7269",
                "\u64d2\u8d3c\u5148\u64d2\u738b\uff0c\u78b0\u89c1\u8001\u4f5b\u7237\u561b\u2026\u2026\u4f60\u731c",
                "\u690d\u7269\u8981\u60f3\u79cd\u5728\u6c34\u91cc\uff0c\u8377\u53f6\u5fc5\u987b\u51fa\u573a\uff0c\u5fc5\u987b\u7684",
                "\u8611\u83c7\u4eec\u7761\u89c9\u4e86\uff0c\u4e0d\u8fc7\uff0c\u4f60\u53ef\u4ee5\u53bb\u5546\u5e97\u5524\u9192\u4ed6\u4eec",
                "\u8bd5\u8bd5\u5899\u679c\u548c\u523a\u7684\u7ec4\u5408\u5427\uff0c\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6548\u679c",
                "\u5230\u5546\u5e97\u5f00\u542f\u53cc\u500d\u4f24\u5bb3\uff0c\u690d\u7269\u5bf9\u50f5\u5c38\u9020\u62102\u500d\u4f24\u5bb3\u2014\u2014\u6c38\u4e45",
                "\u5230\u5546\u5e97\u5f00\u542f\u514d\u9664\u8f7d\u5165\uff0c\u514d\u9664\u690d\u7269\u7684\u8f7d\u5165\u8fc7\u7a0b\u2014\u2014\u6c38\u4e45",
                "\u5927\u6279\u50f5\u5c38\u6765\u88ad\uff0c\u5982\u679c\u62db\u67b6\u4e0d\u4f4f\uff0c\u6309*\u952e\u53ec\u5524\u96f7\u516c\u51fb\u9000TA\u4eec",
                "\u79cd\u690d\u7269\u65f6\u6309\uff11\uff13\uff17\uff19\u952e\uff0c\u80fd\u5feb\u901f\u79fb\u5230\u8349\u5730\u56db\u4e2a\u89d2\u843d",
                "\u9633\u5149\u4e0d\u591f\u7528\uff1f\u591a\u79cd\u51e0\u682a\u5411\u65e5\u8475\u5427",
                "\u597d\u4f4d\u7f6e\u6709\u9650\uff0c\u79cd\u9519\u690d\u7269\u53ef\u4ee5\u66ff\u6362",
                "\u5c4f\u5e55\u4e0b\u65b9\u7684\u6807\u5c3a\u544a\u8bc9\u4f60\u8fd9\u5173\u8fd8\u6709\u591a\u957f",
                "\u8981\u547d\u50f5\u5c38\u6765\u5566\uff01\u522b\u614c\uff0c\u6d3e\u8fa3\u6912\u6216\u8349\u8393\u53bb\u70b8\u4ed6\u4e24\u4e0b",
                "\u690d\u7269\u5bf9\u50f5\u5c38\u9020\u62102\u500d\u4f24\u5bb3\u2014\u2014\u6c38\u4e45\uff01",
                "\u7acb\u5373\u5f00\u542f\u6240\u6709\u690d\u7269\uff0c\u7cbe\u5f69\u5c31\u5728\u773c\u524d\uff01",
                "\u60f3\u591a\u5e26\u690d\u7269\u4e0a\u9635\uff0c\u5f00\u542f\u6240\u6709\u5361\u69fd\u5427\uff01",
                "\u514d\u9664\u690d\u7269\u7684\u8f7d\u5165\u8fc7\u7a0b\u2014\u2014\u6c38\u4e45\uff01",
                "\u9633\u5149\u4e0d\u591f\u79cd\u690d\uff01\u5f00\u542f\u9633\u5149\u65e0\u9650\u6a21\u5f0f\uff0c\u9633\u5149\u5145\u8db3\uff0c\u72c2\u79cd\u690d\u7269\uff01",
                "\u8ba9\u4fbf\u5b9c\u53c8\u597d\u7528\u7684\u8611\u83c7\u4eec\u767d\u5929\u53ef\u7528\u2014\u2014\u6c38\u4e45\uff01",
                "\u5c3d\u9063\u4f60\u7684\u7cbe\u5175\u826f\u5c06\uff0c\u6700\u540e\u4e00\u5b9a\u5e26\u4e0a\u5c0f\u8fa3\u6912\u548c\u51b0\u9547\u8611\u83c7\uff01",
                "\u51b0\u9547\u8611\u83c7\u53ef\u4ee5\u6251\u706d\u5de8\u9f99\u5410\u51fa\u7684\u706b\u7403\uff0c\u5c0f\u8fa3\u6912\u53ef\u4ee5\u878d\u5316\u706b\u7403\uff0c\u5207\u8bb0\uff01",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u9633\u5149\u5927\u6237\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u8282\u80fd\u82f1\u96c4\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u9632\u5fa1\u5148\u950b\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269"};
        String[] altTips = {"",
                "\u7acb\u5373\u5230\u5546\u5e97\u5f00\u542f\u6240\u6709\u690d\u7269\uff0c\u7cbe\u5f69\u5c31\u5728\u773c\u524d",
                "\u636e\u5c0f\u9053\u6d88\u606f\u900f\u9732\uff0c\u9999\u7089\u50f5\u5c38\u6bd46\u4e2a\u666e\u901a\u50f5\u5c38\u90fd\u8010\u6253",
                "\u60f3\u591a\u5e26\u690d\u7269\u4e0a\u9635\uff0c\u5230\u5546\u5e97\u5f00\u542f\u6240\u6709\u5361\u69fd\u5427",
                "\u5929\u4e0b\u6ca1\u6709\u4e0d\u8981\u94b1\u7684\u5348\u9910\uff0c\u5374\u6709\u4e0d\u8981\u94b1\u7684\u665a\u9910\u2014\u2014\u8282\u80fd\u5c0f\u6bd2\u96fe",
                "\u5230\u5546\u5e97\u5f00\u542f\u9633\u5149\u65e0\u9650\u6a21\u5f0f\uff0c\u9633\u5149\u5145\u8db3\uff0c\u72c2\u79cd\u690d\u7269",
                "\u64d2\u8d3c\u5148\u64d2\u738b\uff0c\u78b0\u89c1\u8001\u4f5b\u7237\u561b\u2026\u2026\u4f60\u731c",
                "\u673a\u5668\u4eba\u8981\u60f3\u653e\u5728\u6c34\u91cc\uff0c\u6c7d\u8239\u5fc5\u987b\u51fa\u573a\uff0c\u5fc5\u987b\u7684\uff01",
                "\u8611\u83c7\u4eec\u7761\u89c9\u4e86\uff0c\u4e0d\u8fc7\uff0c\u4f60\u53ef\u4ee5\u53bb\u5546\u5e97\u5524\u9192\u4ed6\u4eec",
                "\u8bd5\u8bd5\u94c1\u5899\u548c\u5c16\u523a\u7684\u7ec4\u5408\u5427\uff0c\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6548\u679c",
                "\u5230\u5546\u5e97\u5f00\u542f\u53cc\u500d\u4f24\u5bb3\uff0c\u690d\u7269\u5bf9\u50f5\u5c38\u9020\u62102\u500d\u4f24\u5bb3\u2014\u2014\u6c38\u4e45",
                "\u5230\u5546\u5e97\u5f00\u542f\u514d\u9664\u8f7d\u5165\uff0c\u514d\u9664\u690d\u7269\u7684\u8f7d\u5165\u8fc7\u7a0b\u2014\u2014\u6c38\u4e45",
                "\u5927\u6279\u50f5\u5c38\u6765\u88ad\uff0c\u5982\u679c\u62db\u67b6\u4e0d\u4f4f\uff0c\u6309*\u952e\u53ec\u5524\u96f7\u516c\u51fb\u9000TA\u4eec",
                "\u653e\u673a\u5668\u4eba\u65f6\u6309\uff11\uff13\uff17\uff19\u952e\uff0c\u80fd\u5feb\u901f\u79fb\u5230\u573a\u5730\u56db\u4e2a\u89d2\u843d",
                "\u9633\u5149\u4e0d\u591f\u7528\uff1f\u591a\u9020\u51e0\u4e2a\u592a\u9633\u80fd\u5427\uff01",
                "\u597d\u4f4d\u7f6e\u6709\u9650\uff0c\u653e\u9519\u673a\u5668\u4eba\u53ef\u4ee5\u66ff\u6362",
                "\u5c4f\u5e55\u4e0b\u65b9\u7684\u6807\u5c3a\u544a\u8bc9\u4f60\u8fd9\u5173\u8fd8\u6709\u591a\u957f",
                "\u8981\u547d\u50f5\u5c38\u6765\u5566\uff01\u522b\u614c\uff0c\u6d3e\u71c3\u70e7\u5f39\u6216\u81ea\u7206\u673a\u5668\u53bb\u70b8\u4ed6\u4e24\u4e0b",
                "\u690d\u7269\u5bf9\u50f5\u5c38\u9020\u62102\u500d\u4f24\u5bb3\u2014\u2014\u6c38\u4e45\uff01",
                "\u7acb\u5373\u5f00\u542f\u6240\u6709\u690d\u7269\uff0c\u7cbe\u5f69\u5c31\u5728\u773c\u524d\uff01",
                "\u60f3\u591a\u5e26\u690d\u7269\u4e0a\u9635\uff0c\u5f00\u542f\u6240\u6709\u5361\u69fd\u5427\uff01",
                "\u514d\u9664\u690d\u7269\u7684\u8f7d\u5165\u8fc7\u7a0b\u2014\u2014\u6c38\u4e45\uff01",
                "\u9633\u5149\u4e0d\u591f\u79cd\u690d\uff01\u5f00\u542f\u9633\u5149\u65e0\u9650\u6a21\u5f0f\uff0c\u9633\u5149\u5145\u8db3\uff0c\u72c2\u79cd\u690d\u7269\uff01",
                "\u8ba9\u4fbf\u5b9c\u53c8\u597d\u7528\u7684\u8611\u83c7\u4eec\u767d\u5929\u53ef\u7528\u2014\u2014\u6c38\u4e45\uff01",
                "\u5c3d\u9063\u4f60\u7684\u7cbe\u5175\u826f\u5c06\uff0c\u6700\u540e\u4e00\u5b9a\u5e26\u4e0a\u71c3\u70e7\u5f39\u548c\u8282\u80fd\u51b7\u51bb\u5668\uff01",
                "\u8282\u80fd\u51b7\u51bb\u5668\u53ef\u4ee5\u6251\u706d\u5de8\u9f99\u5410\u51fa\u7684\u706b\u7403\uff0c\u71c3\u70e7\u5f39\u53ef\u4ee5\u878d\u5316\u706b\u7403\uff0c\u5207\u8bb0",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u9633\u5149\u5927\u6237\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u8282\u80fd\u82f1\u96c4\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269",
                "\u5168\u5173\u5361\u90fd\u83b7\u5f97\u201c\u9632\u5fa1\u5148\u950b\u201d\u8bc4\u4ef7\uff0c\u5f00\u542f\u6b64\u9690\u85cf\u690d\u7269"};
        // bodyLines starts out as the same array as titleLines, and message starts as its
        // first entry.
        this.bodyLines = this.titleLines;
        this.message = this.bodyLines[0];
        this.messageX = 160;
        this.messageY = 0;
        this.messageWidth = 0;
        this.messageHeight = 0;
        this.messageShown = false;
        this.messageScrolling = false;
        this.confirmPending = false;
        this.exitPending = false;
        this.helpImage = null;
        this.helpPage = 0;
        this.helpPageCount = -1;
        this.helpX = -1;
        this.helpY = 0;
        this.helpScroll = 0;
        this.helpOpen = true;
        this.helpSprite = null;
        this.levelPage = 0;
        this.levelRows = 0;
        this.allPagesOpen = false;
        this.levelMenuIds = null;
        this.slotDialogOpen = false;
        this.slotCursor = 0;
        this.slotChoice = 0;
        this.purchasePending = false;
        this.purchaseStep = -1;
        this.purchaseDone = false;
        this.purchaseFailed = false;
        this.loadProgress = -1;
        this.indexImage = null;
        this.indexShown = false;
        this.cheatNames = new String[] {"resume", "win", "loose", "infiniteSun", "nocooldown", "useMaushroomInDay", "doubleAttack",
                "freezeZombie", "clearzombies"};
        this.cheatIndex = 0;
        this.currentGraphics = null;
        this.cursorArea = 1;
        this.carriedCard = -1;
        this.cardPanelX = 7;
        this.cardCellWidth = 23;
        this.cardPanelY = 141;
        this.cardCellHeight = 28;
        this.tapPendingLevel = -1;
        this.tapLevel = -1;
        this.tapPendingOption = -1;
        this.tapOption = -1;
        this.tapPendingRow = -1;
        this.tapRow = -1;
        this.tapPendingItem = -1;
        this.tapItem = -1;
        // Stored in a static field, so the most recently built canvas replaces any earlier owner.
        midlet = owner;
        setFullScreenMode(true);
        // init runs before load, and both finish before the game thread starts, so the thread
        // begins with setup data already loaded.
        GameUtil.seedRandom();
        GameUtil.resetState();
        int[] indexes = {7, 8, 9, 10};
        int[] limits = {7, 7, 7, 9};
        // The thread is started before gameMenu is assigned on the next line.
        this.gameThread.start();
        this.gameMenu = new GameMenu();
    }

    /**
     * Only the upper bound is enforced: 9990 plus 50 gives 9999. A negative amount is subtracted
     * with no lower clamp.
     */
    public static void addSun(int amount) {
        sunAmount += amount;
        if (sunAmount > 9999) {
            sunAmount = 9999;
        }

    }

    // Advances card cooldowns and marks each slot as ready and/or affordable.
    private void updateCooldowns() {
        // The field rowIndex, not a local variable, is the loop counter.
        for(this.cursorX = 0; this.cursorX < this.cardLimit; ++this.cursorX) {
            // The timer goes up by one per call until it equals its maximum. The ready bit is
            // added only on a later call, so a timer at 8 with a maximum of 10 reaches 10 after
            // two calls, and a third call moves state 0 to 1 or 2 to 3.
            if (this.slotTimer[this.cursorX] != this.slotCooldown[this.cursorX]) {
                this.slotTimer[this.cursorX]++;
            } else if (this.slotState[this.cursorX] == 0) {
                this.slotState[this.cursorX] = 1;
            } else if (this.slotState[this.cursorX] == 2) {
                this.slotState[this.cursorX] = 3;
            }

            // Affordability is checked again on every call, even for slots that are still cooling
            // down, so the affordable bit follows sunAmount in both directions.
            if (this.slotCard[this.cursorX] != -1) {
                if (sunAmount >= cardTable[this.slotCard[this.cursorX]][9]) {
                    if (this.slotState[this.cursorX] == 1) {
                        this.slotState[this.cursorX] = 3;
                    } else if (this.slotState[this.cursorX] == 0) {
                        this.slotState[this.cursorX] = 2;
                    }
                } else if (sunAmount < cardTable[this.slotCard[this.cursorX]][9]) {
                    if (this.slotState[this.cursorX] == 3) {
                        this.slotState[this.cursorX] = 1;
                    } else if (this.slotState[this.cursorX] == 2) {
                        this.slotState[this.cursorX] = 0;
                    }
                }
            }
        }

    }

    /**
     * Always animates, so each call paints the current frame and then moves on one frame.
     */
    private void drawSprite(Graphics g, Effect sprite, int x, int y) {
        drawSpriteAt(g, sprite, x, y, true);
    }

    /**
     * Moves the sprite to (x, y) before painting. With animate false the sprite is reset to frame
     * 0 and stays there; with animate true it is painted first and then advanced, so the next call
     * shows the following frame.
     */
    private static void drawSpriteAt(Graphics g, Effect sprite, int x, int y, boolean animate) {
        sprite.x = x;
        sprite.y = y;
        if (!animate) {
            sprite.setFrame(0);
        }

        sprite.paint(g);
        if (animate) {
            sprite.nextFrame();
        }

    }

    /**
     * Draws a card with its top-left corner at (x, y). The sprite sits 26 pixels below the top, or
     * 20 for type 12, and the cost from column 9 goes to drawScore at offset (19, 17). withFrame
     * controls whether the card back is drawn first.
     */
    private void drawCard(Graphics g, boolean withFrame, int type, int x, int y, boolean animate) {
        if (withFrame) {
            g.drawImage(this.cardImage, x, y, 0);
        }

        drawSpriteAt(g, cardSprites[type], x, y + 26 + (type == 12 ? -6 : 0), animate);
        drawScore(1, cardTable[type][9], x + 19, y + 17, g);

    }

    /**
     * Uses the same layout as drawCard but with grayCardImage and altCardSprites; showCost false
     * leaves out the cost number.
     */
    private void drawZombieCard(Graphics g, boolean withFrame, int type, int x, int y, boolean animate, boolean showCost) {
        if (withFrame) {
            g.drawImage(this.grayCardImage, x, y, 0);
        }

        drawSpriteAt(g, altCardSprites[type], x, y + 26 + (type == 12 ? -6 : 0), animate);
        if (showCost) {
            drawScore(1, cardTable[type][9], x + 19, y + 17, g);
        }

    }

    // Maps a soft-key label id to its row in the label strip image; 255 means no image row.
    private static int iconIndex(int code, boolean alt) {
        // 255 is the default for unknown codes and tells the caller to draw text instead. -1
        // passes through unchanged. The alt flag picks a different row for codes 7, 10, 15 and 198
        // to 200. For example, code 7 without alt gives row 4, which the caller turns into pixel
        // offset 48.
        int index = 255;
        switch (code) {
            case -1: index = -1; break;
            case 7: index = alt ? 9 : 4; break;
            case 10: index = alt ? 10 : 0; break;
            case 15: index = alt ? 10 : 0; break;
            case 185: index = 8; break;
            case 186: index = 6; break;
            case 187: index = 1; break;
            case 189: index = 5; break;
            case 197: index = 1; break;
            case 198: index = alt ? 12 : 3; break;
            case 199: index = alt ? 13 : 2; break;
            case 200: index = alt ? 11 : 7; break;
            case 281: index = 14; break;
            default: break;
        }
        return index;
    }

    /**
     * Draws both soft-key labels with the default rows; pass -1 for a side that should be left
     * empty.
     */
    public static void drawCostIcons(Graphics g, int left, int right) {
        drawCostIconsPair(g, left, right, false);
    }

    /**
     * A label that is drawn from the image strip is reset to -1, so the text fallback below skips
     * it. The left icon is anchored bottom-left at (10, 199), or (6, 207) when highlighted. The
     * right icon is anchored bottom-right at (166, 199), or (170, 207) when highlighted.
     */
    private static void drawCostIconsPair(Graphics g, int left, int right, boolean alt) {
        boolean highlight = softKeyHighlight;
        int row;
        if (softKeyFontImage != null) {
            if (left != -1 && (row = iconIndex(left, alt)) != 255) {
                // Turns the row number into a y offset into the strip, since each row is 12 pixels
                // high.
                row *= 12;
                if (highlight) {
                    g.drawImage(softKeyBarImage, 0, 198, 0);
                }

                g.drawRegion(softKeyFontImage, 0, row, 34, 12, 0, 10 + (highlight ? -4 : 0), 199 + (highlight ? 8 : 0), 36);
                left = -1;
            }

            if (right != -1 && (row = iconIndex(right, alt)) != 255) {
                row *= 12;
                if (highlight) {
                    g.drawImage(softKeyBarImage, 176, 198, 24);
                }

                g.drawRegion(softKeyFontImage, 0, row, 34, 12, 0, 166 - (highlight ? -4 : 0), 199 + (highlight ? 8 : 0), 40);
                right = -1;
            }
        }

        // Labels without an image row are drawn as text
        g.setColor(16777215);
        if (left != -1) {
            if (highlight) {
                g.drawImage(softKeyBarImage, 0, 198, 0);
            }

            // The label code is used directly as an index into Menu.labels, drawn top-centred at
            // (10, 185).
            g.drawString(Menu.labels[left], 10, 185, 17);
        }

        if (right != -1) {
            if (highlight) {
                g.drawImage(softKeyBarImage, 176, 198, 24);
            }

            g.drawString(Menu.labels[right], 166, 185, 17);
        }

        // Clearing the flag here means only the first draw after softKeyHighlight is set shows the
        // bar.
        softKeyHighlight = false;
    }

    private static void drawBackground(Graphics g, Image image) {
        // Anchor 20 is TOP|LEFT, so the image's top-left corner is placed at the origin.
        g.drawImage(image, 0, 0, 20);
    }

    /**
     * Builds a strip of total height length at horizontal position 0, with its top at the vertical
     * position given by x: the top 18 rows of the image go at x and the bottom length - 18 rows go
     * directly below.
     */
    private static void drawTiledBar(Graphics g, Image image, int x, int length) {
        g.drawRegion(image, 0, 0, image.getWidth(), 18, 0, 0, x, 0);
        // For length 30, rest is 12, so the last 12 rows of the image are copied to x + 18; length
        // should be at least 18 so that this region has a positive height.
        int rest = length - 18;
        g.drawRegion(image, 0, image.getHeight() - rest, image.getWidth(), rest, 0, 0, x + 18, 0);
    }

/*
 * Holds game-screen state, mostly in static fields, and paints parts of a level screen: the
 * background layout, the seed-slot bar, the progress bar and a dialog panel with a card grid the
 * player can move through. openDialog fills the static panel fields. loadGrids then attaches a
 * card grid, and must come after openDialog, because openDialog turns gridAttached off.
 * handleInput turns held keys into pendingAction and actionPending, moves the grid cursor and
 * rewrites the same static fields that paintPanel reads. resetLevel resets counters, the unit grid
 * and sprites before a level. showStartScreen and endGame settle a win or loss through the shared
 * levelOver, levelWon and winLoseSprite state.
 */
    /**
     * top becomes the panel's top y and height its height, so dialogTop + dialogHeight is the
     * panel bottom that the button row lines up with. The other arguments fill the -1-able panel
     * fields. The method pauses play until handleInput records a choice.
     */
    private void openDialog(int top, int height, int title, int text, int leftLabel, int rightLabel, int card) {
        CursorRenderer.dialogOpen = true;
        actionPending = false;
        pendingAction = -1;
        CursorRenderer.dialogTop = top;
        CursorRenderer.dialogHeight = height;
        CursorRenderer.dialogTitle = title;
        CursorRenderer.dialogText = text;
        CursorRenderer.leftButton = leftLabel;
        CursorRenderer.rightButton = rightLabel;
        CursorRenderer.dialogCard = card;
        firstRowSelected = true;
        // Default look. selectCell and handleInput replace it through setPanel once a grid is
        // attached.
        dialogImage = dialogNormalImage;
        dialogColor = Tables.colors[0];
        // Keys 0 and 1 are the selection keys handleInput tests, so they are cleared before the
        // panel starts reading them.
        CursorRenderer.clearKey(0);
        CursorRenderer.clearKey(1);
        // Any grid from an earlier panel is turned off; call loadGrids after this to turn
        // navigation back on.
        this.gridAttached = false;
        hiddenInDialog = false;
    }

    /**
     * Stores the three same-shaped arrays and puts the cursor on cell 0,0. The panel fields are
     * not refreshed here; that waits for selectCell or the next handleInput.
     */
    private void loadGrids(int[][] titles, int[][] texts, int[][] cards) {
        this.titleGrid = titles;
        this.textGrid = texts;
        this.cardGrid = cards;
        this.gridAttached = true;
        this.dialogRow = 0;
        this.dialogColumn = 0;
        this.setupMenuItems();
    }

    /**
     * Has no effect unless a grid is loaded. row and col are not range-checked and must lie inside
     * the arrays. The panel refresh repeats the one at the end of handleInput.
     */
    private void selectCell(int row, int col) {
        if (this.gridAttached) {
            this.dialogRow = row;
            this.dialogColumn = col;
            dialogCard = this.cardGrid[this.dialogRow][this.dialogColumn];
            dialogTitle = this.titleGrid[this.dialogRow][this.dialogColumn];
            dialogText = this.textGrid[this.dialogRow][this.dialogColumn];
            // Row 0 uses dialogNormalImage with Tables.colors[0]; other rows use
            // dialogHighlightImage with colors[1]. paintPanel later compares dialogColor with
            // colors[1] to choose the icon set.
            firstRowSelected = this.dialogRow == 0;
            CursorRenderer.setPanel(firstRowSelected ? dialogNormalImage : dialogHighlightImage, Tables.colors[firstRowSelected ? 0 : 1]);
        }
    }

    private static void setPanel(Image image, int color) {
        dialogImage = image;
        dialogColor = color;
    }

    private void clearGrids() {
        actionPending = false;
        pendingAction = -1;
        dialogCard = -1;
        this.titleGrid = null;
        this.textGrid = null;
        this.cardGrid = null;
        hiddenInDialog = false;
    }

    /**
     * Lays out top to bottom from rowY = dialogTop. With a card, the card sits at (25, top+25),
     * and the text moves right to x 60 and starts at top+22+10. For example, dialogTop 40 puts the
     * lower text at y 72. With only dialogTitle, the label sits at top+13 and the lower text at
     * top+39.
     */
    private void paintPanel(Graphics graphics) {
        int rowY = dialogTop;
        int textX = 13;
        int iconX = 10;
        if (dialogImage != null) {
            this.drawTiledBar(graphics, dialogImage, rowY, dialogHeight);
        }
        if (dialogCard != -1) {
            graphics.setColor(0);
            // Row 0 draws the card back and card, plus a flag icon only when dialogTitle is set. Other
            // rows draw the front, the actor sprite 25 px lower and the alternate flag icon.
            if (firstRowSelected) {
                graphics.drawImage(cardImage, 25, rowY + 25, 0);
                this.drawCard(graphics, false, dialogCard, 25, rowY + 25, false);
                if (dialogTitle != -1) {
                    this.drawIconAt(graphics, dialogCard, 60, rowY + 13);
                }
            } else {
                graphics.drawImage(zombieCardImage, 25, rowY + 25, 0);
                CursorRenderer.drawSpriteAt(graphics, zombieSprites[dialogCard], 27, rowY + 25 + 25, false);
                this.drawIconAltAt(graphics, dialogCard, 60, rowY + 13);
            }
            textX += 47;
            rowY += 22;
            iconX = 8;
        } else if (dialogTitle != -1) {
            graphics.setColor(0);
            rowY += 13;
            graphics.drawString(Menu.labels[dialogTitle], 13, rowY, 20);
            rowY += 16;
        }
        if (dialogText != -1) {
            graphics.setColor(0);
            rowY += 10;
            GameUtil.drawWrapped(graphics, Menu.labels[dialogText], iconX, textX, rowY, 16, 20);
        }
        graphics.setColor(0xFFFFFF);
        if (leftButton != -1) {
            int index;
            // iconIndex returns 255 when there is no icon, and the label text is drawn instead.
            // Anchor 36 is BOTTOM|LEFT, so the button ends 8 px above the panel bottom; for
            // example, top 40 and height 120 give y 152.
            if ((index = CursorRenderer.iconIndex(leftButton, dialogColor == Tables.colors[1])) != 255) {
                graphics.drawRegion(softKeyFontImage, 0, index * 12, 34, 12, 0, 10, dialogTop + dialogHeight - 8, 36);
            } else {
                graphics.drawString(Menu.labels[leftButton], 10, dialogTop + dialogHeight - 8, 36);
            }
        }
        if (rightButton != -1) {
            int index;
            // Anchor 40 is BOTTOM|RIGHT, so this button hangs left of x 166, mirroring the hover
            // button.
            if ((index = CursorRenderer.iconIndex(rightButton, dialogColor == Tables.colors[1])) != 255) {
                graphics.drawRegion(softKeyFontImage, 0, index * 12, 34, 12, 0, 166, dialogTop + dialogHeight - 8, 40);
            } else {
                graphics.drawString(Menu.labels[rightButton], 166, dialogTop + dialogHeight - 8, 40);
            }
        }
        // The confirm sprite appears only when neither side button exists, matching the only case
        // in which handleInput accepts action 0.
        if (leftButton == -1 && rightButton == -1) {
            this.drawSprite(graphics, this.flagSprite, 87, dialogTop + dialogHeight - 15);
        }
        // The up/down arrows appear only with more than one row, and the left/right arrows only
        // when the current row has more than one column.
        if (this.gridAttached) {
            if (this.titleGrid.length > 1) {
                this.drawSprite(graphics, this.selectSprite, 34, 81);
                this.drawSprite(graphics, this.shovelSprite, 34, 115);
            }
            if (this.titleGrid[this.dialogRow].length > 1) {
                this.drawSprite(graphics, this.sunSprite, 22, 97);
                this.drawSprite(graphics, this.pointerSprite, 47, 97);
            }
        }
    }

    /**
     * Only the first matching branch fires. Key 0 with a hover button yields action 1, not 0. A
     * focus button answers only to key 2.
     */
    private void handleInput() {
        if (leftButton != -1 && (CursorRenderer.isKeyHeld(1) || CursorRenderer.isKeyHeld(0))) {
            pendingAction = 1;
            dialogOpen = false;
            actionPending = true;
        } else if (rightButton != -1 && CursorRenderer.isKeyHeld(2)) {
            pendingAction = 2;
            dialogOpen = false;
            actionPending = true;
        } else if (leftButton == -1 && rightButton == -1 && CursorRenderer.isKeyHeld(0)) {
            pendingAction = 0;
            dialogOpen = false;
            actionPending = true;
        }
        // Keys 5 and 6 change row and keys 3 and 4 change column, all wrapping around. Every row
        // must hold at least one cell other than -1, or the skip loops never end.
        if (this.gridAttached) {
            int rowCount = this.titleGrid.length;
            int colCount = this.titleGrid[this.dialogRow].length;
            if (CursorRenderer.isKeyHeld(5)) {
                this.dialogColumn = 0;
                // Adding rowCount keeps the modulo non-negative; for example, 3 rows from row 0
                // gives (0-1+3)%3 = 2, the last row.
                this.dialogRow = (this.dialogRow - 1 + rowCount) % rowCount;
                // After a row change the cursor goes back to column 0 and walks right to the first
                // usable cell.
                while (this.titleGrid[this.dialogRow][this.dialogColumn] == -1) {
                    this.dialogColumn = (this.dialogColumn + 1 + colCount) % colCount;
                }
            } else if (CursorRenderer.isKeyHeld(6)) {
                this.dialogColumn = 0;
                this.dialogRow = (this.dialogRow + 1 + rowCount) % rowCount;
                while (this.titleGrid[this.dialogRow][this.dialogColumn] == -1) {
                    this.dialogColumn = (this.dialogColumn + 1 + colCount) % colCount;
                }
            } else if (CursorRenderer.isKeyHeld(3)) {
                // The do-while moves at least one step before testing. For example, 4 columns,
                // cursor at 0 and cell 3 at -1 steps to 3, skips it and lands on 2.
                do {
                    this.dialogColumn = (this.dialogColumn - 1 + colCount) % colCount;
                } while (this.titleGrid[this.dialogRow][this.dialogColumn] == -1);
            } else if (CursorRenderer.isKeyHeld(4)) {
                do {
                    this.dialogColumn = (this.dialogColumn + 1 + colCount) % colCount;
                } while (this.titleGrid[this.dialogRow][this.dialogColumn] == -1);
            }
            // Runs on every call, even with no key held, so the panel fields always match the cell
            // under the cursor.
            dialogCard = this.cardGrid[this.dialogRow][this.dialogColumn];
            dialogTitle = this.titleGrid[this.dialogRow][this.dialogColumn];
            dialogText = this.textGrid[this.dialogRow][this.dialogColumn];
            firstRowSelected = this.dialogRow == 0;
            CursorRenderer.setPanel(firstRowSelected ? dialogNormalImage : dialogHighlightImage, Tables.colors[firstRowSelected ? 0 : 1]);
        }
    }

    private void drawIconAt(Graphics graphics, int cardIndex, int x, int y) {
        // namesImage holds 71x15 icons stacked by card index; for example, card 3 is read from y
        // 45.
        graphics.drawRegion(this.namesImage, 0, 15 * cardIndex, 71, 15, 0, x, y, 20);
    }

    private void drawIconAltAt(Graphics graphics, int cardIndex, int x, int y) {
        // The alternate set starts 300 px down, 20 icons past the first set. Card 3 is read from y
        // 345, so card indexes must stay below 20 to keep the sets apart.
        graphics.drawRegion(this.namesImage, 0, 300 + 15 * cardIndex, 71, 15, 0, x, y, 20);
    }

    /**
     * With killAll true, the first 20 calls only count up endDelay and the 21st applies the
     * result. With killAll false, the result applies at once. winLoseSprite must already exist.
     */
    public static void endGame(boolean won, boolean killAll) {
        if (killAll && endDelay < 20) {
            ++endDelay;
            return;
        }
        levelOver = true;
        levelWon = won;
        if (won) {
            // A win shows sequence 2 in demo mode or when the level has no pending item, and
            // sequence 0 otherwise. Sound 3 plays for a win and sound 4 for a loss.
            winLoseSprite.play(demoMode || selectedCard == -1 ? 2 : 0, 1);
            MidiPlayer.playTrack(3, 0, 1);
        } else {
            winLoseSprite.play(1, 1);
            MidiPlayer.playTrack(4, 0, 1);
        }
    }

    private void resetLevel() {
        thresholdIndex = 0;
        // thresholdIndex was just zeroed, so this reads thresholds[1].
        stepSize = 2 + thresholds[thresholdIndex + 1] * 2;
        waveTimer = 0;
        sunAmount = 50;
        if (levelIndex == 0) {
            sunAmount = 175;
        }
        this.sunSpent = 0;
        plantsLost = 0;
        // The cursor starts in the third column, two cells right of the origin, on the top row.
        this.cardCursorX = this.cardPanelX + this.cardCellWidth * 2;
        this.cardCursorY = this.cardPanelY;
        // Gives 3 on level 0 and 22 on every later level.
        this.lawnCursorX = 3 + 19 * (levelIndex > 0 ? 1 : 0);
        this.lawnCursorY = 63;
        int row = 0;
        // Empties the 5x9 GameUnit.grid. The cursorY field serves as the inner counter, so it
        // ends at 9.
        while (row < 5) {
            speedFactor = 1;
            this.cursorY = 0;
            while (this.cursorY < 9) {
                GameUnit.grid[row][this.cursorY] = null;
                ++this.cursorY;
            }
            ++row;
        }
        Sprite.clearAll();
        // Level 17 outside demo mode runs from a Boss built on zombieTypes[14]. An existing
        // object is reset rather than rebuilt.
        if (levelIndex == 17 && !demoMode) {
            if (boss == null) {
                boss = new Boss(zombieTypes[14], 176, 4);
            } else {
                boss.reset(zombieTypes[14], 176, 4);
            }
            Zombie.attach(boss);
            boss.setVisible(true);
            sunAmount = 1000;
        } else {
            boss = null;
            // When Debug.isSilent() is true, keyUp keeps its previous value.
            if (!Debug.isSilent()) {
                CursorRenderer.keyUp = GameSave.getStat(4) == STEP_WEIGHTS[4];
            }
        }
        Zombie.clearRows();
        Zombie.recycleAll();
        levelOver = false;
        levelWon = false;
        endDelay = 0;
        showHelp = false;
        showMenu = false;
        blinkTimer = 0;
        blinking = false;
        // True from level 2 upward.
        waveClockRunning = levelIndex > 1;
        tutorialDone = false;
        // Applies only outside demo mode with no playthroughs and a level reached below 2.
        // slotIndex becomes 1 or 2 depending on the level reached, or, under autoPlay, speedFactor
        // drops to 0 instead.
        if (!demoMode && GameSave.getPlaythroughs() == 0 && GameSave.getLevelReached() < 2) {
            tutorialDone = true;
            textVisible = false;
            textOffset = 0;
            if (!autoPlay) {
                if (GameSave.getLevelReached() == 0) {
                    slotIndex = 1;
                } else {
                    slotIndex = 2;
                }
            } else {
                speedFactor = 0;
            }
        }
        if (demoMode) {
            this.restoreBoard();
        }
        showResult = false;
        selectedCard = CARD_IDS[levelIndex];
        // An item whose save flag is already 1 is cleared to -1, which also makes a win use
        // endGame's sequence 2.
        if (!demoMode && selectedCard != -1 && GameSave.getFlag(selectedCard) == 1) {
            selectedCard = -1;
        }
    }

    /**
     * Slots fill a 5-wide grid: x = 7 + 23*(i%5) and y = 141 + 28*(i/5). For example, slot 7 lands
     * at (53, 169).
     */
    private void paintCardSlots(Graphics graphics) {
        this.cursorX = 0;
        while (this.cursorX < this.cardLimit) {
            int x = 7 + 23 * (this.cursorX % 5);
            int y = 141 + 28 * (this.cursorX / 5);
            if (this.slotState[this.cursorX] == 0 || this.slotState[this.cursorX] == 2 || this.slotState[this.cursorX] == 1) {
                this.shownCardImage = this.grayCardImage;
                if (this.slotState[this.cursorX] == 1) {
                    graphics.drawImage(this.shownCardImage, x, y, 0);
                    this.drawZombieCard(graphics, false, this.slotCard[this.cursorX], x, y, false, true);
                } else {
                    // Cooling down: the top part of the card is covered in proportion to the remaining time
                    int clipH = (this.slotCooldown[this.cursorX] - this.slotTimer[this.cursorX]) * 26 / this.slotCooldown[this.cursorX];
                    // Example: slotCooldown 100 and slotTimer 25 give clipH = 75*26/100 = 19.
                    // The card shows below y+19 and grayImage covers the top 19 px.
                    graphics.setClip(x, y + clipH, 19, 48 - clipH);
                    graphics.drawImage(this.shownCardImage, x, y, 0);
                    this.drawZombieCard(graphics, false, this.slotCard[this.cursorX], x, y, false, true);
                    graphics.setClip(x, y, 19, clipH);
                    graphics.drawImage(this.grayImage, x, y, 0);
                    // Widens the clip again so the following slots and overlays are not cut off.
                    graphics.setClip(0, 0, 240, 320);
                }
            } else if (this.slotState[this.cursorX] == 3) {
                this.shownCardImage = this.cardImage;
                graphics.drawImage(this.shownCardImage, x, y, 0);
                int col = (this.cardCursorX - this.cardPanelX) / this.cardCellWidth;
                int row = (this.cardCursorY - this.cardPanelY) / this.cardCellHeight;
                // row*5 + col maps the cursor cell to a slot index, so only the slot under the
                // cursor animates, and only while cursorArea is 1.
                if (this.cursorArea == 1 && this.cursorX == row * 5 + col) {
                    cardSprites2[this.slotCard[this.cursorX]].x = x;
                    // Plant type 12 is drawn 6 px higher than the other types.
                    cardSprites2[this.slotCard[this.cursorX]].y = y + 26 + (this.slotCard[this.cursorX] == 12 ? -6 : 0);
                    cardSprites2[this.slotCard[this.cursorX]].paint(graphics);
                    cardSprites2[this.slotCard[this.cursorX]].nextFrame();
                    this.drawScore(1, cardTable[this.slotCard[this.cursorX]][9], x + 19, y + 17, graphics);
                } else {
                    this.drawCard(graphics, false, this.slotCard[this.cursorX], x, y, false);
                }
            }
            ++this.cursorX;
        }
        // Drawn after the slots so that codes 3 and 4 cover whatever slot sits in the same place.
        int i = 0;
        while (i < this.rewardTable.length) {
            int j = 0;
            while (j < 5) {
                int x = 7 + 23 * j;
                int y = 141 + 28 * i;
                if (this.rewardTable[i][j] == 3) {
                    graphics.drawImage(this.grayCardImage, x, y, 0);
                    graphics.drawImage(this.lockImage, x + 3, y + 5, 0);
                } else if (this.rewardTable[i][j] == 4) {
                    graphics.drawImage(this.grayCardImage, x, y, 0);
                    graphics.drawImage(this.lockGoldImage, x + 3, y + 5, 0);
                }
                ++j;
            }
            ++i;
        }
    }

    private void paintProgress(Graphics graphics) {
        graphics.drawImage(this.plantBarImage, 46, 198, 0);
        // For example, waveTimer 30 with levelLength 60 gives 39 of the 78 px. On level 17 the
        // remaining count over the zombieTypes[14] total replaces this value.
        int barWidth = waveTimer * 78 / levelLength;
        if (boss != null) {
            barWidth = boss.remaining() * 78 / (zombieTypes[14][1] + zombieTypes[14][2]);
        }
        if (barWidth > 78) {
            barWidth = 78;
        }
        if (boss != null) {
            // The level-17 bar is clipped to barWidth and tiled with greenBarImage from x 49
            // rightward. One extra tile makes sure the 78 px are covered.
            graphics.setClip(49, 200, barWidth, this.greenBarImage.getHeight());
            int i = 0;
            while (i < 78 / this.greenBarImage.getWidth() + 1) {
                graphics.drawImage(this.greenBarImage, 49 + i * this.greenBarImage.getWidth(), 200, 0);
                ++i;
            }
            graphics.setClip(0, 0, 176, 208);
        } else {
            int k = 0;
            for (int i = 0; i < flagWaveCount; ++i) {
                int tmp;
                // Each marker is scaled like the bar and capped at 78. Markers are drawn leftward
                // from x 125, so larger values sit further left.
                k = tmp = flagWaveTimes[i] * 78 / levelLength;
                if (tmp > 78) {
                    k = 78;
                }
                graphics.drawImage(this.barFlagImage, 125 - k, 193, 0);
            }
            graphics.drawImage(this.zombieBarImage, 125 - barWidth, 193, 0);
        }
        if (!levelOver && !autoPlay && (levelIndex < 17 || demoMode)) {
            // 20 ticks before thresholds[0], winLoseSprite gets sequence 3, and 20 ticks before any
            // record value it gets sequence 4. A match on thresholds[0] skips the record check.
            if (waveTimer == thresholds[0] - 20) {
                winLoseSprite.play(3, 1);
            } else {
                int i = 0;
                while (i < flagWaveCount) {
                    if (waveTimer == flagWaveTimes[i] - 20) {
                        winLoseSprite.play(4, 1);
                        break;
                    }
                    ++i;
                }
            }
            // winLoseSprite is drawn only from frame 3 onward and once its finished flag is set.
            if (winLoseSprite.frame >= 3 && winLoseSprite.playing) {
                this.drawSprite(graphics, winLoseSprite, 88, 69);
            }
        }
    }

    /**
     * Three flashes follow the same pattern, each with its own effect taken lazily from EffectPool
     * type 3. A flash whose flag is 1 is drawn at its stored spot shifted by offsetX. When its
     * effect is not finished, it re-rolls its flag, takes a new x in 3..160 and y in 104..138, and
     * replays. A flash whose flag is 0 only re-rolls, and only rolls above 95 switch it on.
     */
    private void paintFlashes(Graphics graphics, int offsetX) {
        if (this.firstFlash == null) {
            this.firstFlash = EffectPool.obtain(3);
            this.firstFlash.setLoops(1);
        }
        if (this.firstFlashOn == 1) {
            this.firstFlash.x = this.firstFlashX + offsetX;
            this.firstFlash.y = this.firstFlashY;
            this.firstFlash.paint(graphics);
            this.firstFlash.nextFrame();
            if (!this.firstFlash.playing) {
                this.firstFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
                this.firstFlashX = GameUtil.randomRange(3, 160);
                this.firstFlashY = GameUtil.randomRange(104, 138);
                this.firstFlash.setAction(3);
                this.firstFlash.setLoops(1);
            } else {
                this.firstFlash.paint(graphics);
                this.firstFlash.nextFrame();
            }
        } else {
            this.firstFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
        }
        if (this.secondFlash == null) {
            this.secondFlash = EffectPool.obtain(3);
            this.secondFlash.setLoops(1);
        }
        if (this.secondFlashOn == 1) {
            this.secondFlash.x = this.secondFlashX + offsetX;
            this.secondFlash.y = this.secondFlashY;
            this.secondFlash.paint(graphics);
            this.secondFlash.nextFrame();
            if (!this.secondFlash.playing) {
                this.secondFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
                this.secondFlashX = GameUtil.randomRange(3, 160);
                this.secondFlashY = GameUtil.randomRange(104, 138);
                this.secondFlash.setAction(3);
                this.secondFlash.setLoops(1);
            } else {
                this.secondFlash.paint(graphics);
                this.secondFlash.nextFrame();
            }
        } else {
            this.secondFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
        }
        if (this.thirdFlash == null) {
            this.thirdFlash = EffectPool.obtain(3);
            this.thirdFlash.setLoops(1);
        }
        if (this.thirdFlashOn == 1) {
            this.thirdFlash.x = this.thirdFlashX + offsetX;
            this.thirdFlash.y = this.thirdFlashY;
            this.thirdFlash.paint(graphics);
            this.thirdFlash.nextFrame();
            if (!this.thirdFlash.playing) {
                this.thirdFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
                this.thirdFlashX = GameUtil.randomRange(3, 160);
                this.thirdFlashY = GameUtil.randomRange(104, 138);
                this.thirdFlash.setAction(3);
                this.thirdFlash.setLoops(1);
            } else {
                this.thirdFlash.paint(graphics);
                this.thirdFlash.nextFrame();
            }
        } else {
            this.thirdFlashOn = GameUtil.randomRange(0, 100) > 95 ? 1 : 0;
        }
    }

    /**
     * layoutKind picks the scene. Kinds 4 and 5 draw five 25-px rows from y 13. Kinds 6, 1 and 7
     * draw three rows over a lower image at y 88, with the flashes painted onto that image when
     * withFlashes is set. Kinds 2 and 3 stack separate row images. Any other value draws nothing.
     */
    private void paintLayout(Graphics graphics, int offsetX, boolean withFlashes) {
        if (this.layoutKind == 4) {
            graphics.drawImage(this.dayTopEdge, offsetX, 0, 0);
            this.cursorX = 0;
            while (this.cursorX < 5) {
                graphics.drawImage(this.grassImage, offsetX, 25 * this.cursorX + 13, 0);
                ++this.cursorX;
            }
        } else if (this.layoutKind == 5) {
            graphics.drawImage(this.nightTopEdge, offsetX, 0, 0);
            this.cursorX = 0;
            while (this.cursorX < 5) {
                graphics.drawImage(this.nightGrassImage, offsetX, 25 * this.cursorX + 13, 0);
                ++this.cursorX;
            }
        } else if (this.layoutKind == 6 || this.layoutKind == 1) {
            graphics.drawImage(this.dayWaterImage, offsetX, 88, 0);
            if (withFlashes) {
                this.paintFlashes(graphics, offsetX);
            }
            graphics.drawImage(this.dayTopEdge, offsetX, 0, 0);
            this.cursorX = 0;
            while (this.cursorX < 3) {
                graphics.drawImage(this.grassImage, offsetX, 25 * this.cursorX + 13, 0);
                ++this.cursorX;
            }
        } else if (this.layoutKind == 7) {
            graphics.drawImage(this.nightWaterImage, offsetX, 88, 0);
            if (withFlashes) {
                this.paintFlashes(graphics, offsetX);
            }
            graphics.drawImage(this.nightTopEdge, offsetX, 0, 0);
            this.cursorX = 0;
            while (this.cursorX < 3) {
                graphics.drawImage(this.nightGrassImage, offsetX, 25 * this.cursorX + 13, 0);
                ++this.cursorX;
            }
        } else if (this.layoutKind == 2) {
            graphics.drawImage(this.dayGroundTopEdge, offsetX, 0, 0);
            graphics.drawImage(this.dayGround1, offsetX, 13, 0);
            graphics.drawImage(this.dayGround2, offsetX, 38, 0);
            graphics.drawImage(this.dayGround3, offsetX, 63, 0);
            graphics.drawImage(this.dayGround4, offsetX, 88, 0);
            graphics.drawImage(this.dayGround5, offsetX, 113, 0);
            // Kind 2 lays grassImage, dayGrassGroundEdge and dayGrassGroundEdge2 over the rows at y 63 and
            // 88. Kind 3 instead reuses rows 1 to 3 and covers y 113 and 38.
            graphics.drawImage(this.grassImage, offsetX, 63, 0);
            graphics.drawImage(this.dayGrassGroundEdge, offsetX, 88, 0);
            graphics.drawImage(this.dayGrassGroundEdge2, offsetX, 63, 0);
        } else if (this.layoutKind == 3) {
            graphics.drawImage(this.dayGroundTopEdge, offsetX, 0, 0);
            graphics.drawImage(this.dayGround1, offsetX, 13, 0);
            graphics.drawImage(this.dayGround2, offsetX, 38, 0);
            graphics.drawImage(this.dayGround3, offsetX, 63, 0);
            graphics.drawImage(this.dayGround4, offsetX, 88, 0);
            graphics.drawImage(this.dayGround5, offsetX, 113, 0);
            this.cursorX = 1;
            while (this.cursorX < 4) {
                graphics.drawImage(this.grassImage, offsetX, 25 * this.cursorX + 13, 0);
                ++this.cursorX;
            }
            graphics.drawImage(this.dayGrassGroundEdge, offsetX, 113, 0);
            graphics.drawImage(this.dayGrassGroundEdge2, offsetX, 38, 0);
        }
    }

    private void paintBottomBar(Graphics graphics) {
        // The bar image is drawn twice, at x 0 and x 130, to span the width.
        graphics.drawImage(softKeyBarImage, 0, 198, 0);
        graphics.drawImage(softKeyBarImage, 130, 198, 0);
        graphics.drawImage(this.selectPlantBlockImage, 0, 138, 0);
        this.cursorX = 0;
        // Empty slot blocks use the same positions as paintCardSlots: indexes 0 to 4 on y 141 and the
        // rest on y 169.
        while (this.cursorX < this.cardLimit) {
            int x = 7 + 23 * (this.cursorX % 5);
            if (this.cursorX <= 4) {
                graphics.drawImage(this.blankBlockImage, x, 141, 0);
            } else if (this.cursorX > 4) {
                graphics.drawImage(this.blankBlockImage, x, 169, 0);
            }
            ++this.cursorX;
        }
    }

    private static void showStartScreen() {
        // Ends the level as won once none of the five rows has a zombie left
        for (int i = 0; i < 5 && Zombie.headOfRow(i) == null; ++i) {
            // This is reached only if rows 0 to 3 were empty and row 4 is too. Because killAll is
            // true, endGame absorbs 20 such calls before the win takes effect, so the check has to
            // run every frame.
            if (i == 4) {
                CursorRenderer.endGame(true, true);
            }
        }
    }

/*
 * Runs and draws one frame of a lane-defense level on a 176x208 canvas. renderFrame prepares the
 * tutorial or intro text once, paints the HUD, and steps the sun timer, cooldowns and tutorial. It
 * then updates and draws the 5x9 unit grid and the per-row zombie lists, spawns waves from the
 * flat thresholds script, and overlays dialogs and the end-of-level panel. Much of the state is
 * static and read by other classes, such as sunAmount, levelIndex, dialogOpen, levelOver,
 * levelWon and actionPending. Logic steps are skipped while textVisible or dialogOpen, but
 * drawing still happens, so the order of steps inside renderFrame matters. drawBonusDialog scores
 * the level, advances levelIndex and leaves through GameUtil.advance, while loadUnlockFlags
 * and playClearEffect handle save flags and clearing the field.
 */
  /**
   * Runs its body only once until showResult is cleared elsewhere, because renderFrame calls it
   * on every frame.
   */
  private void initHelp() {
    if (showResult) {
      return;
    }

    if (autoPlay) {
      // triples of (column, row, tower type) for the intro scene
      int[] is = new int[] { 0, 2, 1, 0, 4, 12, 0, 4, 18, 1, 1, 4, 1, 3, 12, 1, 3, 1, 2, 0, 5, 2, 2, 0, 3, 0, 0, 3, 0, 15, 3, 1, 17, 4, 0, 2, 5, 1, 3, 5, 3, 12, 5, 3, 16, 6, 2, 14 };

      for (int i1 = 0; i1 < is.length; i1 += 3) {
        // Columns are 19 px apart and rows 25 px apart. For example, the triple (0, 2, 1) becomes
        // placeTower(3, 63, 1).
        placeTower(3 + 19 * is[i1], 13 + 25 * is[i1 + 1], is[i1 + 2]);
      }

      Zombie.create(zombieTypes[16], 117, 4);
      Zombie.create(zombieTypes[1], 98, 0);
      Zombie.create(zombieTypes[2], 155, 1);
      Zombie.create(zombieTypes[9], 155, 3);
      this.helpLines = new String[] {
          "不好！你的邻居王美丽家遭到僵尸侵袭！",
          "她在院子里种了我们植物兄弟，反抗僵尸",
          "僵尸部队很强大！",
          "反抗是没用的，后果是严重的，投降是接受的",
          "",
          "我们寡不敌众，王美丽家被侵占……",
          "王美丽被咬后也变异成我们一员……",
          "她向头领举荐了你，嘿嘿",
          "看！僵尸来啦……",
          "",
          "是否开启教学？（推荐选择是）"
      };
    }

    // Only levels 0 and 1 get tutorial text; any other level leaves helpLines as it was.
    if (this.tutorialDone && !this.autoPlay) {
      if (levelIndex == 0) {
        this.helpLines = new String[] {
            "移动光标到你想种的植物",
            "按2468键或方向键",
            "现在只有豌豆可选。以后会更多！",
            "按5键或确认键选中植物",
            "种在草地上，推荐种左边",
            "好，这样就不怕僵尸啦",
            "看，豌豆随时间恢复，马上就能再种啦",
            "种植物需要阳光，阳光随时间增长",
            "只是很慢……",
            "阳光还不够，耐心等等",
            "阳光充足，再种它一棵豌豆",
            "瞧，豌豆在拼命打僵尸，保护你不让他们靠近！"
        };
      } else if (levelIndex == 1) {
        this.helpLines = new String[] {
            "嘿嘿有向日葵啦，它能产生额外阳光，多种几株",
            "向日葵越多，阳光就越多，植物就越多……"
        };
      }
    }

    // Set even when no text was assigned, so towers and zombies are never placed twice.
    this.showResult = true;
  }

  /**
   * Draws the hintSprite pointer during early tutorial steps. On level 0 it shows only at step 0
   * while the dialog is open; on level 1 it shows at steps 0 and 1 whether or not a dialog is
   * open.
   */
  private void drawHint(Graphics graphics) {
    if (tutorialDone && !autoPlay) {
      if (levelIndex == 0) {
        switch (textOffset) {
          case 0:
            if (textVisible) {
              drawSprite(graphics, hintSprite, 20, 230);
            }
            break;
        }
      } else if (levelIndex == 1) {
        switch (textOffset) {
          case 0:
          case 1:
            drawSprite(graphics, hintSprite, 60, 230);
            break;
        }
      }
    }
  }

  /**
   * Chooses the dialog look for the intro: 0 is plain, 1 adds beanHeadImage and 2 adds zombieHeadImage on
   * the highlight background. It always returns 0 outside autoPlay.
   */
  private int getStageKind() {
    int i1 = 0;
    if (autoPlay) {
      switch (textOffset) {
        case 0:
        case 1:
        case 2:
        case 5:
        case 8:
          i1 = 1;
          break;
        case 3:
        case 6:
        case 7:
          i1 = 2;
          break;
        case 4:
        case 9:
        default:
          i1 = 0;
      }
    }

    return i1;
  }

  private void renderFrame(Graphics graphics) {
    initHelp();
    paintLayout(graphics, 0, true);
    paintBottomBar(graphics);
    if (!autoPlay) {
      paintCardSlots(graphics);
    }

    if (autoPlay) {
      // Blinks the glyph: it is visible for 5 of every 10 ticks.
      if (frameTick % 10L < 5L) {
        // Draws glyph 15 (49x13) at (125,182). Anchor 20 is TOP|LEFT.
        graphics.drawRegion(levelNumberImage, GLYPH_OFFSETS[15], 0, GLYPH_OFFSETS[16] - GLYPH_OFFSETS[15], 13, 0, 125, 182, 20);
      }
    } else if (levelOver && levelWon && showHelp) {
      drawCellAt(graphics, levelIndex - 1, true, true, 125, 182);
    } else {
      drawCellAt(graphics, levelIndex, true, true, 125, 182);
    }

    graphics.setColor(0, 255, 0);
    if (this.blinking) {
      this.blinkTimer += 1;
      // While blinking, the lamp and sun count are visible on 3 of every 5 frames.
      if (this.blinkTimer % 5 < 3) {
        graphics.drawRegion(sunshineImage, 0, 0, 40, 23, 0, 127, 142, 0);
        drawScore(0, sunAmount, 157, 166, graphics);
      }
    } else if (!this.blinking) {
      graphics.drawRegion(sunshineImage, 0, 0, 40, 23, 0, 127, 142, 0);
      drawScore(0, sunAmount, 157, 166, graphics);
    }

    if (this.autoPlay) {
      drawCostIcons(graphics, this.textOffset <= 5 ? 281 : -1, 197);
    }

    if (!levelOver) {
      // The effect is created lazily, so on its first frame nothing is painted.
      if (sunPlusSprite == null) {
        sunPlusSprite = new Effect(sunPlusData, 189, 213);
      } else {
        if (!dialogOpen) {
          sunPlusSprite.nextFrame();
        }

        sunPlusSprite.paint(graphics);
      }

      if (tutorialDone && !autoPlay) {
        // The sun timer runs only with no text shown and no dialog open. On level 0 it waits until
        // the tutorial reaches textOffset 9.
        if (!this.textVisible && (levelIndex != 0 || this.textOffset >= 9) && !dialogOpen) {
          if (this.sunTimer == this.sunInterval) {
            sunAmount += 25;
            this.sunTimer = 0;
          } else if (this.sunTimer == this.sunInterval - 6) {
            sunPlusSprite.setAction(0);
            sunPlusSprite.setLoops(1);
            this.sunTimer++;
          } else if (this.sunTimer > this.sunInterval - 6 && this.sunTimer < this.sunInterval) {
            this.sunTimer++;
          } else if (this.sunTimer < this.sunInterval - 6) {
            this.sunTimer++;
          }
        }

        if (!dialogOpen) {
          updateCooldowns();
        }

        if (!dialogOpen) {
          checkTutorial();
        }
      }

      // Limits drawing to the 176x138 playfield so units do not spill over the HUD; the full
      // screen clip is restored below.
      graphics.setClip(0, 0, 176, 138);

      for (this.cursorX = 0; this.cursorX < 5; this.cursorX++) {
        for (this.cursorY = 0; this.cursorY < 9; this.cursorY++) {
          activeUnit = GameUnit.grid[this.cursorX][this.cursorY];
          if (activeUnit != null) {
            if (!this.textVisible && !dialogOpen) {
              activeUnit.update();
            }

            activeUnit.draw(graphics);
          }
        }
      }

      graphics.setClip(0, 0, 176, 208);
      if (tutorialDone && !autoPlay) {
        paintCursor(graphics);
      }

      for (this.cursorX = 0; this.cursorX < 5; this.cursorX++) {
        // Each row keeps a linked list of projectiles joined through next.
        if (Sprite.headOf(this.cursorX) != null) {
          this.projectile = Sprite.headOf(this.cursorX);

          while (this.projectile != null) {
            if (!this.textVisible && !dialogOpen) {
              this.projectile.update();
            }

            this.projectile.draw(graphics);
            this.projectile = this.projectile.next;
          }
        }
      }

      if (this.autoPlay && !this.textVisible && waveTimer != 40) {
        ++waveTimer;
      }

      if (tutorialDone && !autoPlay) {
        // During play, the wave clock only runs on levels with waveClockRunning set.
        if (this.waveClockRunning && !this.textVisible && !dialogOpen) {
          ++waveTimer;
        }

        // each wave entry: start time, group count, then (zombie type, amount) per group
        if (thresholdIndex + stepSize <= thresholds.length && waveTimer == thresholds[thresholdIndex]) {
          int i1 = thresholds[thresholdIndex + 1];

          for (int i2 = 0; i2 < i1; i2++) {
            int i3 = thresholds[thresholdIndex + 2 + i2 * 2];
            int i4 = thresholds[thresholdIndex + 3 + i2 * 2];

            for (int i5 = 0; i5 < i4; i5++) {
              // The bounds of the random type range widen as levelIndex grows.
              Zombie.create(zombieTypes[i3], 176, GameUtil.randomRange(2 - levelIndex, 3 + levelIndex));
            }
          }

          thresholdIndex += stepSize;
          // After the last entry, stepSize keeps that entry's length, so thresholds[thresholdIndex -
          // stepSize] below still gives the last wave's start time.
          if (thresholdIndex + 1 < thresholds.length) {
            stepSize = 2 + thresholds[thresholdIndex + 1] * 2;
          }
        }
      }

      if (!this.textVisible && !dialogOpen) {
        updateWaveAndZombies(false);
      }

      paintAllRows(graphics);

      for (this.cursorX = 0; this.cursorX < 5; this.cursorX++) {
        for (this.cursorY = 0; this.cursorY < 9; this.cursorY++) {
          activeUnit = GameUnit.grid[this.cursorX][this.cursorY];
          if (activeUnit != null) {
            if (!dialogOpen) {
              activeUnit.updateEffects();
            }

            activeUnit.drawEffects(graphics);
          }
        }
      }

      // The start screen is shown during the intro, or once the final wave's start time has
      // passed.
      if (this.autoPlay || (!this.autoPlay && thresholdIndex == thresholds.length && waveTimer > thresholds[thresholdIndex - stepSize])) {
        showStartScreen();
      }
    }

    if (keyLeft) {
      playClearEffect(graphics);
    }

    paintProgress(graphics);
    // Blacks out everything drawn so far on most intro steps; the dialogs drawn afterwards stay
    // visible.
    if (this.autoPlay && (this.textOffset < 2 || this.textOffset > 5 || this.textOffset == 5 && levelOver && !levelWon)) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 176, 208);
    }

    if (this.textVisible) {
      int i1 = getStageKind();
      drawTiledBar(graphics, i1 == 2 ? dialogHighlightImage : dialogNormalImage, 68, 72);
      if (i1 == 1) {
        graphics.drawImage(beanHeadImage, 14, 17, 0);
      } else if (i1 == 2) {
        graphics.drawImage(zombieHeadImage, 88, 0, 0);
      }

      graphics.setColor(0, 0, 0);
      // textOffset must be a valid index into the current helpLines.
      GameUtil.drawWrapped(graphics, this.helpLines[this.textOffset], 10, 13, 78, 16, 20);
      // Step 10 of the intro asks a question, so two labels are drawn at the left and right
      // instead of the confirm sprite. Anchor 17 is TOP|HCENTER.
      if (this.autoPlay && this.textOffset == 10) {
        graphics.drawString(Menu.labels[270], 16, 118, 17);
        graphics.drawString(Menu.labels[271], 160, 118, 17);
      } else {
        drawSprite(graphics, this.flagSprite, 87, 125);
      }
    } else if (this.autoPlay && this.textOffset == 9) {
      drawSprite(graphics, winLoseSprite, 88, 104);
      if (!winLoseSprite.playing) {
        drawSprite(graphics, this.flagSprite, 87, 125);
      }
    }

    drawHint(graphics);
    if (tutorialDone && !autoPlay) {
      // Clearing tutorialDone stops game logic from the next frame on, but drawBonusDialog still
      // runs in this one.
      if (actionPending) {
        tutorialDone = false;
      }

      drawBonusDialog(graphics);
    }

    if (this.autoPlay && !dialogOpen) {
      tutorialStep();
    }
  }

  /**
   * Returns one flag per goal bit (1, 2, 4). A flag is true only when every level from 2 to 16 has
   * that bit and save flag 17, 18 or 19 was not yet marked. Each flag is marked when returned
   * true, so each goal reports true only once.
   */
  private static boolean[] loadUnlockFlags() {
    boolean z = true;
    boolean z1 = true;
    boolean z2 = true;
    if (GameSave.getFlag(17) == 1) {
      z = false;
    }

    if (GameSave.getFlag(18) == 1) {
      z1 = false;
    }

    if (GameSave.getFlag(19) == 1) {
      z2 = false;
    }

    for (int i1 = 2; i1 < 17; i1++) {
      int flags = GameSave.getAwards(i1);
      if (z && (flags & 1) == 0) {
        z = false;
      }

      if (z1 && (flags & 2) == 0) {
        z1 = false;
      }

      if (z2 && (flags & 4) == 0) {
        z2 = false;
      }

      // Stops scanning early once all three goals have failed.
      if (!z && !z1 && !z2) {
        break;
      }
    }

    if (z) {
      GameSave.markFlag(17);
    }

    if (z1) {
      GameSave.markFlag(18);
    }

    if (z2) {
      GameSave.markFlag(19);
    }

    return new boolean[] { z, z1, z2 };
  }

  /**
   * When levelWon is set, it scores the level and advances levelIndex after winLoseSprite
   * finishes, then pages through storyLabels. Otherwise it shows a panel with labels 198 and 199.
   * Both paths leave through GameUtil.advance once actionPending is set.
   */
  private void drawBonusDialog(Graphics graphics) {
    if (levelOver) {
      if (levelWon) {
        if (!this.showHelp) {
          drawSprite(graphics, winLoseSprite, 88, 69);
          if (!winLoseSprite.playing) {
            // In demoMode, the level data is saved and control leaves to state 2 as soon as the
            // animation ends, with no scoring.
            if (demoMode) {
              saveBoard();
              beginLoading(4, 1, 12);
              GameUtil.advance(2, 0);
              return;
            }

            this.storyIndex = 0;
            if (GameSave.getPlaythroughs() > 0) {
              this.storyLabels = null;
            }

            if (levelIndex == 16) {
              this.storyLabels = new int[] { 226 };
            } else if (levelIndex == 17) {
              this.storyLabels = new int[] { 232, 233 };
            } else {
              this.storyLabels = null;
            }

            openDialog(34, 72, -1, -1, -1, -1, selectedCard);
            setPanel( (Image) null, Tables.colors[0]);
            // one bit per level goal reached
            int flags = GameSave.getAwards(levelIndex);
            if (sunAmount >= sunKeptGoals[levelIndex]) {
              flags |= 1;
            }

            if (this.sunSpent <= this.sunSpentLimits[levelIndex]) {
              flags |= 2;
            }

            if (plantsLost <= this.plantsLostLimits[levelIndex]) {
              flags |= 4;
            }

            GameSave.setAwards(levelIndex, flags);
            this.levelLost = false;
            // Before the last stage, levelIndex moves up by one. At the last stage it wraps to 2,
            // raises the playthrough count (capped at 200) and sets levelLost, which picks state 18
            // below.
            if (levelIndex < this.stageCount - 1) {
              GameSave.markFlag(selectedCard);
              levelIndex++;
            } else if (levelIndex == this.stageCount - 1) {
              levelIndex = 2;
              if (GameSave.getPlaythroughs() < 200) {
                GameSave.setPlaythroughs(GameSave.getPlaythroughs() + 1);
              }

              this.levelLost = true;
            }

            GameSave.setLevelReached(levelIndex);
            // Progress is saved after every won level (tip label 247).
            saveItems();
            // Keeps the scoring block from running again; later frames take the branches below.
            this.showHelp = true;
          }
        } else if (!actionPending) {
          winLoseSprite.paint(graphics);
        } else if (this.storyLabels != null && this.storyIndex < this.storyLabels.length) {
          int i1;
          // levelIndex has already been advanced here. i1 is 1 for the first two pages on any
          // level other than 17, which selects animation 1 and color 1; otherwise it uses
          // animation 2 and color 0.
          if ( (i1 = levelIndex != 17 && this.storyIndex < 2 ? 1 : 0) != 0) {
            winLoseSprite.setAction(1);
          } else {
            winLoseSprite.setAction(2);
          }

          // Holds the sprite on its last frame behind the text box.
          winLoseSprite.setFrame(winLoseSprite.frameCount - 1);
          winLoseSprite.paint(graphics);
          graphics.setColor(Tables.colors[i1 != 0 ? 1 : 0]);
          graphics.fillRect(13, 40, 150, 50);
          graphics.setColor(0, 0, 0);
          GameUtil.drawWrapped(graphics, Menu.labels[this.storyLabels[this.storyIndex]], 10, 13, 53, 16, 20);
          drawSprite(graphics, this.flagSprite, 87, 92);
          // Each press of key 0 or 1 moves to the next page; once past the end, this branch stops
          // drawing.
          if (isKeyHeld(0) || isKeyHeld(1)) {
            ++this.storyIndex;
          }

          return;
        }
      } else if (!this.showMenu) {
        drawSprite(graphics, winLoseSprite, 88, 69);
        if (!winLoseSprite.playing) {
          openDialog(34, 72, -1, -1, 198, 199, -1);
          setPanel( (Image) null, Tables.colors[1]);
          this.showMenu = true;
        }
      } else if (!actionPending) {
        winLoseSprite.paint(graphics);
      }

      if (actionPending) {
        // Grids are cleared before the state switch; levelLost chooses state 18 over state 6.
        if (levelWon) {
          clearGrids();
          if (this.levelLost) {
            GameUtil.advance(18, 0);
            return;
          }

          GameUtil.advance(6, 0);
          return;
        }

        if (demoMode) {
          GameSave.setLastRound(GameSave.getRound());
          GameSave.setRound(0);
        }

        // pendingAction 1 resets the level and goes to state 12, or to state 2 in demoMode.
        // pendingAction 2 goes to state 2.
        if (pendingAction == 1) {
          if (demoMode) {
            beginLoading(4, 1, 12);
            GameUtil.advance(2, 0);
          } else {
            resetLevel();
            GameUtil.advance(12, 0);
          }
        } else if (pendingAction == 2) {
          beginLoading(2, 1, 4);
          GameUtil.advance(2, 0);
        }

        clearGrids();
      }
    }
  }

  /**
   * Runs the same 41-frame sun timer as renderFrame, but draws its effect at (127,142). Outside
   * demoMode it draws without granting sun on the listed levels and on level 17.
   */
  private void drawMower(Graphics graphics) {
    graphics.drawRegion(sunshineImage, 0, 0, 40, 23, 0, 127, 142, 0);
    drawScore(0, sunAmount, 157, 166, graphics);
    if (sunPlusSprite == null) {
      sunPlusSprite = new Effect(sunPlusData, 127, 142);
    } else {
      if (!dialogOpen) {
        sunPlusSprite.nextFrame();
      }

      sunPlusSprite.paint(graphics);
    }

    if (!demoMode) {
      if (levelIndex == 7 || levelIndex == 8 || levelIndex == 9 || levelIndex == 10 || levelIndex == 11 || levelIndex == 14 || levelIndex == 15 || levelIndex == 16) {
        return;
      }

      if (levelIndex == 17) {
        return;
      }
    }

    if (!dialogOpen) {
      if (this.sunTimer == this.sunInterval) {
        sunAmount += 25;
        this.sunTimer = 0;
      } else if (this.sunTimer == this.sunInterval - 6) {
        sunPlusSprite.setAction(0);
        sunPlusSprite.setLoops(1);
        this.sunTimer++;
      } else if (this.sunTimer > this.sunInterval - 6 && this.sunTimer < this.sunInterval) {
        this.sunTimer++;
      } else if (this.sunTimer < this.sunInterval - 6) {
        this.sunTimer++;
      }
    }

  }

  /**
   * The first call only takes an effect from EffectPool. Later calls draw it until it stops, then
   * return it to the pool, kill every zombie in all five rows, and reset keyLeft and
   * speedFactor.
   */
  private void playClearEffect(Graphics graphics) {
    if (splashSprite == null) {
      splashSprite = EffectPool.obtain(4);
      splashSprite.setLoops(1);
    } else {
      drawSprite(graphics, splashSprite, 0, 138);
      if (!splashSprite.playing) {
        EffectPool.release(splashSprite);
        // Cleared so the next request takes a fresh effect from the pool.
        splashSprite = null;

        // the effect has finished: every zombie on the field dies
        for (int i1 = 0; i1 < 5; i1++) {
          for (Zombie lu = Zombie.headOfRow(i1); lu != null; lu = lu.nextInRow) {
            lu.die();
          }
        }

        keyLeft = false;
        speedFactor = 1;
      }
    }

  }

/*
 * Runs one canvas's per-frame game work and its non-play screens. During play it steps cooldowns,
 * suns, grid units, lane sprites, and either a Boss or the built-in wave table, then paints
 * rows back to front and the HUD layers on top; after a level it steps and paints the result,
 * story and loading screens. Static state such as sunAmount, levelIndex, menuTimer, thresholds,
 * thresholdIndex and lives links the wave spawner, the frame loop and the result checks. The board is
 * stored through GameSave as two 45-byte arrays, one byte per cell of the 5x9 grid. Settings and
 * saved code values are read before the first screen change.
 */
  /**
   * With levelOver clear, it runs the simulation step (each part skipped while dialogOpen) and then
   * draws the board. With levelOver set, it draws only the static layers. Updates always come
   * before draws, so each frame shows the state it just computed.
   */
  private void paintGameFrame(Graphics graphics) {
    this.paintLayout(graphics, 0, true);
    if (keyUp) {
      sunAmount = 9999;
    }

    if (keyDown) {
      for (int i = 0; i < cardLimit; ++i) {
        if (slotCard[i] != -1) {
          slotState[i] = 1;
        }
      }
    }

    if (!levelOver) {
      if (!dialogOpen) {
        this.updateCooldowns();
      }

      if (!dialogOpen) {
        this.applyInput();
      }

      // While keySoft2 is set, the whole simulation step is skipped but the board is still
      // drawn, so the scene holds still.
      if (!keySoft2) {
        for (cursorX = 0; cursorX < 5; ++cursorX) {
          for (cursorY = 0; cursorY < 9; ++cursorY) {
            activeUnit = GameUnit.grid[cursorX][cursorY];
            if (activeUnit != null && !dialogOpen) {
              activeUnit.update();
            }
          }
        }

        for (cursorX = 0; cursorX < 5; ++cursorX) {
          if (Sprite.headOf(cursorX) != null) {
            for (projectile = Sprite.headOf(cursorX); projectile != null; projectile = projectile.next) {
              if (!dialogOpen) {
                projectile.update();
              }
            }
          }
        }

        if (!dialogOpen) {
          ++waveTimer;
        }

        // A Boss, when present, drives timing instead of the wave table, and receives
        // waveTimer as its clock.
        if (boss != null) {
          if (!dialogOpen) {
            boss.tick(waveTimer);
          }
        } else if (!dialogOpen) {
          updateWaveAndZombies(true);
        }

        for (cursorX = 0; cursorX < 5; ++cursorX) {
          for (cursorY = 0; cursorY < 9; ++cursorY) {
            activeUnit = GameUnit.grid[cursorX][cursorY];
            if (activeUnit != null && !dialogOpen) {
              activeUnit.updateEffects();
            }
          }
        }

        if (boss == null) {
          // After the last record, stepSize is not recomputed and still holds that record's size, so
          // thresholdIndex - stepSize points back to its time field. For example, a final one-group record
          // at offset 10 ends with thresholdIndex 14 = length, and thresholds[10] is its time.
          if (thresholdIndex == thresholds.length && waveTimer > thresholds[thresholdIndex - stepSize] && !dialogOpen) {
            showStartScreen();
          }
        } else if (!dialogOpen) {
          boss.advance();
        }
      }

      // Each row's tiles, enemies and zombies are drawn before the next row. A later row therefore
      // covers an earlier one where they overlap.
      for (cursorX = 0; cursorX < 5; ++cursorX) {
        this.paintTileRow(graphics, cursorX);
        this.paintRow(graphics, cursorX);
        if (Sprite.headOf(cursorX) != null) {
          for (projectile = Sprite.headOf(cursorX); projectile != null; projectile = projectile.next) {
            projectile.draw(graphics);
          }
        }
      }

      if (boss != null) {
        boss.drawBack(graphics);
        boss.drawFront(graphics);
      }

      for (cursorX = 0; cursorX < 5; ++cursorX) {
        for (cursorY = 0; cursorY < 9; ++cursorY) {
          activeUnit = GameUnit.grid[cursorX][cursorY];
          if (activeUnit != null) {
            activeUnit.drawEffects(graphics);
          }
        }
      }

      this.paintCardSlots(graphics);
      this.paintBottomBar(graphics);
      this.drawMower(graphics);
      this.paintCursor(graphics);
      this.drawCellAt(graphics, levelIndex, true, true, 125, 182);
    } else {
      this.paintCardSlots(graphics);
      this.paintBottomBar(graphics);
      this.paintCursor(graphics);
      // Once the level has advanced and finished, the counter has already moved on, so the
      // previous index (stageCount - 1 or levelIndex - 1) is shown.
      if (levelWon && showHelp) {
        if (boss != null) {
          this.drawCellAt(graphics, stageCount - 1, true, true, 125, 182);
        } else {
          this.drawCellAt(graphics, levelIndex - 1, true, true, 125, 182);
        }
      } else {
        this.drawCellAt(graphics, levelIndex, true, true, 125, 182);
      }

      this.drawMower(graphics);
    }

    if (keyLeft) {
      this.playClearEffect(graphics);
    }

    this.paintProgress(graphics);
    // The dialog layer is stepped and drawn only outside demo mode and while the saved record
    // score is zero.
    if (!demoMode && GameSave.getPlaythroughs() == 0) {
      this.updateDialog(false, false, true);
      this.drawSpeech(graphics, false, false, true);
    }

    this.drawBonusDialog(graphics);
  }

  /**
   * A record spawns only when waveTimer exactly equals its time field. Records must therefore be
   * in increasing time order, and the whole record must fit inside thresholds.
   */
  public static void updateWaveAndZombies(boolean spawnAllowed) {
    // A wave record is: time, group count, then (type, count) per group.
    if (spawnAllowed && thresholdIndex + stepSize <= thresholds.length && waveTimer == thresholds[thresholdIndex]) {
      int groupCount = thresholds[thresholdIndex + 1];
      for (int group = 0; group < groupCount; group++) {
        int type = thresholds[thresholdIndex + 2 + group * 2];
        int count = thresholds[thresholdIndex + 3 + group * 2];
        int minRow = 0;
        int maxRow = 5;
        // On special levels the lanes are split. Types 9, 15 and 16 get rows starting at 3, and
        // every other type gets rows capped at 3.
        if (isWaterStage(levelIndex)) {
          if (type != 9 && type != 16 && type != 15) {
            maxRow = 3;
          } else {
            minRow = 3;
          }
        }
        for (int n = 0; n < count; n++) {
          // Enemies enter at x 176, the canvas width used by the full-screen fills.
          Zombie.create(zombieTypes[type], 176, GameUtil.randomRange(minRow, maxRow));
        }
      }
      // stepSize becomes the size of the next record. For example, a next record with 2 groups gives
      // 2 + 2 * 2 = 6 entries. The initial value of 4 fits a first record with one group.
      thresholdIndex += stepSize;
      if (thresholdIndex + 1 < thresholds.length) {
        stepSize = 2 + thresholds[thresholdIndex + 1] * 2;
      }
    }

    // Zombie.updateAll and Zombie.sortRows bracket the per-lane enemy updates of this tick.
    Zombie.updateAll();
    for (int row = 0; row < 5; row++) {
      Zombie enemy;
      if ((enemy = Zombie.headOfRow(row)) != null) {
        // An enemy that walked past the left edge costs a chance or ends the game.
        if (!keyLeft && enemy.getState() != 3 && enemy.getState() != 4 && enemy.getDrawX() < -20) {
          // speedFactor starts at 1. The first breach uses it up and triggers effect 7, and the
          // next breach ends the game.
          if (speedFactor == 0) {
            endGame(false, false);
            break;
          }
          speedFactor--;
          openLevel(7);
          break;
        }
        for (; enemy != null; enemy = enemy.nextInRow) {
          enemy.update();
        }
      }
    }
    Zombie.sortRows();
  }

  /**
   * Drawing walks each row's nextInRow chain. Each lane's overlay is
   * drawn after its enemies, so it lands on top of them.
   */
  private static void paintEnemyLanes(Graphics graphics, int fromRow, int toRow) {
    for (int row = fromRow; row < toRow; row++) {
      for (Zombie enemy = Zombie.headOfRow(row); enemy != null; enemy = enemy.nextInRow) {
        enemy.draw(graphics);
      }
      Zombie.drawRow(graphics, row);
    }
  }

  private void paintRow(Graphics graphics, int row) {
    paintEnemyLanes(graphics, row, row + 1);
  }

  /**
   * Draws all five lanes in one pass, without interleaving the tile rows.
   */
  private void paintAllRows(Graphics graphics) {
    paintEnemyLanes(graphics, 0, 5);
  }

  private void paintTileRow(Graphics graphics, int row) {
    for (cursorY = 0; cursorY < 9; ++cursorY) {
      activeUnit = GameUnit.grid[row][cursorY];
      if (activeUnit != null) {
        activeUnit.draw(graphics);
      }
    }
  }

  /**
   * Each saved code slot is compared with the entry of STEP_WEIGHTS at the same index.
   * keySoft1 is set or cleared every time, but keyDown, keyUp and
   * keyFire are only ever switched on here. Slots 2 and 7 are not read.
   */
  private void applyCodes() {
    if (GameSave.getStat(0) == STEP_WEIGHTS[0]) {
      keySoft1 = true;
    } else {
      keySoft1 = false;
    }
    if (GameSave.getStat(1) == STEP_WEIGHTS[1]) {
      for (int i = 0; i < playerFlags.length; i++) {
        playerFlags[i] = 1;
      }
      GameSave.setFlags(playerFlags, false);
    }
    if (!keyDown) {
      keyDown = GameSave.getStat(3) == STEP_WEIGHTS[3];
    }
    if (!keyUp) {
      keyUp = GameSave.getStat(4) == STEP_WEIGHTS[4];
    }
    if (!keyFire) {
      keyFire = GameSave.getStat(5) == STEP_WEIGHTS[5];
    }
    if (GameSave.getStat(6) == STEP_WEIGHTS[6]) {
      pageCount = 5;
      GameSave.setSecondFlag(true);
    }
    if (GameSave.getStat(8) == STEP_WEIGHTS[8]) {
      GameSave.markDone();
    }
  }

  /**
   * Records 0 and 1 must be loaded before the level and sound are read, and applyCodes runs last
   * because it reads the same records.
   */
  private void loadSettings() {
    GameSave.load(0, true);
    GameSave.load(1, true);
    levelIndex = GameSave.getLevelReached();
    musicOn = GameSave.isMusicOn();
    MidiPlayer.setEnabled(musicOn);
    this.applyCodes();
  }

  /**
   * Cell (row, col) is stored at row * 9 + col. A type of -1 means an empty cell. In the flags,
   * bit 0 is hasOverlay and bit 1 is dropFlag, so a cell with both set stores 3. The
   * round count is raised only after the board and sun count are written.
   */
  private static void saveBoard() {
    byte[] types = new byte[45];
    byte[] flags = new byte[45];
    for (int row = 0; row < 5; row++) {
      GameUnit[] units = GameUnit.getRow(row);
      for (int col = 0; col < 9; col++) {
        types[row * 9 + col] = -1;
        flags[row * 9 + col] = 0;
        if (units[col] != null) {
          types[row * 9 + col] = (byte) units[col].type;
          if (units[col].hasOverlay == 1) {
            flags[row * 9 + col] = 1;
          }
          if (units[col].dropFlag == 1) {
            flags[row * 9 + col] += 2;
          }
        }
      }
    }
    GameSave.setBoardTypes(types);
    GameSave.setBoardFlags(flags);
    GameSave.setSun(sunAmount);
    GameSave.setRound(GameSave.getRound() + 1);
    GameSave.setLastRound(GameSave.getRound());
  }

  private void restoreBoard() {
    // A round count of zero means no board was ever stored, so the level starts from startingSun.
    if (GameSave.getRound() == 0) {
      sunAmount = startingSun;
      return;
    }
    byte[] types = new byte[45];
    byte[] flags = new byte[45];
    GameSave.getBoardTypes(types);
    GameSave.getBoardFlags(flags);
    for (int row = 0; row < 5; row++) {
      for (int col = 0; col < 9; col++) {
        // Cell pixels are 3 + 19 * col and 13 + 25 * row. For example, row 2, col 4 maps to (79,
        // 63). Layer units 12 and 15 are placed before the main unit in the same cell.
        if (flags[row * 9 + col] != 0) {
          if ((flags[row * 9 + col] & 2) != 0) {
            this.placeTower(3 + 19 * col, 13 + 25 * row, 12);
          }
          if ((flags[row * 9 + col] & 1) != 0) {
            this.placeTower(3 + 19 * col, 13 + 25 * row, 15);
          }
        }
        if (types[row * 9 + col] != -1) {
          this.placeTower(3 + 19 * col, 13 + 25 * row, types[row * 9 + col]);
        }
      }
    }
    sunAmount = GameSave.getSun();
  }

  private void initResources() {
    midlet.getAppProperty("MIDlet-Version");
    this.loadSettings();
    // A failed load only prints the stack trace, and the header ids are still set afterwards.
    try {
      levelNumberImage = Image.createImage("/levelNumber.png");
      leftStripImage = Image.createImage("/20816left.png");
      rightStripImage = Image.createImage("/20816right.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    Tables.statLabels[0] = 298;
    Tables.statLabels[1] = 318;
  }

  /**
   * Each banner is a 98x20 band at y = index * 20. Anchor 17 is HCENTER | TOP, so it is centered
   * at x 88.
   */
  private static void drawBanner(Graphics graphics, int index) {
    graphics.drawRegion(titleImage, 0, index * 20, 98, 20, 0, 88, 9, 17);
  }

  private void paintResults(Graphics graphics) {
    switch (resultStep) {
      case 5:
        this.drawItemDetail(graphics, false);
        return;
      // Each of the three stat rows picks an icon band: y 0, 20 or 40 when the target is met, and
      // y 60, 80 or 100 when it is missed. Sun passes with >= its target, while time and losses
      // pass with <=. For example, level 3 needs sunAmount >= sunKeptGoals[2] = 1500.
      case 7: {
        this.drawBackground(graphics, menuBackImage);
        graphics.setColor(0);
        drawBanner(graphics, 10);
        if (sunAmount >= sunKeptGoals[levelIndex - 1]) {
          graphics.drawRegion(ratingIconsImage, 0, 0, 20, 20, 0, 35, 45, 0);
        } else {
          graphics.drawRegion(ratingIconsImage, 0, 60, 20, 20, 0, 35, 45, 0);
        }
        graphics.drawRegion(wordColorImage, 0, 0, 58, 15, 0, 60, 50, 0);
        this.drawNumber(graphics, sunAmount, 125, 53, 20);
        graphics.drawRegion(wordColorSmallImage, 0, 0, 95, 11, 0, 40, 70, 0);
        if (sunSpent <= sunSpentLimits[levelIndex - 1]) {
          graphics.drawRegion(ratingIconsImage, 0, 20, 20, 20, 0, 35, 90, 0);
        } else {
          graphics.drawRegion(ratingIconsImage, 0, 80, 20, 20, 0, 35, 90, 0);
        }
        graphics.drawRegion(wordColorImage, 0, 15, 58, 15, 0, 60, 95, 0);
        this.drawNumber(graphics, sunSpent, 125, 98, 20);
        graphics.drawRegion(wordColorSmallImage, 0, 11, 95, 11, 0, 40, 115, 0);
        if (plantsLost <= plantsLostLimits[levelIndex - 1]) {
          graphics.drawRegion(ratingIconsImage, 0, 40, 20, 20, 0, 35, 135, 0);
        } else {
          graphics.drawRegion(ratingIconsImage, 0, 100, 20, 20, 0, 35, 135, 0);
        }
        graphics.drawRegion(wordColorImage, 0, 30, 58, 15, 0, 60, 140, 0);
        this.drawNumber(graphics, plantsLost, 125, 143, 20);
        graphics.drawRegion(wordColorSmallImage, 0, 22, 95, 11, 0, 40, 160, 0);
        drawCostIcons(graphics, 189, 187);
        return;
      }
      case 8:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        this.drawSprite(graphics, winLoseSprite, 88, 104);
        // The continue prompt appears only once the story animation is no longer busy, which is
        // the same point where updateResults starts accepting keys.
        if (!winLoseSprite.playing) {
          this.drawSprite(graphics, flagSprite, 88, 129);
        }
        break;
      default:
        break;
    }
  }

  /**
   * The result state is frozen while dialogOpen, but the screen is still repainted.
   */
  private void paintResultScreen(Graphics graphics) {
    if (!dialogOpen) {
      this.updateResults();
    }
    this.paintResults(graphics);
  }

  /**
   * Clears both rows, then fills row 1 from unlockFlags, so only unlocked entries keep text ids.
   */
  private void buildItemEntries() {
    for (cursorX = 0; cursorX < 20; ++cursorX) {
      entryNames[0][cursorX] = -1;
      entryTexts[0][cursorX] = -1;
      entryCards[0][cursorX] = -1;
    }
    for (cursorX = 0; cursorX < 17; ++cursorX) {
      entryNames[1][cursorX] = -1;
      entryTexts[1][cursorX] = -1;
      entryCards[1][cursorX] = -1;
    }
    for (cursorX = 0; cursorX < 17; ++cursorX) {
      if (unlockFlags[cursorX] == 1) {
        entryNames[1][cursorX] = Tables.nameLabels[1] + cursorX;
        entryTexts[1][cursorX] = Tables.textLabels[1] + cursorX;
        entryCards[1][cursorX] = cursorX;
      } else {
        entryNames[1][cursorX] = -1;
        entryTexts[1][cursorX] = -1;
        entryCards[1][cursorX] = -1;
      }
    }
  }

  /**
   * Entries are keyed by plant type, not by slot, so two slots holding the same type produce only
   * one entry.
   */
  private void buildSlotEntries() {
    for (cursorX = 0; cursorX < 20; ++cursorX) {
      entryNames[0][cursorX] = -1;
      entryTexts[0][cursorX] = -1;
      entryCards[0][cursorX] = -1;
    }
    for (cursorY = 0; cursorY < cardLimit; ++cursorY) {
      if (slotCard[cursorY] != -1) {
        entryNames[0][slotCard[cursorY]] = Tables.nameLabels[0] + slotCard[cursorY];
        entryTexts[0][slotCard[cursorY]] = Tables.textLabels[0] + slotCard[cursorY];
        entryCards[0][slotCard[cursorY]] = slotCard[cursorY];
      }
    }
  }

  /**
   * Rebuilds row 0 completely from the saved unlock states.
   */
  private void buildUnlockEntries() {
    for (cursorX = 0; cursorX < 20; ++cursorX) {
      if (GameSave.getFlag(cursorX) == 1) {
        entryNames[0][cursorX] = Tables.nameLabels[0] + cursorX;
        entryTexts[0][cursorX] = Tables.textLabels[0] + cursorX;
        entryCards[0][cursorX] = cursorX;
      } else {
        entryNames[0][cursorX] = -1;
        entryTexts[0][cursorX] = -1;
        entryCards[0][cursorX] = -1;
      }
    }
  }

  private void startGame() {
    this.initResources();
    GameUtil.advance(1, 0);
  }

  /**
   * Starts at most one reward dialog per call. Returning false tells the result screen that
   * nothing is left to claim.
   */
  private boolean claimReward() {
    boolean claimed = false;
    for (int i = 0; i < menuChecks.length; i++) {
      if (menuChecks[i]) {
        this.openDialog(62, 84, 59 + i, 183, 7, 10, 17 + i);
        menuChecks[i] = false;
        claimed = true;
        break;
      }
    }
    return claimed;
  }

  /**
   * GameUtil phase 0 is the entry frame: it plays the sound, picks message phase 5 or stats phase 6,
   * prepares results, and falls through to set phase 1. Phase 1 then steps the current result
   * phase once per frame.
   */
  private void updateResults() {
    switch (GameUtil.getPhase()) {
      case 0:
        MidiPlayer.playTrack(2, 0, -1);
        if (selectedCard != -1) {
          resultStep = 5;
        } else {
          resultStep = 6;
        }
        this.prepareResults();
        // fall through
      case 4:
        GameUtil.setPhase(1);
        break;
      case 1:
        switch (resultStep) {
          case 5:
            if (!isKeyHeld(0) && !isKeyHeld(1)) {
              return;
            }
            resultStep = 6;
            return;
          case 6:
            // Levels up to 2 skip the stats screen and go straight to loading by breaking out to
            // the code after the switch.
            if (levelIndex <= 2) {
              break;
            }
            menuChecks = loadUnlockFlags();
            resultStep = 7;
            return;
          case 7: {
            boolean proceed = false;
            // Each skip or key press claims one pending reward. The screen moves on only when a
            // claim finds nothing left.
            if (actionPending) {
              this.clearGrids();
              if (!this.claimReward()) {
                proceed = true;
              }
            }
            if (!isKeyHeld(0) && !isKeyHeld(1)) {
              if (isKeyHeld(2)) {
                GameUtil.advance(5, 0);
              }
            } else if (!this.claimReward()) {
              proceed = true;
            }
            if (proceed) {
              // Story screens follow levels 7, 12 and 17.
              if (!demoMode && (levelIndex == 7 || levelIndex == 12 || levelIndex == 17)) {
                // Story index is 5 + (levelIndex - 7) / 5, so levels 7, 12 and 17 load stories 5,
                // 6 and 7.
                winLoseSprite.play(5 + (levelIndex - 7) / 5, 1);
                resultStep = 8;
                return;
              }
              this.beginLoading(4, 1, 12);
              GameUtil.advance(2, 0);
              return;
            }
            return;
          }
          case 8:
            if (!winLoseSprite.playing && (isKeyHeld(0) || isKeyHeld(1))) {
              break;
            }
            return;
          default:
            return;
        }
        this.beginLoading(4, 1, 12);
        GameUtil.advance(2, 0);
        return;
      case 2:
        return;
      case 3:
        return;
      default:
        break;
    }
  }

  /**
   * Returns the lower bound of the text ids that a loading tip may be drawn from, chosen by demo
   * mode and by which band levelIndex falls in. tipRangeEnd gives the matching upper bound.
   */
  private static int tipRangeStart() {
    if (demoMode) {
      return 242;
    }
    if (levelIndex < 5) {
      return 242;
    }
    if (levelIndex < 7) {
      return 250;
    }
    if (levelIndex < 12) {
      return 242;
    }
    return 252;
  }

  private static int tipRangeEnd() {
    if (demoMode) {
      return 257;
    }
    if (levelIndex < 5) {
      return 248;
    }
    if (levelIndex < 7) {
      return 252;
    }
    if (levelIndex < 12) {
      return 250;
    }
    return 258;
  }

  /**
   * The step total is the resource list length plus extraSteps plus one. paintLoading divides by
   * this total minus one, so the list and extraSteps together must give at least one step. Mode 0
   * shows no tip.
   */
  private void beginLoading(int mode, int extraSteps, int nextState) {
    MidiPlayer.stopAll();
    menuTop = mode;
    menuIndex = nextState;
    menuScroll = 0;
    menuFrame = LOAD_GROUPS[mode].length + extraSteps + 1;
    menuTimer = extraSteps / 2;
    menuSelection = -1;
    menuPrevious = -1;
    if (menuTop != 0) {
      menuSelection = GameUtil.randomRange(tipRangeStart(), tipRangeEnd());
      menuPrevious = GameUtil.randomRange(0, 16);
      // Animation 14 is never shown as a tip.
      if (menuPrevious >= 14) {
        menuPrevious++;
      }
      zombieSprites[menuPrevious].setAction(1);
    }
  }

  private void paintLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(16777215);
    if (menuSelection != -1) {
      graphics.drawString(Menu.labels[241], 13, 60, 20);
      GameUtil.drawWrapped(graphics, Menu.labels[menuSelection], 10, 13, 85, 16, 20);
    }
    if (menuPrevious != -1) {
      this.drawSprite(graphics, zombieSprites[menuPrevious], 130, 155);
    }
    graphics.drawRegion(levelNumberImage, GLYPH_OFFSETS[16], 0, GLYPH_OFFSETS[17] - GLYPH_OFFSETS[16], 13, 0, 110, 190, 20);
    int percent;
    // For example, step 6 of a total of 13 gives 600 / 12 = 50 percent. Any result above 100 is
    // clamped.
    if ((percent = menuScroll * 100 / (menuFrame - 1)) > 100) {
      percent = 100;
    }
    // The strip slice from offset 284 to 320 (36 px wide) sits left of the number. The 8-px slice
    // from 320 to 328 is placed at 147 plus the width that drawNumber reports.
    int width = this.drawNumber(graphics, percent, 147, 190, 20);
    graphics.drawRegion(levelNumberImage, GLYPH_OFFSETS[17], 0, GLYPH_OFFSETS[18] - GLYPH_OFFSETS[17], 13, 0, 147 + width, 190, 20);
  }

  private void releaseTipImage() {
    indexImage = null;
  }

  /**
   * Nulling these static and instance references lets the images be collected. The menu, effect
   * and result helpers drop their own groups.
   */
  private void releaseGameResources() {
    this.clearMainImages();
    beanHeadImage = null;
    zombieHeadImage = null;
    sunshineImage = null;
    sunPlusData = null;
    sunPlusSprite = null;
    winLoseData = null;
    winLoseSprite = null;
    softKeyBarImage = null;
    grayImage = null;
    shadowImage = null;
    bigNumbersImage = null;
    plantBarImage = null;
    zombieBarImage = null;
    greenBarImage = null;
    bulletImage = null;
    fireBulletImage = null;
    iceBulletImage = null;
    largeBulletImage = null;
    spittleImage = null;
    this.clearBoardImages();
    this.releaseResultImages();
  }

  private void releaseResultImages() {
    selectPlantTitleImage = null;
    buttonWordImage = null;
    selectPlantBlockImage = null;
    selectPlantsBackground = null;
    startButtonBackImage = null;
    startButtonSelectImage = null;
    wordColorSmallImage = null;
    noticeBoardImage = null;
  }

  /**
   * Result-screen entry, called once by updateResults in phase 0 after resultStep has been set to
   * 5 or 6. Phase 5 draws drawItemDetail(g, false), which picks the level's item itself. Phase 8
   * draws winLoseSprite (the story, started by updateResults) with flagSprite as the continue
   * prompt, so the six shared arrowhead sprites get their fixed actions again and flagSprite shows
   * action 5.
   */
  private void prepareResults() {
    setupMenuItems();
  }

/*
 * Keeps the game canvas's image and sprite cache and drives the splash, title menu, main game and
 * selection screens. loadStateImages is the single entry point for resources: it takes a numeric
 * group id and creates each image only while its field is null, while ids 120–123 release groups
 * instead. paintTextStep calls it for one group per frame from a reward's group list, then
 * switches state through GameUtil once the list is done. The title menu reads GameUtil's phase
 * and Menu's selection to move between states. layoutSlots fills the rowMarkers grid from
 * unlockFlags, and paintZombiePreview draws that grid.
 */

    /**
     * Nulls every terrain image that loadGroundImages manages so the collector can reclaim them;
     * since each load there checks for null, the next loadGroundImages call reloads whatever the
     * stage needs.
     */
    private void clearMainImages() {
        dayGrassGroundEdge = null;
        dayGrassGroundEdge2 = null;
        dayGround1 = null;
        dayGround2 = null;
        dayGround3 = null;
        dayGround4 = null;
        dayGround5 = null;
        dayGroundTopEdge = null;
        dayLeftEdge = null;
        dayRightEdge = null;
        dayTopEdge = null;
        dayWaterImage = null;
        grassImage = null;
        nightGrassImage = null;
        nightLeftEdge = null;
        nightRightEdge = null;
        nightTopEdge = null;
        nightWaterImage = null;
    }

    /**
     * Also drops the level tables through clearLevelData, so group 100 (loadLevel) has to run
     * again before level data is read.
     */
    private void clearBoardImages() {
        lockImage = null;
        lockGoldImage = null;
        unlockImage = null;
        cardImage = null;
        zombieCardImage = null;
        grayCardImage = null;
        cardSelectEdge = null;
        selectData = null;
        iconSprite = null;
        lockSprite = null;
        namesImage = null;
        digitsSmallImage = null;
        blankBlockImage = null;
        clearLevelData();
    }

    /**
     * Static because it clears tables shared with GameUnit and Boss, not only this canvas's
     * fields.
     */
    private static void clearLevelData() {
        zombieTypes = null;
        cardTable = null;
        GameUnit.projectileTypes = null;
        thresholds = null;
        Boss.entries = null;
    }

    /**
     * Keeps in memory only the terrain set for the given stage and nulls the rest. For stage 7 it
     * loads night grass, night edges and night water, and drops the day edges, day top edge, day
     * water and ground tiles. For stage 1 it loads the day edges, grass, day top edge and day
     * water. For stage 2 it loads the ground tiles, day edges and grass. A failing createImage
     * propagates out of this method.
     */
    private void loadGroundImages(int stage)
            throws Exception {
        // Only stages 2 and 3 use the ground tile set.
        if (stage == 2 || stage == 3) {
            if (dayGrassGroundEdge == null) {
                dayGrassGroundEdge = Image.createImage("/day_grass_ground_edge.png");
            }
            if (dayGrassGroundEdge2 == null) {
                dayGrassGroundEdge2 = Image.createImage("/day_grass_ground_edge2.png");
            }
            if (dayGround1 == null) {
                dayGround1 = Image.createImage("/day_ground1.png");
            }
            if (dayGround2 == null) {
                dayGround2 = Image.createImage("/day_ground2.png");
            }
            if (dayGround3 == null) {
                dayGround3 = Image.createImage("/day_ground3.png");
            }
            if (dayGround4 == null) {
                dayGround4 = Image.createImage("/day_ground4.png");
            }
            if (dayGround5 == null) {
                dayGround5 = Image.createImage("/day_ground5.png");
            }
            if (dayGroundTopEdge == null) {
                dayGroundTopEdge = Image.createImage("/day_ground_top_edge.png");
            }
        } else {
            dayGrassGroundEdge = null;
            dayGrassGroundEdge2 = null;
            dayGround1 = null;
            dayGround2 = null;
            dayGround3 = null;
            dayGround4 = null;
            dayGround5 = null;
            dayGroundTopEdge = null;
        }
        // Stages 5 and 7 use the night scenery; every other stage gets the day edges and grass
        // instead.
        if (stage == 5 || stage == 7) {
            dayLeftEdge = null;
            dayRightEdge = null;
            grassImage = null;
            if (nightGrassImage == null) {
                nightGrassImage = Image.createImage("/night_grass.png");
            }
            if (nightLeftEdge == null) {
                nightLeftEdge = Image.createImage("/night_left.png");
            }
            if (nightRightEdge == null) {
                nightRightEdge = Image.createImage("/night_right.png");
            }
            if (nightTopEdge == null) {
                nightTopEdge = Image.createImage("/night_top_edge.png");
            }
        } else {
            nightGrassImage = null;
            nightLeftEdge = null;
            nightRightEdge = null;
            nightTopEdge = null;
            if (dayLeftEdge == null) {
                dayLeftEdge = Image.createImage("/day_left.png");
            }
            if (dayRightEdge == null) {
                dayRightEdge = Image.createImage("/day_right.png");
            }
            if (grassImage == null) {
                grassImage = Image.createImage("/grass.png");
            }
        }
        // The day top edge is used only by stages 1, 4 and 6.
        if (stage == 1 || stage == 4 || stage == 6) {
            if (dayTopEdge == null) {
                dayTopEdge = Image.createImage("/day_top_edge.png");
            }
        } else {
            dayTopEdge = null;
        }
        // Day water is used only by stages 1 and 6, and night water only by stage 7.
        if (stage == 1 || stage == 6) {
            if (dayWaterImage == null) {
                dayWaterImage = Image.createImage("/day_water.png");
            }
        } else {
            dayWaterImage = null;
        }
        if (stage == 7) {
            if (nightWaterImage == null) {
                nightWaterImage = Image.createImage("/night_water.png");
            }
        } else {
            nightWaterImage = null;
        }
    }

    /**
     * Unknown group ids fall to default and load nothing. Any exception, including a missing
     * resource, is caught and printed here, so the caller is never told of a failure and the
     * affected field stays null. System.gc runs after every group, including the ones that only
     * release.
     */
    private void loadStateImages(int group) {
        try {
            switch (group) {
            default:
                break;

            // The literals 00 to 07 are octal but equal 0 to 7, so these cases match the same ids
            // as decimal ones.
            case 00:
                if (barFlagImage == null) {
                    barFlagImage = Image.createImage("/bar_flag.png");
                }
                break;

            case 01:
                if (ratingIconsImage == null) {
                    ratingIconsImage = Image.createImage("/evaluate_icons.png");
                }
                break;

            case 02:
                if (lockImage == null) {
                    lockImage = Image.createImage("/lock.png");
                }
                if (lockGoldImage == null) {
                    lockGoldImage = Image.createImage("/lockgold.png");
                }
                if (unlockImage == null) {
                    unlockImage = Image.createImage("/unlock.png");
                }
                break;

            case 03:
                if (zombieCardImage == null) {
                    zombieCardImage = Image.createImage("/cardzombie.png");
                }
                break;

            case 04:
                if (grayCardImage == null) {
                    grayCardImage = Image.createImage("/card_gray.png");
                }
                break;

            case 05:
                if (cardSelectEdge == null) {
                    cardSelectEdge = Image.createImage("/card_edge_selected.png");
                }
                break;

            case 06:
                if (titleImage == null) {
                    titleImage = Image.createImage("/titleImg.png");
                }
                break;

            case 07:
                if (beanHeadImage == null) {
                    beanHeadImage = Image.createImage("/head_bean.png");
                }
                break;

            case 8:
                if (zombieHeadImage == null) {
                    zombieHeadImage = Image.createImage("/head_zombie.png");
                }
                break;

            case 9:
                // Both Effects share one SpriteData and differ only by animation. setAnimation
                // runs on every call, even when the sprites are reused. lockSprite takes
                // lawnCursorX - 2 and lawnCursorY - 2 only when it is first created, so later calls keep
                // its old position.
                if (selectData == null) {
                    selectData = ResourceLoader.loadData("/select", false,
                            ImageLoader.getInstance());
                }
                if (iconSprite == null) {
                    iconSprite = new Effect(selectData, 0, 0);
                }
                iconSprite.setAction(0);
                if (lockSprite == null) {
                    lockSprite = new Effect(selectData, lawnCursorX - 2, lawnCursorY - 2);
                }
                lockSprite.setAction(1);
                break;

            case 10:
                if (sunshineImage == null) {
                    sunshineImage = Image.createImage("/sunshine.png");
                }
                if (sunPlusData == null) {
                    sunPlusData = ResourceLoader.loadData("/sunplus", false,
                            ImageLoader.getInstance());
                }
                break;

            // Group 24 loads the shadow image and then falls into group 11, so it also loads the
            // win/lose sprite.
            case 24:
                if (shadowImage == null) {
                    shadowImage = Image.createImage("/plant_shadow.png");
                }
                // fall through

            case 11:
                if (winLoseData == null) {
                    winLoseData = ResourceLoader.loadData("/win_lose", false,
                            ImageLoader.getInstance());
                }
                // Whether the sprite is new or reused, it ends at 88, 104, the centre of the 176
                // by 208 area painted elsewhere in this class.
                if (winLoseSprite == null) {
                    winLoseSprite = new Effect(winLoseData, 88, 104);
                } else {
                    winLoseSprite.x = 88;
                    winLoseSprite.y = 104;
                }
                break;

            case 12:
                // There is no null check here, so every call loads the arrowhead data again and
                // replaces all six Effects. Each one shows a different animation, 0 to 5.
                SpriteData arrowData = ResourceLoader.loadData("/arrowhead", false,
                        ImageLoader.getInstance());
                selectSprite = new Effect(arrowData, 0, 0);
                selectSprite.setAction(0);
                shovelSprite = new Effect(arrowData, 0, 0);
                shovelSprite.setAction(1);
                sunSprite = new Effect(arrowData, 0, 0);
                sunSprite.setAction(2);
                pointerSprite = new Effect(arrowData, 0, 0);
                pointerSprite.setAction(3);
                hintSprite = new Effect(arrowData, 0, 0);
                hintSprite.setAction(4);
                flagSprite = new Effect(arrowData, 0, 0);
                flagSprite.setAction(5);
                break;

            case 13:
                // Reuses ImageLoader's border image when that is already loaded, so no second copy
                // is created.
                if (dialogHighlightImage == null) {
                    if (ImageLoader.borderBlueImage == null) {
                        dialogHighlightImage = Image
                                .createImage("/index_border_blue.png");
                    } else {
                        dialogHighlightImage = ImageLoader.borderBlueImage;
                    }
                }
                break;

            case 14:
                if (menuBackImage == null) {
                    menuBackImage = Image.createImage("/menubg1.png");
                }
                break;

            case 15:
                if (menuBackImage2 == null) {
                    menuBackImage2 = Image.createImage("/menubg2.png");
                }
                break;

            case 16:
                if (flowerImage == null) {
                    flowerImage = Image.createImage("/index_flower.png");
                }
                break;

            case 17:
                if (softKeyBarImage == null) {
                    softKeyBarImage = Image.createImage("/left_right_menu.png");
                }
                break;

            case 18:
                if (softKeyFontImage == null) {
                    softKeyFontImage = Image.createImage("/left_right_menu_font.png");
                }
                break;

            case 19:
                if (namesImage == null) {
                    namesImage = Image.createImage("/names.png");
                }
                break;

            case 20:
                if (digitsSmallImage == null) {
                    digitsSmallImage = Image.createImage("/small-numbers.png");
                }
                break;

            case 21:
                if (wordColorImage == null) {
                    wordColorImage = Image.createImage("/word-color.png");
                }
                break;

            case 22:
                if (blankBlockImage == null) {
                    blankBlockImage = Image.createImage("/blank_block.png");
                }
                break;

            case 23:
                if (grayImage == null) {
                    grayImage = Image.createImage("/gray.png");
                }
                break;

            case 25:
                loadPlayerFrames();
                initPlayerSprites();
                break;

            case 26:
                loadZombieFrames();
                initZombieSprites();
                break;

            case 27:
                if (cardImage == null) {
                    cardImage = Image.createImage("/card.png");
                }
                break;

            case 28:
                // Unlike the other groups, this always creates a new index image, even when one is
                // already held.
                indexImage = Image.createImage("/index.png");
                break;

            case 29:
                if (bigNumbersImage == null) {
                    bigNumbersImage = Image.createImage("/big-numbers.png");
                }
                break;

            case 30:
                if (dialogNormalImage == null) {
                    if (ImageLoader.borderImage == null) {
                        dialogNormalImage = Image.createImage("/index_border.png");
                    } else {
                        dialogNormalImage = ImageLoader.borderImage;
                    }
                }
                break;

            case 100:
                // Loads the level chosen by the static levelIndex, so that index must be set
                // before this group is requested.
                loadLevel(levelIndex);
                break;

            case 101:
                if (plantBarImage == null) {
                    plantBarImage = Image.createImage("/bar.png");
                }
                if (zombieBarImage == null) {
                    zombieBarImage = Image.createImage("/barZB.png");
                }
                if (greenBarImage == null) {
                    greenBarImage = Image.createImage("/greenbar.png");
                }
                break;

            case 102:
                if (bulletImage == null) {
                    bulletImage = Image.createImage("/bullet.png");
                }
                if (fireBulletImage == null) {
                    fireBulletImage = Image.createImage("/bullet_fire.png");
                }
                if (iceBulletImage == null) {
                    iceBulletImage = Image.createImage("/bullet_ice.png");
                }
                if (largeBulletImage == null) {
                    largeBulletImage = Image.createImage("/bullet_large.png");
                }
                if (spittleImage == null) {
                    spittleImage = Image.createImage("/spittle.png");
                }
                break;

            case 103:
                // layoutKind is read only after updateSpawnTier has run, and it selects the
                // terrain set kept by loadGroundImages.
                updateSpawnTier();
                loadGroundImages(layoutKind);
                break;

            case 105:
                if (selectPlantTitleImage == null) {
                    selectPlantTitleImage = Image.createImage("/title-select-plant.png");
                }
                if (buttonWordImage == null) {
                    buttonWordImage = Image.createImage("/ui-button-word.png");
                }
                if (selectPlantBlockImage == null) {
                    selectPlantBlockImage = Image.createImage("/ui-selectplantblockbkg.png");
                }
                if (selectPlantsBackground == null) {
                    selectPlantsBackground = Image.createImage("/ui-selectplantsbackground.png");
                }
                if (startButtonBackImage == null) {
                    startButtonBackImage = Image.createImage("/ui-startbuttonback.png");
                }
                if (startButtonSelectImage == null) {
                    startButtonSelectImage = Image.createImage("/ui-startbuttonselect.png");
                }
                if (wordColorSmallImage == null) {
                    wordColorSmallImage = Image.createImage("/word-color-small.png");
                }
                if (noticeBoardImage == null) {
                    noticeBoardImage = Image.createImage("/noticeboardbackground.png");
                }
                break;

            case 106:

                // This is the final step of starting a level. It saves the badges from
                // unlockFlags, marks flag 0 when level 0 is played (the title menu's item 2 checks
                // that flag), sets the load and active state, and then runs startLevel,
                // buildItemEntries and resetLevel in that order.
                GameSave.setZombieFlags(unlockFlags, false);
                if (levelIndex == 0) {
                    GameSave.markFlag(0);
                }
                cursorArea = 1;
                cursorState = 3;
                startLevel(levelIndex);
                buildItemEntries();
                resetLevel();
                break;

            // Groups 120 to 123 release resources instead of loading them. Group 123 drops the
            // terrain images and the HUD images together.
            case 120:
                releaseTipImage();
                break;

            case 121:
                releaseGameResources();
                break;

            case 122:
                clearBoardImages();
                break;

            case 123:
                clearMainImages();
                releaseResultImages();
                break;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the reward screen and advances one step per frame. While menuScroll is below
     * menuFrame - 1, it loads LOAD_GROUPS[menuTop][menuScroll - menuTimer] when that index
     * exists. Example with menuFrame 5, menuTimer 0 and a list of three groups: counts 0 to 2
     * load groups, 3 loads nothing, 4 steps to 5, and at 5 the state changes to menuIndex.
     * menuScroll stops at menuFrame, so the last branch repeats each frame until the state
     * actually changes.
     */
    private void paintTextStep(Graphics g) {
        paintLoading(g);
        if (menuScroll < menuFrame - 1) {
            if (menuScroll - menuTimer < LOAD_GROUPS[menuTop].length) {
                loadStateImages(LOAD_GROUPS[menuTop][menuScroll - menuTimer]);
            }
            menuScroll++;
        } else if (menuScroll == menuFrame - 1) {
            menuScroll++;
        } else if (menuScroll == menuFrame) {
            // An menuPrevious of -1 means there is no actor icon to reset.
            if (menuPrevious != -1) {
                zombieSprites[menuPrevious].setAction(0);
            }
            GameUtil.advance(menuIndex, 0);
        }
    }

    /**
     * screenIndex 0 is the prompt screen: black background, label 269 and the cost icons. From 1
     * to 20 the background turns white and the logo is drawn at the centre, using anchor 3
     * (HCENTER | VCENTER).
     */
    private void paintLogo(Graphics g) {
        g.setColor(screenIndex > 0 && screenIndex <= 20 ? 0xffffff : 0);
        g.fillRect(0, 0, 176, 208);
        if (screenIndex > 0) {
            g.drawImage(logoImage, 88, 104, 3);
            return;
        } else {
            g.setColor(0xffffff);
            // Anchor 17 is HCENTER | TOP, so the text is centred horizontally on x = 88.
            GameUtil.drawWrapped(g, Menu.labels[269], 9, 88, 90, 16, 17);
            drawCostIcons(g, 270, 271);
            return;
        }
    }

    /**
     * Pressing key 0, 1 or 2 sets music off for key 2 and on otherwise, saves that choice, loads
     * the logo and starts the counter at 1. Each frame with none of those keys held adds one. At
     * 20 the logo is dropped and the reward or loading sequence into state 2 begins. A key press
     * during the logo resets the counter to 1 and reloads the image.
     */
    private void updateLogo() {
        if (!isKeyHeld(0) && !isKeyHeld(1) && !isKeyHeld(2)) {
            if (screenIndex == 20) {
                logoImage = null;
                beginLoading(0, 1, 19);
                GameUtil.advance(2, 0);
            } else if (screenIndex > 0) {
                screenIndex++;
            }
        } else {
            musicOn = !isKeyHeld(2);
            GameSave.setMusicOn(musicOn);
            MidiPlayer.setEnabled(musicOn);
            try {
                logoImage = Image.createImage("/sylogo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            screenIndex = 1;
        }
    }

    /**
     * The paint runs before the update, so each frame shows the counter value from before this
     * frame's step.
     */
    private void paintSplash(Graphics g) {
        paintLogo(g);
        updateLogo();
    }

    /**
     * featuredZombies maps the selected menu item to a 20-pixel row of titleImage; the music item picks
     * row 13 or 12 from musicOn. Example: selection 0 gives row 14, so the 98 by 20 region at
     * source y 280 is drawn at 39, 170 with anchor 20 (TOP | LEFT).
     */
    private void drawTitleMenu(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(indexImage, 0, 0, 0);

        int titleRow = featuredZombies[Menu.getCursor()];
        if (Menu.getCursor() == 3) {
            titleRow = musicOn ? 13 : 12;
        }
        g.drawRegion(titleImage, 0, titleRow * 20, 98, 20, 0, 39, 170, 20);
        drawSprite(g, sunSprite, 36, 180);
        drawSprite(g, pointerSprite, 140, 180);

        g.setColor(0);
        if (Debug.isSilent()) {
            g.drawString("All level unlocked.", 5, 10, 0);
        }
        if (Debug.isSilent()) {
            g.drawString("Press # to enter cheat menu when play game.", 5, 20,
                    0);
        }
    }

    /**
     * Asks the MIDlet to destroy itself unconditionally. A refusal is only printed, and the game
     * keeps running.
     */
    private static void quitGame() {
        try {
            midlet.destroyApp(true);
        } catch (javax.microedition.midlet.MIDletStateChangeException e) {
            System.out.println("Error when try to quit the game!");
            e.printStackTrace();
        }
    }

    /**
     * Phase 0 builds the menu, starts the title music and falls through so the phase becomes 1.
     * Phase 4 only sets phase 1. Phase 1 handles selection and confirmation. Phase 3 and any other
     * phase do nothing.
     */
    private void handleMenuInput() {
        switch (GameUtil.getPhase()) {
        default:
            return;

        case 3:
            return;

        case 0:
            Menu.init(0, Menu.menuLayouts[0], 0, 1);
            Menu.setItem(3, musicOn ? 38 : 39);
            // indexShown skips restarting the title music once and is then reset, so the next phase 0
            // plays it again.
            if (!indexShown) {
                MidiPlayer.playTrack(0, 0, -1);
            }
            indexShown = false;
            setupMenuItems();
            // fall through

        case 4:
            GameUtil.setPhase(1);
            break;

        case 1:
            // A pending action 1 while the quit item (6) is selected exits the game. In every case
            // clearGrids runs and clears the pending dialog state.
            if (actionPending) {
                if (pendingAction == 1 && Menu.getCursor() == 6) {
                    quitGame();
                }
                clearGrids();
            }
            int pickedIndex;
            // findHeldKey returns -1 when no code was entered. An entered code only acts while
            // cheats are enabled, and then it sets all 20 flags and badges to 1 and marks the save
            // done.
            if ((pickedIndex = findHeldKey()) != -1 && Debug.isSilent()) {
                keyRight = true;
                byte[] bytes;
                GameSave.setFlags(bytes = new byte[]{
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1
                        }, false);
                GameSave.setZombieFlags(bytes, false);
                GameSave.markDone();
            }

            // Keys 5 and 6 move the selection, and key 0 or 1 confirms it. Without a confirm, the
            // frame ends here.
            Menu.moveCursor(isKeyHeld(5), isKeyHeld(6), true);

            if (!isKeyHeld(0) && !isKeyHeld(1)) {
                break;
            }

            switch (Menu.getCursor()) {
            case 0:
                demoMode = false;
                // STEP_WEIGHTS[6] is 2, so level 6 opens until its saved count reaches 2. After
                // that, item 0 goes to state 15 instead.
                if (GameSave.getLevel(6) < STEP_WEIGHTS[6]) {
                    openLevel(6);
                } else {
                    GameUtil.advance(15, 0);
                }
                return;

            case 1:
                // Item 1 enters demo mode only when the save is marked done; otherwise it opens
                // level 8.
                if (GameSave.isDone()) {
                    demoMode = true;
                    GameUtil.advance(16, 0);
                    return;
                } else {
                    openLevel(8);
                    return;
                }

            case 2:
                // Item 2 needs flag 0, which is set when level 0 is started (group 106). Without
                // it, a dialog opens instead.
                if (GameSave.getFlag(0) == 1) {
                    beginLoading(3, 1, 10);
                    GameUtil.advance(2, 0);
                } else {
                    openDialog(73, 62, -1, 182, -1, 10, -1);
                }
                return;

            case 3:
                // Toggles music, saves the choice and restarts track 0 when turned on. It also
                // swaps the label so the next drawTitleMenu shows row 13 or 12.
                musicOn = !musicOn;
                GameSave.setMusicOn(musicOn);
                MidiPlayer.setEnabled(musicOn);
                if (musicOn) {
                    MidiPlayer.playTrack(0, 0, -1);
                }
                Menu.setItem(3, musicOn ? 38 : 39);
                return;

            case 4:
                GameUtil.advance(8, 0);
                return;

            case 5:
                GameUtil.advance(7, 0);
                return;

            case 6:
                openDialog(73, 62, 41, -1, 7, 10, -1);
                return;
            }
            break;
        }
    }

    /**
     * While dialogOpen, input is skipped but the title is still painted. softKeyHighlight is false on
     * this screen and true on the game screens.
     */
    private void paintMenuScreen2(Graphics g) {
        softKeyHighlight = false;
        if (!dialogOpen) {
            handleMenuInput();
        }
        drawTitleMenu(g);
    }

    /**
     * Phase 4 moves to state 5 unless dialogOpen; when dialogOpen it only returns to phase 1. Phase 0
     * seeds the actor slots for the first two levels, starts track 1 and falls through, so the
     * first frame is drawn in the same call.
     */
    private void paintMainScreen(Graphics g) {
        softKeyHighlight = true;
        switch (GameUtil.getPhase()) {
        default:
            return;

        case 3:
            return;

        case 4:
            if (!dialogOpen) {
                GameUtil.advance(5, 0);
                return;
            }
            GameUtil.setPhase(1);
            return;

        case 0:
            // Level 0 starts with one actor, id 0, status 3. Level 1 starts with ids 0 and 1,
            // status 0. Both use a 40-tick cooldown starting at 0.
            if (levelIndex == 0) {
                slotCard[0] = 0;
                slotState[0] = 3;
                slotCooldown[0] = 40;
                slotTimer[0] = 0;
            } else if (levelIndex == 1) {
                slotCard[0] = 0;
                slotState[0] = 0;
                slotCooldown[0] = 40;
                slotTimer[0] = 0;
                slotCard[1] = 1;
                slotState[1] = 0;
                slotCooldown[1] = 40;
                slotTimer[1] = 0;
            }
            MidiPlayer.playTrack(1, 0, -1);
            GameUtil.setPhase(1);
            // fall through

        case 1:
            if (autoPlay || tutorialDone) {
                renderFrame(g);
            } else {
                paintGameFrame(g);
            }
            break;
        }
    }

    /**
     * The game state updates only when not dialogOpen, but the phase is drawn every frame.
     */
    private void paintSelectScreen(Graphics g) {
        softKeyHighlight = true;
        if (!dialogOpen) {
            updateGame();
        }
        drawPhase(g);
    }

    /**
     * Clears Cursor cells in rows 0 to 3, columns 5 to 7, and empties the 4 by 2 rowMarkers grid.
     * It then places actor ids, starting at row 3 of column 1 and moving up, then into column 0.
     * The Cursor column is always the slot column plus 6. Example: with ids 0 to 4 unlocked, 0
     * goes to (3,1), 1 to (2,1), 2 to (1,1), 3 to (0,1) and 4 to (3,0). The grid holds eight ids.
     */
    private void layoutSlots() {
        cursorX = 0;
        while (cursorX < 4) {
            cursorY = 5;
            while (cursorY < 8) {
                Cursor.clearCell(cursorX, cursorY);
                cursorY++;
            }

            cursorX++;
        }
        cursorX = 0;
        while (cursorX < 4) {
            cursorY = 0;
            while (cursorY < 2) {
                rowMarkers[cursorX][cursorY] = -1;
                cursorY++;
            }
            cursorX++;
        }

        selectedRow = 3;
        selectedColumn = 1;
        if (!demoMode) {

            // Outside demo mode, level 17 places only id 14, at row 3 of column 1.
            if (levelIndex == 17) {
                rowMarkers[selectedRow][selectedColumn] = 14;
                Cursor.occupyCell(selectedRow, selectedColumn + 6);
                return;
            }
        }

        cursorX = 0;

        while (cursorX <= 14) {
            // Ids 8 and 13 are never placed, even when unlocked.
            if (unlockFlags[cursorX] == 1 && cursorX != 8 && cursorX != 13) {
                rowMarkers[selectedRow][selectedColumn] = cursorX;
                Cursor.occupyCell(selectedRow, selectedColumn + 6);
                selectedRow--;
                if (selectedRow == -1) {
                    selectedColumn--;
                    selectedRow = 3;
                }
            }
            cursorX++;
        }

    }

    /**
     * Any mode other than 3 draws every filled slot, shifted right by offsetX. Mode 3 ignores
     * offsetX. It finds the id under the cursor, given by cursorX and cursorY (a Cursor column,
     * 6 or 7), draws the other slots, and draws that id last so it appears on top. The fields
     * selectedRow and selectedColumn are reused as loop counters.
     */
    private void paintZombiePreview(Graphics g, int mode, int offsetX) {
        if (mode != 3) {
            for (selectedRow = 0; selectedRow < 4; selectedRow++) {
                selectedColumn = 0;
                while (selectedColumn < 2) {
                    if (rowMarkers[selectedRow][selectedColumn] != -1) {
                        drawSprite(g, zombieSprites[rowMarkers[selectedRow][selectedColumn]],
                                offsetX + layoutRows[selectedRow][selectedColumn], layoutColumns[selectedRow][selectedColumn]);
                    }
                    selectedColumn++;
                }
            }

        } else {

            int targetId = -1;

            for (selectedRow = 0; selectedRow < 4; selectedRow++) {
                selectedColumn = 0;
                while (selectedColumn < 2) {
                    if (selectedRow == cursorX && selectedColumn + 6 == cursorY) {
                        targetId = rowMarkers[selectedRow][selectedColumn];
                    }
                    selectedColumn++;
                }
            }

            for (selectedRow = 0; selectedRow < 4; selectedRow++) {
                selectedColumn = 0;
                while (selectedColumn < 2) {
                    if (rowMarkers[selectedRow][selectedColumn] != -1 && rowMarkers[selectedRow][selectedColumn] != targetId) {
                        drawSprite(g, zombieSprites[rowMarkers[selectedRow][selectedColumn]], layoutRows[selectedRow][selectedColumn],
                                layoutColumns[selectedRow][selectedColumn]);
                    }
                    selectedColumn++;
                }
            }

            for (selectedRow = 0; selectedRow < 4; selectedRow++) {
                selectedColumn = 0;
                while (selectedColumn < 2) {
                    if (rowMarkers[selectedRow][selectedColumn] == targetId) {
                        drawSprite(g, zombieSprites[rowMarkers[selectedRow][selectedColumn]], layoutRows[selectedRow][selectedColumn],
                                layoutColumns[selectedRow][selectedColumn]);
                    }
                    selectedColumn++;
                }
            }

        }
    }

/*
 * Paints a card-board screen on a MIDP Canvas, and the integer phase picks what it shows. Phases
 * below 60 and from 62 to 77 slide the side panel and layout in or out by offsets computed from
 * phase. Phase 60 draws the interactive 4-by-5 upper board, the 2-by-6 lower grid, the cursor and
 * the hint text, and phase 61 shows item status. updateDialog advances three text counters
 * (messageHeight, messageY, messageWidth) and sets message, and drawSpeech reads the same
 * counters and label to place scrolling text. The fields cursorX and cursorY are shared: the
 * grid painters use them as loop counters, and phase 60 then reloads them from Cursor.
 */

  /**
   * Draws the frame for the current phase and only reads phase, never changes it. Each slide phase
   * repaints the bottom bar, the lower grid, the bar frame and the level cell, then shifts the
   * layout and panel by an offset that grows linearly with phase.
   */
  private void drawPhase(Graphics gfx)
  {
    int gap = 0;
    int dx;
    if ((this.shakeX >= 0) && (this.shakeX < 20))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayLeftEdge, 0, 0, 0);
      } else {
        gfx.drawImage(this.nightLeftEdge, 0, 0, 0);
      }
      paintLayout(gfx, 55, true);
    }
    else if ((this.shakeX >= 20) && (this.shakeX < 35))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // At phase 20 the layout sits at offset 55 and the left edge at 0; at phase 34 the layout
      // offset is 1*55/15 = 3 and dx is 14*55/15 = 51, so both move left by about 3.7 px per step.
      paintLayout(gfx, (35 - this.shakeX) * 55 / 15, true);
      dx = (this.shakeX - 20) * 55 / 15;
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayLeftEdge, -dx, 0, 0);
      } else {
        gfx.drawImage(this.nightLeftEdge, -dx, 0, 0);
      }
    }
    else if ((this.shakeX >= 35) && (this.shakeX < 45))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // From phase 35 to 44 the layout offset runs from 0 to -33 while the right panel moves from
      // x 176 to 143. Slots are drawn at dx - 139, so they follow the panel and reach offset 4 at
      // phase 44 and 0 once phase 45 pins the panel at 139.
      paintLayout(gfx, -((this.shakeX - 35) * 37 / 10), true);
      dx = 176 - (this.shakeX - 35) * 37 / 10;
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, dx, 0, 0);
      } else {
        gfx.drawImage(this.nightRightEdge, dx, 0, 0);
      }
      paintZombiePreview(gfx, 0, dx - 139);
    }
    else if ((this.shakeX >= 45) && (this.shakeX < 60))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 139, 0, 0);
      } else {
        gfx.drawImage(this.nightRightEdge, 139, 0, 0);
      }
      paintLayout(gfx, -37, true);
      paintZombiePreview(gfx, 0, 0);
    }
    else if (this.shakeX == 60)
    {
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 139, 0, 0);
      } else {
        gfx.drawImage(this.nightRightEdge, 139, 0, 0);
      }
      paintLayout(gfx, -37, true);
      paintBottomBar(gfx);
      drawBoard(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // These reads must come after drawBoard and drawLowerGrid, because those loops leave
      // cursorX at 2 and cursorY at 6.
      this.cursorX = Cursor.getRow();
      this.cursorY = Cursor.getCol();
      // The branches below index as if 0 meant rows 0 to 3 of the upper board, 1 rows 4 and 5
      // (read as cursorX - 4), 2 the column-5 buttons and 3 columns from 6 up (read as cursorY
      // - 6).
      this.shakeY = zoneOf(this.cursorX, this.cursorY);
      paintZombiePreview(gfx, this.shakeY, 0);
      if (this.shakeY == 0)
      {
        // The cursor is drawn 2 px above and left of the cell origin (7+23*col, 17+28*row); row 1,
        // col 2 gives (51, 43).
        drawSprite(gfx, this.iconSprite, 7 + 23 * this.cursorY - 2, 17 + 28 * this.cursorX - 2);
        if (this.livesLeft == 2)
        {
          gfx.drawImage(this.cardSelectEdge, 7 + 23 * this.fadeTimer - 2, 143 + 28 * this.fadeLevel - 2, 0);
          drawCostIcons(gfx, 186, 185);
        }
        else if (this.livesLeft == 3)
        {
          drawCostIcons(gfx, 186, 197);
        }
        // A hovered face-down card shows its sprite 26 px below the cell top, with code 12 raised
        // 6 px. update follows draw, so the sprite advances only on frames where it is hovered.
        if (this.rowStates[this.cursorX][this.cursorY] == 1)
        {
          int px = 7 + 23 * this.cursorY;
          int py = 17 + 28 * this.cursorX;
          cardSprites2[(5 * this.cursorX + this.cursorY)].x = px;
          cardSprites2[(5 * this.cursorX + this.cursorY)].y = (py + 26 + (5 * this.cursorX + this.cursorY == 12 ? -6 : 0));
          cardSprites2[(5 * this.cursorX + this.cursorY)].paint(gfx);
          cardSprites2[(5 * this.cursorX + this.cursorY)].nextFrame();
        }
      }
      else if (this.shakeY == 1)
      {
        if ((this.rewardTable[this.fadeLevel][this.fadeTimer] != 1) && (this.rewardTable[this.fadeLevel][this.fadeTimer] == 2))
        {
          drawCostIcons(gfx, 186, 197);
          int px = 7 + 23 * this.cursorY;
          int py = 141 + 28 * (this.cursorX - 4);
          // The sprite comes from the placed code under the cursor, in lower-grid coordinates
          // (cursorX - 4), and is placed with the same offsets as on the upper board.
          cardSprites2[this.slotAssignments[(this.cursorX - 4)][this.cursorY]].x = px;
          cardSprites2[this.slotAssignments[(this.cursorX - 4)][this.cursorY]].y = (py + 26 + (this.slotAssignments[(this.cursorX - 4)][this.cursorY] == 12 ? -6 : 0));
          cardSprites2[this.slotAssignments[(this.cursorX - 4)][this.cursorY]].paint(gfx);
          cardSprites2[this.slotAssignments[(this.cursorX - 4)][this.cursorY]].nextFrame();
        }
        else
        {
          drawCostIcons(gfx, -1, 197);
        }
        drawSprite(gfx, this.iconSprite, 7 + 23 * this.cursorY - 2, 141 + 28 * (this.cursorX - 4) - 2);
      }
      else if (this.shakeY == 2)
      {
        drawCostIcons(gfx, -1, 197);
        // Row 4 selects the upper button and row 5 the lower one; any other position falls back to
        // the upper button's drawing.
        if ((this.cursorX == 4) && (this.cursorY == 5))
        {
          gfx.drawImage(this.startButtonSelectImage, 127, 142, 0);
          // Anchor 3 is HCENTER|VCENTER, so the strip is centred on (147,154). It copies buttonWordImage
          // rows 11 to 21, while drawLowerGrid copies rows 0 to 10 for the same button when the
          // cursor is elsewhere.
          gfx.drawRegion(this.buttonWordImage, 0, 11, 34, 11, 0, 147, 154, 3);
        }
        else if ((this.cursorX == 5) && (this.cursorY == 5))
        {
          gfx.drawImage(this.startButtonSelectImage, 127, 170, 0);
          gfx.drawRegion(this.buttonWordImage, 0, 34, 34, 12, 0, 147, 182, 3);
        }
        else
        {
          gfx.drawImage(this.startButtonSelectImage, 127, 142, 0);
          gfx.drawRegion(this.buttonWordImage, 0, 11, 34, 11, 0, 147, 154, 3);
        }
      }
      else if (this.shakeY == 3)
      {
        if (this.livesLeft == 2) {
          drawCostIcons(gfx, 186, 185);
        } else {
          drawCostIcons(gfx, 186, 197);
        }
        // The gem is placed from layoutRows/layoutColumns at [cursorX][cursorY - 6], shifted 5 px right
        // and 10 px up.
        drawSprite(gfx, this.hintSprite, this.layoutRows[this.cursorX][(this.cursorY - 6)] + 5, this.layoutColumns[this.cursorX][(this.cursorY - 6)] - 10);
        if (this.livesLeft == 2) {
          gfx.drawImage(this.cardSelectEdge, 7 + 23 * this.fadeTimer - 2, 143 + 28 * this.fadeLevel - 2, 0);
        }
      }
      // In demoMode no text is drawn; otherwise only the hint band is requested.
      if (!demoMode) {
        drawSpeech(gfx, false, true, false);
      }
      drawTutorial(gfx);
    }
    else if (this.shakeX == 61)
    {
      drawItemStatus(gfx, 6);
      if (!drawLoadingMessage(gfx))
      {
        softKeyHighlight = false;
        // The first argument is 7 while stat 6 is still below STEP_WEIGHTS[6], which is 2, and
        // -1 once it is reached.
        drawCostIcons(gfx, GameSave.getStat(6) < STEP_WEIGHTS[6] ? 7 : -1, 10);
      }
    }
    else if ((this.shakeX >= 62) && (this.shakeX <= 77))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.plantBarImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 96, 305);
      // This reverses phases 35 to 59: dx runs from -37 at phase 62 to 15*37/15 - 37 = 0 at phase
      // 77, so the panel moves from x 139 to 176 and the slot offset from 0 to 37.
      dx = (this.shakeX - 62) * 37 / 15 - 37;
      paintLayout(gfx, dx, true);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 176 + dx, 0, 0);
      } else {
        gfx.drawImage(this.nightRightEdge, 176 + dx, 0, 0);
      }
      paintZombiePreview(gfx, 0, dx + 37);
    }
  }
  
  /**
   * Paints the board background and the 20 upper cells from rowStates, using cursorX and
   * cursorY as loop counters, which are left at 4 and 5 when it returns.
   */
  private void drawBoard(Graphics gfx)
  {
    gfx.drawImage(this.selectPlantsBackground, 0, 12, 0);
    gfx.drawImage(this.selectPlantTitleImage, 124, 15, 0);
    for (this.cursorX = 0; this.cursorX < 4; this.cursorX += 1) {
      for (this.cursorY = 0; this.cursorY < 5; this.cursorY += 1)
      {
        int dx = 7 + 23 * this.cursorY;
        int dy = 17 + 28 * this.cursorX;
        switch (this.rowStates[this.cursorX][this.cursorY])
        {
        case 1: 
          this.shownCardImage = this.cardImage;
          gfx.drawImage(this.shownCardImage, dx, dy, 0);
          // When the cursor is on this face-down cell, the card's score from cardTable column 9 is
          // drawn at offset (19,17) in place of the card.
          if ((Cursor.getRow() == this.cursorX) && (Cursor.getCol() == this.cursorY)) {
            drawScore(1, cardTable[(this.cursorX * 5 + this.cursorY)][9], dx + 19, dy + 17, gfx);
          } else {
            drawCard(gfx, false, this.cursorX * 5 + this.cursorY, dx, dy, false);
          }
          break;
        case 2: 
          this.shownCardImage = this.grayCardImage;
          drawZombieCard(gfx, true, this.cursorX * 5 + this.cursorY, dx, dy, false, true);
          break;
        case 3: 
          this.shownCardImage = this.grayCardImage;
          drawZombieCard(gfx, true, this.cursorX * 5 + this.cursorY, dx, dy, false, false);
          gfx.drawImage(this.lockImage, dx + 3, dy + 5, 0);
          break;
        case 4: 
          this.shownCardImage = this.grayCardImage;
          drawZombieCard(gfx, true, this.cursorX * 5 + this.cursorY, dx, dy, false, false);
          gfx.drawImage(this.lockGoldImage, dx + 3, dy + 5, 0);
        }
      }
    }
  }
  
  /**
   * Draws at most one hint line at y 118 and one page or banner line. Each line's x is 240 minus
   * 3.5 px per counter tick, so at counter 0 the text starts at x 240 and at 40 it is at 100.
   */
  private void drawSpeech(Graphics gfx, boolean showBanner, boolean showHint, boolean showPage)
  {
    if ((showHint) && (this.messageHeight < this.messageX) && (levelIndex >= 2) && (levelIndex <= 17))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 240 - 7 * this.messageHeight / 2, 118, 0);
    }
    else if ((showHint) && (this.messageHeight >= 2 * this.messageX) && (this.messageHeight < 3 * this.messageX) && (levelIndex >= 2) && (levelIndex <= 17))
    {
      // This is a reference check: nothing is drawn while message is the very object stored
      // in bodyLines[0], which updateDialog assigns when a band finishes.
      if (this.message != this.bodyLines[0])
      {
        gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
        gfx.setColor(0);
        // 1360 is 240 + 7*320/2, so the text enters at x 240 when messageHeight is 320, which is the
        // band start when messageX is 160; the 800 below works the same way with 160.
        gfx.drawString(this.message, 1360 - 7 * this.messageHeight / 2, 118, 0);
      }
    }
    // The page branches take priority, so the banner at y 167 is drawn only when no page branch
    // matched.
    if ((showPage) && (this.messageY < this.messageX) && ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 17)))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 240 - 7 * this.messageY / 2, 118, 0);
    }
    else if ((showPage) && (this.message == this.bodyLines[12]) && (this.messageY >= 2 * this.messageX) && (this.messageY < 3 * this.messageX) && ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 1360 - 7 * this.messageY / 2, 118, 0);
    }
    else if ((showPage) && (levelIndex == 2) && (this.messageY >= this.messageX) && (this.message == this.bodyLines[16]) && (this.messageY < 2 * this.messageX))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 800 - 7 * this.messageY / 2, 118, 0);
    }
    else if ((showPage) && (levelIndex == 16) && (this.message == this.bodyLines[17]) && (this.messageY >= this.messageX) && (this.messageY < 2 * this.messageX))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 800 - 7 * this.messageY / 2, 118, 0);
    }
    else if ((showBanner) && (this.messageWidth < this.messageX))
    {
      gfx.drawImage(this.noticeBoardImage, 0, 167, 0);
      gfx.setColor(0);
      gfx.drawString(this.message, 240 - 7 * this.messageWidth / 2, 167, 0);
    }
  }
  
  /**
   * Advances the text counters for the requested bands and picks message. It reads Cursor,
   * Menu, GameSave and waveTimer, and must run before drawSpeech in a frame for the drawn text to
   * match its counter.
   */
  private void updateDialog(boolean updateBanner, boolean updateHint, boolean updatePage)
  {
    if ((updateHint) && (this.messageHeight < this.messageX))
    {
      this.cursorX = Cursor.getRow();
      this.cursorY = Cursor.getCol();
      if ((isDoorCell(this.cursorX, this.cursorY)) && (!isBlocked(this.cursorX, this.cursorY)))
      {
        // Door columns 2 to 4 map to texts 26 to 28, and the counter jumps to the second band at
        // 2*messageX.
        this.message = this.bodyLines[(26 + (this.cursorY - 2))];
        this.messageHeight = (2 * this.messageX);
      }
      else
      {
        // Each level checks one GameSave stat against its required count; if the stat exceeds the
        // count, neither branch matches and the label stays as it was.
        if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4)) && (GameSave.getStat(1) < STEP_WEIGHTS[1])) {
          this.message = this.bodyLines[1];
        } else if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4)) && (GameSave.getStat(1) == STEP_WEIGHTS[1]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if (levelIndex == 5) {
          this.message = this.bodyLines[2];
        }
        else if ((levelIndex == 6) && (GameSave.getStat(2) < STEP_WEIGHTS[2])) {
          this.message = this.bodyLines[3];
        } else if ((levelIndex == 6) && (GameSave.getStat(2) == STEP_WEIGHTS[2]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if (levelIndex == 7)
        {
          this.message = this.bodyLines[4];
        }
        else if (((levelIndex == 8) || (levelIndex == 9) || (levelIndex == 10)) && (GameSave.getStat(4) < STEP_WEIGHTS[4]))
        {
          this.message = this.bodyLines[5];
        }
        else if (((levelIndex == 8) || (levelIndex == 9) || (levelIndex == 10)) && (GameSave.getStat(4) == STEP_WEIGHTS[4]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if (levelIndex == 11)
        {
          this.message = this.bodyLines[6];
        }
        else if (levelIndex == 12)
        {
          this.message = this.bodyLines[7];
        }
        else if ((levelIndex == 13) && (GameSave.getStat(5) < STEP_WEIGHTS[5]))
        {
          this.message = this.bodyLines[8];
        }
        else if ((levelIndex == 13) && (GameSave.getStat(5) == STEP_WEIGHTS[5]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if (levelIndex == 14)
        {
          this.message = this.bodyLines[9];
        }
        else if ((levelIndex == 15) && (GameSave.getStat(0) < STEP_WEIGHTS[0]))
        {
          this.message = this.bodyLines[10];
        }
        else if ((levelIndex == 15) && (GameSave.getStat(0) == STEP_WEIGHTS[0]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if ((levelIndex == 16) && (GameSave.getStat(3) < STEP_WEIGHTS[3]))
        {
          this.message = this.bodyLines[11];
        }
        else if ((levelIndex == 16) && (GameSave.getStat(3) == STEP_WEIGHTS[3]))
        {
          this.messageHeight = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
        else if (levelIndex == 17)
        {
          this.message = this.bodyLines[24];
        }
        // This runs on every first-band call, including those that just jumped, so a jump leaves
        // the counter at 2*messageX + 1; for example 321 when messageX is 160.
        this.messageHeight += 1;
      }
    }
    else if ((updateHint) && (this.messageHeight >= 2 * this.messageX) && (this.messageHeight < 3 * this.messageX))
    {
      this.cursorX = Cursor.getRow();
      this.cursorY = Cursor.getCol();
      // While pressed on an open door, the band restarts with that door's text; unpressed on a
      // door, it advances. Pressed elsewhere, it resets to texts[0], and unpressed elsewhere
      // leaves it unchanged.
      if ((Cursor.isPressed()) && (isDoorCell(this.cursorX, this.cursorY)) && (!isBlocked(this.cursorX, this.cursorY)))
      {
        this.messageHeight = (2 * this.messageX);
        this.message = this.bodyLines[(26 + (this.cursorY - 2))];
      }
      else if ((!Cursor.isPressed()) && (isDoorCell(this.cursorX, this.cursorY)) && (!isBlocked(this.cursorX, this.cursorY)))
      {
        this.messageHeight += 1;
      }
      else if ((Cursor.isPressed()) && (!isDoorCell(this.cursorX, this.cursorY)))
      {
        this.message = this.bodyLines[0];
        this.messageHeight = (2 * this.messageX);
      }
      // Reaching 3*messageX wraps the counter back to the band start and restores texts[0].
      if (this.messageHeight == 3 * this.messageX)
      {
        this.messageHeight = (2 * this.messageX);
        this.message = this.bodyLines[0];
      }
    }
    if (updatePage)
    {
      if ((levelIndex == 2) && (this.messageY < this.messageX))
      {
        this.message = this.bodyLines[13];
        this.messageY += 1;
      }
      else if ((levelIndex == 3) && (this.messageY < this.messageX))
      {
        this.messageY += 1;
        this.message = this.bodyLines[14];
        // Levels 3 and 4 skip the middle band by jumping straight from messageX to 2*messageX.
        if (this.messageY == this.messageX) {
          this.messageY = (2 * this.messageX);
        }
      }
      else if ((levelIndex == 4) && (this.messageY < this.messageX))
      {
        this.messageY += 1;
        this.message = this.bodyLines[15];
        if (this.messageY == this.messageX) {
          this.messageY = (2 * this.messageX);
        }
      }
      // This runs in the same call as the line-451 increment, so on level 2 a count of messageX
      // - 1 becomes messageX + 1 in one call; the band then ends by jumping to 3*messageX.
      if ((levelIndex == 2) && (this.messageY >= this.messageX) && (this.messageY < 2 * this.messageX))
      {
        if (waveTimer == thresholds[0] - 80) {
          this.message = this.bodyLines[16];
        }
        this.messageY += 1;
        if (this.messageY == 2 * this.messageX) {
          this.messageY = (3 * this.messageX);
        }
      }
      if ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)) {
        for (int i = 0; i < flagWaveCount; i++) {
          // Only the first matching record counts, and its text then drives the band that follows.
          if (waveTimer == flagWaveTimes[i] - this.messageX)
          {
            this.message = this.bodyLines[12];
            break;
          }
        }
      }
      if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)) && (this.message == this.bodyLines[12]))
      {
        // While texts[12] is showing, messageY advances and wraps to 2*messageX with texts[0]
        // at 3*messageX.
        this.messageY += 1;
        if (this.messageY == 3 * this.messageX)
        {
          this.messageY = (2 * this.messageX);
          this.message = this.bodyLines[0];
        }
      }
      if (levelIndex == 16)
      {
        if (waveTimer == this.lastTarget2)
        {
          this.message = this.bodyLines[17];
          // Setting messageY to messageX and then incrementing in the same call leaves it at
          // messageX + 1; it stops advancing at 2*messageX.
          this.messageY = this.messageX;
        }
        if ((this.messageY >= this.messageX) && (this.messageY < 2 * this.messageX)) {
          this.messageY += 1;
        }
      }
      if ((levelIndex == 17) && (this.messageY < this.messageX))
      {
        this.message = this.bodyLines[25];
        this.messageY += 1;
      }
    }
    if (updateBanner)
    {
      // The banner text follows the menu selection, offset by 18 in bodyLines. Any movement
      // restarts the scroll, and otherwise messageWidth cycles through 0 to messageX - 1.
      this.message = this.bodyLines[(18 + Menu.getCursor())];
      if (Menu.isDirty())
      {
        this.messageWidth = 0;
      }
      else
      {
        this.messageWidth += 1;
        if (this.messageWidth == this.messageX) {
          this.messageWidth = 0;
        }
      }
    }
  }
  
  /**
   * Only row 3, columns 2 to 4, counts as a door cell.
   */
  private static boolean isDoorCell(int row, int col)
  {
    if ((row == 3) && ((col == 2) || (col == 3) || (col == 4))) {
      return true;
    }
    return false;
  }
  
  /**
   * Uses GameSave flag 5*row+col, so cell (3,4) reads flag 19; only a value of exactly 1 counts as
   * blocked.
   */
  private static boolean isBlocked(int row, int col)
  {
    boolean ret = false;
    if (GameSave.getFlag(5 * row + col) == 1) {
      ret = true;
    }
    return ret;
  }
  
  /**
   * Paints the 2-by-6 lower grid from rewardTable at y 141 + 28*row, using cursorX and cursorY
   * as loop counters, which are left at 2 and 6 when it returns.
   */
  private void drawLowerGrid(Graphics gfx)
  {
    for (this.cursorX = 0; this.cursorX < 2; this.cursorX += 1) {
      for (this.cursorY = 0; this.cursorY < 6; this.cursorY += 1)
      {
        int px = 7 + 23 * this.cursorY;
        int py = 141 + 28 * this.cursorX;
        if (this.cursorY != 5) {
          switch (this.rewardTable[this.cursorX][this.cursorY])
          {
          case 1: 
            this.shownCardImage = null;
            this.shownLockImage = null;
            break;
          case 2: 
            this.shownCardImage = this.cardImage;
            gfx.drawImage(this.shownCardImage, px, py, 0);
            // Cursor rows 4 and 5 map to grid rows 0 and 1, so the score replaces the card under
            // the cursor.
            if ((Cursor.getRow() - 4 == this.cursorX) && (Cursor.getCol() == this.cursorY)) {
              drawScore(1, cardTable[this.slotAssignments[this.cursorX][this.cursorY]][9], px + 19, py + 17, gfx);
            } else {
              drawCard(gfx, false, this.slotAssignments[this.cursorX][this.cursorY], px, py, false);
            }
            break;
          case 3: 
            this.shownCardImage = this.grayCardImage;
            this.shownLockImage = this.lockImage;
            gfx.drawImage(this.shownCardImage, px, py, 0);
            gfx.drawImage(this.shownLockImage, px + 3, py + 5, 0);
            break;
          case 4: 
            this.shownCardImage = this.grayCardImage;
            this.shownLockImage = this.lockGoldImage;
            gfx.drawImage(this.shownCardImage, px, py, 0);
            gfx.drawImage(this.shownLockImage, px + 3, py + 5, 0);
          }
        } else if (this.cursorY == 5) {
          // Column 5 holds a button rather than a card: 5 draws the upper one at y 142 and 6 the
          // lower one at y 170, each with its normal buttonWordImage strip.
          if (this.rewardTable[this.cursorX][this.cursorY] == 5)
          {
            gfx.drawImage(this.startButtonBackImage, 127, 142, 0);
            gfx.drawRegion(this.buttonWordImage, 0, 0, 34, 11, 0, 147, 154, 3);
          }
          else if (this.rewardTable[this.cursorX][this.cursorY] == 6)
          {
            gfx.drawImage(this.startButtonBackImage, 127, 170, 0);
            gfx.drawRegion(this.buttonWordImage, 0, 22, 34, 12, 0, 147, 182, 3);
          }
        }
      }
    }
  }

/*
 * Runs the game's menu-side screens on a single Canvas: the main menu, the version screen, the
 * help page, a five-column collection grid with two tabs, a detail view for one grid entry, and a
 * paged level chooser. Each screen has an update method and a draw method. The update method is a
 * small state machine keyed on GameUtil.getPhase(). State 0 loads data and sets up the shared
 * Effect sprites, state 1 reads keys each frame, state 4 returns to 1, and states 2 and 3 do
 * nothing. The grid, the detail view and the level chooser pass the selection among themselves
 * through shared fields: helpPageCount (row), helpX (column), helpY (entry count), helpPage
 * (tab) and helpScroll. Screen changes go through GameUtil.advance.
 */

    /**
     * Main menu logic. State 0 starts music track 1, builds menu 5 and hides items according to
     * the screen it was entered from. State 1 moves the selection and maps confirm on each item to
     * a screen change, a level start or the music toggle.
     */
    private void updateMainMenu() {
        switch (GameUtil.getPhase()) {
            case 0:
                MidiPlayer.playTrack(1, 0, -1);
                Menu.init(5, Menu.menuLayouts[5], 0, 8);
                Menu.setItem(4, musicOn ? 38 : 39);
                // Only screens 12, 3 and 6 reset messageScrolling and confirmPending. Entry from any other
                // screen keeps the values left by the previous visit.
                if (GameUtil.peekHistory() == 12) {
                    messageScrolling = false;
                    confirmPending = false;
                }
                if (GameUtil.peekHistory() == 3) {
                    messageScrolling = true;
                    confirmPending = false;
                }
                if (GameUtil.peekHistory() == 6) {
                    messageScrolling = false;
                    confirmPending = true;
                }
                // Hiding items 1 and 2 leaves rows out of the drawn list, so drawMainHint moves
                // the highlight to match.
                if (!messageScrolling) {
                    Menu.hideItem(1);
                }
                if (confirmPending) {
                    Menu.hideItem(2);
                }
                // Moving to state 1 at once makes this setup run only one time per visit.
                GameUtil.setPhase(1);
                break;
            case 1:
                if (tapItem != -1)
                    Menu.setCursor(tapItem);
                Menu.moveCursor(isKeyHeld(3), isKeyHeld(4), true);
                // A pending action with pendingAction 1 acts on the selected item: item 1 resets
                // the level and goes to screen 3 or 12 depending on autoPlay, item 6 starts reward
                // flow 2 and goes to screen 2, and item 7 quits.
                if (actionPending) {
                    if (pendingAction == 1) {
                        switch (Menu.getCursor()) {
                            case 1:
                                resetLevel();
                                if (!autoPlay) {
                                    GameUtil.advance(12, 0);
                                } else {
                                    GameUtil.advance(3, 0);
                                }

                                break;
                            case 6:
                                beginLoading(2, 1, 4);
                                GameUtil.advance(2, 0);
                                break;
                            case 7:
                                quitGame();
                                break;
                        }
                    }
                    clearGrids();
                }
                // Item 0 returns to screen 6, 3 or 12, in that order of priority, with the same
                // rule the back key uses. Items 1, 6 and 7 call openDialog with the same arguments
                // except the third, which is 196, 40 or 41.
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    switch (Menu.getCursor()) {
                        case 0:
                            if (confirmPending) {
                                GameUtil.advance(6, 1);
                                break;
                            }
                            if (messageScrolling) {
                                GameUtil.advance(3, 1);
                                break;
                            }
                            GameUtil.advance(12, 1);
                            break;
                        case 2:
                            GameUtil.advance(10, 0);
                            break;
                        case 3:
                            GameUtil.advance(17, 0);
                            break;
                        case 4:
                            // Music toggle: the new value is saved through GameSave.setMusicOn,
                            // passed to MidiPlayer.setEnabled, and track 1 restarts when turned on. The
                            // label is then swapped so it shows the new state.
                            musicOn = !musicOn;
                            GameSave.setMusicOn(musicOn);
                            MidiPlayer.setEnabled(musicOn);
                            if (musicOn)
                                MidiPlayer.playTrack(1, 0, -1);
                            Menu.setItem(4, musicOn ? 38 : 39);
                            break;
                        case 5:
                            GameUtil.advance(8, 0);
                            break;
                        case 1:
                            openDialog(73, 62, 196, -1, 7, 10, -1);
                            break;
                        case 7:
                            openDialog(73, 62, 41, -1, 7, 10, -1);
                            break;
                        case 6:
                            openDialog(73, 62, 40, -1, 7, 10, -1);
                            break;
                    }
                } else if (isKeyHeld(2)) {
                    // Back is ignored on a frame that also has a pending action, so the action's
                    // own screen change is not overridden.
                    if (!actionPending) {
                        if (confirmPending) {
                            GameUtil.advance(6, 1);
                        } else if (messageScrolling) {
                            GameUtil.advance(3, 1);
                        } else {
                            GameUtil.advance(12, 1);
                        }
                    }
                }
                break;
            case 2:
                break;
            case 3:
                break;
            // State 4 returns the screen to input handling without repeating the setup.
            case 4:
                GameUtil.setPhase(1);
                break;
        }

    }

    /**
     * Draws only in state 1, so the frame that runs setup in state 0 shows nothing from this
     * method.
     */
    private void drawMainHint(Graphics graphics) {
        if (GameUtil.getPhase() != 1)
            return;
        drawBackground(graphics, menuBackImage);
        drawBanner(graphics, 3);
        int x = 46;
        int y = 18;
        Menu.paint(graphics, 88, x, y, 17);
        // x (46) is reused as the list's top and y (18) as the row height. For example, selection
        // 3 gives 46 + 54 + 2 = 102. Without messageScrolling it becomes 84, and with confirmPending as well it
        // becomes 66.
        y = x + Menu.getCursor() * y + 2;

        // hidden menu entries shift the highlight up by one row
        if (!messageScrolling && Menu.getCursor() > 1) {
            y -= 18;
        }
        if (confirmPending && Menu.getCursor() > 2) {
            y -= 18;
        }
        // The same highlight image is drawn at x 40 and x 120, one on each side of the selected
        // row.
        graphics.drawImage(flowerImage, 40, y, 0);
        graphics.drawImage(flowerImage, 120, y, 0);
        if (Debug.isSilent()) {
            graphics.drawString("Press # to enter cheat menu when play game.", 5, 60, 0);
        }
    }

    private void drawMainMenu(Graphics graphics) {
        if (!dialogOpen) {
            updateMainMenu();
        }
        drawMainHint(graphics);
    }

    private void drawVersionScreen(Graphics graphics) {
        updateVersionInfo();
        drawVersionInfo(graphics);
    }

    /**
     * Version screen logic: state 0 starts music track 2 and loads statusText, and state 1 returns
     * to screen 4 on key code 2.
     */
    private void updateVersionInfo() {
        switch (GameUtil.getPhase()) {
            case 0:
                MidiPlayer.playTrack(2, 0, -1);
                // statusText is static, so the 23 bytes are read from "/vv" at most once per run.
                // If reading fails it becomes "000" and is not read again. The bytes are decoded
                // with the platform default charset.
                if (statusText == null) {
                    GameUtil.openResource("/vv");
                    byte[] name = new byte[23];
                    try {
                        for (int i = 0; i < name.length; i++) {
                            name[i] = (byte) GameUtil.readUByte();
                        }
                        statusText = new String(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusText = "000";
                    }
                }
                GameUtil.setPhase(1);
                break;
            case 1:
                if (isKeyHeld(2))
                    GameUtil.advance(4, 0);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                GameUtil.setPhase(1);
                break;
        }
    }

    private void drawVersionInfo(Graphics graphics) {
        drawBackground(graphics, menuBackImage);
        drawBanner(graphics, 5);
        graphics.setColor(0x000000);
        GameUtil.drawMultiline(graphics, Menu.labels[239], 20, 50, 16, 20);
        // The loaded text is shown only when cheats are enabled; otherwise only label 239 appears.
        if (statusText != null && Debug.isSilent())
            graphics.drawString(statusText, 20, 60, 0);
        drawCostIcons(graphics, -1, 10);
    }

    /**
     * Draws before updating, so on the first frame drawHelpText sees state 0 and returns without
     * drawing.
     */
    private void drawHelpScreen(Graphics graphics) {
        drawHelpText(graphics);
        updateHelpScreen();
    }

    /**
     * Help page logic. State 0 loads /help.png, sets the shared sprites' actions and records
     * whether it was entered from screen 4 or 5. State 1 waits for key code 2 to go back.
     */
    private void updateHelpScreen() {

        switch (GameUtil.getPhase()) {
            case 0:
                try {
                    // If loading fails, helpImage stays null and drawHelpText shows label 240 as
                    // text instead.
                    helpImage = Image.createImage("/help.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setupMenuItems();
                MidiPlayer.playTrack(2, 0, -1);
                // Any other screen keeps the earlier messageShown value, which the grid screen
                // also writes.
                if (GameUtil.peekHistory() == 4)
                    messageShown = true;
                else if (GameUtil.peekHistory() == 5)
                    messageShown = false;
                GameUtil.setPhase(1);
                break;
            case 1:
                if (isKeyHeld(2)) {
                    // The image is released on exit and loaded again on the next visit.
                    helpImage = null;
                    if (messageShown) {
                        GameUtil.advance(4, 0);
                    } else
                        GameUtil.advance(5, 0);
                }
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                GameUtil.setPhase(1);
                break;
        }

    }

    /**
     * Gives each of the six shared Effects a fixed action, 0 to 5. Every screen that draws them
     * calls this in its setup, because the grid and detail screens change what those sprites show.
     */
    private void setupMenuItems() {
        selectSprite.setAction(0);
        shovelSprite.setAction(1);
        sunSprite.setAction(2);
        pointerSprite.setAction(3);
        hintSprite.setAction(4);
        flagSprite.setAction(5);
    }

    private void drawHelpText(Graphics graphics) {
        if (GameUtil.getPhase() == 0)
            return;
        drawBackground(graphics, menuBackImage);
        drawBanner(graphics, 4);
        graphics.setColor(0x000000);
        if (helpImage != null) {
            graphics.drawImage(helpImage, 20, 50, 0);
            drawSprite(graphics, selectSprite, 140, 90);
            drawSprite(graphics, shovelSprite, 140, 112);
            drawSprite(graphics, sunSprite, 130, 100);
            drawSprite(graphics, pointerSprite, 151, 100);
            drawSprite(graphics, flagSprite, 140, 96);
        } else {
            GameUtil.drawMultiline(graphics, Menu.labels[240], 20, 50, javax.microedition.lcdui.Font.getDefaultFont().getHeight(), 20);
        }
        drawCostIcons(graphics, -1, 10);
    }

    private void drawEditorScreen(Graphics graphics) {
        if (!dialogOpen) {
            updateEditorScreen();
        }
        drawEditorGrid(graphics);
    }

    /**
     * Grid screen logic. Up and down move between the header row (-1) and the grid rows. Left and
     * right move within a row, or switch tabs when on the header. Confirm opens an unlocked entry
     * or starts a level for a locked tab 0 entry.
     */
    private void updateEditorScreen() {
        // The count is taken before any key handling, so a tab switch on this frame does not
        // change the bounds used for movement on this same frame.
        int totalItems = helpY;
        switch (GameUtil.getPhase()) {
            case 0:
                try {
                    if (GameUtil.peekHistory() == 2) {
                        messageShown = true;
                        exitPending = false;
                    }
                    if (GameUtil.peekHistory() == 5) {
                        messageShown = false;
                        exitPending = false;
                    }
                    if (GameUtil.peekHistory() == 12) {
                        messageShown = false;
                        exitPending = true;
                    }
                    // Each visit starts on tab 0 with the cursor on the header. helpY becomes
                    // 20 for tab 0, or 17 - 2 = 15 for tab 1.
                    helpPage = 0;
                    GameSave.getFlags(playerFlags);
                    GameSave.getZombieFlags(zombieFlags);
                    helpPageCount = -1;
                    helpX = 0;
                    helpY = helpPage == 0 ? playerFlags.length : zombieFlags.length - 2;
                    setupMenuItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameUtil.setPhase(1);
                break;
            case 1:
                if (isKeyHeld(3)) {
                    // Up from the header wraps to the last row and the column of the last entry.
                    // With 20 entries that is row 19 / 5 = 3 and column 19 % 5 = 4. Up from row 0
                    // gives -1, which is the header.
                    if (helpPageCount == -1) {
                        helpPageCount = (totalItems - 1) / 5;
                        helpX = (totalItems - 1) % 5;
                    } else {
                        helpPageCount--;
                    }
                } else if (isKeyHeld(4)) {
                    // Down from the last row wraps back to the header. Down from the header enters
                    // row 0 at column 0.
                    if (helpPageCount == (totalItems - 1) / 5) {
                        helpPageCount = -1;
                    } else if (helpPageCount == -1) {
                        helpPageCount++;
                        helpX = 0;
                    } else {
                        helpPageCount++;
                        if (helpPageCount == (totalItems - 1) / 5) {
                            // Entering the last row clamps the column to that row's last entry.
                            // With 20 or 15 entries that column is 4, so the clamp only matters
                            // for a partly filled last row.
                            helpX = helpX > (totalItems - 1) % 5 ? (totalItems - 1) % 5 : helpX;
                        }
                    }
                } else if (isKeyHeld(5)) {
                    // On the header, left switches tabs. In the grid it wraps within the row: from
                    // column 0 it goes to 4, or to the last filled column on the last row.
                    if (helpPageCount == -1) {
                        helpPage = 1 - helpPage;
                        helpY = helpPage == 0 ? playerFlags.length : zombieFlags.length - 2;
                    } else {
                        int i = 4;
                        if (helpPageCount == (totalItems - 1) / 5) {
                            i = (totalItems - 1) % 5;
                        }
                        if (helpX == 0)
                            helpX = i;
                        else
                            helpX--;
                    }
                } else if (isKeyHeld(6)) {
                    // Right mirrors left: on the header it switches tabs, and in the grid it wraps
                    // from the row's last column back to 0.
                    if (helpPageCount == -1) {
                        helpPage = 1 - helpPage;
                        helpY = helpPage == 0 ? playerFlags.length : zombieFlags.length - 2;
                    } else {
                        int i = 4;
                        if (helpPageCount == (totalItems - 1) / 5) {
                            i = (totalItems - 1) % 5;
                        }
                        if (helpX == i)
                            helpX = 0;
                        else
                            helpX++;
                    }
                } else if (isKeyHeld(0) || isKeyHeld(1)) {
                    // Confirm on the header only moves into the grid.
                    if (helpPageCount == -1) {
                        helpPageCount++;
                        helpX = 0;
                    } else {
                        // A nonzero flag opens screen 13 for that entry. A zero flag starts a
                        // level only on tab 0: entries 0 to 16 all use id 283, and entries 17, 18
                        // and 19 use 284, 285 and 286. A zero flag on tab 1 does nothing.
                        byte[] flags = helpPage == 0 ? playerFlags : zombieFlags;
                        if (flags[helpPageCount * 5 + helpX] != 0)
                            GameUtil.advance(13, 0);
                        else if (helpPage == 0) {
                            int sel = helpPageCount * 5 + helpX;
                            if (sel < 17) {
                                openDialog(73, 62, -1, 283, -1, -1, -1);
                            } else {
                                openDialog(73, 62, -1, 284 + sel - 17, -1, -1, -1);
                            }
                        }
                    }
                } else if (isKeyHeld(2)) {
                    // Back follows the entry context: exitPending goes to screen 12, messageShown
                    // starts reward flow 2 and goes to screen 2, and otherwise it goes to screen
                    // 5.
                    if (exitPending) {
                        GameUtil.advance(12, 1);
                    } else if (messageShown) {
                        beginLoading(2, 1, 4);
                        GameUtil.advance(2, 0);
                    } else
                        GameUtil.advance(5, 0);
                }
                // Pending action 0 opens level 1, but only on tab 0. clearGrids runs for any
                // pending action.
                if (actionPending) {
                    if (pendingAction == 0) {
                        if (helpPage == 0)
                            openLevel(1);
                    }
                    clearGrids();
                }
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                GameUtil.setPhase(1);
                break;
        }

    }

    /**
     * Draws the grid in two passes so every frame lies under every content icon. Entry i is drawn
     * at x = 18 + 30 * (i % 5). Rows start at Tables.gridTops[helpPage] and are spaced 30 pixels on
     * tab 0 and 40 on tab 1.
     */
    private void drawEditorGrid(Graphics graphics) {
        drawBackground(graphics, helpPage == 0 ? menuBackImage : menuBackImage2);

        drawBanner(graphics, helpPage == 0 ? 6 : 7);
        int x = 18, y;
        int spacingY = helpPage == 0 ? 30 : 40;
        y = Tables.gridTops[helpPage];
        int xc = 0;
        byte[] flags = helpPage == 0 ? playerFlags : zombieFlags;
        for (int i = 0; i < helpY; i++) {
            if (helpPage == 0)
                graphics.drawImage(cardImage, x, y, 0);
            else
                graphics.drawImage(zombieCardImage, x, y, 0);
            x += 30;
            xc++;
            if (xc == 5) {
                xc = 0;
                x = 18;
                y += spacingY;
            }
        }
        x = 18;
        xc = 0;
        y = Tables.gridTops[helpPage];
        // On the header row sel is -5 + helpX, which is negative, so no entry is skipped in the
        // second pass.
        int sel = helpPageCount * 5 + helpX;
        for (int i = 0; i < helpY; i++) {

            // Locked tab 0 entries from 17 up get lockGoldImage, and other locked entries get
            // lockImage. The selected unlocked entry is skipped here and redrawn afterwards with
            // its highlight argument set to true.
            if (flags[i] == 0) {
                if (helpPage == 0 && i > 16) {
                    graphics.drawImage(lockGoldImage, x + 3, y + 5, 0);
                } else {
                    graphics.drawImage(lockImage, x + 3, y + 5, 0);
                }
            } else if (i != sel) {
                if (helpPage == 0)
                    drawCard(graphics, false, i, x, y, false);
                else {
                    drawSpriteAt(graphics, zombieSprites[i], x + 2, y + 25, false);
                }

            }
            x += 30;
            xc++;
            if (xc == 5) {
                xc = 0;
                x = 18;
                y += spacingY;
            }
        }
        // On the header the tab arrows are drawn. Otherwise the selected cell is drawn again over
        // its frame, then a card cursor (tab 0) or hintSprite (tab 1) is drawn over it.
        if (helpPageCount == -1) {

            drawSprite(graphics, sunSprite, 36, 19);
            drawSprite(graphics, pointerSprite, 140, 19);
        } else {

            int x2 = 18 + 30 * helpX;
            int y2 = Tables.gridTops[helpPage] + spacingY * helpPageCount;
            graphics.drawImage(helpPage == 0 ? cardImage : zombieCardImage, x2, y2, 0);
            if (flags[sel] == 0) {
                if (helpPage == 0 && sel > 16) {
                    graphics.drawImage(lockGoldImage, x2 + 3, y2 + 5, 0);
                } else {
                    graphics.drawImage(lockImage, x2 + 3, y2 + 5, 0);
                }
            } else {
                if (helpPage == 0)
                    drawCard(graphics, false, sel, x2, y2, true);
                else {
                    drawSpriteAt(graphics, zombieSprites[sel], x2 + 2, y2 + 25, true);
                }
            }
            if (helpPage == 0) {
                drawSprite(graphics, iconSprite, x2 - 2, y2 - 2);
            } else {
                drawSprite(graphics, hintSprite, x2 + 9, y2 + 20);
            }
        }
        drawCostIconsPair(graphics, 7, 10, helpPage == 1);
    }

    /**
     * Chooses the detail sprite's action from the entry. On tab 0, entry 4 uses action 4 and every
     * other entry uses 1. On tab 1, entry 13 uses 5, entry 14 uses 0 and every other entry uses 1.
     */
    private void updateDetailItem() {
        if (helpPage == 0)
            helpSprite.setAction(helpScroll != 4 ? 1 : 4);
        else {
            helpSprite.setAction(helpScroll != 13 ? 1 : 5);
            if (helpScroll == 14) {
                helpSprite.setAction(0);
            }
        }
    }

    /**
     * Draws one entry's detail page. b true is the grid detail view using helpScroll. b false
     * forces tab 0 and shows cardSprites[selectedCard] with its cardTable score. Both modes
     * overwrite the shared helpPage or helpScroll fields.
     */
    private void drawItemDetail(Graphics graphics, boolean b) {
        if (!b)
            helpPage = 0;
        drawBackground(graphics, helpPage == 0 ? menuBackImage : menuBackImage2);
        graphics.setColor(0x000000);
        if (b)
            drawBanner(graphics, helpPage == 0 ? 6 : 7);
        else
            drawBanner(graphics, 11);
        byte[] flags = helpPage == 0 ? playerFlags : zombieFlags;
        if (helpPage == 0)
            graphics.drawImage(cardImage, 25, 60, 0);
        else
            graphics.drawImage(zombieCardImage, 25, 60, 0);
        if (b) {
            if (flags[helpScroll] == 0)
                if (helpPage == 0 && cursorX > 16) {
                    graphics.drawImage(lockGoldImage, 28, 65, 0);
                } else {
                    graphics.drawImage(lockImage, 28, 65, 0);
                }
            else {
                if (helpPage == 0)
                    drawCard(graphics, false, helpScroll, 25, 60, false);
                else
                    drawSpriteAt(graphics, zombieSprites[helpScroll], 27, 85, false);
                if (helpSprite != null)
                    drawSpriteAt(graphics, helpSprite, 25, 140, true);
            }
        } else {
            helpScroll = selectedCard;
            // Entry 12's sprite is drawn 6 pixels higher than the others.
            drawSpriteAt(graphics, cardSprites[helpScroll], 25, 86 + (helpScroll == 12 ? -6 : 0), false);
            drawScore(1, cardTable[helpScroll][9], 44, 77, graphics);
        }
        if (b && helpOpen) {
            drawSprite(graphics, selectSprite, 34, 56);
            drawSprite(graphics, shovelSprite, 34, 90);
            drawSprite(graphics, sunSprite, 22, 72);
            drawSprite(graphics, pointerSprite, 47, 72);
        }
        if (helpPage == 0)
            drawIconAt(graphics, helpScroll, 60, 50);
        else
            drawIconAltAt(graphics, helpScroll, 60, 50);
        // Name, info and description labels are found by adding the entry index to a per-tab base
        // in Tables. The Menu.labels ids for each tab must therefore be laid out in entry order.
        GameUtil.drawWrapped(graphics, Menu.labels[Tables.nameLabels[helpPage] + helpScroll], 8, 60, 70, 20, 0);
        GameUtil.drawMultiline(graphics, Menu.labels[Tables.statLabels[helpPage] + helpScroll], 60, 120, 18, 0);
        GameUtil.drawWrapped(graphics, Menu.labels[Tables.textLabels[helpPage] + helpScroll], 10, 10, 150, 18, 20);
        if (b)
            drawCostIconsPair(graphics, -1, 10, helpPage == 1);
        else
            drawCostIcons(graphics, 7, -1);
    }

    /**
     * Detail view logic. State 0 sets up the shared helpSprite for the selected grid entry and
     * falls into the reset to state 1. In state 1, left and right step to the previous or next
     * unlocked entry when helpOpen is set, and back returns to the grid.
     */
    private void updateItemChooser() {
        switch (GameUtil.getPhase()) {
            case 0:
                helpOpen = true;
                // When not coming from screen 10, the flags and count are loaded again for the
                // current tab, because the grid's setup did not run.
                if (GameUtil.peekHistory() != 10) {
                    helpOpen = false;
                    GameSave.getFlags(playerFlags);
                    GameSave.getZombieFlags(zombieFlags);
                    helpY = helpPage == 0 ? playerFlags.length : zombieFlags.length - 2;
                }
                // The entry comes from the grid cursor, so helpPageCount and helpX must point at a
                // real entry and not the header.
                helpScroll = helpPageCount * 5 + helpX;
                // helpSprite is created once per visit; later selections only swap its spriteData.
                // The back key sets it to null so the next visit creates it again.
                if (helpSprite == null) {
                    helpSprite = new Effect(helpPage == 0 ? plantFrames[helpScroll] : zombieFrames[helpScroll],
                            0, 0);
                } else {
                    ((SpriteBase) helpSprite).spriteData = helpPage == 0 ? plantFrames[helpScroll] : zombieFrames[helpScroll];
                }
                updateDetailItem();
                setupMenuItems();
                // falls through to advance the state
            case 4:
                GameUtil.setPhase(1);
                break;
            case 1:
                if (helpOpen) {
                    if (isKeyHeld(3)) {
                        byte[] flags = helpPage == 0 ? playerFlags : zombieFlags;
                        // Steps back with wrap: adding helpY before subtracting 1 keeps the
                        // value positive, so with 20 entries, 0 goes to 19. The loop stops only on
                        // an entry whose flag is exactly 1.
                        do
                            helpScroll = (helpScroll + helpY - 1) % helpY;
                        while (flags[helpScroll] != 1);
                        ((SpriteBase) helpSprite).spriteData = helpPage == 0 ? plantFrames[helpScroll] : zombieFrames[helpScroll];
                        updateDetailItem();
                    } else if (isKeyHeld(4)) {
                        byte[] flags = helpPage == 0 ? playerFlags : zombieFlags;
                        // Steps forward with wrap, for example 19 goes to 0 with 20 entries,
                        // skipping entries whose flag is not exactly 1.
                        do
                            helpScroll = (helpScroll + helpY + 1) % helpY;
                        while (flags[helpScroll] != 1);
                        ((SpriteBase) helpSprite).spriteData = helpPage == 0 ? plantFrames[helpScroll] : zombieFrames[helpScroll];
                        updateDetailItem();
                    } else if (isKeyHeld(5) || isKeyHeld(6)) {
                        // A tab switch goes to entry 0 of the other tab without checking its flag.
                        helpPage = 1 - helpPage;
                        helpScroll = 0;
                        helpY = helpPage == 0 ? playerFlags.length : zombieFlags.length - 2;
                        ((SpriteBase) helpSprite).spriteData = (helpPage == 0 ? plantFrames[helpScroll] : zombieFrames[helpScroll]);
                        updateDetailItem();
                    }
                }
                if (isKeyHeld(2)) {
                    // Returning to screen 10 first writes the selection back into row and column,
                    // so the grid cursor lands on the last entry viewed. For example, entry 13
                    // becomes row 2, column 3.
                    if (GameUtil.peekHistory() != 10) {
                        GameUtil.advance(GameUtil.peekHistory(), 1);
                    } else {
                        helpPageCount = helpScroll / 5;
                        helpX = helpScroll % 5;
                        GameUtil.advance(10, 1);
                    }
                    helpSprite = null;
                }
                break;
            case 2:
                break;
            case 3:
                break;
        }

    }

    private void drawItemChooser(Graphics graphics) {
        updateItemChooser();
        drawItemDetail(graphics, true);


    }

    /**
     * Works out how many levels page pageIndex shows; page p covers level ids 2 + 5p onward.
     * Without allPagesOpen the count runs up to the recorded value: GameSave.getLevelReached() 8 on page 1 gives 8 -
     * 2 - 5 + 1 = 2, which is ids 7 and 8. Page 3 always shows 1.
     */
    private void setupPageRange(int pageIndex, boolean cursorMode) {
        int count;
        if (!allPagesOpen) {
            count = GameSave.getLevelReached() - 2 - pageIndex * 5 + 1;
        } else {
            count = 5;
        }
        if (levelPage == 3) {
            count = 1;
        }
        levelRows = count;
        // For the first build, levelMenuIds gets the level ids, then ids 7 and 10. With allPagesOpen these
        // always sit at indexes 5 and 6, so with a smaller count the slots in between stay 0. In
        // cursor mode the existing menu is relabelled in place and shrunk to count.
        if (!cursorMode) {
            levelMenuIds = new int[(allPagesOpen ? 5 : count) + 2];
            for (int i = 0; i < count; i++) {
                levelMenuIds[i] = 2 + pageIndex * 5 + i;
            }
            levelMenuIds[allPagesOpen ? 5 : count] = 7;
            levelMenuIds[(allPagesOpen ? 5 : count) + 1] = 10;
        } else {
            for (int i = 0; i < count; i++) {
                Menu.setItem(i, 2 + pageIndex * 5 + i);
            }
            Menu.resize(count, count);
        }
    }

    /**
     * Level chooser logic. State 0 opens on the page and row of the recorded level. State 1 lets
     * page switching happen only with allPagesOpen, and confirm stores the chosen level and starts
     * reward flow 1.
     */
    private void updateUnitScreen() {
        switch (GameUtil.getPhase()) {
            case 0:
                // Both the page and the initial row come from the recorded value minus 2. For
                // example, 13 gives page 11 / 5 = 2 and row 11 % 5 = 1.
                levelPage = (GameSave.getLevelReached() - 2) / 5;
                // Paging needs a recorded score above 0 or cheats; without it only the page
                // holding the recorded level can be seen.
                allPagesOpen = GameSave.getPlaythroughs() > 0 || Debug.isSilent();
                setupPageRange(levelPage, false);
                Menu.init(4, levelMenuIds, (GameSave.getLevelReached() - 2) % 5, levelRows);
                if (levelPage == 3) {
                    Menu.resize(levelRows, levelRows);
                }
                setupMenuItems();
                // falls through to advance the state
            case 4:
                GameUtil.setPhase(1);
                break;
            case 1:
                if (allPagesOpen) {
                    if (tapLevel != -1)
                        Menu.setCursor(tapLevel);
                    Menu.moveCursor(isKeyHeld(3), isKeyHeld(4), true);
                    if (isKeyHeld(5)) {
                        // Adding 4 before the modulo wraps page 0 left to 3 and page 3 right to 0.
                        levelPage--;
                        levelPage = (levelPage + 4) % 4;
                        setupPageRange(levelPage, true);
                    } else if (isKeyHeld(6)) {
                        levelPage++;
                        levelPage = (levelPage + 4) % 4;
                        setupPageRange(levelPage, true);
                    }
                }
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    int sel = Menu.getCursor();
                    // Turns the row back into a level id; for example, row 2 on page 1 gives 2 + 5
                    // + 2 = 9. The id is saved as the new record before the reward flow starts.
                    levelIndex = sel + levelPage * 5 + 2;
                    GameSave.setLevelReached(levelIndex);
                    autoPlay = false;
                    if (GameSave.getLevelReached() == 0 && GameSave.getPlaythroughs() == 0) {
                        autoPlay = true;
                    }
                    beginLoading(1, 1, 12);
                    GameUtil.advance(2, 0);
                } else if (isKeyHeld(2))
                    GameUtil.advance(15, 0);
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    /**
     * Draws three 20x20 tiles spaced 25 pixels apart, one for each of the low three bits of icon.
     * A set bit uses the lit tile and a clear bit uses the tile 60 pixels lower. For example, 5
     * lights tiles 0 and 2 and dims tile 1.
     */
    private static void drawBitIcons(Graphics graphics, int icon, int x, int y) {
        for (int bit = 0; bit < 3; bit++) {
            if ((icon & (1 << bit)) != 0)
                graphics.drawRegion(ratingIconsImage, 0, 20 * bit, 20, 20, 0, x + 25 * bit, y, 0);
            else
                graphics.drawRegion(ratingIconsImage, 0, 20 * bit + 60, 20, 20, 0, x + 25 * bit, y, 0);
        }
    }

    private void drawCellAt(Graphics graphics, int pos, boolean highlight, boolean isEditor, int x, int y) {
        // Positions from 2 up map onto the five-column grid: 9 gives row 1, column 2. Positions 0
        // and 1 go to row -1 with column equal to the position, and the item is drawn 4 pixels
        // above y.
        int row = (pos - 2) / 5, col = (pos - 2) % 5;
        if (pos < 2) {
            row = -1;
            col = pos;
        }
        drawOptionItem(graphics, row, col, highlight, isEditor, x, y - 4);
    }

/*
 * Draws and drives the game's menu screens on a MIDP Canvas. Each paint picks a screen by
 * GameUtil's state number and calls that screen's draw and update pair. Each update reads
 * GameUtil's phase: phase 0 runs one-time setup and falls through to phase 4, which only sets
 * phase 1. Phase 1 handles keys through isKeyHeld and moves to another screen with
 * GameUtil.advance. Item unlocks run a GameMenu on its own thread, and the finished and
 * purchaseDone fields, together with per-frame polling, carry its outcome back into GameSave.
 */

    /**
     * Draws a number label from digit-strip glyphs, where glyph n spans DIGIT_OFFSETS[n] to
     * DIGIT_OFFSETS[n+1] and is 13 pixels tall. In demo mode it shows the credit count after
     * barFlagImage instead. A value of -1 draws the single glyph 12 + subValue; for example,
     * subValue 0 takes x 124 to 161, 37 pixels wide. Value 3 draws glyph 14 alone. Any other value
     * and subValue are shown one-based, with glyph 11 as a prefix and glyph 10 between them.
     */
    private void drawOptionItem(Graphics g, int value, int subValue, boolean drawSuffix, boolean drawPrefix, int x, int y) {
        if (demoMode) {
            g.drawImage(barFlagImage, x, y, 0);
            drawNumber(g, GameSave.getRound(), x + barFlagImage.getWidth() + 4, y, Graphics.TOP | Graphics.LEFT);
        } else if (value == -1) {
            g.drawRegion(levelNumberImage, GLYPH_OFFSETS[12 + subValue], 0, GLYPH_OFFSETS[13 + subValue] - GLYPH_OFFSETS[12 + subValue], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (value == 3) {
            g.drawRegion(levelNumberImage, GLYPH_OFFSETS[14], 0, GLYPH_OFFSETS[15] - GLYPH_OFFSETS[14], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (drawPrefix) {
                g.drawRegion(levelNumberImage, GLYPH_OFFSETS[11], 0, GLYPH_OFFSETS[12] - GLYPH_OFFSETS[11], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
                // The pen moves a fixed 22 pixels past the prefix, 8 fewer when a suffix will
                // follow, rather than the glyph's strip width.
                x += 22 + (drawSuffix ? -8 : 0);
            }
            // off becomes x plus drawNumber's return value, which places the suffix glyph after
            // the printed digits.
            int off = x + drawNumber(g, value + 1, x, y, Graphics.TOP | Graphics.LEFT);
            if (drawSuffix) {
                g.drawRegion(levelNumberImage, GLYPH_OFFSETS[10], 0, GLYPH_OFFSETS[11] - GLYPH_OFFSETS[10], 13, 0, off, y, Graphics.TOP | Graphics.LEFT);
                // Advance by the suffix glyph's width, 75 - 68 = 7 pixels, so the second number
                // follows it.
                off += GLYPH_OFFSETS[11] - GLYPH_OFFSETS[10];
            }
            // A subValue of -1 means there is no second number.
            if (subValue != -1) {
                drawNumber(g, subValue + 1, off, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Shows the page header one-based with its prefix. Below it come levelRows level rows 22 pixels
     * apart from y 70, each with star icons, and markers on both sides of Menu's selected row.
     * Page 3 draws glyph 14 as the header and no rows.
     */
    private void drawLevelSelect(Graphics g) {
        drawBackground(g, menuBackImage);
        drawBanner(g, 2);
        drawOptionItem(g, levelPage, -1, false, true, 65, 45);
        if (allPagesOpen) {
            drawSprite(g, sunSprite, 57, 51);
            drawSprite(g, pointerSprite, 123, 51);
        }
        if (levelPage != 3) {
            for (int i = 0; i < levelRows; i++) {
                drawCellAt(g, Menu.getItem(i), true, false, 40, 70 + i * 22);
                // Stars are looked up by level number i + levelPage * 5 + 2, which skips levels
                // 0 and 1. For example, page 1 row 0 reads level 7, which levelTitle shows as 2-1.
                drawBitIcons(g, GameSave.getAwards(i + levelPage * 5 + 2), 69, 65 + i * 22);
            }
            g.drawImage(flowerImage, 20, 72 + Menu.getCursor() * 22, 0);
            g.drawImage(flowerImage, 140, 72 + Menu.getCursor() * 22, 0);
        }
        drawCostIcons(g, 7, 10);
    }

    private void paintLevelSelect(Graphics g) {
        updateUnitScreen();
        drawLevelSelect(g);
    }

    /**
     * Handles the three save slots. slotCursor is the highlighted slot, and slotChoice is the choice
     * inside the confirm dialog: 0 to play, 1 to delete. The first confirm press opens the dialog
     * and the second acts on slotChoice. Back closes the dialog, or returns to state 4 when no dialog
     * is open.
     */
    private void updateSaveSlots() {
        switch (GameUtil.getPhase()) {
            // Phase 0 closes the dialog, starts on the current slot and starts music. It then
            // falls through into phase 4, which only moves on to phase 1.
            case 0:
                slotDialogOpen = false;
                slotCursor = GameSave.getSlot();
                slotChoice = 0;
                MidiPlayer.playTrack(2, 0, -1);
            case 4:
                GameUtil.setPhase(1);
                return;
            case 1:
                break;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
        if (isKeyHeld(0) || isKeyHeld(1)) {
            if (!slotDialogOpen) {
                slotDialogOpen = true;
                slotChoice = 0;
                return;
            }
            // Play: select and load the slot, mark it started, and read its progress to decide
            // where to go.
            if (slotChoice == 0) {
                slotDialogOpen = false;
                GameSave.setSlot(slotCursor);
                applyCodes();
                GameSave.setStarted(1);
                levelIndex = GameSave.getLevelReached();
                byte[] buf;
                // On first run, all 20 unlock flags and all 20 clear flags are set to 1 in the
                // chosen slot.
                if (Debug.isSilent()) {
                    buf = new byte[20];
                    buf[0] = 1;
                    buf[1] = 1;
                    buf[2] = 1;
                    buf[3] = 1;
                    buf[4] = 1;
                    buf[5] = 1;
                    buf[6] = 1;
                    buf[7] = 1;
                    buf[8] = 1;
                    buf[9] = 1;
                    buf[10] = 1;
                    buf[11] = 1;
                    buf[12] = 1;
                    buf[13] = 1;
                    buf[14] = 1;
                    buf[15] = 1;
                    buf[16] = 1;
                    buf[17] = 1;
                    buf[18] = 1;
                    buf[19] = 1;
                    GameSave.setFlags(buf, false);
                    GameSave.setZombieFlags(buf, false);
                }
                // With keyRight set, a slot below level 2 skips to level 2, and levels 0 to 2
                // are recorded as completed.
                if (keyRight && levelIndex < 2) {
                    levelIndex = 2;
                    GameSave.setLevelReached(levelIndex);
                    GameSave.markFlag(0);
                    GameSave.markFlag(1);
                    GameSave.markFlag(2);
                }
                // Levels 2 and up go to level select, state 11. Levels 0 and 1 go straight into
                // the game, state 2. Auto-play is on only when both progress counters are 0, and
                // the last reward argument is 3 for level 0 and 12 for level 1.
                if (levelIndex >= 2) {
                    GameUtil.advance(0xb, 0);
                } else {
                    autoPlay = false;
                    if (GameSave.getLevelReached() == 0 && GameSave.getPlaythroughs() == 0) {
                        autoPlay = true;
                    }
                    beginLoading(1, 1, levelIndex == 0 ? 3 : 12);
                    GameUtil.advance(2, 0);
                }
            } else if (slotChoice == 1) {
                GameSave.setSlot(slotCursor);
                GameSave.clearRecord();
                GameSave.setStarted(0);
                slotDialogOpen = false;
            }
        } else if (isKeyHeld(2)) {
            if (slotDialogOpen) {
                slotDialogOpen = false;
            } else {
                GameUtil.advance(4, 0);
            }
        } else if (isKeyHeld(3)) {
            if (slotDialogOpen) {
                // Up and down switch between play and delete only for an occupied slot, since an
                // empty slot shows just the play line.
                if (GameSave.getStarted(slotCursor) != 0) {
                    slotChoice = 1 - slotChoice;
                }
            } else {
                // Wraps around three slots: from slot 0, (0 - 1 + 3) % 3 = 2.
                slotCursor = (slotCursor - 1 + 3) % 3;
            }
        } else if (isKeyHeld(4)) {
            if (slotDialogOpen) {
                if (GameSave.getStarted(slotCursor) != 0) {
                    slotChoice = 1 - slotChoice;
                }
            } else {
                slotCursor = (slotCursor + 1 + 3) % 3;
            }
        }
    }

    /**
     * Builds the display title for a level number. Levels 0 and 1 get one fixed prefix plus a
     * per-level character, and level 17 gets a fixed title. Other levels map to chapter-stage
     * after adding 3: level 2 gives 5, so 1-1; level 6 gives 9, so 1-5; level 7 gives 10, so 2-1.
     */
    private static String levelTitle(int level) {
        if (level < 2) {
            return new StringBuffer().append("\u6559\u5b66").append(level == 0 ? "\u4e00" : "\u4e8c").toString();
        }
        if (level == 17) {
            return "\u6700\u7ec8\u5173";
        }
        level -= 2;
        level += 5;
        return new StringBuffer().append("\u7b2c").append(level / 5).append("-").append(level % 5 + 1).append("\u5173").toString();
    }

    /**
     * Draws the three slots 40 pixels apart from y 55. Each has a label strip from wordColorImage, an
     * icon from ratingIconsImage, and the slot's level title, or Menu label 192 when empty. The selected
     * slot is drawn in 0xff0000 and flanked by markers.
     */
    private void drawSaveSlots(Graphics g) {
        // paintSaveSlots draws before it updates, so on phase 0 slotCursor has not been set yet and
        // this frame is left blank.
        if (GameUtil.getPhase() == 0) {
            return;
        }
        drawBackground(g, menuBackImage);
        drawBanner(g, 1);
        for (int i = 0; i < 3; i++) {
            g.setColor(i == slotCursor ? 0xff0000 : 0);
            g.drawRegion(wordColorImage, 0, (5 + i) * 15, 58, 15, 0, 59, 55 + i * 40, Graphics.TOP | Graphics.LEFT);
            String label = Menu.labels[192];
            int srcX = 140;
            if (GameSave.getStarted(i) != 0) {
                label = levelTitle(GameSave.getLevelReachedAt(i));
                // Occupied slots take the ratingIconsImage icon 20 pixels higher, at y 120 instead of
                // 140.
                srcX -= 20;
            }
            g.drawRegion(ratingIconsImage, 0, srcX, 20, 20, 0, 120, 55 + i * 40 + 5, 0);
            g.drawString(label, 88, 55 + i * 40 + 15, Graphics.TOP | Graphics.HCENTER);
            if (i == slotCursor) {
                g.drawImage(flowerImage, 40, 55 + i * 40 + 10, 0);
                g.drawImage(flowerImage, 220, 55 + i * 40 + 10, 0);
            }
        }
        // The dialog shows label 190 for play and, only for an occupied slot, label 191 for
        // delete. The markers sit at y 90 or 109 to match slotChoice.
        if (slotDialogOpen) {
            drawTiledBar(g, dialogNormalImage, 80, 48);
            g.setColor(slotChoice == 0 ? 0xff0000 : 0);
            g.drawString(Menu.labels[190], 88, 87, Graphics.TOP | Graphics.HCENTER);
            if (GameSave.getStarted(slotCursor) != 0) {
                g.setColor(slotChoice == 1 ? 0xff0000 : 0);
                g.drawString(Menu.labels[191], 88, 105, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(flowerImage, 40, slotChoice == 0 ? 90 : 109, 0);
            g.drawImage(flowerImage, 220, slotChoice == 0 ? 90 : 109, 0);
        }
        drawCostIcons(g, 7, 10);
    }

    private void paintSaveSlots(Graphics g) {
        drawSaveSlots(g);
        updateSaveSlots();
    }

    /**
     * Phase 0 builds menu 6. With no saved round, its first item is hidden, the selection argument
     * becomes 1, and item 1 takes label 231. In phase 1 any confirm starts the game in state 2;
     * selection 1 first calls GameSave.setRound(0).
     */
    private void updateStartMenu() {
        switch (GameUtil.getPhase()) {
            case 0:
                MidiPlayer.playTrack(2, 0, -1);
                Menu.init(6, Menu.menuLayouts[6], GameSave.getRound() == 0 ? 1 : 0, 2);
                if (GameSave.getRound() == 0) {
                    Menu.hideItem(0);
                    Menu.setItem(1, 231);
                }
                GameUtil.setPhase(1);
                return;
            case 1:
                if (tapOption != -1) {
                    Menu.setCursor(tapOption);
                }
                Menu.moveCursor(isKeyHeld(3), isKeyHeld(4), true);
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    int m = Menu.getCursor();
                    switch (m) {
                        case 1:
                            GameSave.setRound(0);
                            break;
                    }
                    beginLoading(1, 1, 12);
                    GameUtil.advance(2, 0);
                } else if (isKeyHeld(2)) {
                    GameUtil.advance(4, 0);
                }
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                GameUtil.setPhase(1);
                return;
            default:
                return;
        }
    }

    private void drawStartMenu(Graphics g) {
        drawBackground(g, menuBackImage);
        g.setColor(0);
        drawBanner(g, 0);
        Menu.paint(g, 88, 125, 18, Graphics.TOP | Graphics.HCENTER);
        // Markers start at y 127 and step 18 per item. With no saved round they start 18 higher,
        // matching the hidden first item.
        int off = 127;
        if (GameSave.getRound() == 0) {
            off -= 18;
        }
        g.drawImage(flowerImage, 45, off + Menu.getCursor() * 18, 0);
        g.drawImage(flowerImage, 115, off + Menu.getCursor() * 18, 0);
        g.drawRegion(wordColorImage, 0, 45, 58, 15, 0, 30, 60, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, GameSave.getLastRound(), 122, 60, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barFlagImage, 100, 60, 0);
        g.drawRegion(wordColorImage, 0, 60, 58, 15, 0, 30, 90, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, GameSave.getRound(), 122, 90, Graphics.TOP | Graphics.LEFT);
        g.drawImage(barFlagImage, 100, 90, 0);
    }

    private void paintStartMenu(Graphics g) {
        updateStartMenu();
        drawStartMenu(g);
    }

    /**
     * Draws an item's description, label 258 + itemId, with a status line below it. The status is
     * label 268 when owned and label 282 when paid for but not yet owned. Otherwise it is label
     * 267, or 289 for an item that needs 2 units. The height returned by GameUtil.drawWrapped pushes
     * the status line down.
     */
    private static void drawItemStatus(Graphics g, int itemId) {
        drawTiledBar(g, dialogNormalImage, 0, 208);
        g.setColor(0);
        int y = 20;
        y += GameUtil.drawWrapped(g, Menu.labels[258 + itemId], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
        if (GameSave.getStat(itemId) < STEP_WEIGHTS[itemId]) {
            if (GameSave.getLevel(itemId) >= STEP_WEIGHTS[itemId]) {
                g.setColor(4570114);
                GameUtil.drawWrapped(g, Menu.labels[282], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0xff0000);
                int code = 267;
                if (STEP_WEIGHTS[itemId] == 2) {
                    code = 289;
                }
                GameUtil.drawWrapped(g, Menu.labels[code], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.setColor(4570114);
            GameUtil.drawWrapped(g, Menu.labels[268], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * In busy mode the screen is replaced by the selected item's status page. There, the loading
     * message takes the place of the cost icons while an unlock is pending. Otherwise it lists six
     * items 20 pixels apart, each with a locked or unlocked cell.
     */
    private void drawShop(Graphics g) {
        if (GameUtil.getPhase() == 0) {
            return;
        }
        if (purchasePending) {
            int itemId = Menu.getCursor();
            drawItemStatus(g, itemId);
            if (!drawLoadingMessage(g)) {
                // The first argument is 7 while the item still needs units and -1 once it has
                // enough.
                drawCostIcons(g, GameSave.getStat(itemId) < STEP_WEIGHTS[itemId] ? 7 : -1, 10);
            }
            return;
        }
        drawBackground(g, menuBackImage);
        drawBanner(g, 17);
        for (int i = 0; i < 6; i++) {
            if (GameSave.getStat(i) < STEP_WEIGHTS[i]) {
                g.drawImage(lockGoldImage, 50, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(unlockImage, 50, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
            g.drawRegion(wordColorImage, 0, 15 * (8 + i), 58, 15, 0, 70, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(flowerImage, 30, 45 + 4 + Menu.getCursor() * 20, 0);
        g.drawImage(flowerImage, 130, 45 + 4 + Menu.getCursor() * 20, 0);
        if (!demoMode) {
            drawSpeech(g, true, false, false);
        }
        drawCostIcons(g, 7, 10);
    }

    /**
     * Phase 0 remembers the state the shop came from in purchaseStep and builds menu 7 with six
     * items. In phase 1 the first confirm opens the item page, busy, and a second confirm starts
     * an unlock if the item is short of its required count. Back closes the page, or saves items
     * and returns to state 5 or 12. From any other earlier state, back saves items but stays here.
     */
    private void updateShop() {
        switch (GameUtil.getPhase()) {
            case 0:
                purchasePending = false;
                purchaseStep = GameUtil.peekHistory();
                message = bodyLines[18];
                messageWidth = 0;
                Menu.init(7, Menu.menuLayouts[7], 0, 6);
                resetPurchase();
            case 4:
                GameUtil.setPhase(1);
                return;
            case 1:
                if (tapRow != -1) {
                    Menu.setCursor(tapRow);
                }
                // Selection is frozen while the item page is open, so the page keeps showing the
                // item it was opened for.
                if (!purchasePending) {
                    Menu.moveCursor(isKeyHeld(3), isKeyHeld(4), true);
                }
                // Polled every frame, so a result from the unlock thread is applied even while
                // input is blocked.
                pollUnlock();
                // While an unlock is pending, confirm and back are ignored.
                if (!purchaseFailed) {
                    if (isKeyHeld(0) || isKeyHeld(1)) {
                        if (!purchasePending) {
                            purchasePending = true;
                        } else {
                            int itemId = Menu.getCursor();
                            if (GameSave.getStat(itemId) < STEP_WEIGHTS[itemId]) {
                                // resetPurchase clears finished and purchaseDone so that
                                // startUnlock can launch a fresh request.
                                resetPurchase();
                                startUnlock(itemId);
                            }
                        }
                    } else if (isKeyHeld(2)) {
                        if (purchasePending) {
                            purchasePending = false;
                        } else {
                            saveItems();
                            if (purchaseStep == 5) {
                                GameUtil.advance(purchaseStep, 0);
                            } else if (purchaseStep == 12) {
                                GameUtil.advance(purchaseStep, 1);
                            }
                        }
                    }
                }
                if (!demoMode) {
                    updateDialog(true, false, false);
                    return;
                }
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    private void paintShop(Graphics g) {
        drawShop(g);
        updateShop();
    }

    /**
     * Clears both purchase flags. Every new unlock attempt calls this before startUnlock.
     */
    private void resetPurchase() {
        purchaseDone = false;
        purchaseFailed = false;
    }

    /**
     * Writes both save records, options (0) and slots (1), to the record store.
     */
    private void saveItems() {
        GameSave.save(0, true);
        GameSave.save(1, true);
    }

    /**
     * Shows label 294 in place of the item status only while a request is outstanding and has not
     * yet succeeded. It returns whether it drew, so callers skip the cost icons.
     */
    private boolean drawLoadingMessage(Graphics g) {
        if (purchaseFailed && !purchaseDone) {
            drawTiledBar(g, dialogNormalImage, 0, 208);
            g.setColor(0);
            g.drawString(Menu.labels[294], 88, 20, Graphics.TOP | Graphics.HCENTER);
            return true;
        }
        return false;
    }

    /**
     * Works from the paid count. Below the required count, it prepares GameMenu with the code
     * tables and counts, runs it on a new thread, and marks finished. If enough units are already
     * paid, it only copies the required count into the owned count and sets purchaseDone. Returns
     * true whenever a request was needed, even if one was already pending and none was launched.
     */
    private boolean startUnlock(int itemId) {
        byte curNum = GameSave.getLevel(itemId);
        if (curNum < STEP_WEIGHTS[itemId]) {
            if (!purchaseFailed) {
                GameMenu.prepare(itemId, smsNumber, smsContent, curNum, STEP_WEIGHTS[itemId]);
                GameMenu menu = new GameMenu();
                new Thread(menu).start();
                purchaseFailed = true;
                purchaseDone = false;
            }
        } else {
            GameSave.setStat(itemId, STEP_WEIGHTS[itemId]);
            purchaseDone = true;
        }
        if (curNum < STEP_WEIGHTS[itemId]) {
            return true;
        }
        return false;
    }

    /**
     * Applies a GameMenu result: -1 means none yet, and results are skipped after a success until
     * resetPurchase. Result 1 records the item as owned, and as paid unless it is item 7, then
     * reloads the flags and resets GameMenu. Any other result stores GameMenu's count as both paid
     * and owned. Either way finished is cleared so input resumes. The return value is
     * purchaseDone, which stays true across frames after a success.
     */
    private boolean pollUnlock() {
        int ret = GameMenu.getResult();
        if (!purchaseDone && ret != -1) {
            if (ret == 1) {
                int index;
                if ((index = GameMenu.getItemId()) != 7) {
                    // Item 7 is not recorded as paid, so each purchase of it only sets the owned
                    // count, which handleItemOffer sets back to 0.
                    GameSave.raiseLevel(index, STEP_WEIGHTS[index]);
                }
                GameSave.setStat(index, STEP_WEIGHTS[index]);
                applyCodes();
                GameMenu.reset();
                purchaseDone = true;
            } else {
                int index = GameMenu.getItemId();
                GameSave.raiseLevel(index, GameMenu.getCount());
                GameSave.setStat(index, GameMenu.getCount());
            }
            purchaseFailed = false;
        }
        return purchaseDone;
    }

    /**
     * Opens the item offer screen, state 14, for one item and records the current state so back
     * can return there.
     */
    private static void openLevel(int selection) {
        savedLevel = selection;
        savedScore = GameUtil.getState();
        GameUtil.advance(14, 0);
    }

    private void drawItemOffer(Graphics g) {
        drawItemStatus(g, savedLevel);
        if (!drawLoadingMessage(g)) {
            drawCostIcons(g, GameSave.getStat(savedLevel) < STEP_WEIGHTS[savedLevel] ? 7 : -1, 10);
        }
    }

    private void updateItemOffer() {
        switch (GameUtil.getPhase()) {
            case 0:
                // Phase 0 clears the purchase flags and falls through to phase 4.
                resetPurchase();
            case 4:
                GameUtil.setPhase(1);
                return;
            case 1:
                handleItemOffer();
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    /**
     * Because pollUnlock keeps returning true after a success, the success action runs each frame
     * until the state changes or a new attempt resets the flags. Items 1 to 6 save items. Item 7
     * sets keyLeft, resets its owned count and goes to state 3. Item 8 turns on demoMode.
     */
    private void handleItemOffer() {
        if (pollUnlock()) {
            switch (savedLevel) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    saveItems();
                    break;
                case 7:
                    keyLeft = true;
                    GameSave.setStat(7, 0);
                    GameUtil.advance(3, 1);
                    break;
                case 8:
                    demoMode = true;
                    break;
            }
        }
        // No input is taken while a request is outstanding.
        if (purchaseFailed) {
            return;
        }
        if (isKeyHeld(0) || isKeyHeld(1)) {
            resetPurchase();
            startUnlock(savedLevel);
            return;
        }
        // Back returns items 1 to 6 to the state saved by openLevel, item 7 to state 3 and item 8
        // to state 4. Item 0 has no back target.
        if (isKeyHeld(2)) {
            switch (savedLevel) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    GameUtil.advance(savedScore, 1);
                    break;
                case 7:
                    GameSave.setStat(7, 0);
                    GameUtil.advance(3, 1);
                    return;
                case 8:
                    GameUtil.advance(4, 1);
                    return;
            }
            return;
        }
    }

    private void paintItemOffer(Graphics g) {
        softKeyHighlight = false;
        drawItemOffer(g);
        updateItemOffer();
    }

    /**
     * Fills the 176 by 208 area black and draws winLoseSprite. After the first confirm, the sprite
     * advances by 4 and an alarmImage strip 20 pixels tall is overlaid, centred at (88, 104). On
     * the first press the strip starts at y 488 and is 184 wide; after that it starts at y 468 and
     * is 148 wide. flagSprite appears only once the animation has stopped.
     */
    private void drawBonus(Graphics g) {
        if (GameUtil.getPhase() == 0) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (loadProgress > 0) {
            winLoseSprite.setFrame(4);
            winLoseSprite.paint(g);
            g.drawRegion(ImageLoader.alarmImage, 0, loadProgress == 1 ? 488 : 488 - 20, loadProgress == 1 ? 184 : 190 - 42, 20, 0, 88, 109 - 5, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            drawSprite(g, winLoseSprite, 88, 104);
        }
        if (!winLoseSprite.playing) {
            drawSprite(g, flagSprite, 88, 129);
        }
    }

    /**
     * Phase 0 starts the sprite animation with (8, 1). Input waits for the animation to stop. A
     * negative loadProgress is raised to 0, and each confirm adds 1. The second confirm calls
     * beginLoading(2, 1, 4) and enters the game, state 2.
     */
    private void updateBonus() {
        switch (GameUtil.getPhase()) {
            case 0:
                winLoseSprite.play(8, 1);
                // The press count starts afresh on every ending, not only the first of a run.
                loadProgress = -1;
            case 4:
                GameUtil.setPhase(1);
                return;
            case 1:
                if (!winLoseSprite.playing) {
                    if (loadProgress < 0) {
                        loadProgress = 0;
                    }
                    if (!isKeyHeld(0) && !isKeyHeld(1)) {
                        return;
                    }
                    loadProgress++;
                    if (loadProgress == 2) {
                        beginLoading(2, 1, 4);
                        GameUtil.advance(2, 0);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    private void paintBonus(Graphics g) {
        drawBonus(g);
        updateBonus();
    }

    private void drawTitle(Graphics g) {
        if (GameUtil.getPhase() == 0) {
            return;
        }
        g.drawImage(indexImage, 0, 0, 0);
        // blink the prompt
        if (frameTick % 10 < 5) {
            // Visible on frames 0 to 4 of every 10.
            g.drawString(Menu.labels[273], 88, 170, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Phase 0 starts music track 0 and sets cleared before falling through. In phase 1, confirm
     * goes to state 4.
     */
    private void updateTitle() {
        switch (GameUtil.getPhase()) {
            case 0:
                MidiPlayer.playTrack(0, 0, -1);
                indexShown = true;
            case 4:
                GameUtil.setPhase(1);
                return;
            case 1:
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    GameUtil.advance(4, 0);
                }
                return;
            case 2:
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    private void paintTitle(Graphics g) {
        drawTitle(g);
        updateTitle();
    }

    /**
     * Draws and handles the cheatNames menu in one call. Rows are 20 pixels apart from y 10, so
     * the on/off texts at y 70 to 150 line up with rows 3 to 7. Key 0 runs the selected row's
     * action. Rows 1 and 2 call endGame with true or false before going to state 3. Rows 3 to 7
     * flip a static flag, and row 8 sets keyLeft.
     */
    private void paintCheatMenu(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 138);
        for (int i = 0; i < cheatNames.length; i++) {
            g.setColor(cheatIndex == i ? 0xff0000 : 0);
            g.drawString(cheatNames[i], 10, 10 + i * 20, 0);
        }
        g.setColor(0);
        g.drawString(keyUp ? "on" : "off", 100, 70, 0);
        g.drawString(keyDown ? "on" : "off", 100, 90, 0);
        g.drawString(keyFire ? "on" : "off", 180, 110, 0);
        g.drawString(keySoft1 ? "on" : "off", 180, 130, 0);
        g.drawString(keySoft2 ? "on" : "off", 180, 150, 0);
        if (isKeyHeld(3)) {
            // Adding cheatNames.length before the modulo keeps the index non-negative, since
            // Java's % keeps the sign: from 0 it wraps to length - 1.
            cheatIndex = (cheatIndex - 1 + cheatNames.length) % cheatNames.length;
            return;
        }
        if (isKeyHeld(4)) {
            cheatIndex = (cheatIndex + 1 + cheatNames.length) % cheatNames.length;
            return;
        }
        if (isKeyHeld(0)) {
            switch (cheatIndex) {
                case 0:
                    GameUtil.advance(3, 1);
                    return;
                case 1:
                    endGame(true, false);
                    GameUtil.advance(3, 1);
                    return;
                case 2:
                    endGame(false, false);
                    GameUtil.advance(3, 1);
                    return;
                case 3:
                    keyUp = !keyUp;
                    return;
                case 4:
                    keyDown = !keyDown;
                    return;
                case 5:
                    keyFire = !keyFire;
                    return;
                case 6:
                    keySoft1 = !keySoft1;
                    return;
                case 7:
                    keySoft2 = !keySoft2;
                    return;
                case 8:
                    keyLeft = true;
                    GameUtil.advance(3, 1);
                    return;
            }
            return;
        }
    }

    /**
     * The backdrop is drawn only once leftStripImage has been loaded, and never during the game
     * screen, state 2.
     */
    private static boolean hasBackdrop() {
        if (leftStripImage != null && GameUtil.getState() != 2) {
            return true;
        }
        return false;
    }

    /**
     * Each frame sets the small system font, advances frameTick, and ticks animations and input.
     * It then draws the backdrop in screen coordinates before shifting the origin 16 pixels right
     * for the 176-pixel-wide screens. It dispatches on GameUtil's state to one screen's paint
     * method and, if dialogOpen, draws the panel on top.
     */
    public final void paint(Graphics g) {
        currentGraphics = g;
        currentGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        frameTick++;
        commitPendingOptions();
        latchButtons();
        if (hasBackdrop()) {
            g.drawImage(leftStripImage, 0, 0, 0);
            // rightStripImage sits at x 192, just past the 176-pixel screen area once that area is
            // offset by 16: 16 + 176 = 192.
            g.drawImage(rightStripImage, 192, 0, 0);
        }
        g.translate(16, 0);
        switch (GameUtil.getState()) {
            case 0:
                // The loading screen is the only one called without the Graphics.
                startGame();
                break;
            case 1:
                paintSplash(g);
                break;
            case 2:
                paintTextStep(g);
                break;
            case 3:
                paintMainScreen(g);
                break;
            case 4:
                paintMenuScreen2(g);
                break;
            case 5:
                drawMainMenu(g);
                break;
            case 6:
                paintResultScreen(g);
                break;
            case 7:
                drawVersionScreen(g);
                break;
            case 8:
                drawHelpScreen(g);
                break;
            case 9:
                paintCheatMenu(g);
                break;
            case 10:
                drawEditorScreen(g);
                break;
            case 11:
                paintLevelSelect(g);
                break;
            case 12:
                paintSelectScreen(g);
                break;
            case 13:
                drawItemChooser(g);
                break;
            case 14:
                paintItemOffer(g);
                break;
            case 15:
                paintSaveSlots(g);
                break;
            case 16:
                paintStartMenu(g);
                break;
            case 17:
                paintShop(g);
                break;
            case 18:
                paintBonus(g);
                break;
            case 19:
                paintTitle(g);
                break;
        }
        // The panel is drawn every dialogOpen frame but updated only outside phases 3 and 4, and only
        // when hiddenInDialog is false. hiddenInDialog is cleared on each such frame, so setting it skips
        // exactly one panel update.
        if (dialogOpen) {
            paintPanel(g);
            if (GameUtil.getPhase() != 3 && GameUtil.getPhase() != 4) {
                if (!hiddenInDialog) {
                    handleInput();
                }
                hiddenInDialog = false;
            }
        }
        if (hasBackdrop()) {
            g.translate(-16, 0);
        }
    }

/*
 * Runs a game canvas that turns phone key events into per-frame flags, moves a cursor over a
 * two-row card panel and a lawn grid, and places the chosen card's unit on the lawn. keyPressed
 * and keyReleased fill flag arrays. latchButtons turns each release into a one-frame entry in
 * keyHeld, which every isKeyHeld check reads, so it has to run before the frame's input logic.
 * applyInput switches between panel and lawn modes through cursorArea and cursorState, then calls
 * canPlace and placeTower, which charge sunAmount and reset the slot. checkTutorial and
 * tutorialStep put numbered dialog steps in front of that input, and the show/hide callbacks and
 * the run loop control repainting and music.
 */

  /**
   * Clears latched and released keys so that nothing queued while hidden fires on return. Being
   * hidden while dialogOpen sets hiddenInDialog, so showNotify restores phase 1 instead of 4.
   */
  public final void hideNotify() {
    suspended = true;
    if (dialogOpen) {
      hiddenInDialog = true;
    }
    clearHeldKeys();
    MidiPlayer.rememberTrack();
    GameUtil.setPhase(3);
  }

  public final void showNotify() {
    suspended = false;
    if (hiddenInDialog) {
      GameUtil.setPhase(1);
    } else {
      GameUtil.setPhase(4);
    }
    MidiPlayer.resumePending();
  }

  // Repaints every 100 ms while the canvas is visible.
  public final void run() {
    while (true) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        InterruptedException e2 = e;
        e.printStackTrace();
      }
      if (!suspended) {
        repaint();
      }
    }
  }

  /**
   * Returns the lowest key index that is latched this frame, or -1 if none is latched.
   */
  private static int findHeldKey() {
    int i;
    for (i = 0; i < keyHeld.length; i++) {
      if (keyHeld[i] > 0) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isKeyHeld(int key) {
    if (keyHeld[key] > 0) {
      return true;
    }
    return false;
  }

  private static void clearKey(int key) {
    keyHeld[key] = 0;
  }

  /**
   * Clears keyHeld and releaseQueued but leaves keyPressed as it is.
   */
  private void clearHeldKeys() {
    int i;
    for (i = 0; i < keyHeld.length; i++) {
      keyHeld[i] = 0;
      releaseQueued[i] = false;
    }
  }

  /**
   * Each queued release becomes one frame of keyHeld = 1. For example, a fire release sets
   * releaseQueued[0]; the next call makes keyHeld[0] 1 and clears the flag; the call after that
   * resets keyHeld[0] to 0 unless fire was released again.
   */
  private static void latchButtons() {
    int i;
    for (i = 0; i < 13; i++) {
      keyHeld[i] = 0;
      if (releaseQueued[i]) {
        keyHeld[i] = 1;
        releaseQueued[i] = false;
      }
    }
  }

  /**
   * Negative key codes are folded to positive so both signs map alike. Codes 1 to 7 and the digit,
   * star and hash character codes map onto 13 indices: 0 fire, 1 left soft, 2 right soft, 3 to 6
   * up/down/left/right, 7 to 10 keys 1/3/7/9, 11 star, 12 hash. Key 0 is ignored.
   */
  public final void keyPressed(int keyCode) {
    if (keyCode < 0) {
      keyCode = -keyCode;
    }
    switch (keyCode) {
      case 1: // up
      case 50: // 2
        keyPressed[3] = true;
        return;
      case 2: // down
      case 56: // 8
        keyPressed[4] = true;
        return;
      case 3: // left
      case 52: // 4
        keyPressed[5] = true;
        return;
      case 4: // right
      case 54: // 6
        keyPressed[6] = true;
        return;
      case 5: // fire (select)
      case 53: // 5
        keyPressed[0] = true;
        return;
      case 6: // left soft
        keyPressed[1] = true;
        return;
      case 7: // right soft
        keyPressed[2] = true;
        return;
      case 35: // #
        keyPressed[12] = true;
        break;
      case 42: // *
        keyPressed[11] = true;
        return;
      case 48: // 0
        return;
      case 49: // 1
        keyPressed[7] = true;
        return;
      case 51: // 3
        keyPressed[8] = true;
        return;
      case 55: // 7
        keyPressed[9] = true;
        return;
      case 57: // 9
        keyPressed[10] = true;
        return;
      default:
        break;
    }
  }

  /**
   * Auto-repeat is ignored, so holding a key still yields one action, on release.
   */
  public final void keyRepeated(int keyCode) {
  }

  /**
   * Same mapping as keyPressed, but into releaseQueued, the only array latchButtons copies. Game
   * actions therefore happen when a key is released.
   */
  public final void keyReleased(int keyCode) {
    if (keyCode < 0) {
      keyCode = -keyCode;
    }
    switch (keyCode) {
      case 1: // up
      case 50: // 2
        releaseQueued[3] = true;
        return;
      case 2: // down
      case 56: // 8
        releaseQueued[4] = true;
        return;
      case 3: // left
      case 52: // 4
        releaseQueued[5] = true;
        return;
      case 4: // right
      case 54: // 6
        releaseQueued[6] = true;
        return;
      case 5: // fire (select)
      case 53: // 5
        releaseQueued[0] = true;
        return;
      case 6: // left soft
        releaseQueued[1] = true;
        return;
      case 7: // right soft
        releaseQueued[2] = true;
        return;
      case 35: // #
        releaseQueued[12] = true;
        break;
      case 42: // *
        releaseQueued[11] = true;
        return;
      case 48: // 0
        return;
      case 49: // 1
        releaseQueued[7] = true;
        return;
      case 51: // 3
        releaseQueued[8] = true;
        return;
      case 55: // 7
        releaseQueued[9] = true;
        return;
      case 57: // 9
        releaseQueued[10] = true;
        return;
      default:
        break;
    }
  }

  /**
   * Runs a numbered dialog script. Step 1 spawns two zombies at x 176. Step 2 waits for menuTimer
   * to reach 40 and spawns three more. Step 4 passes straight through. Step 5 waits for levelOver
   * without levelWon. Steps 6 to 8 start the bonus animation. Step 9 moves on when left soft
   * or fire is latched while the animation is still running. Step 10 hands off to the reward
   * screen.
   */
  private void tutorialStep() {
    if (!textVisible) {
      switch (textOffset) {
        case 0 :
          textVisible = true;
          break;
        case 1 :
          Zombie.create(zombieTypes[0], 176, 0);
          Zombie.create(zombieTypes[6], 176, 2);
          textVisible = true;
          break;
        case 2 :
          if (waveTimer == 40) {
            Zombie.create(zombieTypes[11], 176, 0);
            Zombie.create(zombieTypes[7], 176, 1);
            Zombie.create(zombieTypes[15], 176, 3);
            textVisible = true;
          }
          break;
        case 3 :
          textVisible = true;
          break;
        case 4 :
          waveTimer = 41;
          // Advances without opening a dialog, so step 5 is checked on the next frame.
          textOffset = 1 + textOffset;
          break;
        case 5 :
          if (levelOver && !levelWon) {
            textVisible = true;
          }
          break;
        case 6 :
        case 7 :
        case 8 :
          textVisible = true;
          winLoseSprite.play(9, 1);
          break;
        case 9 :
          if (!winLoseSprite.playing && (isKeyHeld(1) || isKeyHeld(0))) {
            textOffset = 1 + textOffset;
          }
          break;
        case 10 :
          textVisible = true;
          break;
      }

      if (isKeyHeld(2)) {
        GameUtil.advance(5, 0);
      }
    }

    // Step 10 never increments textOffset. Right soft also stores level 2 and clears three level
    // records before the reward starts, while left soft or fire go straight to the reward.
    if (textVisible) {
      if (textOffset == 10) {
        if (isKeyHeld(2)) {
          if (autoPlay) {
            autoPlay = false;
          }
          levelIndex = 2;
          GameSave.setLevelReached(levelIndex);
          GameSave.markFlag(0);
          GameSave.markFlag(1);
          GameSave.markFlag(2);
          beginLoading(4, 1, 12);
          GameUtil.advance(2, 0);
        } else if (isKeyHeld(1) || isKeyHeld(0)) {
          if (autoPlay) {
            autoPlay = false;
          }
          beginLoading(4, 1, 12);
          GameUtil.advance(2, 0);
        }
      } else {
        // all other phases: plain advance
        if (isKeyHeld(0)) {
          textOffset = 1 + textOffset;
          textVisible = false;
          blinking = false;
        }
      }
    }

    // left soft key skips ahead to step 5
    if (isKeyHeld(1)) {
      // The skip works only up to step 5. Once the script is past it, the key does nothing here.
      if (textOffset > 5) {
        return;
      }
      textOffset = 5;
      endGame(false, false);
    }
  }

  /**
   * Waits for player actions in the level 0 and level 1 tutorials. Each step either opens a dialog
   * at once or sets waiting, which lets applyInput run so the player can move and plant until the
   * step's condition holds. Fire then closes the dialog and moves to the next step.
   */
  private void checkTutorial() {
    if (!textVisible) {
      // nonzero when the player keeps normal control during this step
      int waiting = 0;
      if (levelIndex == 0) {
        switch (textOffset) {
          case 0 :
            waiting = 1;
            // Step 0 waits until the first card slot becomes ready.
            if (slotState[0] == 3) {
              textVisible = true;
            }
            break;
          case 1 :
            textVisible = true;
            break;
          case 2 :
            waiting = 1;
            // Steps 2 and 9 wait for the panel cursor to rest on its top-left cell.
            if (cursorArea == 1 && cardCursorX == cardPanelX && cardCursorY == cardPanelY) {
              textVisible = true;
            }
            break;
          case 3 :
            textVisible = true;
            break;
          case 4 :
            waiting = 1;
            if (cursorArea == 0) {
              textVisible = true;
              // Cleared so that applyInput does not also run on the frame the dialog opens.
              waiting = 0;
            }
            break;
          case 5 :
            waiting = 1;
            // Step 5 opens its dialog once any lawn cell in grid row 2 is occupied.
            cursorY = 0;
            while (cursorY < 9) {
              if (GameUnit.grid[2][cursorY] != null) {
                textVisible = true;
              }
              cursorY++;
            }
            break;
          case 6 :
            waiting = 1;
            textVisible = true;
            break;
          case 7 :
            // Step 7 waits until blinkTimer passes 20.
            blinking = true;
            if (blinking && blinkTimer > 20) {
              textVisible = true;
            }
            break;
          case 8 :
            textVisible = true;
            break;
          case 9 :
            if (cursorArea == 1 && cardCursorX == cardPanelX && cardCursorY == cardPanelY) {
              // With 125 sun the step jumps to 10 and opens the dialog, so fire moves to 11 and
              // skips step 10's wait. With 75 sun fire moves to 10, which then waits for 100.
              if (sunAmount >= 100) {
                textOffset = 10;
              }
              textVisible = true;
            } else {
              waiting = 1;
            }
            break;
          case 10 :
            if (sunAmount >= 100) {
              textVisible = true;
            }
            break;
          case 11 :
            waiting = 1;
            if (!waveClockRunning) {
              int count = 0;
              cursorY = 0;
              while (true) {
                if (cursorY >= 9) {
                  break;
                }
                if (GameUnit.grid[2][cursorY] != null) {
                  count++;
                }
                // The count is checked after each cell, so the scan stops at the second occupied
                // column of grid row 2.
                if (count == 2) {
                  waveClockRunning = true;
                  break;
                }
                cursorY++;
              }
            } else {
              // After two units stand in row 2, the dialog waits for the row's leading zombie to
              // be drawn left of x 161.
              if (Zombie.headOfRow(2) != null && Zombie.headOfRow(2).getDrawX() < 161) {
                textVisible = true;
              }
            }
            break;
          case 12 :
            waiting = 1;
            break;
        }
      } else if (levelIndex == 1) {
        switch (textOffset) {
          case 0 :
            if (slotState[1] == 3) {
              textVisible = true;
            }
            break;
          case 1 :
            if (!waveClockRunning) {
              int count = 0;
              // Level 1, step 1 counts units of type 1 over grid rows 1 to 3. At the second one it
              // opens the dialog and returns, which skips applyInput and the fire check for that
              // frame.
              for (int row = 1; row < 4; row++) {
                cursorY = 0;
                while (cursorY < 9) {
                  if (GameUnit.grid[row][cursorY] != null && GameUnit.grid[row][cursorY].type == 1) {
                    count++;
                  }
                  if (count == 2) {
                    waveClockRunning = true;
                    textVisible = true;
                    return;
                  }
                  cursorY++;
                }
              }
            }
            break;
        }
        // Level 1 always allows normal control during its steps.
        waiting = 1;
      }

      if (waiting != 0) {
        applyInput();
      } else if (isKeyHeld(2)) {
        GameUtil.advance(5, 0);
      }
    }

    if (textVisible) {
      if (isKeyHeld(0)) {
        textOffset = 1 + textOffset;
        textVisible = false;
        blinking = false;
      }
    }
  }

  /**
   * In panel mode draws the panel cursor 2 px up and left of its cell, with cost icons at 186,197.
   * In lawn mode draws the lawn cursor, and while a card is carried also the panel highlight, a
   * preview 25 px below the lawn cursor (19 px for type 12) and cost icons at 186,185.
   */
  private void paintCursor(Graphics graphics) {
    if (cursorArea == 1) {
      drawSprite(graphics, iconSprite, cardCursorX - 2, cardCursorY - 2);
      drawCostIcons(graphics, 186, 197);
    } else {
      if (cursorArea == 0) {
        drawSprite(graphics, lockSprite, lawnCursorX - 2, lawnCursorY - 2);
        if (cursorState == 1) {
          graphics.drawImage(cardSelectEdge, cardCursorX - 2, cardCursorY - 2, 0);
        }
        if (cursorState == 1 && carriedCard >= 0) {
          // preview of the selected card under the lawn cursor
          altCardSprites[carriedCard].x = lawnCursorX;
          altCardSprites[carriedCard].y = lawnCursorY + 25 + (carriedCard == 12 ? -6 : 0);
          altCardSprites[carriedCard].paint(graphics);
        }
        if (cursorState == 1) {
          drawCostIcons(graphics, 186, 185);
        }
      }
    }
  }

  /**
   * Maps the panel cursor's exact pixel position to a slot: top row slots 0 to 4, bottom row 5 to
   * 9. For example, x = cardPanelX + 2*cardCellWidth and y = cardPanelY + cardCellHeight gives slotCard[7]. Any
   * other position leaves carriedCard unchanged and returns it.
   */
  private int slotAt(int x, int y) {
    if (y == cardPanelY) {
      if (x == cardPanelX) {
        carriedCard = slotCard[0];
      } else if (x == cardPanelX + cardCellWidth) {
        carriedCard = slotCard[1];
      } else if (x == cardPanelX + cardCellWidth * 2) {
        carriedCard = slotCard[2];
      } else if (x == cardPanelX + cardCellWidth * 3) {
        carriedCard = slotCard[3];
      } else if (x == cardPanelX + cardCellWidth * 4) {
        carriedCard = slotCard[4];
      }
    } else if (y == cardPanelY + cardCellHeight) {
      if (x == cardPanelX) {
        carriedCard = slotCard[5];
      } else if (x == cardPanelX + cardCellWidth) {
        carriedCard = slotCard[6];
      } else if (x == cardPanelX + cardCellWidth * 2) {
        carriedCard = slotCard[7];
      } else if (x == cardPanelX + cardCellWidth * 3) {
        carriedCard = slotCard[8];
      } else if (x == cardPanelX + cardCellWidth * 4) {
        carriedCard = slotCard[9];
      }
    }
    return carriedCard;
  }

  /**
   * Star opens level 7 in either mode, and hash resets cheatIndex when Debug.isSilent() is true. The
   * rest depends on cursorArea: 1 handles panel input, 0 handles lawn input.
   */
  private void applyInput() {
    if (Debug.isSilent() && isKeyHeld(12)) {
      cheatIndex = 0;
      GameUtil.advance(9, 1);
    }

    if (isKeyHeld(11)) {
      openLevel(7);
    }

    int i = 0;
    if (cursorArea == 1) {
      // cursor on the card panel
      if (isKeyHeld(0) && cursorState == 3) {
        cursorState = 1;
        cursorArea = 0;
        lawnCursorX = 22;
        lawnCursorY = 63;
        carriedCard = slotAt(cardCursorX, cardCursorY);
        if (carriedCard < 0) {
          // no card in this cell: stay on the panel
          cursorState = 3;
          cursorArea = 1;
          // Column and row index of the cell. For example, cardCursorX = cardPanelX + 3*cardCellWidth gives
          // column 3.
          int col = (cardCursorX - cardPanelX) / cardCellWidth;
          int row = (cardCursorY - cardPanelY) / cardCellHeight;
          if (rewardTable[row][col] == 3 || rewardTable[row][col] == 4) {
            if (row == 0) {
              openLevel(6);
            } else {
              openLevel(2);
            }
          }
        }
      }

      if (isKeyHeld(1) && cursorState == 3) {
        carriedCard = slotAt(cardCursorX, cardCursorY);
        if (carriedCard >= 0) {
          // Left soft on an occupied cell opens the card view with fixed parameters and selects
          // that card.
          openDialog(62, 84, 13, -1, 200, 10, -1);
          loadGrids(entryNames, entryTexts, entryCards);
          selectCell(0, carriedCard);
        }
      }

      // Results of the card view are taken here, and clearGrids resets the pending state whatever
      // the result.
      if (actionPending) {
        if (pendingAction == 1 && cursorState == 3 && slotAt(cardCursorX, cardCursorY) >= 0) {
          helpPage = dialogRow;
          helpPageCount = dialogColumn / 5;
          helpX = dialogColumn % 5;
          GameUtil.advance(13, 0);
        }
        clearGrids();
      }

      if (isKeyHeld(2)) {
        if (cursorState == 3) {
          GameUtil.advance(5, 0);
        }
        if (cursorState == 1) {
          cursorState = 3;
        }
      }

      // The panel has only two rows, so up and down both toggle between them.
      if (isKeyHeld(3)) {
        if (cardCursorY == cardPanelY + cardCellHeight) {
          cardCursorY = cardPanelY;
        } else if (cardCursorY == cardPanelY) {
          cardCursorY = cardPanelY + cardCellHeight;
        }
      }
      if (isKeyHeld(4)) {
        if (cardCursorY == cardPanelY + cardCellHeight) {
          cardCursorY = cardPanelY;
        } else if (cardCursorY == cardPanelY) {
          cardCursorY = cardPanelY + cardCellHeight;
        }
      }
      // Moves one cell left and jumps to the fifth cell only when x drops to 0 or below.
      if (isKeyHeld(5)) {
        cardCursorX -= cardCellWidth;
        if (cardCursorX <= 0) {
          cardCursorX = cardPanelX + cardCellWidth * 4;
        }
      }
      // Wraps to the first cell once x reaches the last cell plus 19 px. For example, with cardCellWidth
      // 20 the step past the fifth cell lands at cardPanelX + 100, which is beyond the limit of
      // cardPanelX + 99.
      if (isKeyHeld(6)) {
        cardCursorX += cardCellWidth;
        if (cardCursorX >= cardPanelX + cardCellWidth * 4 + 19) {
          cardCursorX = cardPanelX;
          return;
        }
        return;
      }
      return;
    }
    if (cursorArea == 0) {
      // cursor on the lawn
      if (isKeyHeld(0) && cursorState == 1) {
        int slot;
        for (slot = 0; slot < cardLimit && slotCard[slot] != carriedCard; slot++) {}
        if (slotState[slot] == 3 && canPlace(lawnCursorX, lawnCursorY, carriedCard)) {
          placeTower(lawnCursorX, lawnCursorY, carriedCard);
          cursorState = 3;
          cursorArea = 1;
          cardCursorX = cardPanelX + cardCellWidth * 2;
          cardCursorY = cardPanelY;
        }
      }

      if (isKeyHeld(1)) {
        openDialog(62, 84, 13, -1, 200, 10, -1);
        loadGrids(entryNames, entryTexts, entryCards);
        selectCell(0, slotAt(cardCursorX, cardCursorY));
      }

      if (actionPending) {
        if (pendingAction == 1) {
          helpPage = dialogRow;
          helpPageCount = dialogColumn / 5;
          helpX = dialogColumn % 5;
          GameUtil.advance(13, 0);
        }
        clearGrids();
      }

      // Right soft cancels the carried card and returns the cursor to the middle top cell of the
      // panel.
      if (isKeyHeld(2) && cursorState == 1) {
        cursorState = 3;
        cursorArea = 1;
        carriedCard = -1;
        cardCursorX = cardPanelX + cardCellWidth * 2;
        cardCursorY = cardPanelY;
      }

      // While tutorialDone, vertical moves happen only after level 0 and span 38 to 88; otherwise
      // they span 13 to 113. For example, up from 38 gives 13, which is below 38, so the cursor
      // wraps to 88.
      if (isKeyHeld(3)) {
        if (tutorialDone) {
          if (levelIndex > 0) {
            lawnCursorY -= 25;
            if (lawnCursorY < 38) {
              lawnCursorY = 88;
            }
          }
        } else {
          lawnCursorY -= 25;
          if (lawnCursorY < 13) {
            lawnCursorY = 113;
          }
        }
      }
      if (isKeyHeld(4)) {
        if (tutorialDone) {
          if (levelIndex > 0) {
            lawnCursorY += 25;
            if (lawnCursorY > 88) {
              lawnCursorY = 38;
            }
          }
        } else {
          lawnCursorY += 25;
          if (lawnCursorY > 113) {
            lawnCursorY = 13;
          }
        }
      }
      // Nine columns from 3 to 155 in 19 px steps. For example, left from 3 gives -16 and wraps to
      // 155.
      if (isKeyHeld(5)) {
        lawnCursorX -= 19;
        if (lawnCursorX < 3) {
          lawnCursorX = 155;
        }
      }
      if (isKeyHeld(6)) {
        lawnCursorX += 19;
        if (lawnCursorX > 155) {
          lawnCursorX = 3;
        }
      }
      // Keys 1, 3, 7 and 9 jump to the corners of the 38 to 88 band.
      if (isKeyHeld(7)) {
        lawnCursorX = 22;
        lawnCursorY = 38;
      }
      if (isKeyHeld(8)) {
        lawnCursorX = 136;
        lawnCursorY = 38;
      }
      if (isKeyHeld(9)) {
        lawnCursorX = 22;
        lawnCursorY = 88;
      }
      if (isKeyHeld(10)) {
        lawnCursorX = 136;
        lawnCursorY = 88;
        return;
      }
      return;
    }
    System.out.println("Error activa_area value.");
  }

  /**
   * Converts the lawn cursor to a cell, row (py-13)/25 and column (px-3)/19, so 60,88 gives row 3,
   * column 3. The values stay in cursorX and cursorY for placeTower. On water stages rows 3
   * and up accept type 12 only into empty cells, and other cards only onto an occupied cell, with
   * types 4, 14 and 19 barred there entirely.
   */
  private boolean canPlace(int px, int py, int plantType) {
    cursorX = (py - 13) / 25;
    cursorY = (px - 3) / 19;
    boolean ok = true;
    if (plantType == 12 || plantType == 15) {
      if (plantType == 12) {
        if (!isWaterStage(levelIndex)) {
          ok = false;
        } else if (cursorX < 3) {
          ok = false;
        }
      } else if (plantType == 15) {
        if (isWaterStage(levelIndex) && cursorX >= 3 && GameUnit.grid[cursorX][cursorY] == null) {
          ok = false;
        }
      }
    } else if (isWaterStage(levelIndex) && cursorX >= 3) {
      if (GameUnit.grid[cursorX][cursorY] == null) {
        ok = false;
      }
      if (GameUnit.grid[cursorX][cursorY] != null
          && (plantType == 4 || plantType == 14 || plantType == 19)) {
        ok = false;
      }
    }
    // Outside demo mode, level 17 blocks columns 7 and 8.
    if (!demoMode && levelIndex == 17 && cursorY >= 7) {
      ok = false;
    }
    return ok;
  }

  /**
   * Builds or updates the unit in the cursor's cell. Type 15 onto another unit adds a 72-tick
   * overlay to it instead of making a new unit. Planting onto type 15 or type 12 cells, or keeping
   * an existing overlay or drop, rewrites those fields on whatever the grid holds for the cell
   * after the new unit is built.
   */
  private void placeTower(int px, int py, int plantType) {
    cursorX = (py - 13) / 25;
    cursorY = (px - 3) / 19;
    if (plantType == 15 || plantType == 12) {
      if (plantType == 15) {
        if (GameUnit.grid[cursorX][cursorY] != null && GameUnit.grid[cursorX][cursorY].type != 15) {
          GameUnit.grid[cursorX][cursorY].hasOverlay = 1;
          GameUnit.grid[cursorX][cursorY].overlayDuration = 72;
          GameUnit.grid[cursorX][cursorY].overlayHealth = GameUnit.grid[cursorX][cursorY].overlayDuration;
          GameUnit.grid[cursorX][cursorY].overlay = new Effect(plantFrames[15], px, py + 25);
          if (GameUnit.grid[cursorX][cursorY].type == 12) {
            GameUnit.grid[cursorX][cursorY].overlay.setAction(1);
          } else {
            GameUnit.grid[cursorX][cursorY].overlay.setAction(4);
          }
        } else if (GameUnit.grid[cursorX][cursorY] == null || GameUnit.grid[cursorX][cursorY].type == 15) {
          activeUnit = new GameUnit(cardTable[15], px, py);
        }
      } else if (plantType == 12 && (GameUnit.grid[cursorX][cursorY] == null || GameUnit.grid[cursorX][cursorY].type == 12)) {
        activeUnit = new GameUnit(cardTable[12], px, py);
      }
    } else if (GameUnit.grid[cursorX][cursorY] != null && GameUnit.grid[cursorX][cursorY].type == 15) {
      activeUnit = new GameUnit(cardTable[plantType], px, py);
      GameUnit.grid[cursorX][cursorY].hasOverlay = 1;
      GameUnit.grid[cursorX][cursorY].overlayDuration = 72;
      GameUnit.grid[cursorX][cursorY].overlayHealth = GameUnit.grid[cursorX][cursorY].overlayDuration;
      GameUnit.grid[cursorX][cursorY].overlay = new Effect(plantFrames[15], px, py + 25);
      GameUnit.grid[cursorX][cursorY].overlay.setAction(4);
    } else if (GameUnit.grid[cursorX][cursorY] != null && GameUnit.grid[cursorX][cursorY].type != 15 && GameUnit.grid[cursorX][cursorY].type != 12) {
      if (GameUnit.grid[cursorX][cursorY].hasOverlay == 1) {
        // keep the overlay's remaining health
        int savedHealth = GameUnit.grid[cursorX][cursorY].overlayHealth;
        activeUnit = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[cursorX][cursorY].hasOverlay = 1;
        GameUnit.grid[cursorX][cursorY].overlayDuration = 72;
        GameUnit.grid[cursorX][cursorY].overlayHealth = savedHealth;
        GameUnit.grid[cursorX][cursorY].overlay = new Effect(plantFrames[15], px, py + 25);
        GameUnit.grid[cursorX][cursorY].overlay.setAction(4);
      } else if (GameUnit.grid[cursorX][cursorY].dropFlag != 1) {
        activeUnit = new GameUnit(cardTable[plantType], px, py);
      } else {
        activeUnit = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[cursorX][cursorY].dropFlag = 1;
        GameUnit.grid[cursorX][cursorY].dropValue = 5;
        GameUnit.grid[cursorX][cursorY].dropSprite = new Effect(plantFrames[12], px, py + 25);
        GameUnit.grid[cursorX][cursorY].dropSprite.setAction(1);
      }
    } else if (GameUnit.grid[cursorX][cursorY] == null) {
      activeUnit = new GameUnit(cardTable[plantType], px, py);
    } else if (GameUnit.grid[cursorX][cursorY] != null && GameUnit.grid[cursorX][cursorY].type == 12) {
      if (GameUnit.grid[cursorX][cursorY].hasOverlay == 1) {
        int savedHealth = GameUnit.grid[cursorX][cursorY].overlayHealth;
        activeUnit = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[cursorX][cursorY].hasOverlay = 1;
        GameUnit.grid[cursorX][cursorY].overlayDuration = 72;
        GameUnit.grid[cursorX][cursorY].overlayHealth = savedHealth;
        GameUnit.grid[cursorX][cursorY].overlay = new Effect(plantFrames[15], px, py + 25);
        GameUnit.grid[cursorX][cursorY].overlay.setAction(4);
        GameUnit.grid[cursorX][cursorY].dropFlag = 1;
        GameUnit.grid[cursorX][cursorY].dropValue = 5;
        GameUnit.grid[cursorX][cursorY].dropSprite = new Effect(plantFrames[12], px, py + 25);
        GameUnit.grid[cursorX][cursorY].dropSprite.setAction(1);
      } else {
        activeUnit = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[cursorX][cursorY].dropFlag = 1;
        GameUnit.grid[cursorX][cursorY].dropValue = 5;
        GameUnit.grid[cursorX][cursorY].dropSprite = new Effect(plantFrames[12], px, py + 25);
        GameUnit.grid[cursorX][cursorY].dropSprite.setAction(1);
      }
    }
    // The card's cost at index 9 moves from sunAmount to sunSpent. For example, a 50-cost card
    // with 150 sun leaves 100 sun and adds 50 to sunSpent.
    sunAmount -= cardTable[plantType][9];
    sunSpent += cardTable[plantType][9];
    int spare = 0;
    int slot;
    // The first slot holding this type leaves the ready state 3, so the card cannot be placed
    // again until its slot returns to 3.
    for (slot = 0; slot < cardLimit && slotCard[slot] != plantType; slot++) {}
    if (slot < cardLimit) {
      slotState[slot] = 0;
      slotTimer[slot] = 0;
    }
  }

/*
 * Turns pointer releases on the canvas into input flags and selection fields, and draws numbers
 * from digit strip images. pointerReleased is the only entry point that acts. While dialogOpen it
 * tests a fixed set of buttons and returns. Otherwise it tests the two footer soft keys first,
 * then hands the tap to one handler per screen number from GameUtil.getState(). Most handlers
 * work in two steps: the first tap on an item stores it as the current selection, and a second tap
 * on the same item sets releaseQueued[0]. Static fields hold state shared across screens; instance
 * fields hold selections and layout.
 */

    /**
     * Draws a non-negative number from levelNumberImage, one 13 px high glyph per digit, starting from
     * the least significant digit. Each glyph is drawn with the caller's anchor, and drawX moves
     * left by the glyph width plus 1 px. align uses the Graphics anchor bits: RIGHT 8, LEFT 4,
     * HCENTER 1. Returns the total advance. For example, 105 gives 8 + 8 + 6 = 22.
     */
    private static int drawNumber(Graphics gfx, int baseVal, int drawX, int y, int align) {
        int v = baseVal;
        int totalWidth = 0;
        int currentWidth = 0;
        // Measure the number first so right and centre anchors line up
        if ((align & 8) == 0) {
            // Mirrors the drawing loop's widths without drawing. For example, 105 gives digit 5
            // (7+1), then 0 (7+1), then 1 (5+1), so totalWidth is 22.
            do {
                int figure = v % 10;
                if (figure == 0) {
                    currentWidth = GLYPH_OFFSETS[10] - GLYPH_OFFSETS[9];
                } else if (figure == 1) {
                    currentWidth = GLYPH_OFFSETS[figure] - GLYPH_OFFSETS[figure - 1];
                } else if (figure < 10) {
                    currentWidth = GLYPH_OFFSETS[figure] - GLYPH_OFFSETS[figure - 1];
                }
                currentWidth++;
                totalWidth += currentWidth;
            } while ((v /= 10) != 0);

            // With a LEFT anchor, drawX is moved to where the last digit goes, so the whole number
            // starts near the given x. For 105 the last digit is not 0, so drawX grows by 22 - 8 =
            // 14.
            if ((align & 4) != 0) {
                drawX += totalWidth - ((baseVal % 10 == 0) ? 6 : 8);
            } else if ((align & 1) != 0) {
                // With HCENTER, only half the measured width is added. For 105 that is 11 - 4 = 7.
                drawX += totalWidth / 2 - ((baseVal % 10 == 0) ? 3 : 4);
            }
        }

        // Draw digits from the last one leftwards
        int drawnWidth = 0;
        // Draws from right to left. The first glyph goes at drawX, and each later glyph goes
        // further left by the previous glyph's width plus one.
        do {
            int figure = baseVal % 10;
            if (figure == 0) {
                currentWidth = GLYPH_OFFSETS[10] - GLYPH_OFFSETS[9];
                gfx.drawRegion(levelNumberImage, GLYPH_OFFSETS[9], 0, currentWidth, 13, 0, drawX, y, align);
            } else if (figure == 1) {
                currentWidth = GLYPH_OFFSETS[figure] - GLYPH_OFFSETS[figure - 1];
                // A 1 is narrower than the 7 px cells of the other digits. It is nudged right by 2
                // px under LEFT and 1 px under HCENTER, and not at all under RIGHT.
                int offset = 0;
                if ((align & 4) != 0) {
                    offset = 2;
                } else if ((align & 1) != 0) {
                    offset = 1;
                } else if ((align & 8) != 0) {
                    offset = 0;
                }
                gfx.drawRegion(levelNumberImage, GLYPH_OFFSETS[figure - 1], 0, currentWidth, 13, 0, drawX + offset, y, align);
            } else if (figure < 10) {
                currentWidth = GLYPH_OFFSETS[figure] - GLYPH_OFFSETS[figure - 1];
                gfx.drawRegion(levelNumberImage, GLYPH_OFFSETS[figure - 1], 0, currentWidth, 13, 0, drawX, y, align);
            }
            currentWidth++;
            drawnWidth += currentWidth;
            drawX -= currentWidth;
        } while ((baseVal /= 10) != 0);
        // Because of the do-while, 0 still draws one glyph and returns 8.
        return drawnWidth;
    }
    
    
    /**
     * Draws val right to left, ending at x, so x is the right edge of the number. Mode 0 uses
     * bigNumbersImage with 11 px high glyphs that are 7 px wide, or 4 px for a 1. Mode 1 uses
     * digitsSmallImage with 9 px high glyphs and a fixed 6 px advance; the source width of a 1 is
     * 4. Any other mode moves nothing. For example, 120 in mode 0 puts 0 at x-7, 2 at x-14 and 1
     * at x-18. A negative val draws nothing, because its last digit hits the default case and the
     * loop test fails.
     */
    private static void drawScore(int mode, int val, int x, int y, Graphics gfx) {
        do {
            switch (val % 10) {
                case 0:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 60, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 52, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 1:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 0, 0, 4, 11, 0, x - 4, y, 0);
                        x -= 4;
                    } else if (mode == 1) {
                        // The 1 glyph is 4 px in the source, but it is placed in a full 6 px slot
                        // so small numbers keep even spacing.
                        gfx.drawRegion(digitsSmallImage, 0, 0, 4, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 2:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 4, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 4, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 3:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 11, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 10, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 4:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 18, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 16, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 5:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 25, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 22, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 6:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 32, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 28, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 7:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 39, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 34, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 8:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 46, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 40, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 9:
                    if (mode == 0) {
                        gfx.drawRegion(bigNumbersImage, 53, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 46, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                default:
                    break;
            }
        } while ((val /= 10) > 0);
    }
    
    /**
     * Both edges are inclusive, so a box covers rw+1 by rh+1 pixels. When two boxes share an edge,
     * a point on that edge matches whichever box the caller tests first. For example, y=65 in
     * handleSelectTap selects row 0, not row 1.
     */
    private static boolean isInside(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px <= rx + rw &&
            py >= ry && py <= ry + rh) {
            return true;
        }
        return false;
    }
    
    
    /**
     * All touch handling happens on release. The dialogOpen path always returns before any per-screen
     * dispatch, so dialogOpen taps never reach the screen handlers.
     */
    public final void pointerReleased(int tx, int ty) {
        // Path a — dialogOpen sub-menu
        if (CursorRenderer.dialogOpen) {
            // The two dialogOpen buttons share one row. Its top is dialogTop + dialogHeight - 23 and it
            // is 15 px tall; the left button is at x 10 and the right one at x 102, each 64 px
            // wide. Either one clears dialogOpen and queues its action number.
            if (CursorRenderer.leftButton != -1 && isInside(tx, ty, 10,
                    CursorRenderer.dialogTop + CursorRenderer.dialogHeight - 8 - 15, 64, 15)) {
                CursorRenderer.pendingAction = 1;
                CursorRenderer.dialogOpen = false;
                CursorRenderer.actionPending = true;
            }
            if (CursorRenderer.rightButton != -1 && isInside(tx, ty, 102,
                    CursorRenderer.dialogTop + CursorRenderer.dialogHeight - 8 - 15, 64, 15)) {
                CursorRenderer.pendingAction = 2;
                CursorRenderer.dialogOpen = false;
                CursorRenderer.actionPending = true;
            }
            if (CursorRenderer.leftButton == -1 && CursorRenderer.rightButton == -1 &&
                    isInside(tx, ty, 0, 0, 176, 138)) {
                CursorRenderer.releaseQueued[0] = true;
            }
            // Arrow buttons are placed relative to dialogTop. Up and down are offered only when
            // gridCells has more than one row, and left and right only when the selected row has
            // more than one cell. selectedRow must index into gridCells.
            if (gridAttached) {
                if (titleGrid.length > 1) {
                    if (isInside(tx, ty, 25, CursorRenderer.dialogTop, 19, 25)) {
                        CursorRenderer.releaseQueued[3] = true;
                    }
                    if (isInside(tx, ty, 25, CursorRenderer.dialogTop + 25 + 26, 19, 16)) {
                        CursorRenderer.releaseQueued[4] = true;
                    }
                }
                if (titleGrid[dialogRow].length > 1) {
                    if (isInside(tx, ty, 0, CursorRenderer.dialogTop + 25, 25, 26)) {
                        CursorRenderer.releaseQueued[5] = true;
                    }
                    if (isInside(tx, ty, 44, CursorRenderer.dialogTop + 25, 25, 26)) {
                        CursorRenderer.releaseQueued[6] = true;
                    }
                }
            }
            return;
        }

        // Path b — normal input, dispatch based on current screen via switch
        if (isInside(tx, ty, 0, 198, 46, 10)) {
            CursorRenderer.releaseQueued[1] = true;
            return;
        }
        if (isInside(tx, ty, 130, 198, 46, 10)) {
            CursorRenderer.releaseQueued[2] = true;
            return;
        }

        // Screens without a case, and the listed no-op cases, ignore taps except for the footer
        // soft keys above.
        switch (GameUtil.getState()) {
            case 0:  /* no-op (empty case 0) */ break;
            case 1:  /* no-op (empty case 1) */ break;
            case 2:  /* no-op (empty case 2) */ break;
            case 3:  handlePlayTap(tx, ty);    break;
            case 4:  handleFooterTap(tx, ty);  break;
            case 5:  handleSlotTap(tx, ty);    break;
            case 6:  handleSkipTap(tx, ty);    break;
            case 7:  /* no-op (empty case 7) */ break;
            case 8:  /* no-op (empty case 8) */ break;
            case 9:  /* no-op (empty case 9) */ break;
            case 10: handleGridTap(tx, ty);    break;
            case 11: handleNavTap(tx, ty);     break;
            case 12: handleBoardTap(tx, ty);   break;
            case 13: handleLevelTap(tx, ty);   break;
            case 14: /* no-op (empty case 14) */ break;
            case 15: handleToggleTap(tx, ty);  break;
            case 16: {
                // Two 18 px option rows start at y 125. A tap outside both keeps the previous
                // tapPendingOption.
                if (isInside(tx, ty, 0, 125, 176, 18)) {
                    this.tapPendingOption = 0;
                } else if (isInside(tx, ty, 0, 143, 176, 18)) {
                    this.tapPendingOption = 1;
                }
                // This confirms when tapPendingOption matches the menu's current selection, so
                // tapping the already selected row acts as confirm.
                if (Menu.getCursor() == this.tapPendingOption) {
                    CursorRenderer.releaseQueued[0] = true;
                }
                break;
            }
            case 17: {
                // While busy is set, taps on this screen are dropped.
                if (!this.purchasePending) {
                    handleSelectTap(tx, ty);
                }
                break;
            }
            case 18: handleConfirmTap(tx, ty); break;
            case 19: {
                if (isInside(tx, ty, 0, 170, 176, 25)) {
                    CursorRenderer.releaseQueued[0] = true;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void pointerPressed(int tx, int ty) {
    }
    
    /**
     * Moves each pending tap value into its committed field and resets the pending one to -1. The
     * pairs are tapPendingLevel to tapLevel, tapPendingOption to tapOption, tapPendingRow to tapRow, and
     * tapPendingItem to tapItem. A committed field is -1 when nothing was pending, so each tap is
     * reported by one call only.
     */
    private void commitPendingOptions() {
        this.tapLevel = -1;
        if (this.tapPendingLevel != -1) {
            this.tapLevel = this.tapPendingLevel;
            this.tapPendingLevel = -1;
        }

        this.tapOption = -1;
        if (this.tapPendingOption != -1) {
            this.tapOption = this.tapPendingOption;
            this.tapPendingOption = -1;
        }

        this.tapRow = -1;
        if (this.tapPendingRow != -1) {
            this.tapRow = this.tapPendingRow;
            this.tapPendingRow = -1;
        }

        this.tapItem = -1;
        if (this.tapPendingItem != -1) {
            this.tapItem = this.tapPendingItem;
            this.tapPendingItem = -1;
        }
    }

    
    /**
     * Left and right buttons sit at y 270. A wide button at (39, 170) confirms. The else-if order
     * makes the first matching box win.
     */
    private void handleFooterTap(int x, int y) {
        if (isInside(x, y, 50, 270, 20, 25)) {
            CursorRenderer.releaseQueued[5] = true;
        } else if (isInside(x, y, 172, 270, 20, 25)) {
            CursorRenderer.releaseQueued[6] = true;
        } else if (isInside(x, y, 39, 170, 98, 20)) {
            CursorRenderer.releaseQueued[0] = true;
        }
    }
    
    /**
     * The four buttons form a cross. Up is at (25, 35), down at (25, 86), and left and right are
     * at y 60 on either side of x 25 to 44.
     */
    private void handleLevelTap(int x, int y) {
        if (isInside(x, y, 0, 60, 25, 26)) {
            CursorRenderer.releaseQueued[5] = true;
        } else if (isInside(x, y, 44, 60, 25, 26)) {
            CursorRenderer.releaseQueued[6] = true;
        } else if (isInside(x, y, 25, 35, 19, 25)) {
            CursorRenderer.releaseQueued[3] = true;
        } else if (isInside(x, y, 25, 86, 19, 25)) {
            CursorRenderer.releaseQueued[4] = true;
        }
    }
    
    /**
     * Six 20 px rows start at y 45, so row k has its top at 45 + 20k. A miss leaves tapPendingRow
     * unchanged.
     */
    private void handleSelectTap(int x, int y) {
        if (isInside(x, y, 0, 45, 176, 20)) {
            tapPendingRow = 0;
        } else if (isInside(x, y, 0, 65, 176, 20)) {
            tapPendingRow = 1;
        } else if (isInside(x, y, 0, 85, 176, 20)) {
            tapPendingRow = 2;
        } else if (isInside(x, y, 0, 105, 176, 20)) {
            tapPendingRow = 3;
        } else if (isInside(x, y, 0, 125, 176, 20)) {
            tapPendingRow = 4;
        } else if (isInside(x, y, 0, 145, 176, 20)) {
            tapPendingRow = 5;
        }
        // A tap on the row the menu already has selected is a confirm.
        if (Menu.getCursor() == tapPendingRow) {
            CursorRenderer.releaseQueued[0] = true;
        }
    }
    
    /**
     * Arrow buttons sit at y 51. Below them are five 22 px rows from y 70, so row k has its top at
     * 70 + 22k and sets tapPendingLevel to k.
     */
    private void handleNavTap(int x, int y) {
        if (isInside(x, y, 51, 51, 20, 25)) {
            CursorRenderer.releaseQueued[5] = true;
        } else if (isInside(x, y, 115, 51, 20, 25)) {
            CursorRenderer.releaseQueued[6] = true;
        } else if (isInside(x, y, 0, 70, 176, 22)) {
            tapPendingLevel = 0;
        } else if (isInside(x, y, 0, 92, 176, 22)) {
            tapPendingLevel = 1;
        } else if (isInside(x, y, 0, 114, 176, 22)) {
            tapPendingLevel = 2;
        } else if (isInside(x, y, 0, 136, 176, 22)) {
            tapPendingLevel = 3;
        } else if (isInside(x, y, 0, 158, 176, 22)) {
            tapPendingLevel = 4;
        }
        if (Menu.getCursor() == tapPendingLevel) {
            CursorRenderer.releaseQueued[0] = true;
        }
    }
    
    /**
     * Eighteen-pixel rows start at y 46. tapPendingItem gets a menu item number, not the visual row,
     * because some layouts hide entries. With actionPending, rows 0 to 7 map straight through.
     */
    private void handleSlotTap(int x, int y) {
        if (this.messageScrolling) {
            if (isInside(x, y, 0, 46, 176, 18)) {
                tapPendingItem = 0;
            } else if (isInside(x, y, 0, 64, 176, 18)) {
                tapPendingItem = 1;
            } else if (isInside(x, y, 0, 82, 176, 18)) {
                tapPendingItem = 2;
            } else if (isInside(x, y, 0, 100, 176, 18)) {
                tapPendingItem = 3;
            } else if (isInside(x, y, 0, 118, 176, 18)) {
                tapPendingItem = 4;
            } else if (isInside(x, y, 0, 136, 176, 18)) {
                tapPendingItem = 5;
            } else if (isInside(x, y, 0, 154, 176, 18)) {
                tapPendingItem = 6;
            } else if (isInside(x, y, 0, 172, 176, 18)) {
                tapPendingItem = 7;
            }
        } else if (this.confirmPending) {
            if (isInside(x, y, 0, 46, 176, 18)) {
                tapPendingItem = 0;
            } else if (isInside(x, y, 0, 64, 176, 18)) {
                tapPendingItem = 3;
            } else if (isInside(x, y, 0, 82, 176, 18)) {
                tapPendingItem = 4;
            } else if (isInside(x, y, 0, 100, 176, 18)) {
                tapPendingItem = 5;
            } else if (isInside(x, y, 0, 118, 176, 18)) {
                tapPendingItem = 6;
            } else if (isInside(x, y, 0, 136, 176, 18)) {
                tapPendingItem = 7;
            }
        } else if (isInside(x, y, 0, 46, 176, 18)) {
            tapPendingItem = 0;
        } else if (isInside(x, y, 0, 64, 176, 18)) {
            tapPendingItem = 2;
        } else if (isInside(x, y, 0, 82, 176, 18)) {
            tapPendingItem = 3;
        } else if (isInside(x, y, 0, 100, 176, 18)) {
            tapPendingItem = 4;
        } else if (isInside(x, y, 0, 118, 176, 18)) {
            tapPendingItem = 5;
        } else if (isInside(x, y, 0, 136, 176, 18)) {
            tapPendingItem = 6;
        } else if (isInside(x, y, 0, 154, 176, 18)) {
            tapPendingItem = 7;
        }
        // A tap on an item the menu already has selected confirms it. A miss keeps the old
        // tapPendingItem.
        if (Menu.getCursor() == tapPendingItem) {
            CursorRenderer.releaseQueued[0] = true;
        }
    }
    
    private void handleGridTap(int x, int y) {
        // Top buttons only while nothing is highlighted; a tap there clears the highlight
        if (this.helpPageCount == -1) {
            if (isInside(x, y, 50, 14, 20, 25)) {
                CursorRenderer.releaseQueued[5] = true;
            } else if (isInside(x, y, 172, 14, 20, 25)) {
                CursorRenderer.releaseQueued[6] = true;
            }
        } else if (isInside(x, y, 0, 0, 176, 40)) {
            this.helpPageCount = -1;
        }

        // Grid hit detection for the two layouts; a second tap on a cell confirms it
        if (this.helpPage == 0) {
            // Cells are 30x30 from x 18, with the top edge taken from Tables.gridTops[0]. For
            // example, x=80 gives column (80-18)/30 = 2. Because edges are inclusive, x=157 gives
            // 139/30 = 4, so columns run from 0 to 4.
            if (isInside(x, y, 18, Tables.gridTops[0], 139, 116)) {
                this.selectedColumn = (x - 18) / 30;
                this.selectedRow = (y - Tables.gridTops[0]) / 30;
                // helpPageCount holds the highlighted row and helpX its column. Tapping the same
                // cell again confirms; a different cell only moves the highlight.
                if (this.helpPageCount == this.selectedRow && this.helpX == this.selectedColumn) {
                    CursorRenderer.releaseQueued[0] = true;
                } else {
                    this.helpX = this.selectedColumn;
                    this.helpPageCount = this.selectedRow;
                }
            }
        } else if (isInside(x, y, 18, Tables.gridTops[1], 139, 106)) {
            this.selectedColumn = (x - 18) / 30;
            this.selectedRow = (y - Tables.gridTops[1]) / 40;
            if (this.helpPageCount == this.selectedRow && this.helpX == this.selectedColumn) {
                CursorRenderer.releaseQueued[0] = true;
            } else {
                this.helpX = this.selectedColumn;
                this.helpPageCount = this.selectedRow;
            }
        }
    }
    
    /**
     * Branches are tested in order, and the first whose state matches takes the tap. So dialog and
     * prompt states block the play area completely, even for taps outside their boxes.
     */
    private void handlePlayTap(int x, int y) {
        // While a scripted dialog shows in autoPlay, only the central 176x72 box at y 68 advances
        // it.
        if (this.autoPlay && this.textVisible && this.textOffset < 10) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }

        } else if (this.autoPlay && !this.textVisible && this.textOffset == 9) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }

        // Two-button dialog
        } else if (this.autoPlay && this.textVisible && this.textOffset == 10) {
            if (isInside(x, y, 0, 118, 46, 10)) {
                CursorRenderer.releaseQueued[1] = true;
            }
            if (isInside(x, y, 130, 118, 46, 10)) {
                CursorRenderer.releaseQueued[2] = true;
            }

        } else if (this.tutorialDone && !this.autoPlay && this.textVisible) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }

        // Level-specific action prompts
        } else if (levelIndex == 17 && levelWon && showHelp && actionPending
                && winLoseSprite.action == 2 && winLoseSprite.frame == winLoseSprite.frameCount - 1) {
            if (isInside(x, y, 0, 34, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }
        } else if (levelIndex == 2 && levelWon && showHelp && actionPending
                && winLoseSprite.action == 1 && winLoseSprite.frame == winLoseSprite.frameCount - 1) {
            if (isInside(x, y, 0, 34, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }

        // Main play area
        } else if (isInside(x, y, 3, 13, 171, 125)) {
            // Here selectedRow is computed from x over 19 px columns, and selectedColumn from y over 25 px
            // rows. This is the reverse of handleGridTap.
            if (this.cursorArea == 0) {
                // Tapping the already highlighted 19x25 cell at lawnCursorX and lawnCursorY confirms it.
                if (isInside(x, y, this.lawnCursorX, this.lawnCursorY, 19, 25)) {
                    CursorRenderer.releaseQueued[0] = true;
                } else {
                    // For example, a tap at (60, 70) gives selectedRow 57/19 = 3 and selectedColumn 57/25 =
                    // 2. If the level allows that row, the highlight moves to (60, 63).
                    this.selectedRow = (x - 3) / 19;
                    this.selectedColumn = (y - 13) / 25;

                    // Which rows can take the highlight depends on the level. Level 0 allows only
                    // selectedColumn 2, level 1 allows 1 to 3, and every other level allows all rows.
                    // selectedRow and selectedColumn are updated even when the highlight stays put.
                    if (levelIndex == 0) {
                        if (this.selectedColumn == 2) {
                            this.lawnCursorX = 3 + this.selectedRow * 19;
                            this.lawnCursorY = 13 + this.selectedColumn * 25;
                        }
                    } else if (levelIndex == 1) {
                        if (this.selectedColumn == 1 || this.selectedColumn == 2 || this.selectedColumn == 3) {
                            this.lawnCursorX = 3 + this.selectedRow * 19;
                            this.lawnCursorY = 13 + this.selectedColumn * 25;
                        }
                    } else {
                        this.lawnCursorX = 3 + this.selectedRow * 19;
                        this.lawnCursorY = 13 + this.selectedColumn * 25;
                    }
                }
            }

        // Secondary grid hit detection
        } else if (isInside(x, y, this.cardPanelX, this.cardPanelY,
                            5 * this.cardCellWidth, 2 * this.cardCellWidth) && this.cursorArea == 1) {
            // Tapping the 19x26 cursor cell confirms. Any other tap snaps the cursor to the
            // top-left corner of the tapped cell.
            if (isInside(x, y, this.cardCursorX, this.cardCursorY, 19, 26)) {
                CursorRenderer.releaseQueued[0] = true;
            } else {
                this.selectedRow = (x - this.cardPanelX) / this.cardCellWidth;
                this.selectedColumn = (y - this.cardPanelY) / this.cardCellHeight;
                this.cardCursorX = this.cardPanelX + this.selectedRow * this.cardCellWidth;
                this.cardCursorY = this.cardPanelY + this.selectedColumn * this.cardCellHeight;
            }
        }
    }
    
    /**
     * With slotDialogOpen, two 24 px rows at y 80 and 104 select slotChoice 0 or 1. The second row
     * responds only while GameSave.getStarted(slotCursor) is non-zero. Otherwise three 40 px rows at
     * y 55, 95 and 135 select slotCursor 0 to 2. In both modes a tap on the row already chosen sets
     * releaseQueued[0].
     */
    private void handleToggleTap(int x, int y) {
        if (this.slotDialogOpen) {
            if (isInside(x, y, 0, 80, 176, 24)) {
                if (this.slotChoice == 0) {
                    CursorRenderer.releaseQueued[0] = true;
                } else {
                    this.slotChoice = 0;
                }
            } else if (isInside(x, y, 0, 104, 176, 24) && GameSave.getStarted(this.slotCursor) != 0) {
                if (this.slotChoice == 1) {
                    CursorRenderer.releaseQueued[0] = true;
                } else {
                    this.slotChoice = 1;
                }
            }
        } else if (isInside(x, y, 0, 55, 176, 40)) {
            if (this.slotCursor == 0) {
                CursorRenderer.releaseQueued[0] = true;
            } else {
                this.slotCursor = 0;
            }
        } else if (isInside(x, y, 0, 95, 176, 40)) {
            if (this.slotCursor == 1) {
                CursorRenderer.releaseQueued[0] = true;
            } else {
                this.slotCursor = 1;
            }
        } else if (isInside(x, y, 0, 135, 176, 40)) {
            if (this.slotCursor == 2) {
                CursorRenderer.releaseQueued[0] = true;
            } else {
                this.slotCursor = 2;
            }
        }
    }
    
    private void handleSkipTap(int x, int y) {
        // A tap is accepted only while resultStep is 8 and winLoseSprite is not done. winLoseSprite
        // must be set by then.
        if (this.resultStep == 8 && !winLoseSprite.playing) {
            if (isInside(x, y, 0, 69, 176, 70)) {
                CursorRenderer.releaseQueued[0] = true;
            }
        }
    }
    
    /**
     * While storyLabels has entries left past storyIndex, only the central dialog box responds.
     * After that, the tap is mapped to a board cell and then compared with Cursor.
     */
    private void handleBoardTap(int x, int y) {
        if (this.storyLabels != null && this.storyIndex < this.storyLabels.length) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.releaseQueued[0] = true;
            }
        } else if (isInside(x, y, 7, 17, 115, 112)) {
            this.selectedRow = (y - 17) / 28;
            this.selectedColumn = (x - 7) / 23;
        } else if (isInside(x, y, 7, 141, 115, 56)) {
            this.selectedRow =
                4 + (y - 138 - 3) / 28;
            this.selectedColumn = (x - 7) / 23;
        } else if (isInside(x, y, 127, 142, 40, 36)) {
            this.selectedRow = 4;
            this.selectedColumn = 5;
        } else if (isInside(x, y, 127, 170, 40, 36)) {
            this.selectedRow = 5;
            this.selectedColumn = 5;
        } else {
            // Checks the 4x2 slot boxes as columns 6 and 7. Every matching box overwrites the
            // result, so the last match wins. The loop leaves cursorX at 4 and cursorY at 2.
            for (this.cursorX = 0; this.cursorX < 4; this.cursorX++) {
                for (this.cursorY = 0; this.cursorY < 2; this.cursorY++) {
                    if (isInside(x, y,
                            this.layoutRows[this.cursorX][this.cursorY],
                            this.layoutColumns[this.cursorX][this.cursorY] - 45, 20, 45)) {
                        this.selectedRow = this.cursorX;
                        this.selectedColumn = 6 + this.cursorY;
                    }
                }
            }
        }

        // Tapping the cell Cursor already holds confirms it. Otherwise the cursor moves only when
        // Cursor.isValidTarget accepts the cell.
        if (Cursor.getCol() == this.selectedColumn && Cursor.getRow() == this.selectedRow) {
            CursorRenderer.releaseQueued[0] = true;
        } else if (Cursor.isValidTarget(this.selectedRow, this.selectedColumn)) {
            Cursor.setCol(this.selectedColumn);
            Cursor.setRow(this.selectedRow);
        }
    }
    
    /**
     * Taps confirm only while loadProgress is 0, 1 or 2, and only inside the central 176x70 box at y
     * 69.
     */
    private void handleConfirmTap(int x, int y) {
        if ((this.loadProgress == 0 || this.loadProgress == 1 || this.loadProgress == 2)
                && isInside(x, y, 0, 69, 176, 70)) {
            CursorRenderer.releaseQueued[0] = true;
        }
    }

/*
 * Runs a selection screen where the player moves a cursor over a 4×5 board of cards and fills up
 * to pageNumber of ten slots before play starts. updateGame is the per-tick entry point. Step 0
 * resets state through startLevel, refreshLimits and loadTutorial. On later ticks, phase counts up
 * to 60, input is handled while it is 60, the unlock prompt runs at 61, and 62 to 77 counts down
 * to commitPlacement, which copies the chosen codes into the per-slot arrays. The board
 * (rowStates), slot layout (rewardTable) and chosen codes (slotAssignments) change together: placing
 * a card marks its cell 2 and stores the code 5*row+col in a slot marked 2, and removing it
 * reverses both. cursorX and cursorY double as loop counters in several methods, so they hold
 * the cursor position only right after it is read.
 */

    /**
     * Recomputes pageNumber from the owned upgrades and opens locked slots. Repeat calls add no
     * slots twice, because opened entries no longer read 3 or 4, though upgrade 1 recounts from
     * scratch. Example after startLevel with pageCount 3 and upgrade 6 owned: row 0 becomes
     * {1,1,1,1,1,5} and pageNumber goes from 3 to 5, then is capped by owned cards and
     * cardLimit.
     */
    private void refreshLimits() {
        if (GameSave.getStat(1) == STEP_WEIGHTS[1]) {
            int count = 0;
            // Upgrade 1 turns every unowned card on the board into a selectable one.
            for (int i = 0; i < rowStates.length; i++) {
                for (int j = 0; j < rowStates[i].length; j++) {
                    if (rowStates[i][j] == 3 || rowStates[i][j] == 4) {
                        rowStates[i][j] = 1;
                    }
                }
            }
            // Counts open and filled slots, so the limit equals the slots currently usable;
            // entries 5 and 6 are not counted.
            for (int i = 0; i < rewardTable.length; i++) {
                for (int j = 0; j < rewardTable[i].length; j++) {
                    if (rewardTable[i][j] == 1 || rewardTable[i][j] == 2) {
                        count++;
                    }
                }
            }
            pageNumber = count;
            selectedCard = -1;
        }
        if (GameSave.getStat(2) == STEP_WEIGHTS[2]) {
            int moved = 0;
            // Starts at row 1, so only the second slot row is opened; moved counts the slots
            // converted.
            for (int i = 1; i < rewardTable.length; i++) {
                for (int j = 0; j < rewardTable[i].length; j++) {
                    if (rewardTable[i][j] == 3 || rewardTable[i][j] == 4) {
                        rewardTable[i][j] = 1;
                        moved++;
                    }
                    if (moved == 5) {
                        break;
                    }
                }
            }
            // Each opened slot raises the limit by one. The limit may not exceed the card types
            // with a positive count, because a placed card's cell turns to 2 and cannot be placed
            // again.
            pageNumber += moved;
            int count = 0;
            for (int i = 0; i < 20; i++) {
                if (GameSave.getFlag(i) > 0) {
                    count++;
                }
            }
            if (pageNumber > count) {
                pageNumber = count;
            }
        }
        if (GameSave.getStat(6) == STEP_WEIGHTS[6]) {
            // Upgrade 6 opens only columns 3 and 4 of row 0, which are the slots startLevel locks
            // when pageCount is 3.
            for (int j = 3; j < 5; j++) {
                if (rewardTable[0][j] == 3 || rewardTable[0][j] == 4) {
                    rewardTable[0][j] = 1;
                    pageNumber++;
                }
            }
            int count = 0;
            for (int i = 0; i < 20; i++) {
                if (GameSave.getFlag(i) > 0) {
                    count++;
                }
            }
            if (pageNumber > count) {
                pageNumber = count;
            }
        }
        // Final cap, since the per-slot arrays have only cardLimit entries.
        if (pageNumber > cardLimit) {
            pageNumber = cardLimit;
        }
    }

    /**
     * Resets the selection for a new level. It clears placements, rebuilds the board from saved
     * card flags, lays out the slots with pageCount open, applies upgrades and empties the
     * per-slot arrays. Outside demoMode, a kind below 2 pre-fills slot 0 with code 0, and kind 1
     * also fills slot 1 with code 1.
     */
    private void startLevel(int kind) {
        shakeY = 0;
        livesLeft = 3;
        shakeTimer = 0;
        flashTimer = 0;
        fadeLevel = 0;
        fadeTimer = 0;
        slotIndex = 0;
        cursorX = 0;
        while (cursorX < 2) {
            cursorY = 0;
            while (cursorY < 5) {
                // Only columns 0–4 ever hold codes; column 5 stays -1.
                slotAssignments[cursorX][cursorY] = -1;
                cursorY++;
            }
            cursorX++;
        }
        int filled = 0;
        GameSave.getFlags(playerFlags);
        cursorX = 0;
        while (cursorX < 20) {
            // Card i sits at board row i/5, column i%5; for example, card 13 gives row 2, column
            // 3.
            selectedColumn = cursorX % 5;
            selectedRow = (cursorX - selectedColumn) / 5;
            if (playerFlags[cursorX] == 1) {
                rowStates[selectedRow][selectedColumn] = 1;
                filled++;
            } else {
                // Unowned cards from 17 up get state 4, so pressing them shows a different
                // message.
                rowStates[selectedRow][selectedColumn] = cursorX < 17 ? 3 : 4;
            }
            cursorX++;
        }
        rewardTable[0][0] = 1;
        rewardTable[0][1] = 1;
        rewardTable[0][2] = 1;
        rewardTable[0][3] = 1;
        rewardTable[0][4] = 1;
        rewardTable[0][5] = 5;
        // With pageCount 3, columns 3 and 4 of row 0 start locked as 3, leaving three open
        // slots.
        for (int col = pageCount; col < 5; col++) {
            rewardTable[0][col] = 3;
        }
        rewardTable[1][0] = 4;
        rewardTable[1][1] = 4;
        rewardTable[1][2] = 4;
        rewardTable[1][3] = 4;
        rewardTable[1][4] = 4;
        rewardTable[1][5] = 6;
        pageNumber = pageCount;
        // The limit cannot exceed the owned cards, since each card fills at most one slot.
        if (filled < pageNumber) {
            pageNumber = filled;
        }
        // Runs after the layout is rebuilt, because it converts the locked entries just written to
        // rewardTable and rowStates.
        refreshLimits();
        cursorX = 0;
        while (cursorX < cardLimit) {
            slotCard[cursorX] = -1;
            cursorX++;
        }
        // These pre-filled codes go straight into slotCard and never appear in slotAssignments, so
        // commitPlacement leaves them as they are.
        if (!demoMode && kind < 2) {
            slotCard[0] = 0;
            slotCard[1] = (kind == 1 ? 1 : -1);
        }
        cursorX = 0;
        while (cursorX < cardLimit) {
            slotState[cursorX] = -1;
            cursorX++;
        }
        cursorX = 0;
        while (cursorX < cardLimit) {
            slotCooldown[cursorX] = -1;
            cursorX++;
        }
        cursorX = 0;
        while (cursorX < cardLimit) {
            slotTimer[cursorX] = -1;
            cursorX++;
        }
    }

    /**
     * Picks the tutorial script for the level and shows its first message. A script is chosen only
     * on a non-demo play with play count 0; level 9 and unlisted levels get none.
     */
    private void loadTutorial(int level) {
        storyIndex = 0;
        if (demoMode || GameSave.getPlaythroughs() > 0) {
            storyLabels = null;
        } else {
            // Message ids of the tutorial steps shown for this level
            switch (level) {
                case 2: {
                    storyLabels = new int[]{207, 208, 209, 210, 211, 212, 213, 215};
                    break;
                }
                case 7: {
                    storyLabels = new int[]{216, 217, 218, 219};
                    break;
                }
                case 9: {
                    storyLabels = null;
                    break;
                }
                case 12: {
                    storyLabels = new int[]{221, 222, 223};
                    break;
                }
                case 14: {
                    storyLabels = new int[]{224};
                    break;
                }
                case 17: {
                    storyLabels = new int[]{227, 228, 229, 230};
                    break;
                }
                default: {
                    storyLabels = null;
                    break;
                }
            }
        }
        // Only the first message is shown here; advanceTutorial moves through the rest by writing
        // dialogText.
        if (storyLabels != null) {
            openDialog(68, 72, -1, storyLabels[storyIndex], -1, -1, -1);
            dialogOpen = false;
            // Level 17 sets the panel colour that drawTutorial checks to draw zombieHeadImage instead
            // of beanHeadImage.
            if (level == 17) {
                setPanel(dialogHighlightImage, Tables.colors[1]);
            }
        }
    }

    /**
     * Draws the tutorial panel over the screen until the script is used up. On level 2 the axe
     * picture appears only for the first two messages.
     */
    private void drawTutorial(Graphics g) {
        if (storyLabels != null && storyIndex < storyLabels.length) {
            paintPanel(g);
            if (dialogColor == Tables.colors[1]) {
                g.drawImage(zombieHeadImage, 88, 0, 0);
            } else if (levelIndex != 2 || storyIndex < 2) {
                g.drawImage(beanHeadImage, 14, 17, 0);
            }
        }
    }

    /**
     * Returns true while a script is running, which makes updateGame skip all other input that
     * tick. Keys 0 and 1 step to the next message id and are then cleared, so one press moves one
     * step. Once storyIndex reaches the script length, it returns false and normal input resumes.
     */
    private boolean advanceTutorial() {
        if (storyLabels == null || storyIndex == storyLabels.length) {
            return false;
        }
        if (isKeyHeld(0) || isKeyHeld(1)) {
            storyIndex++;
            if (storyIndex < storyLabels.length) {
                dialogText = storyLabels[storyIndex];
            }
            clearKey(0);
            clearKey(1);
        }
        return true;
    }

    /**
     * Per-tick update selected by GameUtil.getPhase(). Step 0 sets up the level and falls through
     * into step 4, which switches to step 1; step 1 runs the phase stages, and steps 2 and 3 do
     * nothing.
     */
    private void updateGame() {
        int count = 0;
        switch (GameUtil.getPhase()) {
            case 0: {
                shakeX = 0;
                MidiPlayer.playTrack(1, 0, -1);
                startLevel(levelIndex);
                Cursor.setLayout(tileOrder, columnCounts, true);
                Cursor.setWrap(false);
                buildUnlockEntries();
                layoutSlots();
                iconSprite.setAction(0);
                setupMenuItems();
                loadTutorial(levelIndex);
                messageHeight = 0;
                if (demoMode) {
                    // Demo runs skip the 60-tick intro, and they have no tutorial to wait on
                    // because loadTutorial chose no script.
                    shakeX = 60;
                }
                resetPurchase();
            }
            // Also reached by fall-through from step 0, so setup runs once and every later tick
            // goes to step 1.
            case 4: {
                GameUtil.setPhase(1);
                break;
            }
            case 1: {
                // On the first two levels outside demo the player makes no choice. The tick before
                // interaction jumps straight to the outro, keeping only the slots startLevel
                // pre-filled.
                if (shakeX == 59 && levelIndex < 2 && !demoMode) {
                    shakeX = 62;
                    return;
                }
                // Intro delay: one step per call until phase reaches 60.
                if (shakeX < 60) {
                    shakeX++;
                    return;
                }
                if (shakeX == 60) {
                    if (advanceTutorial()) {
                        return;
                    }
                    // During a first non-demo play, the dialog is updated every tick alongside
                    // selection.
                    if (!demoMode && GameSave.getPlaythroughs() == 0) {
                        updateDialog(false, true, false);
                    }
                    // Keys 3–6 go to Cursor.move, and the resulting cell is classified with
                    // zoneOf.
                    Cursor.move(isKeyHeld(3), isKeyHeld(4), isKeyHeld(5), isKeyHeld(6));
                    cursorX = Cursor.getRow();
                    cursorY = Cursor.getCol();
                    shakeY = zoneOf(cursorX, cursorY);
                    if (shakeY == 0) {
                        shakeTimer = cursorX;
                        flashTimer = cursorY;
                        if (isKeyHeld(0)) {
                            // Mode 2: the slot at fadeLevel/fadeTimer was picked first, so the board
                            // cell fills exactly that slot.
                            if (livesLeft == 2) {
                                if (slotIndex >= pageNumber || rowStates[shakeTimer][flashTimer] != 1) {
                                    // nothing
                                } else {
                                    // The card code is the board index; row 2, column 3 gives 13,
                                    // which commitPlacement later uses to index plantCooldowns.
                                    dragStartX = 5 * shakeTimer + flashTimer;
                                    slotAssignments[fadeLevel][fadeTimer] = dragStartX;
                                    rewardTable[fadeLevel][fadeTimer] = 2;
                                    slotIndex++;
                                    rowStates[shakeTimer][flashTimer] = 2;
                                    livesLeft = 3;
                                    // If slots remain, the cursor jumps to the first open slot,
                                    // scanning row 0 and then row 1, at cursor row slot row + 4.
                                    if (slotIndex != pageNumber) {
                                        shakeY = 1;
                                        int found = 0;
                                        cursorX = 0;
                                        while (cursorX < 2) {
                                            cursorY = 0;
                                            while (cursorY < 5) {
                                                if (rewardTable[cursorX][cursorY] != 1) {
                                                    cursorY++;
                                                    continue;
                                                } else {
                                                    Cursor.setRow(cursorX + 4);
                                                    Cursor.setCol(cursorY);
                                                    fadeLevel = cursorX;
                                                    fadeTimer = cursorY;
                                                    found = 1;
                                                    break;
                                                }
                                            }
                                            if (found != 0) {
                                                break;
                                            }
                                            cursorX++;
                                        }
                                    } else {
                                        // All slots are filled, so the cursor goes to row 4,
                                        // column 5, where rewardTable[0][5] holds entry 5.
                                        shakeY = 2;
                                        Cursor.setRow(4);
                                        Cursor.setCol(5);
                                        fadeLevel = 0;
                                        fadeTimer = 5;
                                    }
                                }
                                // Calls Cursor.unlockCell on the slot rows and lays the slots out
                                // again.
                                hideBoardCells();
                            } else {
                                // Mode 3: pressing a free board card fills the first open slot
                                // automatically.
                                if (livesLeft == 3) {
                                    if (slotIndex >= pageNumber || rowStates[shakeTimer][flashTimer] != 1) {
                                        // Pressing an unowned card shows a message instead; for
                                        // state 4 cards the message id is offset by the card's
                                        // column.
                                        if (rowStates[shakeTimer][flashTimer] == 3 || rowStates[shakeTimer][flashTimer] == 4) {
                                            if (rowStates[shakeTimer][flashTimer] == 3) {
                                                openDialog(73, 62, -1, 283, -1, -1, -1);
                                            } else if (rowStates[shakeTimer][flashTimer] == 4) {
                                                openDialog(73, 62, -1, 284 + flashTimer - 2, -1, -1, -1);
                                            }
                                        }
                                    } else {
                                        dragStartX = 5 * shakeTimer + flashTimer;
                                        int found = 0;
                                        cursorX = 0;
                                        while (cursorX < 2) {
                                            cursorY = 0;
                                            while (cursorY < 5) {
                                                if (rewardTable[cursorX][cursorY] != 1) {
                                                    cursorY++;
                                                    continue;
                                                } else {
                                                    slotAssignments[cursorX][cursorY] = dragStartX;
                                                    rewardTable[cursorX][cursorY] = 2;
                                                    found = 1;
                                                    slotIndex++;
                                                    // Reaching the limit moves the cursor to entry 5 at
                                                    // (4,5), as in mode 2.
                                                    if (slotIndex == pageNumber) {
                                                        shakeY = 2;
                                                        Cursor.setRow(4);
                                                        Cursor.setCol(5);
                                                        fadeLevel = 0;
                                                        fadeTimer = 5;
                                                    }
                                                    rowStates[shakeTimer][flashTimer] = 2;
                                                    break;
                                                }
                                            }
                                            if (found == 1) {
                                                break;
                                            }
                                            cursorX++;
                                        }
                                    }
                                }
                            }
                        }
                        // Key 1 on a free or placed card opens the detail dialog for card index
                        // row*5+col.
                        if (isKeyHeld(1) && (rowStates[cursorX][cursorY] == 1 || rowStates[cursorX][cursorY] == 2)) {
                            openDialog(62, 84, 13, -1, 200, 10, -1);
                            loadGrids(entryNames, entryTexts, entryCards);
                            selectCell(0, cursorX * 5 + cursorY);
                        }
                        // With pendingAction 1, the next screen's selection comes from dialogColumn:
                        // 13 gives helpPageCount 2 and helpX 3. pendingAction 0 on an unowned card
                        // opens level 1.
                        if (actionPending) {
                            if (pendingAction == 1) {
                                if (rowStates[cursorX][cursorY] == 1 || rowStates[cursorX][cursorY] == 2) {
                                    helpPage = dialogRow;
                                    helpPageCount = dialogColumn / 5;
                                    helpX = dialogColumn % 5;
                                    GameUtil.advance(13, 0);
                                }
                            } else if (pendingAction == 0) {
                                if (rowStates[shakeTimer][flashTimer] == 3 || rowStates[shakeTimer][flashTimer] == 4) {
                                    openLevel(1);
                                }
                            }
                            clearGrids();
                        }
                    } else {
                        // Zone 1, the slot rows: cursor rows 4 and 5 map to slot rows 0 and 1.
                        if (shakeY == 1) {
                            fadeLevel = cursorX - 4;
                            fadeTimer = cursorY;
                            if (isKeyHeld(0)) {
                                if (livesLeft == 3) {
                                    // An open slot with room left switches to mode 2, moves the
                                    // cursor to board cell (0,0) and calls showBoardCells, which
                                    // locks rows 4 and 5 of the cursor grid.
                                    if (rewardTable[fadeLevel][fadeTimer] == 1 && slotIndex < pageNumber) {
                                        livesLeft = 2;
                                        shakeY = 0;
                                        shakeTimer = 0;
                                        flashTimer = 0;
                                        Cursor.setRow(0);
                                        Cursor.setCol(0);
                                        showBoardCells();
                                    } else if (rewardTable[fadeLevel][fadeTimer] == 2) {
                                        rewardTable[fadeLevel][fadeTimer] = 1;
                                        dragStartY = slotAssignments[fadeLevel][fadeTimer];
                                        slotAssignments[fadeLevel][fadeTimer] = -1;
                                        slotIndex--;
                                        if (slotIndex == pageNumber - 1 && shakeY == 2) {
                                            shakeY = 1;
                                        }
                                        selectedColumn = dragStartY % 5;
                                        selectedRow = (dragStartY - selectedColumn) / 5;
                                        rowStates[selectedRow][selectedColumn] = 1;
                                    } else if (rewardTable[fadeLevel][fadeTimer] == 3 || rewardTable[fadeLevel][fadeTimer] == 4) {
                                        if (fadeLevel == 0) {
                                            openLevel(6);
                                        } else {
                                            openLevel(2);
                                        }
                                    }
                                }
                            }
                            // Key 1 on a filled slot shows details of the card code it holds.
                            if (isKeyHeld(1) && rewardTable[fadeLevel][fadeTimer] == 2) {
                                openDialog(62, 84, 13, -1, 200, 10, -1);
                                loadGrids(entryNames, entryTexts, entryCards);
                                selectCell(0, slotAssignments[fadeLevel][fadeTimer]);
                            }
                            if (actionPending) {
                                if (pendingAction == 1 && rewardTable[fadeLevel][fadeTimer] == 2) {
                                    helpPage = dialogRow;
                                    helpPageCount = dialogColumn / 5;
                                    helpX = dialogColumn % 5;
                                    GameUtil.advance(13, 0);
                                }
                                clearGrids();
                            }
                        } else {
                            // Zone 2, column 5: entry 5 in row 0 starts the level after
                            // validation, and entry 6 in row 1 switches to screen 17.
                            if (shakeY == 2) {
                                fadeLevel = cursorX - 4;
                                fadeTimer = cursorY;
                                if (isKeyHeld(0)) {
                                    if (rewardTable[fadeLevel][fadeTimer] == 5) {
                                        // Type 1 means the selection passes. From level 4 on,
                                        // GameSave.isSecondFlagSet must hold, otherwise the unlock
                                        // prompt at phase 61 comes first.
                                        if (getMessageType() == 1) {
                                            if (levelIndex >= 4 && !GameSave.isSecondFlagSet()) {
                                                shakeX = 61;
                                            } else {
                                                shakeX = 62;
                                            }
                                        } else {
                                            // Any other type shows a warning message, one id for
                                            // each type from 2 to 6.
                                            switch (getMessageType()) {
                                                case 2: {
                                                    openDialog(73, 62, -1, 202, 7, 185, -1);
                                                    break;
                                                }
                                                case 3: {
                                                    openDialog(73, 62, -1, 203, 7, 185, -1);
                                                    break;
                                                }
                                                case 4: {
                                                    openDialog(73, 62, -1, 204, 7, 185, -1);
                                                    break;
                                                }
                                                case 5: {
                                                    openDialog(73, 62, -1, 205, 7, 185, -1);
                                                    break;
                                                }
                                                case 6: {
                                                    openDialog(73, 62, -1, 206, 7, 185, -1);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (rewardTable[fadeLevel][fadeTimer] == 6) {
                                        GameUtil.advance(17, 0);
                                    }
                                }
                                // pendingAction 1 here proceeds exactly as a type 1 selection
                                // does, including the unlock check.
                                if (actionPending) {
                                    if (pendingAction == 1) {
                                        if (levelIndex >= 4 && !GameSave.isSecondFlagSet()) {
                                            shakeX = 61;
                                        } else {
                                            shakeX = 62;
                                        }
                                    }
                                    clearGrids();
                                }
                            } else {
                                // Zone 3 opens details from rowMarkers only when cursorState is 3.
                                if (shakeY == 3) {
                                    if ((isKeyHeld(1) || isKeyHeld(0)) && cursorState == 3) {
                                        openDialog(62, 84, 13, -1, 200, 10, -1);
                                        loadGrids(entryNames, entryTexts, entryCards);
                                        selectCell(1, rowMarkers[cursorX][cursorY - 6]);
                                    }
                                    if (actionPending) {
                                        if (pendingAction == 1) {
                                            helpPage = dialogRow;
                                            helpPageCount = dialogColumn / 5;
                                            helpX = dialogColumn % 5;
                                            GameUtil.advance(13, 0);
                                        }
                                        clearGrids();
                                    }
                                }
                            }
                        }
                    }
                    // Key 2 cancels mode 2 and goes back to browsing; otherwise it leaves for
                    // screen 5.
                    if (isKeyHeld(2)) {
                        if (shakeY == 0 && livesLeft == 2) {
                            hideBoardCells();
                            livesLeft = 3;
                        } else {
                            GameUtil.advance(5, 0);
                        }
                    }
                } else {
                    // Unlock prompt: input is read only while purchaseFailed is false. Keys 0 or 1 start
                    // unlock 6, and key 2 returns to selection. pollUnlock is checked every tick,
                    // and on success the limits are recomputed before the outro.
                    if (shakeX == 61) {
                        if (!purchaseFailed) {
                            if (isKeyHeld(1) || isKeyHeld(0)) {
                                resetPurchase();
                                startUnlock(6);
                            } else if (isKeyHeld(2)) {
                                shakeX = 60;
                            }
                        }
                        if (pollUnlock()) {
                            refreshLimits();
                            shakeX = 62;
                        }
                    } else {
                        // A 15-tick outro from 62 to 76. Reaching 77 commits once, since later
                        // ticks fail the range check.
                        if (shakeX >= 62 && shakeX < 77) {
                            shakeX++;
                            if (shakeX == 77) {
                                commitPlacement();
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
        }
    }

    /**
     * Copies each filled slot into the per-slot arrays at index row*5+col, so slot (1,2) writes
     * index 7. slotState gets 1 for codes 0, 1, 5–9, 12 and 14 and 0 otherwise, slotTimer
     * starts at 0, and slotCooldown comes from plantCooldowns by code. Unfilled slots keep what
     * startLevel left, then the grid is reset and screen 3 opens.
     */
    private void commitPlacement() {
        cursorX = 0;
        while (cursorX < 2) {
            cursorY = 0;
            while (cursorY < 5) {
                if (rewardTable[cursorX][cursorY] == 2) {
                    slotCard[cursorX * 5 + cursorY] = slotAssignments[cursorX][cursorY];
                    if (slotAssignments[cursorX][cursorY] == 0 || slotAssignments[cursorX][cursorY] == 1 ||
                            slotAssignments[cursorX][cursorY] == 5 || slotAssignments[cursorX][cursorY] == 6 ||
                            slotAssignments[cursorX][cursorY] == 7 || slotAssignments[cursorX][cursorY] == 8 ||
                            slotAssignments[cursorX][cursorY] == 9 || slotAssignments[cursorX][cursorY] == 12 ||
                            slotAssignments[cursorX][cursorY] == 14) {
                        slotState[cursorX * 5 + cursorY] = 1;
                    } else {
                        slotState[cursorX * 5 + cursorY] = 0;
                    }
                    slotTimer[cursorX * 5 + cursorY] = 0;
                    slotCooldown[cursorX * 5 + cursorY] = plantCooldowns[slotAssignments[cursorX][cursorY]];
                }
                cursorY++;
            }
            cursorX++;
        }
        buildSlotEntries();
        messageY = 0;
        GameUtil.advance(3, 0);
    }

    /**
     * Maps a cursor cell to a zone: 0 for the 4×5 board, 1 for slot rows 4–5 in columns 0–4, 2 for
     * column 5 from row 4 down, 3 for rows 0–3 in columns 5–7, and -1 elsewhere. For example,
     * (4,5) gives 2 and (2,6) gives 3.
     */
    private static int zoneOf(int row, int col) {
        int zone = -1;
        if (row >= 0 && row < 4 && col >= 0 && col < 5) {
            zone = 0;
        } else if (row >= 4 && row < 6 && col >= 0 && col < 5) {
            zone = 1;
        } else if (row >= 4 && col < 6 && col == 5) {
            zone = 2;
        } else if (row >= 0 && row < 4 && col >= 5 && col < 8) {
            zone = 3;
        }
        return zone;
    }

    /**
     * Checks the placed codes and returns the first rule that fails: 2 if nothing is placed, 6 for
     * a special stage without code 12, 4 for a non-water stage without 1 or 17, 5 for a water
     * stage without 1, 17 or 8, 3 if slots remain unfilled, otherwise 1. The scan stops after the
     * first row by which all three flags are set.
     */
    private int getMessageType() {
        int type = 1;
        int hasBase = 0;
        int hasShooter = 0;
        int hasWall = 0;
        cursorX = 0;
        while (cursorX < 2) {
            cursorY = 0;
            while (cursorY < 5) {
                if (slotAssignments[cursorX][cursorY] == 1 || slotAssignments[cursorX][cursorY] == 17) {
                    hasBase = 1;
                    hasShooter = 1;
                }
                if (slotAssignments[cursorX][cursorY] == 8) {
                    hasShooter = 1;
                }
                if (slotAssignments[cursorX][cursorY] == 12) {
                    hasWall = 1;
                }
                cursorY++;
            }
            if (hasBase != 0 && hasShooter != 0 && hasWall != 0) {
                break;
            }
            cursorX++;
        }
        if (slotIndex == 0) {
            type = 2;
        } else if (isWaterStage(levelIndex) && hasWall == 0) {
            type = 6;
        } else if (!isNightStage(levelIndex) && hasBase == 0) {
            type = 4;
        } else if (isNightStage(levelIndex) && hasShooter == 0) {
            type = 5;
        } else if (slotIndex < pageNumber && slotIndex > 0) {
            type = 3;
        }
        return type;
    }

    /**
     * Calls Cursor.unlockCell on every cell of rows 4 and 5, columns 0–5, then lays the slots out
     * again; runs whenever mode 2 ends.
     */
    private void hideBoardCells() {
        Cursor.unlockCell(4, 0);
        Cursor.unlockCell(4, 1);
        Cursor.unlockCell(4, 2);
        Cursor.unlockCell(4, 3);
        Cursor.unlockCell(4, 4);
        Cursor.unlockCell(4, 5);
        Cursor.unlockCell(5, 0);
        Cursor.unlockCell(5, 1);
        Cursor.unlockCell(5, 2);
        Cursor.unlockCell(5, 3);
        Cursor.unlockCell(5, 4);
        Cursor.unlockCell(5, 5);
        layoutSlots();
    }

    /**
     * Calls Cursor.lockCell on the same twelve cells that hideBoardCells unlocks; runs as mode 2
     * begins.
     */
    private static void showBoardCells() {
        Cursor.lockCell(4, 0);
        Cursor.lockCell(4, 1);
        Cursor.lockCell(4, 2);
        Cursor.lockCell(4, 3);
        Cursor.lockCell(4, 4);
        Cursor.lockCell(4, 5);
        Cursor.lockCell(5, 0);
        Cursor.lockCell(5, 1);
        Cursor.lockCell(5, 2);
        Cursor.lockCell(5, 3);
        Cursor.lockCell(5, 4);
        Cursor.lockCell(5, 5);
    }
}
