/*
 * Runs the game's menu-side screens on a single Canvas: the main menu, the version screen, the
 * help page, a five-column collection grid with two tabs, a detail view for one grid entry, and a
 * paged level chooser. Each screen has an update method and a draw method. The update method is a
 * small state machine keyed on SaveStore.getState(). State 0 loads data and sets up the shared
 * Effect sprites, state 1 reads keys each frame, state 4 returns to 1, and states 2 and 3 do
 * nothing. The grid, the detail view and the level chooser pass the selection among themselves
 * through shared fields: hoverSlot2 (row), dragSlot (column), dragTimer (entry count), difficulty
 * (tab) and selectedSlot. Screen changes go through SaveStore.changeScreen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the images, sprite tables and selection state shared by every screen method below. The
 * instance fields persist between screens, so a value set on one screen is still there when
 * another screen reads it.
 */
public final class CursorRenderer extends Canvas implements Runnable {
 public Image backgroundImage2 = null;
 public Image gridImage = null;
 public Image buttonImage2 = null;
 public Image arrowImage4 = null;
 /**
  * Sprite sheet read by drawBitIcons: 20x20 tiles in column 0, lit tiles from y 0 to 59 and unlit
  * tiles 60 pixels below them.
  */
 public static Image cellSheet = null;
 public Image cardBackImage = null;
 public Image cardFrontImage = null;
 public Image bushImage = null;
 public Image arrowImage = null;
 public Image cursorImage = null;
 public Image checkImage = null;
 public Image emptyImage = null;
 public Image dayTopEdge = null;
 public Image hudImage = null;
 public static Image bulletImage, footerImage, knightImage, ghostImage;
 public Image coinImage = null;
 public Image blankImage = null;
 public Image crossImage = null;
 public Image blockImage = null;
 public Image lockedCellImage = null;
 public Image spareImage = null;
 /**
  * Entry index that drawItemDetail copies into selectedSlot when it is called with b false.
  */
 public static int selectedSlot2;
 /**
  * Per-entry rows; drawItemDetail passes cellGrid[selectedSlot][9] to drawScore.
  */
 public static int[][] cellGrid;
 /**
  * Twenty sprite definitions, one for each cellFlags entry; they feed detailItem on tab 0.
  */
 public static SpriteData[] bitmapSprites = new SpriteData[20];
 public static Effect[] cardSprites = new Effect[20];
 /**
  * Seventeen effects, one for each lockedFlags entry; they are drawn as tab 1 grid contents and in
  * the detail view.
  */
 public static Effect[] actorSlots = new Effect[17];
 public int rowIndex;
 /**
  * Set by the level chooser to sel + currentPage * 5 + 2, so its smallest value there is 2.
  */
 public static int levelIndex = 0;
 /**
  * Music toggle; it also chooses menu label 38 or 39 for main menu item 4.
  */
 private boolean musicOn = false;
 /**
  * Seventeen sprite definitions used as detailItem data on tab 1, matching the length of
  * lockedFlags.
  */
 public static SpriteData[] cellItems = new SpriteData[17];
 public Image highlightImage = null;
 public Image menuBackImage = null;
 public Image arrowLeftImage = null;
 public Effect playerSprite = null;
 public Effect bossSprite = null;
 public Effect leftButton = null;
 public Effect rightButton = null;
 public Effect gemSprite = null;
 public Effect confirmSprite = null;
 /**
  * While true, the main menu and the grid skip their update step and are only drawn.
  */
 public static boolean paused = false;
 /**
  * When set, the main menu acts on pendingAction 1 and the grid acts on pendingAction 0. Both call
  * clearGrids after seeing the flag, whatever pendingAction holds.
  */
 public static boolean actionPending = false;
 public static int pendingAction = -1;
 private Effect cursorSprite = null;
 /**
  * Tab 0 unlock flags, filled by GameSave.getFlags. The grid treats any nonzero value as unlocked,
  * but the detail view's stepping stops only on exactly 1.
  */
 public byte[] cellFlags = new byte[20];
 /**
  * Tab 1 flags, filled by GameSave.getBadges. Only the first length - 2 entries (15) are shown or
  * browsed.
  */
 public byte[] lockedFlags = new byte[17];
 public boolean autoPlay = false;
 /**
  * helpFromMenu records where the help page and the grid should return to. gameOver and easyMode
  * hide main menu items 1 and 2. hasSubC marks that the grid was entered while the screen was 12.
  */
 public boolean helpFromMenu, gameOver, easyMode, hasSubC;
 public static String statusText = null;
 public Image helpImage;
 /**
  * Tab index, only 0 or 1: 0 uses cellFlags and card images, 1 uses lockedFlags and actor sprites.
  * Toggling is always 1 - difficulty.
  */
 public int difficulty;
 /**
  * hoverSlot2 is the grid row, where -1 means the header row that switches tabs. dragSlot is the
  * column from 0 to 4. dragTimer is the number of entries on the current tab. selectedSlot is the
  * linear index hoverSlot2 * 5 + dragSlot.
  */
 public int hoverSlot2, dragSlot, dragTimer, selectedSlot;
 /**
  * True only when the detail view starts while SaveStore.getScreen() is 10. It enables left and
  * right stepping and the arrow sprites.
  */
 public boolean cardsVisible;
 public Effect detailItem;
 /**
  * currentPage is the level chooser page from 0 to 3. mouseY holds the number of level entries
  * that setupPageRange put on that page.
  */
 public int currentPage, mouseY;
 public boolean hasExtra;
 /**
  * Menu ids for the level chooser: the page's level ids, then ids 7 and 10 in the last two slots.
  */
 public int[] levelMap;
 /**
  * When either value is not -1, the menu selection is forced to it on every frame, which overrides
  * key movement from the previous frame.
  */
 public int colOffset, marginY;

