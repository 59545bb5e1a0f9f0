/*
 * Runs a selection screen where the player moves a cursor over a 4×5 board of cards and fills up
 * to maxPlacements of ten slots before play starts. updateGame is the per-tick entry point. Step 0
 * resets state through startLevel, refreshLimits and loadTutorial. On later ticks, phase counts up
 * to 60, input is handled while it is 60, the unlock prompt runs at 61, and 62 to 77 counts down
 * to commitPlacement, which copies the chosen codes into the per-slot arrays. The board
 * (cellStates), slot layout (layoutTable) and chosen codes (placedCodes) change together: placing
 * a card marks its cell 2 and stores the code 5*row+col in a slot marked 2, and removing it
 * reverses both. rowIndex and colIndex2 double as loop counters in several methods, so they hold
 * the cursor position only right after it is read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CursorRenderer extends Canvas implements Runnable {

    public Image backgroundImage2 = null;
    public Image gridImage = null;
    public Image buttonImage2 = null;
    public Image cardSelectEdge = null;
    public Image blankBlockImage = null;
    public Image dayTopEdge = null;
    public Image hudImage = null;
    public static Image bulletImage = null;
    public static Image footerImage = null;
    public static Image arrowImage2 = null;
    public static Image lockImage = null;
    public Image blankImage = null;
    public Image boxImage = null;
    public static Image axeImage = null;
    public static Image abilityImage = null;
    public static int sunCount = 50;
    public static final int[] SLOT_IDS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1};
    public static int selectedSlot2;
    /**
     * Indexed by card code 0–19. commitPlacement copies the entry for each chosen code into
     * cooldownMax; for example, code 3 gives 160.
     */
    public int[] cellPixelPos = {40, 40, 240, 160, 160, 40, 40, 40, 40, 40, 160, 240, 40, 240, 40, 160, 160, 240, 240, 240};
    /**
     * Per-slot arrays, all of length slotCount (10) and indexed by slotRow*5+slotCol, where -1
     * marks an empty slot. startLevel resets them and commitPlacement fills them.
     */
    public int[] plantTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] slotStates = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] cooldownMax = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] cooldownTimer = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static Effect[] altCardSprites = new Effect[20];
    public static Effect[] cardSprites2 = new Effect[20];
    public static Effect[] actorSlots = new Effect[17];
    public int slotCount = 10;
    public int rowIndex;
    public int colIndex2;
    public int activeState;
    /**
     * Static level id that updateGame passes to startLevel and loadTutorial, and that the stage
     * checks in getMessageType and the unlock test read.
     */
    public static int levelIndex = 0;
    public static boolean demoMode = false;
    public static Image dialogHighlightImage = null;
    public static boolean paused = false;
    /**
     * When set, pendingAction holds the chosen option, and every handler that reacts to it calls
     * clearGrids afterwards.
     */
    public static boolean actionPending = false;
    public static int pendingAction = -1;
    public static int cardBottom = -1;
    public static int panelColor = 0;
    public int cursorCol;
    public int currentRow;
    private Effect activeEffect = null;
    /**
     * One flag per card 0–19, loaded from SaveData in startLevel; 1 means the card is available
     * and its board cell starts as state 1.
     */
    public byte[] cellFlags = new byte[20];
    /**
     * Passed together with arrowMapB and arrowMapC to loadGrids each time the detail dialog is
     * opened.
     */
    public int[][] arrowMapA = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public int[][] arrowMapB = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    public int[][] arrowMapC = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Tick counter and stage of the screen: 0–59 is the intro delay, 60 is interactive, 61 is the
     * unlock prompt, and 62–76 is the outro ending in commitPlacement at 77.
     */
    public int phase = 0;
    /**
     * Holds the zoneOf result for the cursor while phase is 60. The placement code also writes 1
     * or 2 here to say which zone it has just moved the cursor into.
     */
    public int resultType = 0;
    public int hitRow = 0;
    public int hitCol = 0;
    public int selRow = 0;
    public int selCol = 0;
    /**
     * Acts as a mode flag rather than a count: 3 while browsing, and 2 while a slot picked at
     * selRow/selCol waits for a board cell.
     */
    public int maxTowers = 3;
    /**
     * Card code 5*boardRow+boardCol placed in each slot, or -1. Only columns 0–4 are used; column
     * 5 lines up with the action entries in layoutTable.
     */
    public int[][] placedCodes = {{-1, -1, -1, -1, -1, -1}, {-1, -1, -1, -1, -1, -1}};
    public int placedCount = 0;
    public int newCode;
    public int oldCode;
    public int gridRow = 0;
    public int colIndex = 0;
    /**
     * Board state per card: 1 free, 2 already placed in a slot, 3 or 4 not owned (4 for cards
     * 17–19). States 3 and 4 lead to different messages.
     */
    public int[][] cellStates = new int[4][5];
    /**
     * Slot layout. Columns 0–4 of each row are slots: 1 open, 2 filled, 3 or 4 locked. Column 5
     * holds entries 5 and 6, which the cursor reaches in zone 2. startLevel overwrites these
     * initial values.
     */
    public int[][] layoutTable = {{1, 1, 1, 1, 1, 5}, {1, 3, 3, 4, 4, 6}};
    /**
     * Number of slots the player may fill. startLevel and refreshLimits set it, and it never
     * exceeds slotCount, or the owned card count when an upgrade raises it.
     */
    public int maxPlacements = 1;
    /**
     * Open slots in row 0 at the start of every level, before upgrades.
     */
    public static int initialLimit = 3;
    public int[][] extraCodes = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
    /**
     * Passed with pathSpeeds to Cursor.setLayout during step 0.
     */
    public int[] levelSequence = {0, 1, 2, 3, 4, 12, 8, 4, 5, 6, 7, 8, 9, 11, 7, 3, 10, 11, 12, 13, 14, 10, 8, 2, 15, 16, 17, 18,
            19, 9, 5, 1, -1, -1, -1, -1, -1, -2, -1, -1, -1, -1, -1, -3};
    public int[] pathSpeeds = {8, 8, 8, 8, 6, 6};
    /**
     * Message ids of the current tutorial, walked by bonusIndex; null when no tutorial runs.
     */
    public int[] bonusScript;
    public int bonusIndex;
    public int pageCount;
    public int hintCounter;
    public int hoverSlot2;
    public int difficulty;
    public int dragSlot;
    /**
     * Indexed by upgrade id; refreshLimits applies an upgrade only when SaveData.getUpgrade
     * returns exactly this value.
     */
    public static final int[] requiredCounts = {1, 1, 1, 1, 1, 1, 2, 1, 1};
    public boolean finished;

    /**
     * Recomputes maxPlacements from the owned upgrades and opens locked slots. Repeat calls add no
     * slots twice, because opened entries no longer read 3 or 4, though upgrade 1 recounts from
     * scratch. Example after startLevel with initialLimit 3 and upgrade 6 owned: row 0 becomes
     * {1,1,1,1,1,5} and maxPlacements goes from 3 to 5, then is capped by owned cards and
     * slotCount.
     */
    private void refreshLimits() {
        if (SaveData.getUpgrade(1) == requiredCounts[1]) {
            int count = 0;
            // Upgrade 1 turns every unowned card on the board into a selectable one.
            for (int i = 0; i < cellStates.length; i++) {
                for (int j = 0; j < cellStates[i].length; j++) {
                    if (cellStates[i][j] == 3 || cellStates[i][j] == 4) {
                        cellStates[i][j] = 1;
                    }
                }
            }
            // Counts open and filled slots, so the limit equals the slots currently usable;
            // entries 5 and 6 are not counted.
            for (int i = 0; i < layoutTable.length; i++) {
                for (int j = 0; j < layoutTable[i].length; j++) {
                    if (layoutTable[i][j] == 1 || layoutTable[i][j] == 2) {
                        count++;
                    }
                }
            }
            maxPlacements = count;
            selectedSlot2 = -1;
        }
        if (SaveData.getUpgrade(2) == requiredCounts[2]) {
            int moved = 0;
            // Starts at row 1, so only the second slot row is opened; moved counts the slots
            // converted.
            for (int i = 1; i < layoutTable.length; i++) {
                for (int j = 0; j < layoutTable[i].length; j++) {
                    if (layoutTable[i][j] == 3 || layoutTable[i][j] == 4) {
                        layoutTable[i][j] = 1;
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
            maxPlacements += moved;
            int count = 0;
            for (int i = 0; i < 20; i++) {
                if (SaveData.getCardCount(i) > 0) {
                    count++;
                }
            }
            if (maxPlacements > count) {
                maxPlacements = count;
            }
        }
        if (SaveData.getUpgrade(6) == requiredCounts[6]) {
            // Upgrade 6 opens only columns 3 and 4 of row 0, which are the slots startLevel locks
            // when initialLimit is 3.
            for (int j = 3; j < 5; j++) {
                if (layoutTable[0][j] == 3 || layoutTable[0][j] == 4) {
                    layoutTable[0][j] = 1;
                    maxPlacements++;
                }
            }
            int count = 0;
            for (int i = 0; i < 20; i++) {
                if (SaveData.getCardCount(i) > 0) {
                    count++;
                }
            }
            if (maxPlacements > count) {
                maxPlacements = count;
            }
        }
        // Final cap, since the per-slot arrays have only slotCount entries.
        if (maxPlacements > slotCount) {
            maxPlacements = slotCount;
        }
    }

    /**
     * Resets the selection for a new level. It clears placements, rebuilds the board from saved
     * card flags, lays out the slots with initialLimit open, applies upgrades and empties the
     * per-slot arrays. Outside demoMode, a kind below 2 pre-fills slot 0 with code 0, and kind 1
     * also fills slot 1 with code 1.
     */
    private void startLevel(int kind) {
        resultType = 0;
        maxTowers = 3;
        hitRow = 0;
        hitCol = 0;
        selRow = 0;
        selCol = 0;
        placedCount = 0;
        rowIndex = 0;
        while (rowIndex < 2) {
            colIndex2 = 0;
            while (colIndex2 < 5) {
                // Only columns 0–4 ever hold codes; column 5 stays -1.
                placedCodes[rowIndex][colIndex2] = -1;
                colIndex2++;
            }
            rowIndex++;
        }
        int filled = 0;
        SaveData.loadCardFlags(cellFlags);
        rowIndex = 0;
        while (rowIndex < 20) {
            // Card i sits at board row i/5, column i%5; for example, card 13 gives row 2, column
            // 3.
            colIndex = rowIndex % 5;
            gridRow = (rowIndex - colIndex) / 5;
            if (cellFlags[rowIndex] == 1) {
                cellStates[gridRow][colIndex] = 1;
                filled++;
            } else {
                // Unowned cards from 17 up get state 4, so pressing them shows a different
                // message.
                cellStates[gridRow][colIndex] = rowIndex < 17 ? 3 : 4;
            }
            rowIndex++;
        }
        layoutTable[0][0] = 1;
        layoutTable[0][1] = 1;
        layoutTable[0][2] = 1;
        layoutTable[0][3] = 1;
        layoutTable[0][4] = 1;
        layoutTable[0][5] = 5;
        // With initialLimit 3, columns 3 and 4 of row 0 start locked as 3, leaving three open
        // slots.
        for (int col = initialLimit; col < 5; col++) {
            layoutTable[0][col] = 3;
        }
        layoutTable[1][0] = 4;
        layoutTable[1][1] = 4;
        layoutTable[1][2] = 4;
        layoutTable[1][3] = 4;
        layoutTable[1][4] = 4;
        layoutTable[1][5] = 6;
        maxPlacements = initialLimit;
        // The limit cannot exceed the owned cards, since each card fills at most one slot.
        if (filled < maxPlacements) {
            maxPlacements = filled;
        }
        // Runs after the layout is rebuilt, because it converts the locked entries just written to
        // layoutTable and cellStates.
        refreshLimits();
        rowIndex = 0;
        while (rowIndex < slotCount) {
            plantTypes[rowIndex] = -1;
            rowIndex++;
        }
        // These pre-filled codes go straight into plantTypes and never appear in placedCodes, so
        // commitPlacement leaves them as they are.
        if (!demoMode && kind < 2) {
            plantTypes[0] = 0;
            plantTypes[1] = (kind == 1 ? 1 : -1);
        }
        rowIndex = 0;
        while (rowIndex < slotCount) {
            slotStates[rowIndex] = -1;
            rowIndex++;
        }
        rowIndex = 0;
        while (rowIndex < slotCount) {
            cooldownMax[rowIndex] = -1;
            rowIndex++;
        }
        rowIndex = 0;
        while (rowIndex < slotCount) {
            cooldownTimer[rowIndex] = -1;
            rowIndex++;
        }
    }

    /**
     * Picks the tutorial script for the level and shows its first message. A script is chosen only
     * on a non-demo play with play count 0; level 9 and unlisted levels get none.
     */
    private void loadTutorial(int level) {
        bonusIndex = 0;
        if (demoMode || SaveData.getPlayCount() > 0) {
            bonusScript = null;
        } else {
            // Message ids of the tutorial steps shown for this level
            switch (level) {
                case 2: {
                    bonusScript = new int[]{207, 208, 209, 210, 211, 212, 213, 215};
                    break;
                }
                case 7: {
                    bonusScript = new int[]{216, 217, 218, 219};
                    break;
                }
                case 9: {
                    bonusScript = null;
                    break;
                }
                case 12: {
                    bonusScript = new int[]{221, 222, 223};
                    break;
                }
                case 14: {
                    bonusScript = new int[]{224};
                    break;
                }
                case 17: {
                    bonusScript = new int[]{227, 228, 229, 230};
                    break;
                }
                default: {
                    bonusScript = null;
                    break;
                }
            }
        }
        // Only the first message is shown here; advanceTutorial moves through the rest by writing
        // cardBottom.
        if (bonusScript != null) {
            showDialog(68, 72, -1, bonusScript[bonusIndex], -1, -1, -1);
            paused = false;
            // Level 17 sets the panel colour that drawTutorial checks to draw abilityImage instead
            // of axeImage.
            if (level == 17) {
                setPanel(dialogHighlightImage, Palette.colors[1]);
            }
        }
    }

    /**
     * Draws the tutorial panel over the screen until the script is used up. On level 2 the axe
     * picture appears only for the first two messages.
     */
    private void drawTutorial(Graphics g) {
        if (bonusScript != null && bonusIndex < bonusScript.length) {
            paintPanel(g);
            if (panelColor == Palette.colors[1]) {
                g.drawImage(abilityImage, 88, 0, 0);
            } else if (levelIndex != 2 || bonusIndex < 2) {
                g.drawImage(axeImage, 14, 17, 0);
            }
        }
    }

    /**
     * Returns true while a script is running, which makes updateGame skip all other input that
     * tick. Keys 0 and 1 step to the next message id and are then cleared, so one press moves one
     * step. Once bonusIndex reaches the script length, it returns false and normal input resumes.
     */
    private boolean advanceTutorial() {
        if (bonusScript == null || bonusIndex == bonusScript.length) {
            return false;
        }
        if (isKeyHeld(0) || isKeyHeld(1)) {
            bonusIndex++;
            if (bonusIndex < bonusScript.length) {
                cardBottom = bonusScript[bonusIndex];
            }
            clearKey(0);
            clearKey(1);
        }
        return true;
    }

    /**
     * Per-tick update selected by GameState.getStep(). Step 0 sets up the level and falls through
     * into step 4, which switches to step 1; step 1 runs the phase stages, and steps 2 and 3 do
     * nothing.
     */
    private void updateGame() {
        int count = 0;
        switch (GameState.getStep()) {
            case 0: {
                phase = 0;
                Sound.play(1, 0, -1);
                startLevel(levelIndex);
                Cursor.setLayout(levelSequence, pathSpeeds, true);
                Cursor.setWrap(false);
                resetGridFromSave();
                layoutSlots();
                activeEffect.setState(0);
                setupMenuItems();
                loadTutorial(levelIndex);
                hintCounter = 0;
                if (demoMode) {
                    // Demo runs skip the 60-tick intro, and they have no tutorial to wait on
                    // because loadTutorial chose no script.
                    phase = 60;
                }
                resetPending();
            }
            // Also reached by fall-through from step 0, so setup runs once and every later tick
            // goes to step 1.
            case 4: {
                GameState.setStep(1);
                break;
            }
            case 1: {
                // On the first two levels outside demo the player makes no choice. The tick before
                // interaction jumps straight to the outro, keeping only the slots startLevel
                // pre-filled.
                if (phase == 59 && levelIndex < 2 && !demoMode) {
                    phase = 62;
                    return;
                }
                // Intro delay: one step per call until phase reaches 60.
                if (phase < 60) {
                    phase++;
                    return;
                }
                if (phase == 60) {
                    if (advanceTutorial()) {
                        return;
                    }
                    // During a first non-demo play, the dialog is updated every tick alongside
                    // selection.
                    if (!demoMode && SaveData.getPlayCount() == 0) {
                        updateDialog(false, true, false);
                    }
                    // Keys 3–6 go to Cursor.move, and the resulting cell is classified with
                    // zoneOf.
                    Cursor.move(isKeyHeld(3), isKeyHeld(4), isKeyHeld(5), isKeyHeld(6));
                    rowIndex = Cursor.getRow();
                    colIndex2 = Cursor.getColumn();
                    resultType = zoneOf(rowIndex, colIndex2);
                    if (resultType == 0) {
                        hitRow = rowIndex;
                        hitCol = colIndex2;
                        if (isKeyHeld(0)) {
                            // Mode 2: the slot at selRow/selCol was picked first, so the board
                            // cell fills exactly that slot.
                            if (maxTowers == 2) {
                                if (placedCount >= maxPlacements || cellStates[hitRow][hitCol] != 1) {
                                    // nothing
                                } else {
                                    // The card code is the board index; row 2, column 3 gives 13,
                                    // which commitPlacement later uses to index cellPixelPos.
                                    newCode = 5 * hitRow + hitCol;
                                    placedCodes[selRow][selCol] = newCode;
                                    layoutTable[selRow][selCol] = 2;
                                    placedCount++;
                                    cellStates[hitRow][hitCol] = 2;
                                    maxTowers = 3;
                                    // If slots remain, the cursor jumps to the first open slot,
                                    // scanning row 0 and then row 1, at cursor row slot row + 4.
                                    if (placedCount != maxPlacements) {
                                        resultType = 1;
                                        int found = 0;
                                        rowIndex = 0;
                                        while (rowIndex < 2) {
                                            colIndex2 = 0;
                                            while (colIndex2 < 5) {
                                                if (layoutTable[rowIndex][colIndex2] != 1) {
                                                    colIndex2++;
                                                    continue;
                                                } else {
                                                    Cursor.setRow(rowIndex + 4);
                                                    Cursor.setColumn(colIndex2);
                                                    selRow = rowIndex;
                                                    selCol = colIndex2;
                                                    found = 1;
                                                    break;
                                                }
                                            }
                                            if (found != 0) {
                                                break;
                                            }
                                            rowIndex++;
                                        }
                                    } else {
                                        // All slots are filled, so the cursor goes to row 4,
                                        // column 5, where layoutTable[0][5] holds entry 5.
                                        resultType = 2;
                                        Cursor.setRow(4);
                                        Cursor.setColumn(5);
                                        selRow = 0;
                                        selCol = 5;
                                    }
                                }
                                // Calls Cursor.unlockCell on the slot rows and lays the slots out
                                // again.
                                hideBoardCells();
                            } else {
                                // Mode 3: pressing a free board card fills the first open slot
                                // automatically.
                                if (maxTowers == 3) {
                                    if (placedCount >= maxPlacements || cellStates[hitRow][hitCol] != 1) {
                                        // Pressing an unowned card shows a message instead; for
                                        // state 4 cards the message id is offset by the card's
                                        // column.
                                        if (cellStates[hitRow][hitCol] == 3 || cellStates[hitRow][hitCol] == 4) {
                                            if (cellStates[hitRow][hitCol] == 3) {
                                                showDialog(73, 62, -1, 283, -1, -1, -1);
                                            } else if (cellStates[hitRow][hitCol] == 4) {
                                                showDialog(73, 62, -1, 284 + hitCol - 2, -1, -1, -1);
                                            }
                                        }
                                    } else {
                                        newCode = 5 * hitRow + hitCol;
                                        int found = 0;
                                        rowIndex = 0;
                                        while (rowIndex < 2) {
                                            colIndex2 = 0;
                                            while (colIndex2 < 5) {
                                                if (layoutTable[rowIndex][colIndex2] != 1) {
                                                    colIndex2++;
                                                    continue;
                                                } else {
                                                    placedCodes[rowIndex][colIndex2] = newCode;
                                                    layoutTable[rowIndex][colIndex2] = 2;
                                                    found = 1;
                                                    placedCount++;
                                                    // Reaching the limit moves the cursor to entry 5 at
                                                    // (4,5), as in mode 2.
                                                    if (placedCount == maxPlacements) {
                                                        resultType = 2;
                                                        Cursor.setRow(4);
                                                        Cursor.setColumn(5);
                                                        selRow = 0;
                                                        selCol = 5;
                                                    }
                                                    cellStates[hitRow][hitCol] = 2;
                                                    break;
                                                }
                                            }
                                            if (found == 1) {
                                                break;
                                            }
                                            rowIndex++;
                                        }
                                    }
                                }
                            }
                        }
                        // Key 1 on a free or placed card opens the detail dialog for card index
                        // row*5+col.
                        if (isKeyHeld(1) && (cellStates[rowIndex][colIndex2] == 1 || cellStates[rowIndex][colIndex2] == 2)) {
                            showDialog(62, 84, 13, -1, 200, 10, -1);
                            loadGrids(arrowMapA, arrowMapB, arrowMapC);
                            selectCell(0, rowIndex * 5 + colIndex2);
                        }
                        // With pendingAction 1, the next screen's selection comes from currentRow:
                        // 13 gives difficulty 2 and dragSlot 3. pendingAction 0 on an unowned card
                        // opens level 1.
                        if (actionPending) {
                            if (pendingAction == 1) {
                                if (cellStates[rowIndex][colIndex2] == 1 || cellStates[rowIndex][colIndex2] == 2) {
                                    hoverSlot2 = cursorCol;
                                    difficulty = currentRow / 5;
                                    dragSlot = currentRow % 5;
                                    GameState.setScreen(13, 0);
                                }
                            } else if (pendingAction == 0) {
                                if (cellStates[hitRow][hitCol] == 3 || cellStates[hitRow][hitCol] == 4) {
                                    openLevel(1);
                                }
                            }
                            clearGrids();
                        }
                    } else {
                        // Zone 1, the slot rows: cursor rows 4 and 5 map to slot rows 0 and 1.
                        if (resultType == 1) {
                            selRow = rowIndex - 4;
                            selCol = colIndex2;
                            if (isKeyHeld(0)) {
                                if (maxTowers == 3) {
                                    // An open slot with room left switches to mode 2, moves the
                                    // cursor to board cell (0,0) and calls showBoardCells, which
                                    // locks rows 4 and 5 of the cursor grid.
                                    if (layoutTable[selRow][selCol] == 1 && placedCount < maxPlacements) {
                                        maxTowers = 2;
                                        resultType = 0;
                                        hitRow = 0;
                                        hitCol = 0;
                                        Cursor.setRow(0);
                                        Cursor.setColumn(0);
                                        showBoardCells();
                                    } else if (layoutTable[selRow][selCol] == 2) {
                                        layoutTable[selRow][selCol] = 1;
                                        oldCode = placedCodes[selRow][selCol];
                                        placedCodes[selRow][selCol] = -1;
                                        placedCount--;
                                        if (placedCount == maxPlacements - 1 && resultType == 2) {
                                            resultType = 1;
                                        }
                                        colIndex = oldCode % 5;
                                        gridRow = (oldCode - colIndex) / 5;
                                        cellStates[gridRow][colIndex] = 1;
                                    } else if (layoutTable[selRow][selCol] == 3 || layoutTable[selRow][selCol] == 4) {
                                        if (selRow == 0) {
                                            openLevel(6);
                                        } else {
                                            openLevel(2);
                                        }
                                    }
                                }
                            }
                            // Key 1 on a filled slot shows details of the card code it holds.
                            if (isKeyHeld(1) && layoutTable[selRow][selCol] == 2) {
                                showDialog(62, 84, 13, -1, 200, 10, -1);
                                loadGrids(arrowMapA, arrowMapB, arrowMapC);
                                selectCell(0, placedCodes[selRow][selCol]);
                            }
                            if (actionPending) {
                                if (pendingAction == 1 && layoutTable[selRow][selCol] == 2) {
                                    hoverSlot2 = cursorCol;
                                    difficulty = currentRow / 5;
                                    dragSlot = currentRow % 5;
                                    GameState.setScreen(13, 0);
                                }
                                clearGrids();
                            }
                        } else {
                            // Zone 2, column 5: entry 5 in row 0 starts the level after
                            // validation, and entry 6 in row 1 switches to screen 17.
                            if (resultType == 2) {
                                selRow = rowIndex - 4;
                                selCol = colIndex2;
                                if (isKeyHeld(0)) {
                                    if (layoutTable[selRow][selCol] == 5) {
                                        // Type 1 means the selection passes. From level 4 on,
                                        // SaveData.isUnlocked must hold, otherwise the unlock
                                        // prompt at phase 61 comes first.
                                        if (getMessageType() == 1) {
                                            if (levelIndex >= 4 && !SaveData.isUnlocked()) {
                                                phase = 61;
                                            } else {
                                                phase = 62;
                                            }
                                        } else {
                                            // Any other type shows a warning message, one id for
                                            // each type from 2 to 6.
                                            switch (getMessageType()) {
                                                case 2: {
                                                    showDialog(73, 62, -1, 202, 7, 185, -1);
                                                    break;
                                                }
                                                case 3: {
                                                    showDialog(73, 62, -1, 203, 7, 185, -1);
                                                    break;
                                                }
                                                case 4: {
                                                    showDialog(73, 62, -1, 204, 7, 185, -1);
                                                    break;
                                                }
                                                case 5: {
                                                    showDialog(73, 62, -1, 205, 7, 185, -1);
                                                    break;
                                                }
                                                case 6: {
                                                    showDialog(73, 62, -1, 206, 7, 185, -1);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (layoutTable[selRow][selCol] == 6) {
                                        GameState.setScreen(17, 0);
                                    }
                                }
                                // pendingAction 1 here proceeds exactly as a type 1 selection
                                // does, including the unlock check.
                                if (actionPending) {
                                    if (pendingAction == 1) {
                                        if (levelIndex >= 4 && !SaveData.isUnlocked()) {
                                            phase = 61;
                                        } else {
                                            phase = 62;
                                        }
                                    }
                                    clearGrids();
                                }
                            } else {
                                // Zone 3 opens details from extraCodes only when activeState is 3.
                                if (resultType == 3) {
                                    if ((isKeyHeld(1) || isKeyHeld(0)) && activeState == 3) {
                                        showDialog(62, 84, 13, -1, 200, 10, -1);
                                        loadGrids(arrowMapA, arrowMapB, arrowMapC);
                                        selectCell(1, extraCodes[rowIndex][colIndex2 - 6]);
                                    }
                                    if (actionPending) {
                                        if (pendingAction == 1) {
                                            hoverSlot2 = cursorCol;
                                            difficulty = currentRow / 5;
                                            dragSlot = currentRow % 5;
                                            GameState.setScreen(13, 0);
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
                        if (resultType == 0 && maxTowers == 2) {
                            hideBoardCells();
                            maxTowers = 3;
                        } else {
                            GameState.setScreen(5, 0);
                        }
                    }
                } else {
                    // Unlock prompt: input is read only while finished is false. Keys 0 or 1 start
                    // unlock 6, and key 2 returns to selection. pollUnlock is checked every tick,
                    // and on success the limits are recomputed before the outro.
                    if (phase == 61) {
                        if (!finished) {
                            if (isKeyHeld(1) || isKeyHeld(0)) {
                                resetPending();
                                startUnlock(6);
                            } else if (isKeyHeld(2)) {
                                phase = 60;
                            }
                        }
                        if (pollUnlock()) {
                            refreshLimits();
                            phase = 62;
                        }
                    } else {
                        // A 15-tick outro from 62 to 76. Reaching 77 commits once, since later
                        // ticks fail the range check.
                        if (phase >= 62 && phase < 77) {
                            phase++;
                            if (phase == 77) {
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
     * index 7. slotStates gets 1 for codes 0, 1, 5–9, 12 and 14 and 0 otherwise, cooldownTimer
     * starts at 0, and cooldownMax comes from cellPixelPos by code. Unfilled slots keep what
     * startLevel left, then the grid is reset and screen 3 opens.
     */
    private void commitPlacement() {
        rowIndex = 0;
        while (rowIndex < 2) {
            colIndex2 = 0;
            while (colIndex2 < 5) {
                if (layoutTable[rowIndex][colIndex2] == 2) {
                    plantTypes[rowIndex * 5 + colIndex2] = placedCodes[rowIndex][colIndex2];
                    if (placedCodes[rowIndex][colIndex2] == 0 || placedCodes[rowIndex][colIndex2] == 1 ||
                            placedCodes[rowIndex][colIndex2] == 5 || placedCodes[rowIndex][colIndex2] == 6 ||
                            placedCodes[rowIndex][colIndex2] == 7 || placedCodes[rowIndex][colIndex2] == 8 ||
                            placedCodes[rowIndex][colIndex2] == 9 || placedCodes[rowIndex][colIndex2] == 12 ||
                            placedCodes[rowIndex][colIndex2] == 14) {
                        slotStates[rowIndex * 5 + colIndex2] = 1;
                    } else {
                        slotStates[rowIndex * 5 + colIndex2] = 0;
                    }
                    cooldownTimer[rowIndex * 5 + colIndex2] = 0;
                    cooldownMax[rowIndex * 5 + colIndex2] = cellPixelPos[placedCodes[rowIndex][colIndex2]];
                }
                colIndex2++;
            }
            rowIndex++;
        }
        resetPlantGrid();
        pageCount = 0;
        GameState.setScreen(3, 0);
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
        rowIndex = 0;
        while (rowIndex < 2) {
            colIndex2 = 0;
            while (colIndex2 < 5) {
                if (placedCodes[rowIndex][colIndex2] == 1 || placedCodes[rowIndex][colIndex2] == 17) {
                    hasBase = 1;
                    hasShooter = 1;
                }
                if (placedCodes[rowIndex][colIndex2] == 8) {
                    hasShooter = 1;
                }
                if (placedCodes[rowIndex][colIndex2] == 12) {
                    hasWall = 1;
                }
                colIndex2++;
            }
            if (hasBase != 0 && hasShooter != 0 && hasWall != 0) {
                break;
            }
            rowIndex++;
        }
        if (placedCount == 0) {
            type = 2;
        } else if (isSpecialStage(levelIndex) && hasWall == 0) {
            type = 6;
        } else if (!isWaterStage(levelIndex) && hasBase == 0) {
            type = 4;
        } else if (isWaterStage(levelIndex) && hasShooter == 0) {
            type = 5;
        } else if (placedCount < maxPlacements && placedCount > 0) {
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
