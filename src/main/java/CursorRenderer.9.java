/*
 * Draws and drives the game's menu screens on a MIDP Canvas. Each paint picks a screen by
 * SaveStore's state number and calls that screen's draw and update pair. Each update reads
 * SaveStore's phase: phase 0 runs one-time setup and falls through to phase 4, which only sets
 * phase 1. Phase 1 handles keys through isKeyHeld and moves to another screen with
 * SaveStore.changeState. Item unlocks run a GameMenu on its own thread, and the finished and
 * doubleDamage fields, together with per-frame polling, carry its outcome back into GameSave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* class file version 47.3 */
public final class CursorRenderer extends Canvas implements Runnable {
    public Image backgroundImage2 = null;
    public Image gridImage = null;
    public Image buttonImage2 = null;
    public Image arrowImage4 = null;
    public static Image digitsImage = null;
    public static Image cellSheet = null;
    public Image blankBlockImage = null;
    public Image arrowImage = null;
    public Image cursorImage = null;
    public Image emptyImage = null;
    public Image hudImage = null;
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
    public Image unlockedCellImage = null;
    public Image mineImage = null;
    public Image boltImage = null;
    public Image endImage = null;
    public Image boxImage = null;
    public Image dividerImage = null;
    public Image boardImage = null;
    public Image bannerImage = null;
    public static Image cardImage = null;
    public static Image abilityImage = null;
    public Image ammoImage = null;
    public Image arrowImage3 = null;
    public static int selectedSlot2;
    public int[] plantTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public int[] slotStates = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    public static Effect[] cardSprites = new Effect[20];
    public static Effect[] cardSprites2 = new Effect[20];
    public static Effect[] actorSlots = new Effect[17];
    public byte[] unlockFlags = new byte[17];
    public static int levelIndex = 0;
    public static boolean demoMode = false;
    public static Image dialogNormalImage = null;
    public static Image bannerImage2 = null;
    public static Image buttonImage = null;
    public Image highlightImage = null;
    public Image menuBackImage = null;
    public Effect leftButton = null;
    public Effect rightButton = null;
    public Effect confirmSprite = null;
    public static boolean costHighlight = false;
    public static boolean paused = false;
    public static boolean isGameOver = false;
    public static boolean bonusUnlocked = false;
    public static boolean isInGame = false;
    public static boolean exitRequested = false;
    public static boolean cheatUnlock = false;
    public static boolean isInLevelSelect = false;
    public static boolean hasSavedFlagA = false;
    public static boolean isInScores = false;
    private static Effect bonusSprite = null;
    public boolean autoPlay = false;
    public String[] currentTexts;
    public String currentLabel;
    public int bannerPos;
    public int currentPage;
    public int mouseY;
    public boolean hasExtra;
    public boolean confirmMode;
    public int cameraX;
    public int cameraY;
    /**
     * Units of each item id, 0 to 8, that GameSave must record as owned before the item counts as
     * unlocked. Only id 6 needs 2, and that also picks a different shop message.
     */
    public static final int[] requiredCounts = {1, 1, 1, 1, 1, 1, 2, 1, 1};
    public boolean busy;
    public int lastPlanted;
    /**
     * Passed with codeTableB to GameMenu.prepare whenever startUnlock launches an unlock request.
     */
    public static String codeTableA = "100000000";
    public static String codeTableB = "PAYMENT_CODE_PLACEHOLDER";
    /**
     * Set once an unlock has succeeded or was already paid for. While it is true, pollUnlock
     * ignores further GameMenu results. resetPurchase clears it, and so does a fresh launch in
     * startUnlock.
     */
    public boolean doubleDamage;
    /**
     * True while a GameMenu unlock thread is outstanding. It blocks shop and offer input, and it
     * makes drawLoadingMessage show its message until pollUnlock sees a result.
     */
    public boolean finished;
    /**
     * openLevel stores the item id here and the state to return to in lastTarget. Both are -1
     * until then.
     */
    public static int lastChoice = -1;
    public static int lastTarget = -1;
    /**
     * Counts confirm presses on the bonus screen after its animation ends. The second press leaves
     * for the game.
     */
    private int hoverTimer;
    public Image indexImage;
    private boolean cleared;
    public String[] cheatNames;
    public int cheatIndex;
    public Graphics currentGraphics;
    /**
     * Starts at -1, so the first paint increments it to 0. drawTitle blinks its prompt from this
     * counter.
     */
    public static long frameTick = -1;
    // x offsets of the glyphs in the digit strip image
    public static final int[] DIGIT_OFFSETS = {0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 124, 161, 198, 235, 284, 320, 328};
    /**
     * When not -1, Menu's selection is reset to this value every start-menu frame before keys move
     * it.
     */
    public int startMenuSelection;
    /**
     * When not -1, Menu's selection is reset to this value every shop frame before keys move it.
     */
    public int shopSelection;

