/*
 * Full-screen MIDP canvas that runs its own thread and keeps the state for a row of up to ten card
 * slots, a shared sun counter and the helpers that draw cards and the two soft-key labels. The
 * constructor sets every field to its starting value, loads setup data through GameSetup and then
 * starts the thread. updateCooldowns steps each slot's timer and recomputes its state from the
 * timer and the current sunCount. Drawing is split between instance helpers that use per-canvas
 * images and static helpers that read only static fields (brickImage, bottomBarImage,
 * costHighlight), so those fields are shared by every caller.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

    public final class CursorRenderer extends Canvas implements Runnable
    {
    /**
     * Created against this canvas, so the thread runs this object's run method; it is started at
     * the end of the constructor.
     */
    public Thread gameThread = new Thread(this);
    public Image backgroundImage = null;
    public Image cloudImage = null;
    public Image sunImage = null;
    /**
     * Strip of soft-key label images, 34 pixels wide with one 12-pixel row per label; when null,
     * every label falls back to text.
     */
    public static Image brickImage = null;
    /**
     * Drawn behind a soft-key label only while costHighlight is set.
     */
    public static Image bottomBarImage = null;
    public Image cardBackImage = null;
    public Image altCardFrame = null;
    /**
     * Static, so one balance is shared by all code that reads it; it starts at 50, and addSun caps
     * it at 9999.
     */
    public static int sunCount = 50;
    /**
     * Card type for each slot, or -1 for an empty slot; a value is used as the first index into
     * cardTable.
     */
    public int[] plantTypes = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * Per-slot state in the range 0..3, worked out in updateCooldowns: adding 1 marks the cooldown
     * as finished and adding 2 marks the card as affordable, so 3 is ready and affordable. -1
     * marks an unused slot.
     */
    public int[] slotStates = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * A slot's cooldown counts as finished once cooldownTimer equals this value; both arrays start
     * at -1, so unused slots are already equal and never count.
     */
    public int[] cooldownMax = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    public int[] cooldownTimer = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /**
     * One row per card type; column 9 holds the cost that is compared with sunCount and printed on
     * the card.
     */
    public static int[][] cardTable;
    /**
     * Sprite for each card type, indexed by the same type as cardTable; altCardSprites holds the
     * matching set used by drawZombieCard.
     */
    public static Effect[] cardSprites = new Effect[20];
    public static Effect[] altCardSprites = new Effect[20];
    /**
     * Upper bound for the slot loop in updateCooldowns; it must not exceed the ten entries in the
     * slot arrays.
     */
    public int slotCount = 10;
    /**
     * Also serves as the loop counter in updateCooldowns, which leaves it equal to slotCount
     * afterwards.
     */
    public int rowIndex;
    public static ZombieMIDlet midlet;
    private GameMenu gameMenu = null;
    /**
     * One-shot flag: drawCostIconsPair reads it and then clears it, so it must be set again before
     * every draw that should show the highlight.
     */
    public static boolean costHighlight = false;
    public int bonusIndex;
    public String[] labels;
    public String[] currentTexts;
    public String currentLabel;
    public int boardWidth;
    public int pageCount;
    public int bannerPos;
    public int hintCounter;
    public boolean helpFromMenu;
    public boolean gameOver;
    public boolean easyMode;
    public boolean hasSubC;
    public Image helpImage;
    public int difficulty;
    public int hoverSlot2;
    public int dragSlot;
    public int dragTimer;
    public int selectedSlot;
    public boolean cardsVisible;
    public Effect detailItem;
    public int currentPage;
    public int mouseY;
    public boolean hasExtra;
    public int[] levelMap;
    public boolean confirmMode;
    public int cameraX;
    public int cameraY;
    public boolean busy;
    public int lastPlanted;
    public boolean doubleDamage;
    public boolean finished;
    private int hoverTimer;
    public Image indexImage;
    private boolean cleared;
    /**
     * Names paired with cheatIndex; the constructor sets index 0 as the starting choice.
     */
    public String[] cheatNames;
    public int cheatIndex;
    public Graphics currentGraphics;
    private int dyingTimer;
    public int hoverSlot;
    /**
     * The grid starts at (7, 141) and has cells 23 wide and 28 high, as set in the constructor.
     */
    public int gridOriginX;
    public int cellW;
    public int gridOriginY;
    public int cellH;
    public int pendingOptionA;
    public int colOffset;
    public int pendingOptionB;
    public int hitSlot;
    public int hitRow2;
    public int hitCol2;
    public int marginX;
    public int marginY;

    public CursorRenderer(ZombieMIDlet owner)
    {
        int[][] layout = {{11, 7, 3}, {10, 6, 2}, {9, 5, 1}, {8, 4, 0}};
        this.bonusIndex = 0;
        this.labels = new String[] {"",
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
        // currentTexts starts out as the same array as labels, and currentLabel starts as its
        // first entry.
        this.currentTexts = this.labels;
        this.currentLabel = this.currentTexts[0];
        this.boardWidth = 160;
        this.pageCount = 0;
        this.bannerPos = 0;
        this.hintCounter = 0;
        this.helpFromMenu = false;
        this.gameOver = false;
        this.easyMode = false;
        this.hasSubC = false;
        this.helpImage = null;
        this.difficulty = 0;
        this.hoverSlot2 = -1;
        this.dragSlot = -1;
        this.dragTimer = 0;
        this.selectedSlot = 0;
        this.cardsVisible = true;
        this.detailItem = null;
        this.currentPage = 0;
        this.mouseY = 0;
        this.hasExtra = false;
        this.levelMap = null;
        this.confirmMode = false;
        this.cameraX = 0;
        this.cameraY = 0;
        this.busy = false;
        this.lastPlanted = -1;
        this.doubleDamage = false;
        this.finished = false;
        this.hoverTimer = -1;
        this.indexImage = null;
        this.cleared = false;
        this.cheatNames = new String[] {"resume", "win", "loose", "infiniteSun", "nocooldown", "useMaushroomInDay", "doubleAttack",
                "freezeZombie", "clearzombies"};
        this.cheatIndex = 0;
        this.currentGraphics = null;
        this.dyingTimer = 1;
        this.hoverSlot = -1;
        this.gridOriginX = 7;
        this.cellW = 23;
        this.gridOriginY = 141;
        this.cellH = 28;
        this.pendingOptionA = -1;
        this.colOffset = -1;
        this.pendingOptionB = -1;
        this.hitSlot = -1;
        this.hitRow2 = -1;
        this.hitCol2 = -1;
        this.marginX = -1;
        this.marginY = -1;
        // Stored in a static field, so the most recently built canvas replaces any earlier owner.
        midlet = owner;
        setFullScreenMode(true);
        // init runs before load, and both finish before the game thread starts, so the thread
        // begins with setup data already loaded.
        GameSetup.init();
        GameSetup.load();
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
        sunCount += amount;
        if (sunCount > 9999) {
            sunCount = 9999;
        }

    }

    // Advances card cooldowns and marks each slot as ready and/or affordable.
    private void updateCooldowns() {
        // The field rowIndex, not a local variable, is the loop counter.
        for(this.rowIndex = 0; this.rowIndex < this.slotCount; ++this.rowIndex) {
            // The timer goes up by one per call until it equals its maximum. The ready bit is
            // added only on a later call, so a timer at 8 with a maximum of 10 reaches 10 after
            // two calls, and a third call moves state 0 to 1 or 2 to 3.
            if (this.cooldownTimer[this.rowIndex] != this.cooldownMax[this.rowIndex]) {
                this.cooldownTimer[this.rowIndex]++;
            } else if (this.slotStates[this.rowIndex] == 0) {
                this.slotStates[this.rowIndex] = 1;
            } else if (this.slotStates[this.rowIndex] == 2) {
                this.slotStates[this.rowIndex] = 3;
            }

            // Affordability is checked again on every call, even for slots that are still cooling
            // down, so the affordable bit follows sunCount in both directions.
            if (this.plantTypes[this.rowIndex] != -1) {
                if (sunCount >= cardTable[this.plantTypes[this.rowIndex]][9]) {
                    if (this.slotStates[this.rowIndex] == 1) {
                        this.slotStates[this.rowIndex] = 3;
                    } else if (this.slotStates[this.rowIndex] == 0) {
                        this.slotStates[this.rowIndex] = 2;
                    }
                } else if (sunCount < cardTable[this.plantTypes[this.rowIndex]][9]) {
                    if (this.slotStates[this.rowIndex] == 3) {
                        this.slotStates[this.rowIndex] = 1;
                    } else if (this.slotStates[this.rowIndex] == 2) {
                        this.slotStates[this.rowIndex] = 0;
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
            g.drawImage(this.cardBackImage, x, y, 0);
        }

        drawSpriteAt(g, cardSprites[type], x + 0, y + 26 + (type == 12 ? -6 : 0), animate);
        drawScore(1, cardTable[type][9], x + 19, y + 17, g);

    }

    /**
     * Uses the same layout as drawCard but with altCardFrame and altCardSprites; showCost false
     * leaves out the cost number.
     */
    private void drawZombieCard(Graphics g, boolean withFrame, int type, int x, int y, boolean animate, boolean showCost) {
        if (withFrame) {
            g.drawImage(this.altCardFrame, x, y, 0);
        }

        drawSpriteAt(g, altCardSprites[type], x + 0, y + 26 + (type == 12 ? -6 : 0), animate);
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
        boolean highlight = costHighlight;
        int row;
        if (brickImage != null) {
            if (left != -1 && (row = iconIndex(left, alt)) != 255) {
                // Turns the row number into a y offset into the strip, since each row is 12 pixels
                // high.
                row *= 12;
                if (highlight) {
                    g.drawImage(bottomBarImage, 0, 198, 0);
                }

                g.drawRegion(brickImage, 0, row, 34, 12, 0, 10 + (highlight ? -4 : 0), 199 + (highlight ? 8 : 0), 36);
                left = -1;
            }

            if (right != -1 && (row = iconIndex(right, alt)) != 255) {
                row *= 12;
                if (highlight) {
                    g.drawImage(bottomBarImage, 176, 198, 24);
                }

                g.drawRegion(brickImage, 0, row, 34, 12, 0, 166 - (highlight ? -4 : 0), 199 + (highlight ? 8 : 0), 40);
                right = -1;
            }
        }

        // Labels without an image row are drawn as text
        g.setColor(16777215);
        if (left != -1) {
            if (highlight) {
                g.drawImage(bottomBarImage, 0, 198, 0);
            }

            // The label code is used directly as an index into Menu.labels, drawn top-centred at
            // (10, 185).
            g.drawString(Menu.labels[left], 10, 185, 17);
        }

        if (right != -1) {
            if (highlight) {
                g.drawImage(bottomBarImage, 176, 198, 24);
            }

            g.drawString(Menu.labels[right], 166, 185, 17);
        }

        // Clearing the flag here means only the first draw after costHighlight is set shows the
        // bar.
        costHighlight = false;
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
}