    /**
     * Main menu logic. State 0 starts music track 1, builds menu 5 and hides items according to
     * the screen it was entered from. State 1 moves the selection and maps confirm on each item to
     * a screen change, a level start or the music toggle.
     */
    private void updateMainMenu() {
        switch (SaveStore.getState()) {
            case 0:
                Music.play(1, 0, -1);
                Menu.setMenu(5, Menu.itemLinks[5], 0, 8);
                Menu.setItem(4, musicOn ? 38 : 39);
                // Only screens 12, 3 and 6 reset gameOver and easyMode. Entry from any other
                // screen keeps the values left by the previous visit.
                if (SaveStore.getScreen() == 12) {
                    gameOver = false;
                    easyMode = false;
                }
                if (SaveStore.getScreen() == 3) {
                    gameOver = true;
                    easyMode = false;
                }
                if (SaveStore.getScreen() == 6) {
                    gameOver = false;
                    easyMode = true;
                }
                // Hiding items 1 and 2 leaves rows out of the drawn list, so drawMainHint moves
                // the highlight to match.
                if (!gameOver) {
                    Menu.hideItem(1);
                }
                if (easyMode) {
                    Menu.hideItem(2);
                }
                // Moving to state 1 at once makes this setup run only one time per visit.
                SaveStore.setState(1);
                break;
            case 1:
                if (marginY != -1)
                    Menu.setSelected(marginY);
                Menu.moveSelection(isKeyHeld(3), isKeyHeld(4), true);
                // A pending action with pendingAction 1 acts on the selected item: item 1 resets
                // the level and goes to screen 3 or 12 depending on autoPlay, item 6 starts reward
                // flow 2 and goes to screen 2, and item 7 quits.
                if (actionPending) {
                    if (pendingAction == 1) {
                        switch (Menu.getSelected()) {
                            case 1:
                                resetLevel();
                                if (!autoPlay) {
                                    SaveStore.changeScreen(12, 0);
                                } else {
                                    SaveStore.changeScreen(3, 0);
                                }

                                break;
                            case 6:
                                startReward(2, 1, 4);
                                SaveStore.changeScreen(2, 0);
                                break;
                            case 7:
                                quitGame();
                                break;
                        }
                    }
                    clearGrids();
                }
                // Item 0 returns to screen 6, 3 or 12, in that order of priority, with the same
                // rule the back key uses. Items 1, 6 and 7 call startLevel with the same arguments
                // except the third, which is 196, 40 or 41.
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    switch (Menu.getSelected()) {
                        case 0:
                            if (easyMode) {
                                SaveStore.changeScreen(6, 1);
                                break;
                            }
                            if (gameOver) {
                                SaveStore.changeScreen(3, 1);
                                break;
                            }
                            SaveStore.changeScreen(12, 1);
                            break;
                        case 2:
                            SaveStore.changeScreen(10, 0);
                            break;
                        case 3:
                            SaveStore.changeScreen(17, 0);
                            break;
                        case 4:
                            // Music toggle: the new value is saved through GameSave.setActive,
                            // passed to Music.setEnabled, and track 1 restarts when turned on. The
                            // label is then swapped so it shows the new state.
                            musicOn = !musicOn;
                            GameSave.setActive(musicOn);
                            Music.setEnabled(musicOn);
                            if (musicOn)
                                Music.play(1, 0, -1);
                            Menu.setItem(4, musicOn ? 38 : 39);
                            break;
                        case 5:
                            SaveStore.changeScreen(8, 0);
                            break;
                        case 1:
                            startLevel(73, 62, 196, -1, 7, 10, -1);
                            break;
                        case 7:
                            startLevel(73, 62, 41, -1, 7, 10, -1);
                            break;
                        case 6:
                            startLevel(73, 62, 40, -1, 7, 10, -1);
                            break;
                    }
                } else if (isKeyHeld(2)) {
                    // Back is ignored on a frame that also has a pending action, so the action's
                    // own screen change is not overridden.
                    if (!actionPending) {
                        if (easyMode) {
                            SaveStore.changeScreen(6, 1);
                        } else if (gameOver) {
                            SaveStore.changeScreen(3, 1);
                        } else {
                            SaveStore.changeScreen(12, 1);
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
                SaveStore.setState(1);
                break;
        }

    }

    /**
     * Draws only in state 1, so the frame that runs setup in state 0 shows nothing from this
     * method.
     */
    private void drawMainHint(Graphics graphics) {
        if (SaveStore.getState() != 1)
            return;
        drawBackground(graphics, menuBackImage);
        paintSunIcon(graphics, 3);
        int x = 46;
        int y = 18;
        Menu.draw(graphics, 88, x, y, 17);
        // x (46) is reused as the list's top and y (18) as the row height. For example, selection
        // 3 gives 46 + 54 + 2 = 102. Without gameOver it becomes 84, and with easyMode as well it
        // becomes 66.
        y = x + Menu.getSelected() * y + 2;

        // hidden menu entries shift the highlight up by one row
        if (!gameOver && Menu.getSelected() > 1) {
            y -= 18;
        }
        if (easyMode && Menu.getSelected() > 2) {
            y -= 18;
        }
        // The same highlight image is drawn at x 40 and x 120, one on each side of the selected
        // row.
        graphics.drawImage(highlightImage, 40, y, 0);
        graphics.drawImage(highlightImage, 120, y, 0);
        if (SaveGuard.isCheatEnabled()) {
            graphics.drawString("Press # to enter cheat menu when play game.", 5, 60, 0);
        }
    }

    private void drawMainMenu(Graphics graphics) {
        if (!paused) {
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
        switch (SaveStore.getState()) {
            case 0:
                Music.play(2, 0, -1);
                // statusText is static, so the 23 bytes are read from "/vv" at most once per run.
                // If reading fails it becomes "000" and is not read again. The bytes are decoded
                // with the platform default charset.
                if (statusText == null) {
                    SaveStore.openResource("/vv");
                    byte[] name = new byte[23];
                    try {
                        for (int i = 0; i < name.length; i++) {
                            name[i] = (byte) SaveStore.readByte();
                        }
                        statusText = new String(name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        statusText = "000";
                    }
                }
                SaveStore.setState(1);
                break;
            case 1:
                if (isKeyHeld(2))
                    SaveStore.changeScreen(4, 0);
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                SaveStore.setState(1);
                break;
        }
    }

    private void drawVersionInfo(Graphics graphics) {
        drawBackground(graphics, menuBackImage);
        paintSunIcon(graphics, 5);
        graphics.setColor(0x000000);
        SaveStore.drawText(graphics, Menu.labels[239], 20, 50, 16, 20);
        // The loaded text is shown only when cheats are enabled; otherwise only label 239 appears.
        if (statusText != null && SaveGuard.isCheatEnabled())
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

        switch (SaveStore.getState()) {
            case 0:
                try {
                    // If loading fails, helpImage stays null and drawHelpText shows label 240 as
                    // text instead.
                    helpImage = Image.createImage("/help.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setupMenuItems();
                Music.play(2, 0, -1);
                // Any other screen keeps the earlier helpFromMenu value, which the grid screen
                // also writes.
                if (SaveStore.getScreen() == 4)
                    helpFromMenu = true;
                else if (SaveStore.getScreen() == 5)
                    helpFromMenu = false;
                SaveStore.setState(1);
                break;
            case 1:
                if (isKeyHeld(2)) {
                    // The image is released on exit and loaded again on the next visit.
                    helpImage = null;
                    if (helpFromMenu) {
                        SaveStore.changeScreen(4, 0);
                    } else
                        SaveStore.changeScreen(5, 0);
                }
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                SaveStore.setState(1);
                break;
        }

    }

    /**
     * Gives each of the six shared Effects a fixed action, 0 to 5. Every screen that draws them
     * calls this in its setup, because the grid and detail screens change what those sprites show.
     */
    private void setupMenuItems() {
        playerSprite.setAction(0);
        bossSprite.setAction(1);
        leftButton.setAction(2);
        rightButton.setAction(3);
        gemSprite.setAction(4);
        confirmSprite.setAction(5);
    }

    private void drawHelpText(Graphics graphics) {
        if (SaveStore.getState() == 0)
            return;
        drawBackground(graphics, menuBackImage);
        paintSunIcon(graphics, 4);
        graphics.setColor(0x000000);
        if (helpImage != null) {
            graphics.drawImage(helpImage, 20, 50, 0);
            drawSprite(graphics, playerSprite, 140, 90);
            drawSprite(graphics, bossSprite, 140, 112);
            drawSprite(graphics, leftButton, 130, 100);
            drawSprite(graphics, rightButton, 151, 100);
            drawSprite(graphics, confirmSprite, 140, 96);
        } else {
            SaveStore.drawText(graphics, Menu.labels[240], 20, 50, Font.getDefaultFont().getHeight(), 20);
        }
        drawCostIcons(graphics, -1, 10);
    }

    private void drawEditorScreen(Graphics graphics) {
        if (!paused) {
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
        int totalItems = dragTimer;
        switch (SaveStore.getState()) {
            case 0:
                try {
                    if (SaveStore.getScreen() == 2) {
                        helpFromMenu = true;
                        hasSubC = false;
                    }
                    if (SaveStore.getScreen() == 5) {
                        helpFromMenu = false;
                        hasSubC = false;
                    }
                    if (SaveStore.getScreen() == 12) {
                        helpFromMenu = false;
                        hasSubC = true;
                    }
                    // Each visit starts on tab 0 with the cursor on the header. dragTimer becomes
                    // 20 for tab 0, or 17 - 2 = 15 for tab 1.
                    difficulty = 0;
                    GameSave.getFlags(cellFlags);
                    GameSave.getBadges(lockedFlags);
                    hoverSlot2 = -1;
                    dragSlot = 0;
                    dragTimer = difficulty == 0 ? cellFlags.length : lockedFlags.length - 2;
                    setupMenuItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SaveStore.setState(1);
                break;
            case 1:
                if (isKeyHeld(3)) {
                    // Up from the header wraps to the last row and the column of the last entry.
                    // With 20 entries that is row 19 / 5 = 3 and column 19 % 5 = 4. Up from row 0
                    // gives -1, which is the header.
                    if (hoverSlot2 == -1) {
                        hoverSlot2 = (totalItems - 1) / 5;
                        dragSlot = (totalItems - 1) % 5;
                    } else {
                        hoverSlot2--;
                    }
                } else if (isKeyHeld(4)) {
                    // Down from the last row wraps back to the header. Down from the header enters
                    // row 0 at column 0.
                    if (hoverSlot2 == (totalItems - 1) / 5) {
                        hoverSlot2 = -1;
                    } else if (hoverSlot2 == -1) {
                        hoverSlot2++;
                        dragSlot = 0;
                    } else {
                        hoverSlot2++;
                        if (hoverSlot2 == (totalItems - 1) / 5) {
                            // Entering the last row clamps the column to that row's last entry.
                            // With 20 or 15 entries that column is 4, so the clamp only matters
                            // for a partly filled last row.
                            dragSlot = dragSlot > (totalItems - 1) % 5 ? (totalItems - 1) % 5 : dragSlot;
                        }
                    }
                } else if (isKeyHeld(5)) {
                    // On the header, left switches tabs. In the grid it wraps within the row: from
                    // column 0 it goes to 4, or to the last filled column on the last row.
                    if (hoverSlot2 == -1) {
                        difficulty = 1 - difficulty;
                        dragTimer = difficulty == 0 ? cellFlags.length : lockedFlags.length - 2;
                    } else {
                        int i = 4;
                        if (hoverSlot2 == (totalItems - 1) / 5) {
                            i = (totalItems - 1) % 5;
                        }
                        if (dragSlot == 0)
                            dragSlot = i;
                        else
                            dragSlot--;
                    }
                } else if (isKeyHeld(6)) {
                    // Right mirrors left: on the header it switches tabs, and in the grid it wraps
                    // from the row's last column back to 0.
                    if (hoverSlot2 == -1) {
                        difficulty = 1 - difficulty;
                        dragTimer = difficulty == 0 ? cellFlags.length : lockedFlags.length - 2;
                    } else {
                        int i = 4;
                        if (hoverSlot2 == (totalItems - 1) / 5) {
                            i = (totalItems - 1) % 5;
                        }
                        if (dragSlot == i)
                            dragSlot = 0;
                        else
                            dragSlot++;
                    }
                } else if (isKeyHeld(0) || isKeyHeld(1)) {
                    // Confirm on the header only moves into the grid.
                    if (hoverSlot2 == -1) {
                        hoverSlot2++;
                        dragSlot = 0;
                    } else {
                        // A nonzero flag opens screen 13 for that entry. A zero flag starts a
                        // level only on tab 0: entries 0 to 16 all use id 283, and entries 17, 18
                        // and 19 use 284, 285 and 286. A zero flag on tab 1 does nothing.
                        byte[] flags = difficulty == 0 ? cellFlags : lockedFlags;
                        if (flags[hoverSlot2 * 5 + dragSlot] != 0)
                            SaveStore.changeScreen(13, 0);
                        else if (difficulty == 0) {
                            int sel = hoverSlot2 * 5 + dragSlot;
                            if (sel < 17) {
                                startLevel(73, 62, -1, 283, -1, -1, -1);
                            } else {
                                startLevel(73, 62, -1, 284 + sel - 17, -1, -1, -1);
                            }
                        }
                    }
                } else if (isKeyHeld(2)) {
                    // Back follows the entry context: hasSubC goes to screen 12, helpFromMenu
                    // starts reward flow 2 and goes to screen 2, and otherwise it goes to screen
                    // 5.
                    if (hasSubC) {
                        SaveStore.changeScreen(12, 1);
                    } else if (helpFromMenu) {
                        startReward(2, 1, 4);
                        SaveStore.changeScreen(2, 0);
                    } else
                        SaveStore.changeScreen(5, 0);
                }
                // Pending action 0 opens level 1, but only on tab 0. clearGrids runs for any
                // pending action.
                if (actionPending) {
                    if (pendingAction == 0) {
                        if (difficulty == 0)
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
                SaveStore.setState(1);
                break;
        }

    }

    /**
     * Draws the grid in two passes so every frame lies under every content icon. Entry i is drawn
     * at x = 18 + 30 * (i % 5). Rows start at Tables.sizeX[difficulty] and are spaced 30 pixels on
     * tab 0 and 40 on tab 1.
     */
    private void drawEditorGrid(Graphics graphics) {
        drawBackground(graphics, difficulty == 0 ? menuBackImage : arrowLeftImage);

        paintSunIcon(graphics, difficulty == 0 ? 6 : 7);
        int x = 18, y;
        int spacingY = difficulty == 0 ? 30 : 40;
        y = Tables.sizeX[difficulty];
        int xc = 0;
        byte[] flags = difficulty == 0 ? cellFlags : lockedFlags;
        for (int i = 0; i < dragTimer; i++) {
            if (difficulty == 0)
                graphics.drawImage(cardBackImage, x, y, 0);
            else
                graphics.drawImage(cardFrontImage, x, y, 0);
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
        y = Tables.sizeX[difficulty];
        // On the header row sel is -5 + dragSlot, which is negative, so no entry is skipped in the
        // second pass.
        int sel = hoverSlot2 * 5 + dragSlot;
        for (int i = 0; i < dragTimer; i++) {

            // Locked tab 0 entries from 17 up get lockedCellImage, and other locked entries get
            // blockImage. The selected unlocked entry is skipped here and redrawn afterwards with
            // its highlight argument set to true.
            if (flags[i] == 0) {
                if (difficulty == 0 && i > 16) {
                    graphics.drawImage(lockedCellImage, x + 3, y + 5, 0);
                } else {
                    graphics.drawImage(blockImage, x + 3, y + 5, 0);
                }
            } else if (i != sel) {
                if (difficulty == 0)
                    drawCard(graphics, false, i, x, y, false);
                else {
                    drawSpriteAt(graphics, actorSlots[i], x + 2, y + 25, false);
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
        // its frame, then a card cursor (tab 0) or gemSprite (tab 1) is drawn over it.
        if (hoverSlot2 == -1) {

            drawSprite(graphics, leftButton, 36, 19);
            drawSprite(graphics, rightButton, 140, 19);
        } else {

            int x2 = 18 + 30 * dragSlot;
            int y2 = Tables.sizeX[difficulty] + spacingY * hoverSlot2;
            graphics.drawImage(difficulty == 0 ? cardBackImage : cardFrontImage, x2, y2, 0);
            if (flags[sel] == 0) {
                if (difficulty == 0 && sel > 16) {
                    graphics.drawImage(lockedCellImage, x2 + 3, y2 + 5, 0);
                } else {
                    graphics.drawImage(blockImage, x2 + 3, y2 + 5, 0);
                }
            } else {
                if (difficulty == 0)
                    drawCard(graphics, false, sel, x2, y2, true);
                else {
                    drawSpriteAt(graphics, actorSlots[sel], x2 + 2, y2 + 25, true);
                }
            }
            if (difficulty == 0) {
                drawSprite(graphics, cursorSprite, x2 - 2, y2 - 2);
            } else {
                drawSprite(graphics, gemSprite, x2 + 9, y2 + 20);
            }
        }
        drawCostIconsPair(graphics, 7, 10, difficulty == 1);
    }

    /**
     * Chooses the detail sprite's action from the entry. On tab 0, entry 4 uses action 4 and every
     * other entry uses 1. On tab 1, entry 13 uses 5, entry 14 uses 0 and every other entry uses 1.
     */
    private void updateDetailItem() {
        if (difficulty == 0)
            detailItem.setAction(selectedSlot != 4 ? 1 : 4);
        else {
            detailItem.setAction(selectedSlot != 13 ? 1 : 5);
            if (selectedSlot == 14) {
                detailItem.setAction(0);
            }
        }
    }

    /**
     * Draws one entry's detail page. b true is the grid detail view using selectedSlot. b false
     * forces tab 0 and shows cardSprites[selectedSlot2] with its cellGrid score. Both modes
     * overwrite the shared difficulty or selectedSlot fields.
     */
    private void drawItemDetail(Graphics graphics, boolean b) {
        if (!b)
            difficulty = 0;
        drawBackground(graphics, difficulty == 0 ? menuBackImage : arrowLeftImage);
        graphics.setColor(0x000000);
        if (b)
            paintSunIcon(graphics, difficulty == 0 ? 6 : 7);
        else
            paintSunIcon(graphics, 11);
        byte[] flags = difficulty == 0 ? cellFlags : lockedFlags;
        if (difficulty == 0)
            graphics.drawImage(cardBackImage, 25, 60, 0);
        else
            graphics.drawImage(cardFrontImage, 25, 60, 0);
        if (b) {
            if (flags[selectedSlot] == 0)
                if (difficulty == 0 && rowIndex > 16) {
                    graphics.drawImage(lockedCellImage, 28, 65, 0);
                } else {
                    graphics.drawImage(blockImage, 28, 65, 0);
                }
            else {
                if (difficulty == 0)
                    drawCard(graphics, false, selectedSlot, 25, 60, false);
                else
                    drawSpriteAt(graphics, actorSlots[selectedSlot], 27, 85, false);
                if (detailItem != null)
                    drawSpriteAt(graphics, detailItem, 25, 140, true);
            }
        } else {
            selectedSlot = selectedSlot2;
            // Entry 12's sprite is drawn 6 pixels higher than the others.
            drawSpriteAt(graphics, cardSprites[selectedSlot], 25, 86 + (selectedSlot == 12 ? -6 : 0), false);
            drawScore(1, cellGrid[selectedSlot][9], 44, 77, graphics);
        }
        if (b && cardsVisible) {
            drawSprite(graphics, playerSprite, 34, 56);
            drawSprite(graphics, bossSprite, 34, 90);
            drawSprite(graphics, leftButton, 22, 72);
            drawSprite(graphics, rightButton, 47, 72);
        }
        if (difficulty == 0)
            drawIconAt(graphics, selectedSlot, 60, 50);
        else
            drawIconAltAt(graphics, selectedSlot, 60, 50);
        // Name, info and description labels are found by adding the entry index to a per-tab base
        // in Tables. The Menu.labels ids for each tab must therefore be laid out in entry order.
        SaveStore.drawTextBox(graphics, Menu.labels[Tables.nameLabelBase[difficulty] + selectedSlot], 8, 60, 70, 20, 0);
        SaveStore.drawText(graphics, Menu.labels[Tables.infoLabelBase[difficulty] + selectedSlot], 60, 120, 18, 0);
        SaveStore.drawTextBox(graphics, Menu.labels[Tables.detailLabelBase[difficulty] + selectedSlot], 10, 10, 150, 18, 20);
        if (b)
            drawCostIconsPair(graphics, -1, 10, difficulty == 1);
        else
            drawCostIcons(graphics, 7, -1);
    }

    /**
     * Detail view logic. State 0 sets up the shared detailItem for the selected grid entry and
     * falls into the reset to state 1. In state 1, left and right step to the previous or next
     * unlocked entry when cardsVisible is set, and back returns to the grid.
     */
    private void updateItemChooser() {
        switch (SaveStore.getState()) {
            case 0:
                cardsVisible = true;
                // When not coming from screen 10, the flags and count are loaded again for the
                // current tab, because the grid's setup did not run.
                if (SaveStore.getScreen() != 10) {
                    cardsVisible = false;
                    GameSave.getFlags(cellFlags);
                    GameSave.getBadges(lockedFlags);
                    dragTimer = difficulty == 0 ? cellFlags.length : lockedFlags.length - 2;
                }
                // The entry comes from the grid cursor, so hoverSlot2 and dragSlot must point at a
                // real entry and not the header.
                selectedSlot = hoverSlot2 * 5 + dragSlot;
                // detailItem is created once per visit; later selections only swap its spriteData.
                // The back key sets it to null so the next visit creates it again.
                if (detailItem == null) {
                    detailItem = new Effect(difficulty == 0 ? bitmapSprites[selectedSlot] : cellItems[selectedSlot],
                            0, 0);
                } else {
                    ((SpriteBase) detailItem).spriteData = difficulty == 0 ? bitmapSprites[selectedSlot] : cellItems[selectedSlot];
                }
                updateDetailItem();
                setupMenuItems();
                // falls through to advance the state
            case 4:
                SaveStore.setState(1);
                break;
            case 1:
                if (cardsVisible) {
                    if (isKeyHeld(3)) {
                        byte[] flags = difficulty == 0 ? cellFlags : lockedFlags;
                        // Steps back with wrap: adding dragTimer before subtracting 1 keeps the
                        // value positive, so with 20 entries, 0 goes to 19. The loop stops only on
                        // an entry whose flag is exactly 1.
                        do
                            selectedSlot = (selectedSlot + dragTimer - 1) % dragTimer;
                        while (flags[selectedSlot] != 1);
                        ((SpriteBase) detailItem).spriteData = difficulty == 0 ? bitmapSprites[selectedSlot] : cellItems[selectedSlot];
                        updateDetailItem();
                    } else if (isKeyHeld(4)) {
                        byte[] flags = difficulty == 0 ? cellFlags : lockedFlags;
                        // Steps forward with wrap, for example 19 goes to 0 with 20 entries,
                        // skipping entries whose flag is not exactly 1.
                        do
                            selectedSlot = (selectedSlot + dragTimer + 1) % dragTimer;
                        while (flags[selectedSlot] != 1);
                        ((SpriteBase) detailItem).spriteData = difficulty == 0 ? bitmapSprites[selectedSlot] : cellItems[selectedSlot];
                        updateDetailItem();
                    } else if (isKeyHeld(5) || isKeyHeld(6)) {
                        // A tab switch goes to entry 0 of the other tab without checking its flag.
                        difficulty = 1 - difficulty;
                        selectedSlot = 0;
                        dragTimer = difficulty == 0 ? cellFlags.length : lockedFlags.length - 2;
                        ((SpriteBase) detailItem).spriteData = (difficulty == 0 ? bitmapSprites[selectedSlot] : cellItems[selectedSlot]);
                        updateDetailItem();
                    }
                }
                if (isKeyHeld(2)) {
                    // Returning to screen 10 first writes the selection back into row and column,
                    // so the grid cursor lands on the last entry viewed. For example, entry 13
                    // becomes row 2, column 3.
                    if (SaveStore.getScreen() != 10) {
                        SaveStore.changeScreen(SaveStore.getScreen(), 1);
                    } else {
                        hoverSlot2 = selectedSlot / 5;
                        dragSlot = selectedSlot % 5;
                        SaveStore.changeScreen(10, 1);
                    }
                    detailItem = null;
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
     * Without hasExtra the count runs up to the recorded value: recordLives 8 on page 1 gives 8 -
     * 2 - 5 + 1 = 2, which is ids 7 and 8. Page 3 always shows 1.
     */
    private void setupPageRange(int pageIndex, boolean cursorMode) {
        int count;
        if (!hasExtra) {
            count = GameSave.getRecordLives() - 2 - pageIndex * 5 + 1;
        } else {
            count = 5;
        }
        if (currentPage == 3) {
            count = 1;
        }
        mouseY = count;
        // For the first build, levelMap gets the level ids, then ids 7 and 10. With hasExtra these
        // always sit at indexes 5 and 6, so with a smaller count the slots in between stay 0. In
        // cursor mode the existing menu is relabelled in place and shrunk to count.
        if (!cursorMode) {
            levelMap = new int[(hasExtra ? 5 : count) + 2];
            for (int i = 0; i < count; i++) {
                levelMap[i] = 2 + pageIndex * 5 + i;
            }
            levelMap[hasExtra ? 5 : count] = 7;
            levelMap[(hasExtra ? 5 : count) + 1] = 10;
        } else {
            for (int i = 0; i < count; i++) {
                Menu.setItem(i, 2 + pageIndex * 5 + i);
            }
            Menu.resize(count, count);
        }
    }

    /**
     * Level chooser logic. State 0 opens on the page and row of the recorded level. State 1 lets
     * page switching happen only with hasExtra, and confirm stores the chosen level and starts
     * reward flow 1.
     */
    private void updateUnitScreen() {
        switch (SaveStore.getState()) {
            case 0:
                // Both the page and the initial row come from the recorded value minus 2. For
                // example, 13 gives page 11 / 5 = 2 and row 11 % 5 = 1.
                currentPage = (GameSave.getRecordLives() - 2) / 5;
                // Paging needs a recorded score above 0 or cheats; without it only the page
                // holding the recorded level can be seen.
                hasExtra = GameSave.getRecordScore() > 0 || SaveGuard.isCheatEnabled();
                setupPageRange(currentPage, false);
                Menu.setMenu(4, levelMap, (GameSave.getRecordLives() - 2) % 5, mouseY);
                if (currentPage == 3) {
                    Menu.resize(mouseY, mouseY);
                }
                setupMenuItems();
                // falls through to advance the state
            case 4:
                SaveStore.setState(1);
                break;
            case 1:
                if (hasExtra) {
                    if (colOffset != -1)
                        Menu.setSelected(colOffset);
                    Menu.moveSelection(isKeyHeld(3), isKeyHeld(4), true);
                    if (isKeyHeld(5)) {
                        // Adding 4 before the modulo wraps page 0 left to 3 and page 3 right to 0.
                        currentPage--;
                        currentPage = (currentPage + 4) % 4;
                        setupPageRange(currentPage, true);
                    } else if (isKeyHeld(6)) {
                        currentPage++;
                        currentPage = (currentPage + 4) % 4;
                        setupPageRange(currentPage, true);
                    }
                }
                if (isKeyHeld(0) || isKeyHeld(1)) {
                    int sel = Menu.getSelected();
                    // Turns the row back into a level id; for example, row 2 on page 1 gives 2 + 5
                    // + 2 = 9. The id is saved as the new record before the reward flow starts.
                    levelIndex = sel + currentPage * 5 + 2;
                    GameSave.setRecordLives(levelIndex);
                    autoPlay = false;
                    if (GameSave.getRecordLives() == 0 && GameSave.getRecordScore() == 0) {
                        autoPlay = true;
                    }
                    startReward(1, 1, 12);
                    SaveStore.changeScreen(2, 0);
                } else if (isKeyHeld(2))
                    SaveStore.changeScreen(15, 0);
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
                graphics.drawRegion(cellSheet, 0, 20 * bit, 20, 20, 0, x + 25 * bit, y, 0);
            else
                graphics.drawRegion(cellSheet, 0, 20 * bit + 60, 20, 20, 0, x + 25 * bit, y, 0);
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

}