    /**
     * Draws a number label from digit-strip glyphs, where glyph n spans DIGIT_OFFSETS[n] to
     * DIGIT_OFFSETS[n+1] and is 13 pixels tall. In demo mode it shows the credit count after
     * arrowImage4 instead. A value of -1 draws the single glyph 12 + subValue; for example,
     * subValue 0 takes x 124 to 161, 37 pixels wide. Value 3 draws glyph 14 alone. Any other value
     * and subValue are shown one-based, with glyph 11 as a prefix and glyph 10 between them.
     */
    private void drawOptionItem(Graphics g, int value, int subValue, boolean drawSuffix, boolean drawPrefix, int x, int y) {
        if (demoMode) {
            g.drawImage(arrowImage4, x, y, 0);
            drawNumber(g, GameSave.getCredits(), x + arrowImage4.getWidth() + 4, y, Graphics.TOP | Graphics.LEFT);
        } else if (value == -1) {
            g.drawRegion(digitsImage, DIGIT_OFFSETS[12 + subValue], 0, DIGIT_OFFSETS[13 + subValue] - DIGIT_OFFSETS[12 + subValue], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (value == 3) {
            g.drawRegion(digitsImage, DIGIT_OFFSETS[14], 0, DIGIT_OFFSETS[15] - DIGIT_OFFSETS[14], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            if (drawPrefix) {
                g.drawRegion(digitsImage, DIGIT_OFFSETS[11], 0, DIGIT_OFFSETS[12] - DIGIT_OFFSETS[11], 13, 0, x, y, Graphics.TOP | Graphics.LEFT);
                // The pen moves a fixed 22 pixels past the prefix, 8 fewer when a suffix will
                // follow, rather than the glyph's strip width.
                x += 22 + (drawSuffix ? -8 : 0);
            }
            // off becomes x plus drawNumber's return value, which places the suffix glyph after
            // the printed digits.
            int off = x + drawNumber(g, value + 1, x, y, Graphics.TOP | Graphics.LEFT);
            if (drawSuffix) {
                g.drawRegion(digitsImage, DIGIT_OFFSETS[10], 0, DIGIT_OFFSETS[11] - DIGIT_OFFSETS[10], 13, 0, off, y, Graphics.TOP | Graphics.LEFT);
                // Advance by the suffix glyph's width, 75 - 68 = 7 pixels, so the second number
                // follows it.
                off += DIGIT_OFFSETS[11] - DIGIT_OFFSETS[10];
            }
            // A subValue of -1 means there is no second number.
            if (subValue != -1) {
                drawNumber(g, subValue + 1, off, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Shows the page header one-based with its prefix. Below it come mouseY level rows 22 pixels
     * apart from y 70, each with star icons, and markers on both sides of Menu's selected row.
     * Page 3 draws glyph 14 as the header and no rows.
     */
    private void drawLevelSelect(Graphics g) {
        drawBackground(g, menuBackImage);
        paintSunIcon(g, 2);
        drawOptionItem(g, currentPage, -1, false, true, 65, 45);
        if (hasExtra) {
            drawSprite(g, leftButton, 57, 51);
            drawSprite(g, rightButton, 123, 51);
        }
        if (currentPage != 3) {
            for (int i = 0; i < mouseY; i++) {
                drawCellAt(g, Menu.getItem(i), true, false, 40, 70 + i * 22);
                // Stars are looked up by level number i + currentPage * 5 + 2, which skips levels
                // 0 and 1. For example, page 1 row 0 reads level 7, which levelTitle shows as 2-1.
                drawBitIcons(g, GameSave.getLevelStars(i + currentPage * 5 + 2), 69, 65 + i * 22);
            }
            g.drawImage(highlightImage, 20, 72 + Menu.getSelected() * 22, 0);
            g.drawImage(highlightImage, 140, 72 + Menu.getSelected() * 22, 0);
        }
        drawCostIcons(g, 7, 10);
    }

    private void paintLevelSelect(Graphics g) {
        updateLevelSelect();
        drawLevelSelect(g);
    }

    /**
     * Handles the three save slots. cameraX is the highlighted slot, and cameraY is the choice
     * inside the confirm dialog: 0 to play, 1 to delete. The first confirm press opens the dialog
     * and the second acts on cameraY. Back closes the dialog, or returns to state 4 when no dialog
     * is open.
     */
    private void updateSaveSlots() {
        switch (SaveStore.getPhase()) {
            // Phase 0 closes the dialog, starts on the current slot and starts music. It then
            // falls through into phase 4, which only moves on to phase 1.
            case 0:
                confirmMode = false;
                cameraX = GameSave.getCurrentSlot();
                cameraY = 0;
                Music.play(2, 0, -1);
            case 4:
                SaveStore.setPhase(1);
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
            if (!confirmMode) {
                confirmMode = true;
                cameraY = 0;
                return;
            }
            // Play: select and load the slot, mark it started, and read its progress to decide
            // where to go.
            if (cameraY == 0) {
                confirmMode = false;
                GameSave.selectSlot(cameraX);
                loadSaveFlags();
                GameSave.setStarted(1);
                levelIndex = GameSave.getProgress();
                byte[] buf;
                // On first run, all 20 unlock flags and all 20 clear flags are set to 1 in the
                // chosen slot.
                if (SaveGuard.isFirstRun()) {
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
                    GameSave.setUnlockFlags(buf, false);
                    GameSave.setClearFlags(buf, false);
                }
                // With cheatUnlock set, a slot below level 2 skips to level 2, and levels 0 to 2
                // are recorded as completed.
                if (cheatUnlock && levelIndex < 2) {
                    levelIndex = 2;
                    GameSave.setProgress(levelIndex);
                    GameSave.completeLevel(0);
                    GameSave.completeLevel(1);
                    GameSave.completeLevel(2);
                }
                // Levels 2 and up go to level select, state 11. Levels 0 and 1 go straight into
                // the game, state 2. Auto-play is on only when both progress counters are 0, and
                // the last reward argument is 3 for level 0 and 12 for level 1.
                if (levelIndex >= 2) {
                    SaveStore.changeState(0xb, 0);
                } else {
                    autoPlay = false;
                    if (GameSave.getProgress() == 0 && GameSave.getSubProgress() == 0) {
                        autoPlay = true;
                    }
                    startReward(1, 1, levelIndex == 0 ? 3 : 12);
                    SaveStore.changeState(2, 0);
                }
            } else if (cameraY == 1) {
                GameSave.selectSlot(cameraX);
                GameSave.clearSlot();
                GameSave.setStarted(0);
                confirmMode = false;
            }
        } else if (isKeyHeld(2)) {
            if (confirmMode) {
                confirmMode = false;
            } else {
                SaveStore.changeState(4, 0);
            }
        } else if (isKeyHeld(3)) {
            if (confirmMode) {
                // Up and down switch between play and delete only for an occupied slot, since an
                // empty slot shows just the play line.
                if (GameSave.getSlotState(cameraX) != 0) {
                    cameraY = 1 - cameraY;
                }
            } else {
                // Wraps around three slots: from slot 0, (0 - 1 + 3) % 3 = 2.
                cameraX = (cameraX - 1 + 3) % 3;
            }
        } else if (isKeyHeld(4)) {
            if (confirmMode) {
                if (GameSave.getSlotState(cameraX) != 0) {
                    cameraY = 1 - cameraY;
                }
            } else {
                cameraX = (cameraX + 1 + 3) % 3;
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
     * Draws the three slots 40 pixels apart from y 55. Each has a label strip from ammoImage, an
     * icon from cellSheet, and the slot's level title, or Menu label 192 when empty. The selected
     * slot is drawn in 0xff0000 and flanked by markers.
     */
    private void drawSaveSlots(Graphics g) {
        // paintSaveSlots draws before it updates, so on phase 0 cameraX has not been set yet and
        // this frame is left blank.
        if (SaveStore.getPhase() == 0) {
            return;
        }
        drawBackground(g, menuBackImage);
        paintSunIcon(g, 1);
        for (int i = 0; i < 3; i++) {
            g.setColor(i == cameraX ? 0xff0000 : 0);
            g.drawRegion(ammoImage, 0, (5 + i) * 15, 58, 15, 0, 59, 55 + i * 40 + 0, Graphics.TOP | Graphics.LEFT);
            String label = Menu.labels[192];
            int srcX = 140;
            if (GameSave.getSlotState(i) != 0) {
                label = levelTitle(GameSave.getSlotLevel(i));
                // Occupied slots take the cellSheet icon 20 pixels higher, at y 120 instead of
                // 140.
                srcX -= 20;
            }
            g.drawRegion(cellSheet, 0, srcX, 20, 20, 0, 120, 55 + i * 40 + 5, 0);
            g.drawString(label, 88, 55 + i * 40 + 15, Graphics.TOP | Graphics.HCENTER);
            if (i == cameraX) {
                g.drawImage(highlightImage, 40, 55 + i * 40 + 10, 0);
                g.drawImage(highlightImage, 220, 55 + i * 40 + 10, 0);
            }
        }
        // The dialog shows label 190 for play and, only for an occupied slot, label 191 for
        // delete. The markers sit at y 90 or 109 to match cameraY.
        if (confirmMode) {
            drawTiledBar(g, dialogNormalImage, 80, 48);
            g.setColor(cameraY == 0 ? 0xff0000 : 0);
            g.drawString(Menu.labels[190], 88, 87, Graphics.TOP | Graphics.HCENTER);
            if (GameSave.getSlotState(cameraX) != 0) {
                g.setColor(cameraY == 1 ? 0xff0000 : 0);
                g.drawString(Menu.labels[191], 88, 105, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawImage(highlightImage, 40, cameraY == 0 ? 90 : 109, 0);
            g.drawImage(highlightImage, 220, cameraY == 0 ? 90 : 109, 0);
        }
        drawCostIcons(g, 7, 10);
    }

    private void paintSaveSlots(Graphics g) {
        drawSaveSlots(g);
        updateSaveSlots();
    }

    /**
     * Phase 0 builds menu 6. With no credits, its first item is hidden, the selection argument
     * becomes 1, and item 1 takes label 231. In phase 1 any confirm starts the game in state 2;
     * selection 1 first calls GameSave.startFrom(0).
     */
    private void updateStartMenu() {
        switch (SaveStore.getPhase()) {
            case 0:
                Music.play(2, 0, -1);
                Menu.setMenu(6, Menu.itemLinks[6], GameSave.getCredits() == 0 ? 1 : 0, 2);
                if (GameSave.getCredits() == 0) {
                    Menu.hideItem(0);
                    Menu.setItem(1, 231);
                }
                SaveStore.setPhase(1);
                return;
            case 1:
                if (startMenuSelection != -1) {
                    Menu.setSelected(startMenuSelection);
                }
                Menu.moveSelection(isKeyHeld(3), isKeyHeld(4), true);
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    int m = Menu.getSelected();
                    switch (m) {
                        case 1:
                            GameSave.startFrom(0);
                            break;
                    }
                    startReward(1, 1, 12);
                    SaveStore.changeState(2, 0);
                } else if (isKeyHeld(2)) {
                    SaveStore.changeState(4, 0);
                }
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                SaveStore.setPhase(1);
                return;
            default:
                return;
        }
    }

    private void drawStartMenu(Graphics g) {
        drawBackground(g, menuBackImage);
        g.setColor(0);
        paintSunIcon(g, 0);
        Menu.draw(g, 88, 125, 18, Graphics.TOP | Graphics.HCENTER);
        // Markers start at y 127 and step 18 per item. With no credits they start 18 higher,
        // matching the hidden first item.
        int off = 127;
        if (GameSave.getCredits() == 0) {
            off -= 18;
        }
        g.drawImage(highlightImage, 45, off + Menu.getSelected() * 18, 0);
        g.drawImage(highlightImage, 115, off + Menu.getSelected() * 18, 0);
        g.drawRegion(ammoImage, 0, 45, 58, 15, 0, 30, 60, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, GameSave.getPoints(), 122, 60, Graphics.TOP | Graphics.LEFT);
        g.drawImage(arrowImage4, 100, 60, 0);
        g.drawRegion(ammoImage, 0, 60, 58, 15, 0, 30, 90, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, GameSave.getCredits(), 122, 90, Graphics.TOP | Graphics.LEFT);
        g.drawImage(arrowImage4, 100, 90, 0);
    }

    private void paintStartMenu(Graphics g) {
        updateStartMenu();
        drawStartMenu(g);
    }

    /**
     * Draws an item's description, label 258 + itemId, with a status line below it. The status is
     * label 268 when owned and label 282 when paid for but not yet owned. Otherwise it is label
     * 267, or 289 for an item that needs 2 units. The height returned by drawWrappedText pushes
     * the status line down.
     */
    private static void drawItemStatus(Graphics g, int itemId) {
        drawTiledBar(g, dialogNormalImage, 0, 208);
        g.setColor(0);
        int y = 20;
        y += SaveStore.drawWrappedText(g, Menu.labels[258 + itemId], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
        if (GameSave.getOwnedCount(itemId) < requiredCounts[itemId]) {
            if (GameSave.getPaidCount(itemId) >= requiredCounts[itemId]) {
                g.setColor(4570114);
                SaveStore.drawWrappedText(g, Menu.labels[282], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0xff0000);
                int code = 267;
                if (requiredCounts[itemId] == 2) {
                    code = 289;
                }
                SaveStore.drawWrappedText(g, Menu.labels[code], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.setColor(4570114);
            SaveStore.drawWrappedText(g, Menu.labels[268], 9, 88, y, 16, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * In busy mode the screen is replaced by the selected item's status page. There, the loading
     * message takes the place of the cost icons while an unlock is pending. Otherwise it lists six
     * items 20 pixels apart, each with a locked or unlocked cell.
     */
    private void drawShop(Graphics g) {
        if (SaveStore.getPhase() == 0) {
            return;
        }
        if (busy) {
            int itemId = Menu.getSelected();
            drawItemStatus(g, itemId);
            if (!drawLoadingMessage(g)) {
                // The first argument is 7 while the item still needs units and -1 once it has
                // enough.
                drawCostIcons(g, GameSave.getOwnedCount(itemId) < requiredCounts[itemId] ? 7 : -1, 10);
            }
            return;
        }
        drawBackground(g, menuBackImage);
        paintSunIcon(g, 17);
        for (int i = 0; i < 6; i++) {
            if (GameSave.getOwnedCount(i) < requiredCounts[i]) {
                g.drawImage(lockedCellImage, 50, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(unlockedCellImage, 50, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
            g.drawRegion(ammoImage, 0, 15 * (8 + i), 58, 15, 0, 70, 35 + 10 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(highlightImage, 30, 45 + 4 + Menu.getSelected() * 20, 0);
        g.drawImage(highlightImage, 130, 45 + 4 + Menu.getSelected() * 20, 0);
        if (!demoMode) {
            drawSpeech(g, true, false, false);
        }
        drawCostIcons(g, 7, 10);
    }

    /**
     * Phase 0 remembers the state the shop came from in lastPlanted and builds menu 7 with six
     * items. In phase 1 the first confirm opens the item page, busy, and a second confirm starts
     * an unlock if the item is short of its required count. Back closes the page, or saves items
     * and returns to state 5 or 12. From any other earlier state, back saves items but stays here.
     */
    private void updateShop() {
        switch (SaveStore.getPhase()) {
            case 0:
                busy = false;
                lastPlanted = SaveStore.getPreviousState();
                currentLabel = currentTexts[18];
                bannerPos = 0;
                Menu.setMenu(7, Menu.itemLinks[7], 0, 6);
                resetPurchase();
            case 4:
                SaveStore.setPhase(1);
                return;
            case 1:
                if (shopSelection != -1) {
                    Menu.setSelected(shopSelection);
                }
                // Selection is frozen while the item page is open, so the page keeps showing the
                // item it was opened for.
                if (!busy) {
                    Menu.moveSelection(isKeyHeld(3), isKeyHeld(4), true);
                }
                // Polled every frame, so a result from the unlock thread is applied even while
                // input is blocked.
                pollUnlock();
                // While an unlock is pending, confirm and back are ignored.
                if (!finished) {
                    if (isKeyHeld(0) || isKeyHeld(1)) {
                        if (!busy) {
                            busy = true;
                        } else {
                            int itemId = Menu.getSelected();
                            if (GameSave.getOwnedCount(itemId) < requiredCounts[itemId]) {
                                // resetPurchase clears finished and doubleDamage so that
                                // startUnlock can launch a fresh request.
                                resetPurchase();
                                startUnlock(itemId);
                            }
                        }
                    } else if (isKeyHeld(2)) {
                        if (busy) {
                            busy = false;
                        } else {
                            saveItems();
                            if (lastPlanted == 5) {
                                SaveStore.changeState(lastPlanted, 0);
                            } else if (lastPlanted == 12) {
                                SaveStore.changeState(lastPlanted, 1);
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
        doubleDamage = false;
        finished = false;
    }

    /**
     * Shows label 294 in place of the item status only while a request is outstanding and has not
     * yet succeeded. It returns whether it drew, so callers skip the cost icons.
     */
    private boolean drawLoadingMessage(Graphics g) {
        if (finished && !doubleDamage) {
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
     * paid, it only copies the required count into the owned count and sets doubleDamage. Returns
     * true whenever a request was needed, even if one was already pending and none was launched.
     */
    private boolean startUnlock(int itemId) {
        byte curNum = GameSave.getPaidCount(itemId);
        if (curNum < requiredCounts[itemId]) {
            if (!finished) {
                GameMenu.prepare(itemId, codeTableA, codeTableB, curNum, requiredCounts[itemId]);
                GameMenu menu = new GameMenu();
                new Thread(menu).start();
                finished = true;
                doubleDamage = false;
            }
        } else {
            GameSave.setOwnedCount(itemId, requiredCounts[itemId]);
            doubleDamage = true;
        }
        if (curNum < requiredCounts[itemId]) {
            return true;
        }
        return false;
    }

    /**
     * Applies a GameMenu result: -1 means none yet, and results are skipped after a success until
     * resetPurchase. Result 1 records the item as owned, and as paid unless it is item 7, then
     * reloads the flags and resets GameMenu. Any other result stores GameMenu's count as both paid
     * and owned. Either way finished is cleared so input resumes. The return value is
     * doubleDamage, which stays true across frames after a success.
     */
    private boolean pollUnlock() {
        int ret = GameMenu.getResult();
        if (!doubleDamage && ret != -1) {
            if (ret == 1) {
                int index;
                if ((index = GameMenu.getItemId()) != 7) {
                    // Item 7 is not recorded as paid, so each purchase of it only sets the owned
                    // count, which handleItemOffer sets back to 0.
                    GameSave.setPaidCount(index, requiredCounts[index]);
                }
                GameSave.setOwnedCount(index, requiredCounts[index]);
                loadSaveFlags();
                GameMenu.reset();
                doubleDamage = true;
            } else {
                int index = GameMenu.getItemId();
                GameSave.setPaidCount(index, GameMenu.getCount());
                GameSave.setOwnedCount(index, GameMenu.getCount());
            }
            finished = false;
        }
        return doubleDamage;
    }

    /**
     * Opens the item offer screen, state 14, for one item and records the current state so back
     * can return there.
     */
    private static void openLevel(int selection) {
        lastChoice = selection;
        lastTarget = SaveStore.getState();
        SaveStore.changeState(14, 0);
    }

    private void drawItemOffer(Graphics g) {
        drawItemStatus(g, lastChoice);
        if (!drawLoadingMessage(g)) {
            drawCostIcons(g, GameSave.getOwnedCount(lastChoice) < requiredCounts[lastChoice] ? 7 : -1, 10);
        }
    }

    private void updateItemOffer() {
        switch (SaveStore.getPhase()) {
            case 0:
                // Phase 0 clears the purchase flags and falls through to phase 4.
                resetPurchase();
            case 4:
                SaveStore.setPhase(1);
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
     * sets exitRequested, resets its owned count and goes to state 3. Item 8 turns on demoMode.
     */
    private void handleItemOffer() {
        if (pollUnlock()) {
            switch (lastChoice) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    saveItems();
                    break;
                case 7:
                    exitRequested = true;
                    GameSave.setOwnedCount(7, 0);
                    SaveStore.changeState(3, 1);
                    break;
                case 8:
                    demoMode = true;
                    break;
            }
        }
        // No input is taken while a request is outstanding.
        if (finished) {
            return;
        }
        if (isKeyHeld(0) || isKeyHeld(1)) {
            resetPurchase();
            startUnlock(lastChoice);
            return;
        }
        // Back returns items 1 to 6 to the state saved by openLevel, item 7 to state 3 and item 8
        // to state 4. Item 0 has no back target.
        if (isKeyHeld(2)) {
            switch (lastChoice) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    SaveStore.changeState(lastTarget, 1);
                    break;
                case 7:
                    GameSave.setOwnedCount(7, 0);
                    SaveStore.changeState(3, 1);
                    return;
                case 8:
                    SaveStore.changeState(4, 1);
                    return;
            }
            return;
        }
    }

    private void paintItemOffer(Graphics g) {
        costHighlight = false;
        drawItemOffer(g);
        updateItemOffer();
    }

    /**
     * Fills the 176 by 208 area black and draws bonusSprite. After the first confirm, the sprite
     * advances by 4 and an alarmImage strip 20 pixels tall is overlaid, centred at (88, 104). On
     * the first press the strip starts at y 488 and is 184 wide; after that it starts at y 468 and
     * is 148 wide. confirmSprite appears only once the animation has stopped.
     */
    private void drawBonus(Graphics g) {
        if (SaveStore.getPhase() == 0) {
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (hoverTimer > 0) {
            bonusSprite.advance(4);
            bonusSprite.draw(g);
            g.drawRegion(OldImages.alarmImage, 0, hoverTimer == 1 ? 488 : 488 - 20, hoverTimer == 1 ? 184 : 190 - 42, 20, 0, 88, 109 - 5, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            drawSprite(g, bonusSprite, 88, 104);
        }
        if (!bonusSprite.animating) {
            drawSprite(g, confirmSprite, 88, 129);
        }
    }

    /**
     * Phase 0 starts the sprite animation with (8, 1). Input waits for the animation to stop. A
     * negative hoverTimer is raised to 0, and each confirm adds 1. The second confirm calls
     * startReward(2, 1, 4) and enters the game, state 2.
     */
    private void updateBonus() {
        switch (SaveStore.getPhase()) {
            case 0:
                bonusSprite.start(8, 1);
            case 4:
                SaveStore.setPhase(1);
                return;
            case 1:
                if (!bonusSprite.animating) {
                    if (hoverTimer < 0) {
                        hoverTimer = 0;
                    }
                    if (!isKeyHeld(0) && !isKeyHeld(1)) {
                        return;
                    }
                    hoverTimer++;
                    if (hoverTimer == 2) {
                        startReward(2, 1, 4);
                        SaveStore.changeState(2, 0);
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
        if (SaveStore.getPhase() == 0) {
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
        switch (SaveStore.getPhase()) {
            case 0:
                Music.play(0, 0, -1);
                cleared = true;
            case 4:
                SaveStore.setPhase(1);
                return;
            case 1:
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    SaveStore.changeState(4, 0);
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
     * flip a static flag, and row 8 sets exitRequested.
     */
    private void paintCheatMenu(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 138);
        for (int i = 0; i < cheatNames.length; i++) {
            g.setColor(cheatIndex == i ? 0xff0000 : 0);
            g.drawString(cheatNames[i], 10, 10 + i * 20, 0);
        }
        g.setColor(0);
        g.drawString(bonusUnlocked ? "on" : "off", 100, 70, 0);
        g.drawString(isInGame ? "on" : "off", 100, 90, 0);
        g.drawString(isInLevelSelect ? "on" : "off", 180, 110, 0);
        g.drawString(hasSavedFlagA ? "on" : "off", 180, 130, 0);
        g.drawString(isInScores ? "on" : "off", 180, 150, 0);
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
                    SaveStore.changeState(3, 1);
                    return;
                case 1:
                    endGame(true, false);
                    SaveStore.changeState(3, 1);
                    return;
                case 2:
                    endGame(false, false);
                    SaveStore.changeState(3, 1);
                    return;
                case 3:
                    bonusUnlocked = !bonusUnlocked;
                    return;
                case 4:
                    isInGame = !isInGame;
                    return;
                case 5:
                    isInLevelSelect = !isInLevelSelect;
                    return;
                case 6:
                    hasSavedFlagA = !hasSavedFlagA;
                    return;
                case 7:
                    isInScores = !isInScores;
                    return;
                case 8:
                    exitRequested = true;
                    SaveStore.changeState(3, 1);
                    return;
            }
            return;
        }
    }

    /**
     * The backdrop is drawn only once bannerImage2 has been loaded, and never during the game
     * screen, state 2.
     */
    private static boolean hasBackdrop() {
        if (bannerImage2 != null && SaveStore.getState() != 2) {
            return true;
        }
        return false;
    }

    /**
     * Each frame sets the small system font, advances frameTick, and ticks animations and input.
     * It then draws the backdrop in screen coordinates before shifting the origin 16 pixels right
     * for the 176-pixel-wide screens. It dispatches on SaveStore's state to one screen's paint
     * method and, if paused, draws the panel on top.
     */
    public final void paint(Graphics g) {
        currentGraphics = g;
        currentGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        frameTick++;
        tickAnimations();
        tickInput();
        if (hasBackdrop()) {
            g.drawImage(bannerImage2, 0, 0, 0);
            // buttonImage sits at x 192, just past the 176-pixel screen area once that area is
            // offset by 16: 16 + 176 = 192.
            g.drawImage(buttonImage, 192, 0, 0);
        }
        g.translate(16, 0);
        switch (SaveStore.getState()) {
            case 0:
                // The loading screen is the only one called without the Graphics.
                paintLoading();
                break;
            case 1:
                paintLogo(g);
                break;
            case 2:
                paintGame(g);
                break;
            case 3:
                paintReload(g);
                break;
            case 4:
                paintMainMenu(g);
                break;
            case 5:
                paintPauseMenu(g);
                break;
            case 6:
                paintHelp(g);
                break;
            case 7:
                paintAbout(g);
                break;
            case 8:
                paintSettings(g);
                break;
            case 9:
                paintCheatMenu(g);
                break;
            case 10:
                paintHighScores(g);
                break;
            case 11:
                paintLevelSelect(g);
                break;
            case 12:
                paintGameMenu(g);
                break;
            case 13:
                paintResult(g);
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
        // The panel is drawn every paused frame but updated only outside phases 3 and 4, and only
        // when isGameOver is false. isGameOver is cleared on each such frame, so setting it skips
        // exactly one panel update.
        if (paused) {
            paintPanel(g);
            if (SaveStore.getPhase() != 3 && SaveStore.getPhase() != 4) {
                if (!isGameOver) {
                    updatePanel();
                }
                isGameOver = false;
            }
        }
        if (hasBackdrop()) {
            g.translate(-16, 0);
        }
    }
}
