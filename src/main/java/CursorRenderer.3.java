/*
 * Holds game-screen state, mostly in static fields, and paints parts of a level screen: the
 * background layout, the seed-slot bar, the progress bar and a dialog panel with a card grid the
 * player can move through. startLevel fills the static panel fields. loadGrids then attaches a
 * card grid, and must come after startLevel, because startLevel turns gridMultiRow off.
 * handleInput turns held keys into pendingAction and actionPending, moves the grid cursor and
 * rewrites the same static fields that paintPanel reads. resetLevel resets counters, the unit grid
 * and sprites before a level. showStartScreen and endGame settle a win or loss through the shared
 * awaitingInput, bonusReady and bonusSprite state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas subclass whose state is split between per-instance images and slot arrays and static
 * fields, which the static helpers endGame, setPanel and showStartScreen also use.
 */
public final class CursorRenderer
extends Canvas
implements Runnable {
    public Image backgroundImage = null;
    public Image baseImage = null;
    public Image backgroundImage2 = null;
    public Image floorImage = null;
    public Image ceilingImage = null;
    public Image barFrameImage = null;
    public Image gridImage = null;
    public Image buttonImage2 = null;
    public Image arrowImage4 = null;
    /**
     * Used by paintPanel as a vertical strip of 34x12 button regions, picked by the index that
     * iconIndex returns.
     */
    public static Image brickImage = null;
    public static Image bottomBarImage = null;
    public Image cardBackImage = null;
    public Image cardFrontImage = null;
    public Image altCardFrame = null;
    public Image blankBlockImage = null;
    public Image buttonImage3 = null;
    public Image frameImage = null;
    public Image bushImage = null;
    public Image arrowImage = null;
    public Image cursorImage = null;
    public Image checkImage = null;
    public Image emptyImage = null;
    public Image dayTopEdge = null;
    public Image hudImage = null;
    public Image blankImage = null;
    public Image crossImage = null;
    public Image blockImage = null;
    public Image lockedCellImage = null;
    public Image dividerImage = null;
    public Image flagImage = null;
    public int coinCount = 0;
    /**
     * resetLevel sets this to 50, or 175 on level 0, or 1000 on level 17 outside demo mode.
     */
    public static int sunCount = 50;
    public static int frameCounter = 0;
    public static GameUnit cellGrid;
    /**
     * Indexed by levelIndex in resetLevel, so levelIndex must stay within 0 to 17. An entry of -1
     * means the level has no item, which makes endGame pick sequence 2 on a win.
     */
    public static final int[] itemIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1};
    /**
     * Copied from itemIds for the current level, then set to -1 when GameSave already has that
     * item's flag at 1.
     */
    public static int selectedSlot2;
    /**
     * plantTypes, slotStates, cooldownMax and cooldownTimer are parallel arrays indexed by slot 0
     * to slotCount-1. In paintSlots, states 0, 1 and 2 draw on altCardFrame and state 3 draws on
     * cardBackImage.
     */
    public int[] plantTypes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] slotStates = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Must be nonzero for any slot in state 0 or 2, because paintSlots divides by it.
     */
    public int[] cooldownMax = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] cooldownTimer = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Read at column 9 by paintSlots as the number drawn beside the animated card.
     */
    public static int[][] cardTable;
    /**
     * Indexed by plant type, so plantTypes entries in state-3 slots must stay below 20.
     */
    public static Effect[] cardSprites2 = new Effect[20];
    /**
     * Indexed by cardId when paintPanel draws a row other than row 0.
     */
    public static Effect[] actorSlots = new Effect[17];
    /**
     * Row 14 feeds the LevelData built for level 17, and its entries 1 and 2 sum to the
     * progress-bar denominator.
     */
    public static int[][] gridStates;
    /**
     * resetLevel derives this as 2 + thresholds[1] * 2; for example, thresholds[1] = 3 gives 8.
     */
    private static int lives = 4;
    /**
     * Marker positions drawn on the progress bar. recordCount must not exceed the array length of
     * 5.
     */
    public static int[] recordValues = new int[5];
    public static int recordCount = 0;
    /**
     * Needs at least two entries: entry 0 times the first bonus cue in paintProgress and entry 1
     * sets lives in resetLevel.
     */
    public static int[] thresholds;
    private static int stepIndex = 0;
    public int slotCount = 10;
    public int rowIndex;
    public int colIndex2;
    public static int levelIndex = 0;
    /**
     * Divisor that scales menuTimer and recordValues to the 78-pixel bar, so it must be nonzero
     * whenever paintProgress runs without levelData.
     */
    private static int lastSpawnRow = 0;
    /**
     * Non-null only on level 17 outside demo mode, which switches paintProgress to its
     * remaining-count bar.
     */
    public static LevelData levelData = null;
    public static boolean demoMode = false;
    public int layoutKind;
    /**
     * Set by endGame, cleared by resetLevel. While true, paintProgress stops cueing and drawing
     * bonusSprite.
     */
    private static boolean awaitingInput = false;
    /**
     * Holds the won argument of the last endGame call that got past the delay.
     */
    private static boolean bonusReady = false;
    /**
     * Counts endGame calls made with killAll true. Twenty of them are absorbed before the result
     * is applied.
     */
    private static int gameOverTimer = 0;
    public static int difficulty3 = 1;
    public static Image dialogNormalImage = null;
    public static Image dialogHighlightImage = null;
    public Effect playerSprite = null;
    public Effect bossSprite = null;
    public Effect leftButton = null;
    public Effect rightButton = null;
    public Effect confirmSprite = null;
    public static boolean paused = false;
    public static boolean actionPending = false;
    /**
     * -1 means nothing chosen. handleInput sets 0 for the lone confirm button, 1 for the hover
     * button and 2 for the focus button.
     */
    public static int pendingAction = -1;
    /**
     * cardTop, cardBottom, hoverSlot3, focusSlot and cardId index Menu.labels or card tables. The
     * value -1 hides the matching part of the panel.
     */
    public static int cardTop = -1;
    public static int cardBottom = -1;
    public static int hoverSlot3 = -1;
    public static int focusSlot = -1;
    public static int cardId = -1;
    /**
     * True when grid row 0 is selected. It decides between the card-back and card-front drawing in
     * paintPanel and between the normal and highlight panels.
     */
    public static boolean isRunning = true;
    public static Image coverImage = null;
    public static int panelColor = 0;
    public static int killCount = 0;
    public static int goldCount = 0;
    public static boolean isGameOver = false;
    /**
     * gridCells, bottomValues and cardIds must have the same shape. A -1 in gridCells marks a cell
     * that cursor movement skips.
     */
    public int[][] gridCells;
    public int[][] bottomValues;
    public int[][] cardIds;
    public boolean gridMultiRow;
    public int currentRow;
    public int cursorCol;
    private Effect activeSprite = null;
    private Effect flashSprite2 = null;
    private Effect flashSprite3 = null;
    /**
     * flash1State, damageMultiplier and flash3State are the on/off flags of the three flashes in
     * paintButtons. ceilingY is the third flash's y.
     */
    public int flash1State = 1;
    public int damageMultiplier = 1;
    public int flash3State = 1;
    public int flash1X = 20;
    public int flash1Y = 100;
    public int flash2X = 75;
    public int flash2Y = 125;
    public int flash3X = 145;
    public int ceilingY = 112;
    public boolean finishedFlag = false;
    public boolean downPressed = false;
    public boolean helpPrepared = false;
    public boolean dialogActive = false;
    public int dialogIndex = 0;
    public boolean blinking = false;
    public int blinkCounter = 0;
    public boolean advancedLevel = false;
    public static boolean bonusUnlocked = false;
    private static int menuTimer = 0;
    private static Effect bonusSprite = null;
    public boolean autoPlay = false;
    public boolean gameRunning = false;
    public int placedCount = 0;
    /**
     * Two rows of overlay codes for the slot bar. paintSlots reads only the first five columns: 3
     * draws blockImage and 4 draws lockedCellImage.
     */
    public int[][] layoutTable = new int[][]{{1, 1, 1, 1, 1, 5}, {1, 3, 3, 4, 4, 6}};
    /**
     * Entry 4 is compared with GameSave stat 4 to set bonusUnlocked.
     */
    public static final int[] requiredCounts = new int[]{1, 1, 1, 1, 1, 1, 2, 1, 1};
    /**
     * Pixel position of the grid cursor. paintSlots turns it back into a column and row using
     * gridOriginX/Y and cellW/cellH.
     */
    private int cursorX;
    private int cursorY;
    private int centerX;
    private int centerY;
    private int difficulty2;
    public int gridOriginX;
    /**
     * cellW and cellH must be nonzero because paintSlots divides by them.
     */
    public int cellW;
    public int gridOriginY;
    public int cellH;

    /**
     * killIn becomes the panel's top y and goldIn its height, so killCount + goldCount is the
     * panel bottom that the button row lines up with. The other arguments fill the -1-able panel
     * fields. The method pauses play until handleInput records a choice.
     */
    private void startLevel(int killIn, int goldIn, int topIn, int bottomIn, int hoverIn, int focusIn, int idIn) {
        CursorRenderer.paused = true;
        actionPending = false;
        pendingAction = -1;
        CursorRenderer.killCount = killIn;
        CursorRenderer.goldCount = goldIn;
        CursorRenderer.cardTop = topIn;
        CursorRenderer.cardBottom = bottomIn;
        CursorRenderer.hoverSlot3 = hoverIn;
        CursorRenderer.focusSlot = focusIn;
        CursorRenderer.cardId = idIn;
        isRunning = true;
        // Default look. selectCell and handleInput replace it through setPanel once a grid is
        // attached.
        coverImage = dialogNormalImage;
        panelColor = 13891528;
        // Keys 0 and 1 are the selection keys handleInput tests, so they are cleared before the
        // panel starts reading them.
        CursorRenderer.clearKey(0);
        CursorRenderer.clearKey(1);
        // Any grid from an earlier panel is turned off; call loadGrids after this to turn
        // navigation back on.
        this.gridMultiRow = false;
        isGameOver = false;
    }

    /**
     * Stores the three same-shaped arrays and puts the cursor on cell 0,0. The panel fields are
     * not refreshed here; that waits for selectCell or the next handleInput.
     */
    private void loadGrids(int[][] gridCells, int[][] bottomValues, int[][] cardIds) {
        this.gridCells = gridCells;
        this.bottomValues = bottomValues;
        this.cardIds = cardIds;
        this.gridMultiRow = true;
        this.currentRow = 0;
        this.cursorCol = 0;
        this.setupMenuItems();
    }

    /**
     * Has no effect unless a grid is loaded. row and col are not range-checked and must lie inside
     * the arrays. The panel refresh repeats the one at the end of handleInput.
     */
    private void selectCell(int row, int col) {
        if (this.gridMultiRow) {
            this.currentRow = row;
            this.cursorCol = col;
            cardId = this.cardIds[this.currentRow][this.cursorCol];
            cardTop = this.gridCells[this.currentRow][this.cursorCol];
            cardBottom = this.bottomValues[this.currentRow][this.cursorCol];
            // Row 0 uses dialogNormalImage with Palette.colors[0]; other rows use
            // dialogHighlightImage with colors[1]. paintPanel later compares panelColor with
            // colors[1] to choose the icon set.
            isRunning = this.currentRow == 0;
            CursorRenderer.setPanel(isRunning ? dialogNormalImage : dialogHighlightImage, Palette.colors[isRunning ? 0 : 1]);
        }
    }

    private static void setPanel(Image image, int color) {
        coverImage = image;
        panelColor = color;
    }

    private void clearGrids() {
        actionPending = false;
        pendingAction = -1;
        cardId = -1;
        this.gridCells = null;
        this.bottomValues = null;
        this.cardIds = null;
        isGameOver = false;
    }

    /**
     * Lays out top to bottom from rowY = killCount. With a card, the card sits at (25, top+25),
     * and the text moves right to x 60 and starts at top+22+10. For example, killCount 40 puts the
     * lower text at y 72. With only cardTop, the label sits at top+13 and the lower text at
     * top+39.
     */
    private void paintPanel(Graphics graphics) {
        int rowY = killCount;
        int textX = 13;
        int iconX = 10;
        if (coverImage != null) {
            // The -0 and +0 offsets leave the bar at exactly the panel top, with goldCount as its
            // size argument.
            this.drawTiledBar(graphics, coverImage, rowY - 0, goldCount + 0);
        }
        if (cardId != -1) {
            graphics.setColor(0);
            // Row 0 draws the card back and card, plus a flag icon only when cardTop is set. Other
            // rows draw the front, the actor sprite 25 px lower and the alternate flag icon.
            if (isRunning) {
                graphics.drawImage(cardBackImage, 25, rowY + 25, 0);
                this.drawCard(graphics, false, cardId, 25, rowY + 25, false);
                if (cardTop != -1) {
                    this.drawIconAt(graphics, cardId, 60, rowY + 13);
                }
            } else {
                graphics.drawImage(cardFrontImage, 25, rowY + 25, 0);
                CursorRenderer.drawSpriteAt(graphics, actorSlots[cardId], 27, rowY + 25 + 25, false);
                this.drawIconAltAt(graphics, cardId, 60, rowY + 13);
            }
            textX += 47;
            rowY += 22;
            iconX = 8;
        } else if (cardTop != -1) {
            graphics.setColor(0);
            rowY += 13;
            graphics.drawString(Menu.labels[cardTop], 13, rowY, 20);
            rowY += 16;
        }
        if (cardBottom != -1) {
            graphics.setColor(0);
            rowY += 10;
            SaveStore.drawText(graphics, Menu.labels[cardBottom], iconX, textX, rowY, 16, 20);
        }
        graphics.setColor(0xFFFFFF);
        if (hoverSlot3 != -1) {
            int index;
            // iconIndex returns 255 when there is no icon, and the label text is drawn instead.
            // Anchor 36 is BOTTOM|LEFT, so the button ends 8 px above the panel bottom; for
            // example, top 40 and height 120 give y 152.
            if ((index = CursorRenderer.iconIndex(hoverSlot3, panelColor == Palette.colors[1])) != 255) {
                graphics.drawRegion(brickImage, 0, index * 12, 34, 12, 0, 10, killCount + goldCount - 8, 36);
            } else {
                graphics.drawString(Menu.labels[hoverSlot3], 10, killCount + goldCount - 8, 36);
            }
        }
        if (focusSlot != -1) {
            int index;
            // Anchor 40 is BOTTOM|RIGHT, so this button hangs left of x 166, mirroring the hover
            // button.
            if ((index = CursorRenderer.iconIndex(focusSlot, panelColor == Palette.colors[1])) != 255) {
                graphics.drawRegion(brickImage, 0, index * 12, 34, 12, 0, 166, killCount + goldCount - 8, 40);
            } else {
                graphics.drawString(Menu.labels[focusSlot], 166, killCount + goldCount - 8, 40);
            }
        }
        // The confirm sprite appears only when neither side button exists, matching the only case
        // in which handleInput accepts action 0.
        if (hoverSlot3 == -1 && focusSlot == -1) {
            this.drawSprite(graphics, this.confirmSprite, 87, killCount + goldCount - 15);
        }
        // The up/down arrows appear only with more than one row, and the left/right arrows only
        // when the current row has more than one column.
        if (this.gridMultiRow) {
            if (this.gridCells.length > 1) {
                this.drawSprite(graphics, this.playerSprite, 34, 81);
                this.drawSprite(graphics, this.bossSprite, 34, 115);
            }
            if (this.gridCells[this.currentRow].length > 1) {
                this.drawSprite(graphics, this.leftButton, 22, 97);
                this.drawSprite(graphics, this.rightButton, 47, 97);
            }
        }
    }

    /**
     * Only the first matching branch fires. Key 0 with a hover button yields action 1, not 0. A
     * focus button answers only to key 2.
     */
    private void handleInput() {
        if (hoverSlot3 != -1 && (CursorRenderer.isKeyHeld(1) || CursorRenderer.isKeyHeld(0))) {
            pendingAction = 1;
            paused = false;
            actionPending = true;
        } else if (focusSlot != -1 && CursorRenderer.isKeyHeld(2)) {
            pendingAction = 2;
            paused = false;
            actionPending = true;
        } else if (hoverSlot3 == -1 && focusSlot == -1 && CursorRenderer.isKeyHeld(0)) {
            pendingAction = 0;
            paused = false;
            actionPending = true;
        }
        // Keys 5 and 6 change row and keys 3 and 4 change column, all wrapping around. Every row
        // must hold at least one cell other than -1, or the skip loops never end.
        if (this.gridMultiRow) {
            int rowCount = this.gridCells.length;
            int colCount = this.gridCells[this.currentRow].length;
            if (CursorRenderer.isKeyHeld(5)) {
                this.cursorCol = 0;
                // Adding rowCount keeps the modulo non-negative; for example, 3 rows from row 0
                // gives (0-1+3)%3 = 2, the last row.
                this.currentRow = (this.currentRow - 1 + rowCount) % rowCount;
                // After a row change the cursor goes back to column 0 and walks right to the first
                // usable cell.
                while (this.gridCells[this.currentRow][this.cursorCol] == -1) {
                    this.cursorCol = (this.cursorCol + 1 + colCount) % colCount;
                }
            } else if (CursorRenderer.isKeyHeld(6)) {
                this.cursorCol = 0;
                this.currentRow = (this.currentRow + 1 + rowCount) % rowCount;
                while (this.gridCells[this.currentRow][this.cursorCol] == -1) {
                    this.cursorCol = (this.cursorCol + 1 + colCount) % colCount;
                }
            } else if (CursorRenderer.isKeyHeld(3)) {
                // The do-while moves at least one step before testing. For example, 4 columns,
                // cursor at 0 and cell 3 at -1 steps to 3, skips it and lands on 2.
                do {
                    this.cursorCol = (this.cursorCol - 1 + colCount) % colCount;
                } while (this.gridCells[this.currentRow][this.cursorCol] == -1);
            } else if (CursorRenderer.isKeyHeld(4)) {
                do {
                    this.cursorCol = (this.cursorCol + 1 + colCount) % colCount;
                } while (this.gridCells[this.currentRow][this.cursorCol] == -1);
            }
            // Runs on every call, even with no key held, so the panel fields always match the cell
            // under the cursor.
            cardId = this.cardIds[this.currentRow][this.cursorCol];
            cardTop = this.gridCells[this.currentRow][this.cursorCol];
            cardBottom = this.bottomValues[this.currentRow][this.cursorCol];
            isRunning = this.currentRow == 0;
            CursorRenderer.setPanel(isRunning ? dialogNormalImage : dialogHighlightImage, Palette.colors[isRunning ? 0 : 1]);
        }
    }

    private void drawIconAt(Graphics graphics, int cardIndex, int x, int y) {
        // flagImage holds 71x15 icons stacked by card index; for example, card 3 is read from y
        // 45.
        graphics.drawRegion(this.flagImage, 0, 15 * cardIndex, 71, 15, 0, x, y, 20);
    }

    private void drawIconAltAt(Graphics graphics, int cardIndex, int x, int y) {
        // The alternate set starts 300 px down, 20 icons past the first set. Card 3 is read from y
        // 345, so card indexes must stay below 20 to keep the sets apart.
        graphics.drawRegion(this.flagImage, 0, 300 + 15 * cardIndex, 71, 15, 0, x, y, 20);
    }

    /**
     * With killAll true, the first 20 calls only count up gameOverTimer and the 21st applies the
     * result. With killAll false, the result applies at once. bonusSprite must already exist.
     */
    public static void endGame(boolean won, boolean killAll) {
        if (killAll && gameOverTimer < 20) {
            ++gameOverTimer;
            return;
        }
        awaitingInput = true;
        bonusReady = won;
        if (won) {
            // A win shows sequence 2 in demo mode or when the level has no pending item, and
            // sequence 0 otherwise. Sound 3 plays for a win and sound 4 for a loss.
            bonusSprite.setSequence(demoMode || selectedSlot2 == -1 ? 2 : 0, 1);
            Music.playSound(3, 0, 1);
        } else {
            bonusSprite.setSequence(1, 1);
            Music.playSound(4, 0, 1);
        }
    }

    private void resetLevel() {
        stepIndex = 0;
        // stepIndex was just zeroed, so this reads thresholds[1].
        lives = 2 + thresholds[stepIndex + 1] * 2;
        menuTimer = 0;
        sunCount = 50;
        if (levelIndex == 0) {
            sunCount = 175;
        }
        this.coinCount = 0;
        frameCounter = 0;
        // The cursor starts in the third column, two cells right of the origin, on the top row.
        this.cursorX = this.gridOriginX + this.cellW * 2;
        this.cursorY = this.gridOriginY;
        // Gives 3 on level 0 and 22 on every later level.
        this.centerX = 3 + 19 * (levelIndex > 0 ? 1 : 0);
        this.centerY = 63;
        int row = 0;
        // Empties the 5x9 GameUnit.grid. The colIndex2 field serves as the inner counter, so it
        // ends at 9.
        while (row < 5) {
            difficulty3 = 1;
            this.colIndex2 = 0;
            while (this.colIndex2 < 9) {
                GameUnit.grid[row][this.colIndex2] = null;
                ++this.colIndex2;
            }
            ++row;
        }
        Sprite.clearAll();
        // Level 17 outside demo mode runs from a LevelData built on gridStates[14]. An existing
        // object is reset rather than rebuilt.
        if (levelIndex == 17 && !demoMode) {
            if (levelData == null) {
                levelData = new LevelData(gridStates[14], 176, 4);
            } else {
                levelData.reset(gridStates[14], 176, 4);
            }
            Zombie.attach(levelData);
            levelData.setVisible(true);
            sunCount = 1000;
        } else {
            levelData = null;
            // When SaveGuard.check() is true, bonusUnlocked keeps its previous value.
            if (!SaveGuard.check()) {
                CursorRenderer.bonusUnlocked = GameSave.getStat(4) == requiredCounts[4];
            }
        }
        Zombie.clearRows();
        Zombie.recycleAll();
        awaitingInput = false;
        bonusReady = false;
        gameOverTimer = 0;
        finishedFlag = false;
        downPressed = false;
        blinkCounter = 0;
        blinking = false;
        // True from level 2 upward.
        advancedLevel = levelIndex > 1;
        gameRunning = false;
        // Applies only outside demo mode with a record score of 0 and fewer than 2 record lives.
        // placedCount becomes 1 or 2 depending on record lives, or, under autoPlay, difficulty3
        // drops to 0 instead.
        if (!demoMode && GameSave.getRecordScore() == 0 && GameSave.getRecordLives() < 2) {
            gameRunning = true;
            dialogActive = false;
            dialogIndex = 0;
            if (!autoPlay) {
                if (GameSave.getRecordLives() == 0) {
                    placedCount = 1;
                } else {
                    placedCount = 2;
                }
            } else {
                difficulty3 = 0;
            }
        }
        if (demoMode) {
            this.restoreLevelData();
        }
        helpPrepared = false;
        selectedSlot2 = itemIds[levelIndex];
        // An item whose save flag is already 1 is cleared to -1, which also makes a win use
        // endGame's sequence 2.
        if (!demoMode && selectedSlot2 != -1 && GameSave.getFlag(selectedSlot2) == 1) {
            selectedSlot2 = -1;
        }
    }

    /**
     * Slots fill a 5-wide grid: x = 7 + 23*(i%5) and y = 141 + 28*(i/5). For example, slot 7 lands
     * at (53, 169).
     */
    private void paintSlots(Graphics graphics) {
        this.rowIndex = 0;
        while (this.rowIndex < this.slotCount) {
            int x = 7 + 23 * (this.rowIndex % 5);
            int y = 141 + 28 * (this.rowIndex / 5);
            if (this.slotStates[this.rowIndex] == 0 || this.slotStates[this.rowIndex] == 2 || this.slotStates[this.rowIndex] == 1) {
                this.blankImage = this.altCardFrame;
                if (this.slotStates[this.rowIndex] == 1) {
                    graphics.drawImage(this.blankImage, x, y, 0);
                    this.drawZombieCard(graphics, false, this.plantTypes[this.rowIndex], x, y, false, true);
                } else {
                    // Cooling down: the top part of the card is covered in proportion to the remaining time
                    int clipH = (this.cooldownMax[this.rowIndex] - this.cooldownTimer[this.rowIndex]) * 26 / this.cooldownMax[this.rowIndex];
                    // Example: cooldownMax 100 and cooldownTimer 25 give clipH = 75*26/100 = 19.
                    // The card shows below y+19 and crossImage covers the top 19 px.
                    graphics.setClip(x, y + clipH, 19, 48 - clipH);
                    graphics.drawImage(this.blankImage, x, y, 0);
                    this.drawZombieCard(graphics, false, this.plantTypes[this.rowIndex], x, y, false, true);
                    graphics.setClip(x, y, 19, clipH);
                    graphics.drawImage(this.crossImage, x, y, 0);
                    // Widens the clip again so the following slots and overlays are not cut off.
                    graphics.setClip(0, 0, 240, 320);
                }
            } else if (this.slotStates[this.rowIndex] == 3) {
                this.blankImage = this.cardBackImage;
                graphics.drawImage(this.blankImage, x, y, 0);
                int col = (this.cursorX - this.gridOriginX) / this.cellW;
                int row = (this.cursorY - this.gridOriginY) / this.cellH;
                // row*5 + col maps the cursor cell to a slot index, so only the slot under the
                // cursor animates, and only while difficulty2 is 1.
                if (this.difficulty2 == 1 && this.rowIndex == row * 5 + col) {
                    cardSprites2[this.plantTypes[this.rowIndex]].x = x + 0;
                    // Plant type 12 is drawn 6 px higher than the other types.
                    cardSprites2[this.plantTypes[this.rowIndex]].y = y + 26 + (this.plantTypes[this.rowIndex] == 12 ? -6 : 0);
                    cardSprites2[this.plantTypes[this.rowIndex]].draw(graphics);
                    cardSprites2[this.plantTypes[this.rowIndex]].update();
                    this.drawScore(1, cardTable[this.plantTypes[this.rowIndex]][9], x + 19, y + 17, graphics);
                } else {
                    this.drawCard(graphics, false, this.plantTypes[this.rowIndex], x, y, false);
                }
            }
            ++this.rowIndex;
        }
        // Drawn after the slots so that codes 3 and 4 cover whatever slot sits in the same place.
        int i = 0;
        while (i < this.layoutTable.length) {
            int j = 0;
            while (j < 5) {
                int x = 7 + 23 * j;
                int y = 141 + 28 * i;
                if (this.layoutTable[i][j] == 3) {
                    graphics.drawImage(this.altCardFrame, x, y, 0);
                    graphics.drawImage(this.blockImage, x + 3, y + 5, 0);
                } else if (this.layoutTable[i][j] == 4) {
                    graphics.drawImage(this.altCardFrame, x, y, 0);
                    graphics.drawImage(this.lockedCellImage, x + 3, y + 5, 0);
                }
                ++j;
            }
            ++i;
        }
    }

    private void paintProgress(Graphics graphics) {
        graphics.drawImage(this.barFrameImage, 46, 198, 0);
        // For example, menuTimer 30 with lastSpawnRow 60 gives 39 of the 78 px. On level 17 the
        // remaining count over the gridStates[14] total replaces this value.
        int barWidth = menuTimer * 78 / lastSpawnRow;
        if (levelData != null) {
            barWidth = levelData.remaining() * 78 / (gridStates[14][1] + gridStates[14][2]);
        }
        if (barWidth > 78) {
            barWidth = 78;
        }
        if (levelData != null) {
            // The level-17 bar is clipped to barWidth and tiled with gridImage from x 49
            // rightward. One extra tile makes sure the 78 px are covered.
            graphics.setClip(49, 200, barWidth, this.gridImage.getHeight());
            int i = 0;
            while (i < 78 / this.gridImage.getWidth() + 1) {
                graphics.drawImage(this.gridImage, 49 + i * this.gridImage.getWidth(), 200, 0);
                ++i;
            }
            graphics.setClip(0, 0, 176, 208);
        } else {
            int k = 0;
            for (int i = 0; i < recordCount; ++i) {
                int tmp;
                // Each marker is scaled like the bar and capped at 78. Markers are drawn leftward
                // from x 125, so larger values sit further left.
                k = tmp = recordValues[i] * 78 / lastSpawnRow;
                if (tmp > 78) {
                    k = 78;
                }
                graphics.drawImage(this.arrowImage4, 125 - k, 193, 0);
            }
            graphics.drawImage(this.buttonImage2, 125 - barWidth, 193, 0);
        }
        if (!awaitingInput && !autoPlay && (levelIndex < 17 || demoMode)) {
            // 20 ticks before thresholds[0], bonusSprite gets sequence 3, and 20 ticks before any
            // record value it gets sequence 4. A match on thresholds[0] skips the record check.
            if (menuTimer == thresholds[0] - 20) {
                bonusSprite.setSequence(3, 1);
            } else {
                int i = 0;
                while (i < recordCount) {
                    if (menuTimer == recordValues[i] - 20) {
                        bonusSprite.setSequence(4, 1);
                        break;
                    }
                    ++i;
                }
            }
            // bonusSprite is drawn only from frame 3 onward and once its finished flag is set.
            if (bonusSprite.frame >= 3 && bonusSprite.finished) {
                this.drawSprite(graphics, bonusSprite, 88, 69);
            }
        }
    }

    /**
     * Three flashes follow the same pattern, each with its own effect taken lazily from EffectPool
     * type 3. A flash whose flag is 1 is drawn at its stored spot shifted by offsetX. When its
     * effect is not finished, it re-rolls its flag, takes a new x in 3..160 and y in 104..138, and
     * replays. A flash whose flag is 0 only re-rolls, and only rolls above 95 switch it on.
     */
    private void paintButtons(Graphics graphics, int offsetX) {
        if (this.activeSprite == null) {
            this.activeSprite = EffectPool.acquire(3);
            this.activeSprite.setState(1);
        }
        if (this.flash1State == 1) {
            this.activeSprite.x = this.flash1X + offsetX;
            this.activeSprite.y = this.flash1Y;
            this.activeSprite.draw(graphics);
            this.activeSprite.update();
            if (!this.activeSprite.finished) {
                this.flash1State = SaveStore.random(0, 100) > 95 ? 1 : 0;
                this.flash1X = SaveStore.random(3, 160);
                this.flash1Y = SaveStore.random(104, 138);
                this.activeSprite.play(3);
                this.activeSprite.setState(1);
            } else {
                this.activeSprite.draw(graphics);
                this.activeSprite.update();
            }
        } else {
            this.flash1State = SaveStore.random(0, 100) > 95 ? 1 : 0;
        }
        if (this.flashSprite2 == null) {
            this.flashSprite2 = EffectPool.acquire(3);
            this.flashSprite2.setState(1);
        }
        if (this.damageMultiplier == 1) {
            this.flashSprite2.x = this.flash2X + offsetX;
            this.flashSprite2.y = this.flash2Y;
            this.flashSprite2.draw(graphics);
            this.flashSprite2.update();
            if (!this.flashSprite2.finished) {
                this.damageMultiplier = SaveStore.random(0, 100) > 95 ? 1 : 0;
                this.flash2X = SaveStore.random(3, 160);
                this.flash2Y = SaveStore.random(104, 138);
                this.flashSprite2.play(3);
                this.flashSprite2.setState(1);
            } else {
                this.flashSprite2.draw(graphics);
                this.flashSprite2.update();
            }
        } else {
            this.damageMultiplier = SaveStore.random(0, 100) > 95 ? 1 : 0;
        }
        if (this.flashSprite3 == null) {
            this.flashSprite3 = EffectPool.acquire(3);
            this.flashSprite3.setState(1);
        }
        if (this.flash3State == 1) {
            this.flashSprite3.x = this.flash3X + offsetX;
            this.flashSprite3.y = this.ceilingY;
            this.flashSprite3.draw(graphics);
            this.flashSprite3.update();
            if (!this.flashSprite3.finished) {
                this.flash3State = SaveStore.random(0, 100) > 95 ? 1 : 0;
                this.flash3X = SaveStore.random(3, 160);
                this.ceilingY = SaveStore.random(104, 138);
                this.flashSprite3.play(3);
                this.flashSprite3.setState(1);
            } else {
                this.flashSprite3.draw(graphics);
                this.flashSprite3.update();
            }
        } else {
            this.flash3State = SaveStore.random(0, 100) > 95 ? 1 : 0;
        }
    }

    /**
     * layoutKind picks the scene. Kinds 4 and 5 draw five 25-px rows from y 13. Kinds 6, 1 and 7
     * draw three rows over a lower image at y 88, with the flashes painted onto that image when
     * buttonCont is set. Kinds 2 and 3 stack separate row images. Any other value draws nothing.
     */
    private void paintLayout(Graphics graphics, int offsetX, boolean buttonCont) {
        if (this.layoutKind == 4) {
            graphics.drawImage(this.dayTopEdge, offsetX, 0, 0);
            this.rowIndex = 0;
            while (this.rowIndex < 5) {
                graphics.drawImage(this.backgroundImage, offsetX, 25 * this.rowIndex + 13, 0);
                ++this.rowIndex;
            }
        } else if (this.layoutKind == 5) {
            graphics.drawImage(this.ceilingImage, offsetX, 0, 0);
            this.rowIndex = 0;
            while (this.rowIndex < 5) {
                graphics.drawImage(this.backgroundImage2, offsetX, 25 * this.rowIndex + 13, 0);
                ++this.rowIndex;
            }
        } else if (this.layoutKind == 6 || this.layoutKind == 1) {
            graphics.drawImage(this.baseImage, offsetX, 88, 0);
            if (buttonCont) {
                this.paintButtons(graphics, offsetX);
            }
            graphics.drawImage(this.dayTopEdge, offsetX, 0, 0);
            this.rowIndex = 0;
            while (this.rowIndex < 3) {
                graphics.drawImage(this.backgroundImage, offsetX, 25 * this.rowIndex + 13, 0);
                ++this.rowIndex;
            }
        } else if (this.layoutKind == 7) {
            graphics.drawImage(this.floorImage, offsetX, 88, 0);
            if (buttonCont) {
                this.paintButtons(graphics, offsetX);
            }
            graphics.drawImage(this.ceilingImage, offsetX, 0, 0);
            this.rowIndex = 0;
            while (this.rowIndex < 3) {
                graphics.drawImage(this.backgroundImage2, offsetX, 25 * this.rowIndex + 13, 0);
                ++this.rowIndex;
            }
        } else if (this.layoutKind == 2) {
            graphics.drawImage(this.hudImage, offsetX, 0, 0);
            graphics.drawImage(this.bushImage, offsetX, 13, 0);
            graphics.drawImage(this.arrowImage, offsetX, 38, 0);
            graphics.drawImage(this.cursorImage, offsetX, 63, 0);
            graphics.drawImage(this.checkImage, offsetX, 88, 0);
            graphics.drawImage(this.emptyImage, offsetX, 113, 0);
            // Kind 2 lays backgroundImage, buttonImage3 and frameImage over the rows at y 63 and
            // 88. Kind 3 instead reuses rows 1 to 3 and covers y 113 and 38.
            graphics.drawImage(this.backgroundImage, offsetX, 63, 0);
            graphics.drawImage(this.buttonImage3, offsetX, 88, 0);
            graphics.drawImage(this.frameImage, offsetX, 63, 0);
        } else if (this.layoutKind == 3) {
            graphics.drawImage(this.hudImage, offsetX, 0, 0);
            graphics.drawImage(this.bushImage, offsetX, 13, 0);
            graphics.drawImage(this.arrowImage, offsetX, 38, 0);
            graphics.drawImage(this.cursorImage, offsetX, 63, 0);
            graphics.drawImage(this.checkImage, offsetX, 88, 0);
            graphics.drawImage(this.emptyImage, offsetX, 113, 0);
            this.rowIndex = 1;
            while (this.rowIndex < 4) {
                graphics.drawImage(this.backgroundImage, offsetX, 25 * this.rowIndex + 13, 0);
                ++this.rowIndex;
            }
            graphics.drawImage(this.buttonImage3, offsetX, 113, 0);
            graphics.drawImage(this.frameImage, offsetX, 38, 0);
        }
    }

    private void paintBottomBar(Graphics graphics) {
        // The bar image is drawn twice, at x 0 and x 130, to span the width.
        graphics.drawImage(bottomBarImage, 0, 198, 0);
        graphics.drawImage(bottomBarImage, 130, 198, 0);
        graphics.drawImage(this.dividerImage, 0, 138, 0);
        this.rowIndex = 0;
        // Empty slot blocks use the same positions as paintSlots: indexes 0 to 4 on y 141 and the
        // rest on y 169.
        while (this.rowIndex < this.slotCount) {
            int x = 7 + 23 * (this.rowIndex % 5);
            if (this.rowIndex <= 4) {
                graphics.drawImage(this.blankBlockImage, x, 141, 0);
            } else if (this.rowIndex > 4) {
                graphics.drawImage(this.blankBlockImage, x, 169, 0);
            }
            ++this.rowIndex;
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
}
