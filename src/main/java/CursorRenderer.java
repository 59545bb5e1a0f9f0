/*
 * Holds, in public and often static fields, the images, sprites, lookup tables and screen state of
 * a lane-based game canvas, and loads the binary data that drives one stage. The static loaders
 * fill bitmapSprites, effectFrames and cellItems from resources, and initPlayerSprites and
 * initZombieSprites then wrap those loaded frames in Effect objects, so the loaders have to run
 * first. loadLevel reads one binary file in a fixed order: the rule table, the card table with its
 * projectile rows, a per-stage offset list, then either the chosen stage's timed list or a
 * generated demo list, marking every kind it meets in unlockFlags. updateSpawnTier then derives
 * layoutKind from levelIndex and saved progress. Because so many fields are static, their values
 * are shared by every instance and survive a new canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    public Image backgroundImage = null;
    public Image baseImage = null;
    public Image backgroundImage2 = null;
    public Image floorImage = null;
    public Image ceilingImage = null;
    public Image barFrameImage = null;
    public Image gridImage = null;
    public Image buttonImage2 = null;
    public Image arrowImage4 = null;
    public static Image brickImage = null;
    public static Image digitsImage = null;
    public static Image cellSheet = null;
    public static Image bottomBarImage = null;
    public static Image lampImage = null;
    public Image cardBackImage = null;
    public Image cardFrontImage = null;
    public Image altCardFrame = null;
    public Image cardSelectEdge = null;
    public Image blankBlockImage = null;
    public Image dayLeftEdge = null;
    public Image dayRightEdge = null;
    public Image altSceneImage = null;
    public Image altSlideImage = null;
    public Image buttonImage3 = null;
    public Image frameImage = null;
    public Image bushImage = null;
    public Image arrowImage = null;
    public Image cursorImage = null;
    public Image checkImage = null;
    public Image emptyImage = null;
    public Image dayTopEdge = null;
    public Image hudImage = null;
    public static Image bulletImage;
    public static Image footerImage;
    public static Image arrowImage2;
    public static Image lockImage;
    public static Image knightImage;
    public static Image ghostImage;
    public Image coinImage = null;
    public Image blankImage = null;
    public Image crossImage = null;
    public Image blockImage = null;
    public Image lockedCellImage = null;
    public Image rewardImage = null;
    public Image mineImage = null;
    public Image boltImage = null;
    public Image endImage = null;
    public Image boxImage = null;
    public Image dividerImage = null;
    public Image boardImage = null;
    public Image bannerImage = null;
    public static Image cardImage = null;
    public static Image axeImage = null;
    public static Image abilityImage = null;
    public static Image actionImage = null;
    public static Image digitsSmallImage = null;
    public Image ammoImage = null;
    public Image arrowImage3 = null;
    public Image flagImage = null;
	public int stateCounter = 0;
	/**
	 * Static, so the amount carries over to any later canvas instead of resetting to 50.
	 */
	public static int sunAmount = 50;
	public static int scoreCount = 0;
	public static GameUnit activeUnit;
	public GameBoard board;
	/**
	 * Eighteen entries: ids 1 to 16 in order, followed by two -1 entries, the same length as
	 * recoverTimes, rechargeTimes and unlockLevels.
	 */
	public static final int CARD_IDS[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1};
	public static int selectedCard;
	public int cornerPoints[] = {40, 40, 240, 160, 160, 40, 40, 40, 40, 40, 160, 240, 40, 240, 40, 160, 160, 240, 240, 240};
	/**
	 * slotX, slotY, slotKind and slotTimer are parallel ten-entry arrays read with the same slot
	 * index, and every entry starts at -1.
	 */
	public int slotX[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotY[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotKind[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public int slotTimer[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	public static int cardTable[][];
	/**
	 * Twenty frame sets filled by loadPlayerFrames; cardSprites, altCardSprites and cardSprites2
	 * each hold one Effect per entry here.
	 */
	public static SpriteData bitmapSprites[] = new SpriteData[20];
	public static Effect cardSprites[] = new Effect[20];
	public static Effect altCardSprites[] = new Effect[20];
	public static Effect cardSprites2[] = new Effect[20];
	/**
	 * Seventeen entries, one per cellItems entry, filled by initZombieSprites.
	 */
	public static Effect actorSlots[] = new Effect[17];
	/**
	 * Built once by loadLevel with eight columns per record; later loads keep it and skip the
	 * matching bytes in the file.
	 */
	public static int gridStates[][];
	private static int stepSize = 4;
	/**
	 * One flag per cellItems kind; loadLevel clears all of them, then sets to 1 every kind the
	 * loaded stage refers to, so the array always describes the most recent load.
	 */
	public byte unlockFlags[] = new byte[17];
	/**
	 * Holds times that loadLevel records, and recordCount counts the entries written since
	 * loadLevel last reset it to 0.
	 */
	public static int recordValues[] = new int[5];
	public static int recordCount = 0;
	/**
	 * A flat list of groups laid out as time, pair count, then that many two-int pairs; the demo
	 * path writes groups of four ints where both counts are 1.
	 */
	public static int thresholds[];
	private static int thresholdIndex = 0;
	public int cardLimit = 10;
	public int cursorX;
	public int cursorY;
	public int cursorIndex;
	/**
	 * Five effect frame sets, each loaded once by loadPlayerFrames.
	 */
	public static SpriteData effectFrames[] = new SpriteData[5];
	public static int levelIndex = 0;
	private boolean paused = false;
	private int stageCount;
	private static int lastSpawnRow = 0;
	public static LevelData levelData = null;
	public static boolean demoMode = false;
	public int ceilingY = 0;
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
	public static SpriteData cellItems[] = new SpriteData[17];
	public static ZombieMIDlet midlet;
	private Overlay overlay = null;
	private static boolean resourcesLoaded = false;
	private static boolean spritesReady = false;
	private static int loadStep = 0;
	public static int speedFactor = 1;
    public static Image dialogNormalImage = null;
    public static Image dialogHighlightImage = null;
    public static Image bannerImage2 = null;
    public static Image buttonImage = null;
    public Image highlightImage = null;
    public Image menuBackImage = null;
    public Image arrowLeftImage = null;
	public Effect selectSprite = null;
	public Effect shovelSprite = null;
	public Effect sunSprite = null;
	public Effect pointerSprite = null;
	public Effect hintSprite = null;
	public Effect flagSprite = null;
	public static boolean soundOn = false;
	public static boolean vibrateOn = false;
	public static boolean gameOver = false;
	public static int pressedKey = -1;
	public static int releasedKey = -1;
	public static int touchX = -1;
	public static int touchY = -1;
	public static int dragX = -1;
	public static int dragY = -1;
	public static boolean firstRun = true;
	public static Image coverImage = null;
	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int scrollTarget = 0;
	public static boolean scrolling = false;
	public int[][] plantGrid;
	public int[][] zombieGrid;
	public int[][] itemGrid;
	public boolean gridReady;
	public int gridX;
	public int gridY;
	public int cellWidth = 40;
	public int cellOffset = 0;
	private Effect mowerSprite = null;
	private Effect sunFallSprite = null;
	private Effect markerSprite = null;
	public int waveNumber = 1;
	public int roundNumber = 1;
	public int stageNumber = 1;
	public int marginX = 20;
	public int panelWidth = 100;
	public int panelHeight = 75;
	public int panelX = 125;
	public int panelY = 145;
	public int panelMiddle = 112;
	public boolean showHelp = false;
	public boolean showMenu = false;
	public boolean showResult = false;
	public String[] helpLines;
	public boolean textVisible = false;
	public int textOffset = 0;
	public boolean blinking = false;
	public int blinkTimer = 0;
	public boolean levelWon = false;
	public boolean levelLost = false;
	public static boolean keyUp = false;
	public static boolean keyDown = false;
	public static boolean keyLeft = false;
	public static boolean keyRight = false;
	public static boolean keyFire = false;
	public static boolean keySoft1 = false;
	public static boolean keySoft2 = false;
	private static int keyDelay = 0;
	public SpriteData iconData = null;
	private Effect iconSprite = null;
	private Effect lockSprite = null;
	public SpriteData effectData = null;
	private static Effect explosionSprite = null;
	public static SpriteData sharedData = null;
	public static Effect sharedSprite = null;
	private static Effect splashSprite = null;
	public int zombieCount;
	/**
	 * recoverTimes, rechargeTimes and unlockLevels are parallel eighteen-entry tables with -1 at
	 * both ends, indexed the same way as CARD_IDS.
	 */
	public int recoverTimes[] = { -1, -1, 1500, 1500, 1600, 1000, 2600, 50, 1500, 1500, 1300, 2000, 750, 1200, 200, 1400, 700, -1};
	public int rechargeTimes[] = { -1, -1, 1350, 1500, 1900, 2600, 2200, 0, 1300, 1900, 1900, 1300, 2400, 2500, 2400, 2700, 2400, -1};
    public int unlockLevels[] = {-1, -1, 0, 0, 1, 1, 0, 0, 5, 1, 1, 4, 1, 2, 6, 8, 12, -1};
    public byte playerFlags[] = new byte[20];
    public byte zombieFlags[] = new byte[17];
    /**
     * Row 0 has twenty columns, one per bitmapSprites entry, and row 1 has seventeen, one per
     * cellItems entry; all start at -1. usedCounts and killCounts follow the same shape.
     */
    public int seenTimes[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }
    };
    public int usedCounts[][] = {
        {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }, {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
        }
    };
    public int killCounts[][] = {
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
	private static final int MENU_ENTRIES[][] = {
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
	 * layoutRows and layoutColumns share the GridTables arrays by reference, so writing into them
	 * also changes GridTables.firstGrid and secondGrid.
	 */
	public int layoutRows[][] = GridTables.firstGrid;
	public int layoutColumns[][] = GridTables.secondGrid;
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
	public int scoreDigits[];
	public int textLineCount;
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
	public int awardX;
	public int awardY;
	public boolean awardShown;
	public int awardIds[];
	public boolean awardPending;
	public int awardTimer;
	public int awardIndex;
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
	public String indexLines[];
	public int indexPage;
	public Graphics currentGraphics;
	public static boolean suspended = false;
	public static long frameTick = -1L;
    /**
     * keyTimes, keyPressed and keyReleased are parallel thirteen-entry arrays indexed by the same
     * key slot.
     */
    public static int keyTimes[] = new int[13];
    public static boolean keyPressed[] = new boolean[13];
    public static boolean keyReleased[] = new boolean[13];
	private int anchorX;
	private int anchorY;
	private int anchorWidth;
	private int anchorHeight;
	private int anchorStep;
	public int panelLeft;
	public int panelTop;
	public int panelRight;
	public int panelBottom;
	public int panelStep;
	/**
	 * Nineteen ascending offsets; the difference of two neighbours gives the span of one entry,
	 * for example 12 - 5 = 7 for the third, and 124 - 75 = 49 for the twelfth.
	 */
	public final static int GLYPH_OFFSETS[] = {
        0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 
        68, 75, 124, 161, 198, 235, 284, 320, 328
	};
	public int textX;
	public int textY;
	public int textWidth;
	public int textHeight;
	public int lineHeight;
	public int lineCount;
	public int firstLine;
	public int lastLine;

    /**
     * Loads any missing player frame sets and effect frames; entries that are already non-null are
     * left alone, so repeated calls load only what is still missing.
     */
    private static void loadPlayerFrames() {
        try {
            // Builds a two-digit suffix from the index, for example i = 7 gives "/pl07" and i = 13
            // gives "/pl13".
            for (int i = 0; i < 20; i++)
                if(bitmapSprites[i] == null) bitmapSprites[i] = ResourceLoader.loadData("/pl" + (i / 10) + (i % 10), false, ImageLoader.getInstance());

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
     * pointing its spriteData at the current bitmapSprites entry instead of allocating a new one;
     * loadPlayerFrames must have filled bitmapSprites first.
     */
    private static void initPlayerSprites() {
        for (int i = 0; i < 20; i++) {
            if(cardSprites[i] == null) cardSprites[i] = new Effect(bitmapSprites[i], 0, 0);
            else ((SpriteBase) cardSprites[i]).spriteData = bitmapSprites[i];
            // Entry 4 starts on action 4 while every other entry starts on action 1, and the frame
            // is reset to 0.
            if(i == 4) cardSprites[i].setAction(4);
            else cardSprites[i].setAction(1);
            cardSprites[i].setFrame(0);
            // The alternate set always starts on action 0, frame 0.
            if(altCardSprites[i] == null) altCardSprites[i] = new Effect(bitmapSprites[i], 0, 0);
            else ((SpriteBase) altCardSprites[i]).spriteData = bitmapSprites[i];
            altCardSprites[i].setAction(0);
            altCardSprites[i].setFrame(0);
            // Same action choice as cardSprites, but the frame is not reset here.
            if(cardSprites2[i] == null) cardSprites2[i] = new Effect(bitmapSprites[i], 0, 0);
            else ((SpriteBase) cardSprites2[i]).spriteData = bitmapSprites[i];
            if(i == 4) cardSprites2[i].setAction(4);
            else cardSprites2[i].setAction(1);
        }
    }

    /**
     * Creates an Effect for each cellItems entry the first time only; unlike initPlayerSprites, an
     * existing Effect is not re-pointed at newer data, only its action is reset to 0.
     */
    private static void initZombieSprites() {
        int i;
        for (i = 0; i < 17; i++) {
            if(actorSlots[i] == null) {
                actorSlots[i] = new Effect(cellItems[i], 0, 0);
            }
            actorSlots[i].setAction(0);
        }

    }

    /**
     * Every read advances one stream, so the blocks must be read or skipped in exactly this order;
     * skipping a block with the wrong byte count would misalign every later field.
     */
    private void loadLevel(int levelId) {
        // Reopened on each call, so parsing always starts from the beginning of the file.
        SaveStore.open("/array.bin");
        try {
            // Number of rule records; each record is 13 bytes: five single bytes, one 4-byte int
            // and two 2-byte shorts.
            int iSpawnRule = SaveStore.readByte();

            if(gridStates == null) {
                gridStates = new int[iSpawnRule][8];
                for (int i = 0; i < iSpawnRule; i++) {
                    gridStates[i][0] = SaveStore.readByte();
                    gridStates[i][1] = SaveStore.readByte();
                    gridStates[i][2] = SaveStore.readByte();
                    gridStates[i][3] = SaveStore.readInt();
                    gridStates[i][4] = SaveStore.readShort();
                    gridStates[i][5] = SaveStore.readByte();
                    gridStates[i][6] = SaveStore.readByte();
                    gridStates[i][7] = SaveStore.readShort();
                }
                // After parsing, field 1 of record 14 is multiplied by ten, which needs at least
                // fifteen records.
                gridStates[14][1] *= 10;
            } else SaveStore.skip(iSpawnRule * 13);

            // Each card record is 30 bytes: 18 bytes for cardTable, then 3 bytes, 2 shorts and 5
            // bytes for the projectile row, 18 + 3 + 4 + 5 = 30, matching the skip below.
            int cardCount = SaveStore.readByte();
            if(cardTable == null) {
                cardTable = new int[cardCount][18];
                // Allocated together with cardTable, so both tables share the same row index.
                GameUnit.projectileTypes = new int[cardCount][10];
                for (int i = 0; i < cardCount; i++) {
                    cardTable[i][0] = SaveStore.readByte();
                    cardTable[i][1] = SaveStore.readByte();
                    cardTable[i][2] = SaveStore.readByte();
                    cardTable[i][3] = SaveStore.readByte();
                    cardTable[i][4] = SaveStore.readByte();
                    cardTable[i][5] = SaveStore.readByte();
                    cardTable[i][6] = SaveStore.readByte();
                    cardTable[i][7] = SaveStore.readByte();
                    cardTable[i][8] = SaveStore.readByte();
                    cardTable[i][9] = SaveStore.readByte();
                    cardTable[i][10] = SaveStore.readByte();
                    cardTable[i][11] = SaveStore.readByte();
                    cardTable[i][12] = SaveStore.readByte();
                    cardTable[i][13] = SaveStore.readByte();
                    cardTable[i][14] = SaveStore.readByte();
                    cardTable[i][15] = SaveStore.readByte();
                    cardTable[i][16] = SaveStore.readByte();
                    cardTable[i][17] = SaveStore.readByte();

                    GameUnit.projectileTypes[i][0] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][1] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][2] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][3] = SaveStore.readShort();
                    GameUnit.projectileTypes[i][4] = SaveStore.readShort();
                    GameUnit.projectileTypes[i][5] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][6] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][7] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][8] = SaveStore.readByte();
                    GameUnit.projectileTypes[i][9] = SaveStore.readByte();
                }
            } else SaveStore.skip(cardCount * 30);
            // Flags from the previous stage are cleared before this stage marks its own kinds.
            for (int i = 0; i < unlockFlags.length; i++) {
                unlockFlags[i] = 0;
            }

            recordCount = 0;

            stageCount = SaveStore.readByte();
            // stageCount + 1 offsets, so the demo can use index stageCount for the block after the
            // last stage.
            int[] iOffsetList = new int[stageCount + 1];
            for (int i = 0; i < iOffsetList.length; i++) iOffsetList[i] = SaveStore.readShort();
            // the demo always reads the block after the last stage
            if(demoMode) levelId = stageCount;
            // The offset is skipped from just past the list, so it counts bytes relative to the
            // end of the offset list.
            SaveStore.skip(iOffsetList[levelId]);
            if(!demoMode) {
                // Sized by a stored count of ints, not of groups.
                thresholds = new int[SaveStore.readShort()];
                // Each group takes 2 + 2 * rowCount ints, so a group with 3 pairs spans 8 ints and
                // the next time is at i + 8.
                for (int i = 0, rowCount; i < thresholds.length; i += 2 + 2 * rowCount) {
                    thresholds[i] = SaveStore.readSignedShort();
                    // a negative time is stored positive and also recorded
                    if(thresholds[i] < 0) {
                        thresholds[i] = -thresholds[i];
                        recordValues[recordCount++] = thresholds[i];
                    }
                    // Overwritten on every group, so it ends up holding the time of the last
                    // group.
                    lastSpawnRow = thresholds[i];
                    rowCount = SaveStore.readByte();
                    thresholds[i + 1] = rowCount;
                    for (int j = 0; j < rowCount; j++) {
                        thresholds[i + 2 + 2 * j] = SaveStore.readByte();
                        if(levelId == 16 && thresholds[i + 2 + 2 * j] == 12 && lastTarget2 == -1) {
                            lastTarget2 = thresholds[i];
                        }
                        // The stored kind is used directly as an index into unlockFlags, so it
                        // must be below 17.
                        unlockFlags[thresholds[i + 2 + 2 * j]] = 1;
                        thresholds[i + 3 + 2 * j] = SaveStore.readByte();
                    }
                }

            }
            // The block after the selected stage is read only for the last stage or in demo mode.
            if(levelId == stageCount - 1 || demoMode) {
                LevelData.baseTime = SaveStore.readShort();
                LevelData.interval = SaveStore.readShort();
                int iLen = SaveStore.readShort();
                // The demo skips this list; iLen * 5 / 4 matches groups of four ints stored in
                // five bytes (one short, two count and pair bytes), for example iLen 8 skips 10
                // bytes.
                if(demoMode) SaveStore.skip(iLen * 5 / 4);
                else {
                    LevelData.entries = new int[iLen];
                    for (int i = 0, j = 0; i < iLen;) {
                        LevelData.entries[i] = SaveStore.readShort();
                        j = SaveStore.readByte();
                        LevelData.entries[i + 1] = j;
                        // A stored count of 0 still reads one pair, so the group takes four ints
                        // while entries[i + 1] keeps the 0.
                        if(j == 0) j = 1;
                        for (int k = 0; k < j; k++) {
                            LevelData.entries[i + 2 + 2 * k] = SaveStore.readByte();
                            unlockFlags[LevelData.entries[i + 2 + 2 * k]] = 1;
                            LevelData.entries[i + 3 + 2 * k] = SaveStore.readByte();
                        }
                        i += 2 + 2 * j;
                    }
                }
            }
            if(demoMode) {
                ceilingY = SaveStore.readShort();
                startCol = SaveStore.readShort();
                int iSquadRules = SaveStore.readByte();
                // The outer array is created once; a later call whose rule count grows would index
                // past it.
                if(spawnPatterns == null) {
                    spawnPatterns = new int[iSquadRules][];
                }
                for (int i = 0; i < iSquadRules; i++) {
                    int iBFLen = SaveStore.readByte();
                    // An inner array is replaced only when its stored length differs, otherwise it
                    // is overwritten in place.
                    if(spawnPatterns[i] == null || spawnPatterns[i].length != iBFLen) {
                        spawnPatterns[i] = new int[iBFLen];
                    }
                    for (int j = 0; j < iBFLen; j++) {
                        spawnPatterns[i][j] = SaveStore.readByte();
                    }
                }

                int iDiffRules = SaveStore.readByte();
                int i = GameSave.getMode();
                // The saved mode is capped at the last rule, for example mode 5 with 3 rules uses
                // rule 2 and skips 6 bytes to reach it.
                if(i >= iDiffRules) i = iDiffRules - 1;
                SaveStore.skip(i * 3);

                int iTime = SaveStore.readByte();
                int iPerGroup = SaveStore.readByte();
                int iOffsetDiff = SaveStore.readByte();
                // Rule 0 starts at startCol; every other rule starts at the step itself.
                int iCurrOffset = i == 0 ? startCol : iOffsetDiff;

                int iLoopGroup = spawnPatterns[iTime].length;
                thresholds = new int[iPerGroup * 4];
                // one randomly picked entry of the chosen pattern per step
                for (int j = 0; j < iPerGroup * 4; j += 4) {
                    thresholds[j] = iCurrOffset;
                    thresholds[j + 1] = 1;
                    // Each group takes one entry of the chosen pattern, picked with
                    // SaveStore.random over the pattern's length.
                    thresholds[j + 2] = spawnPatterns[iTime][SaveStore.random(0, iLoopGroup)];
                    thresholds[j + 3] = 1;
                    unlockFlags[thresholds[j + 2]] = 1;
                    iCurrOffset += iOffsetDiff;
                }
                // Records and keeps the time of the last generated group, 60 in the example above.
                recordValues[recordCount++] = iCurrOffset - iOffsetDiff;
                lastSpawnRow = iCurrOffset - iOffsetDiff;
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
     * True for levels 12 to 16 inclusive, and for every level while demoMode is set.
     */
    public static boolean isSpecialStage(int levelCurr) {
        if (levelCurr >= 12 && levelCurr <= 16 || demoMode) return true;
        return false;
    }

    /**
     * True for 7 to 11 and 14 to 17, so levels 14, 15 and 16 are both water and special stages.
     */
    public static boolean isWaterStage(int levelCurr) {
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
        // Outside the demo, a save with record score 0 and fewer than 2 record lives overrides the
        // stage value: autoPlay gives 1, else 0 lives gives 2 and 1 life gives 3; for example
        // level 9 first sets 5, then a save with 1 life sets 3.
        if(!demoMode) {
            if(GameSave.getRecordScore() == 0 && GameSave.getRecordLives() < 2) {
                if(!autoPlay) {
                    if(GameSave.getRecordLives() == 0) layoutKind = 2;
                    else layoutKind = 3;
                }
                else layoutKind = 1;
            }
        }
        // Checked last, so the demo always ends with 6 whatever the level or save.
        if(demoMode) layoutKind = 6;
    }

    /**
     * Loads each missing cellItems entry once; index i runs from 1 to 17, so "/zb01" fills entry 0
     * and "/zb17" fills entry 16.
     */
    private static void loadZombieFrames() {
        try {
            for (int i = 1; i <= cellItems.length; i++)
                if(cellItems[i-1] == null) cellItems[i-1] = ResourceLoader.loadData("/zb" + (i / 10) + (i % 10), false, ImageLoader.getInstance());
        } catch(Exception ex) {
            // The first failure ends the loop; earlier entries stay loaded and a later call
            // retries only the null ones.
            ex.printStackTrace();
        }
    }
}
