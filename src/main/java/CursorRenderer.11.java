/*
 * Turns pointer releases on the canvas into input flags and selection fields, and draws numbers
 * from digit strip images. pointerReleased is the only entry point that acts. While paused it
 * tests a fixed set of buttons and returns. Otherwise it tests the two footer soft keys first,
 * then hands the tap to one handler per screen number from SaveStore.getScreen(). Most handlers
 * work in two steps: the first tap on an item stores it as the current selection, and a second tap
 * on the same item sets buttonPressed[0]. Static fields hold state shared across screens; instance
 * fields hold selections and layout.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* class file version 47.3 */
public final class CursorRenderer extends Canvas implements Runnable {
    /**
     * Source x boundaries of the glyphs in digitsImage, used by drawNumber. Digit d from 1 to 9
     * spans DIGIT_OFFSETS[d-1] to DIGIT_OFFSETS[d]. Digit 0 spans DIGIT_OFFSETS[9] to
     * DIGIT_OFFSETS[10]. So a 1 is 5 px wide and every other digit is 7 px. Entries past index 10
     * are not read in this class.
     */
    public static final int[] DIGIT_OFFSETS = {0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 124, 161, 198, 235, 284, 320, 328};
    
    /**
     * Tap flags, indexed by button. Index 0 confirms and 1 and 2 are the footer soft keys. In
     * handleLevelTap's layout, 3 and 4 sit above and below, and 5 and 6 sit to the left and right.
     * This class only ever sets them to true.
     */
    public static boolean[] buttonPressed = new boolean[13];
    public static int levelIndex = 0;
    public static boolean paused = false;
    /**
     * When not -1, this enables the right-hand paused button at x 102. When both this and
     * hoverSlot3 are -1, a tap anywhere in the top 176x138 area confirms instead.
     */
    public static int focusSlot = -1;
    /**
     * When not -1, this enables the left-hand paused button at x 10.
     */
    public static int hoverSlot3 = -1;
    public static boolean actionPending = false;
    /**
     * Set to 1 or 2 by the left or right paused button, together with clearing paused and raising
     * actionPending.
     */
    public static int pendingAction = -1;
    public static int killCount = 0;
    public static int goldCount = 0;
    public static SpriteData[] effectFrames = new SpriteData[5];
    public static Image digitsImage = null;
    public static Image digitsSmallImage = null;
    public static Image actionImage = null;
    private static Effect bonusSprite = null;
    private static boolean awaitingInput = false;
    
    public Image backgroundImage = null;
    public Image gridImage = null;
    public Image buttonImage = null;
    public Image panelImage = null;
    public Image overlayImage = null;
    public int rowIndex;
    public int colIndex2;
    public int[][] gridCells;
    public boolean gridMultiRow;
    public int selectedRow;
    public boolean finishedFlag = false;
    public boolean dialogActive = false;
    public int dialogIndex = 0;
    public int animationTick;
    public boolean autoPlay = false;
    public boolean gameRunning = false;
    public int gridRow = 0;
    public int colIndex = 0;
    /**
     * Per-slot anchor tables read by handleBoardTap as [row 0..3][column 0..1]. Each entry is the
     * bottom-left corner of a 20x45 hit box.
     */
    public int[][] cellXs = Tables.slotX;
    public int[][] cellYs = Tables.slotY;
    public int[] bonusScript;
    public int bonusIndex;
    public boolean gameOver;
    public boolean easyMode;
    public int difficulty;
    public int hoverSlot2;
    public int dragSlot;
    public boolean confirmMode;
    public int cameraX;
    public int cameraY;
    public boolean busy;
    private int hoverTimer;
    private int cursorX;
    private int cursorY;
    private int centerX;
    private int centerY;
    private int difficulty2;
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

    /**
     * Draws a non-negative number from digitsImage, one 13 px high glyph per digit, starting from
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
                    currentWidth = DIGIT_OFFSETS[10] - DIGIT_OFFSETS[9];
                } else if (figure == 1) {
                    currentWidth = DIGIT_OFFSETS[figure] - DIGIT_OFFSETS[figure - 1];
                } else if (figure < 10) {
                    currentWidth = DIGIT_OFFSETS[figure] - DIGIT_OFFSETS[figure - 1];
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
                currentWidth = DIGIT_OFFSETS[10] - DIGIT_OFFSETS[9];
                gfx.drawRegion(digitsImage, DIGIT_OFFSETS[9], 0, currentWidth, 13, 0, drawX, y, align);
            } else if (figure == 1) {
                currentWidth = DIGIT_OFFSETS[figure] - DIGIT_OFFSETS[figure - 1];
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
                gfx.drawRegion(digitsImage, DIGIT_OFFSETS[figure - 1], 0, currentWidth, 13, 0, drawX + offset, y, align);
            } else if (figure < 10) {
                currentWidth = DIGIT_OFFSETS[figure] - DIGIT_OFFSETS[figure - 1];
                gfx.drawRegion(digitsImage, DIGIT_OFFSETS[figure - 1], 0, currentWidth, 13, 0, drawX, y, align);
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
     * actionImage with 11 px high glyphs that are 7 px wide, or 4 px for a 1. Mode 1 uses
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
                        gfx.drawRegion(actionImage, 60, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 52, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 1:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 0, 0, 4, 11, 0, x - 4, y, 0);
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
                        gfx.drawRegion(actionImage, 4, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 4, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 3:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 11, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 10, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 4:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 18, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 16, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 5:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 25, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 22, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 6:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 32, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 28, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 7:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 39, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 34, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 8:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 46, 0, 7, 11, 0, x - 7, y, 0);
                        x -= 7;
                    } else if (mode == 1) {
                        gfx.drawRegion(digitsSmallImage, 40, 0, 6, 9, 0, x - 6, y, 0);
                        x -= 6;
                    }
                    break;
                case 9:
                    if (mode == 0) {
                        gfx.drawRegion(actionImage, 53, 0, 7, 11, 0, x - 7, y, 0);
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
     * All touch handling happens on release. The paused path always returns before any per-screen
     * dispatch, so paused taps never reach the screen handlers.
     */
    public final void pointerReleased(int tx, int ty) {
        // Path a — paused sub-menu
        if (CursorRenderer.paused) {
            // The two paused buttons share one row. Its top is killCount + goldCount - 23 and it
            // is 15 px tall; the left button is at x 10 and the right one at x 102, each 64 px
            // wide. Either one clears paused and queues its action number.
            if (CursorRenderer.hoverSlot3 != -1 && isInside(tx, ty, 10,
                    CursorRenderer.killCount + CursorRenderer.goldCount - 8 - 15, 64, 15)) {
                CursorRenderer.pendingAction = 1;
                CursorRenderer.paused = false;
                CursorRenderer.actionPending = true;
            }
            if (CursorRenderer.focusSlot != -1 && isInside(tx, ty, 102,
                    CursorRenderer.killCount + CursorRenderer.goldCount - 8 - 15, 64, 15)) {
                CursorRenderer.pendingAction = 2;
                CursorRenderer.paused = false;
                CursorRenderer.actionPending = true;
            }
            if (CursorRenderer.hoverSlot3 == -1 && CursorRenderer.focusSlot == -1 &&
                    isInside(tx, ty, 0, 0, 176, 138)) {
                CursorRenderer.buttonPressed[0] = true;
            }
            // Arrow buttons are placed relative to killCount. Up and down are offered only when
            // gridCells has more than one row, and left and right only when the selected row has
            // more than one cell. selectedRow must index into gridCells.
            if (gridMultiRow) {
                if (gridCells.length > 1) {
                    if (isInside(tx, ty, 25, CursorRenderer.killCount, 19, 25)) {
                        CursorRenderer.buttonPressed[3] = true;
                    }
                    if (isInside(tx, ty, 25, CursorRenderer.killCount + 25 + 26, 19, 16)) {
                        CursorRenderer.buttonPressed[4] = true;
                    }
                }
                if (gridCells[selectedRow].length > 1) {
                    if (isInside(tx, ty, 0, CursorRenderer.killCount + 25, 25, 26)) {
                        CursorRenderer.buttonPressed[5] = true;
                    }
                    if (isInside(tx, ty, 44, CursorRenderer.killCount + 25, 25, 26)) {
                        CursorRenderer.buttonPressed[6] = true;
                    }
                }
            }
            return;
        }

        // Path b — normal input, dispatch based on current screen via switch
        if (isInside(tx, ty, 0, 198, 46, 10)) {
            CursorRenderer.buttonPressed[1] = true;
            return;
        }
        if (isInside(tx, ty, 130, 198, 46, 10)) {
            CursorRenderer.buttonPressed[2] = true;
            return;
        }

        // Screens without a case, and the listed no-op cases, ignore taps except for the footer
        // soft keys above.
        switch (SaveStore.getScreen()) {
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
                // pendingOptionB.
                if (isInside(tx, ty, 0, 125, 176, 18)) {
                    this.pendingOptionB = 0;
                } else if (isInside(tx, ty, 0, 143, 176, 18)) {
                    this.pendingOptionB = 1;
                }
                // This confirms when pendingOptionB matches the menu's current selection, so
                // tapping the already selected row acts as confirm.
                if (Menu.getSelected() == this.pendingOptionB) {
                    CursorRenderer.buttonPressed[0] = true;
                }
                break;
            }
            case 17: {
                // While busy is set, taps on this screen are dropped.
                if (!this.busy) {
                    handleSelectTap(tx, ty);
                }
                break;
            }
            case 18: handleConfirmTap(tx, ty); break;
            case 19: {
                if (isInside(tx, ty, 0, 170, 176, 25)) {
                    CursorRenderer.buttonPressed[0] = true;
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
     * pairs are pendingOptionA to colOffset, pendingOptionB to hitSlot, hitRow2 to hitCol2, and
     * marginX to marginY. A committed field is -1 when nothing was pending, so each tap is
     * reported by one call only.
     */
    private void commitPendingOptions() {
        this.colOffset = -1;
        if (this.pendingOptionA != -1) {
            this.colOffset = this.pendingOptionA;
            this.pendingOptionA = -1;
        }

        this.hitSlot = -1;
        if (this.pendingOptionB != -1) {
            this.hitSlot = this.pendingOptionB;
            this.pendingOptionB = -1;
        }

        this.hitCol2 = -1;
        if (this.hitRow2 != -1) {
            this.hitCol2 = this.hitRow2;
            this.hitRow2 = -1;
        }

        this.marginY = -1;
        if (this.marginX != -1) {
            this.marginY = this.marginX;
            this.marginX = -1;
        }
    }

    
    /**
     * Left and right buttons sit at y 270. A wide button at (39, 170) confirms. The else-if order
     * makes the first matching box win.
     */
    private void handleFooterTap(int x, int y) {
        if (isInside(x, y, 50, 270, 20, 25)) {
            CursorRenderer.buttonPressed[5] = true;
        } else if (isInside(x, y, 172, 270, 20, 25)) {
            CursorRenderer.buttonPressed[6] = true;
        } else if (isInside(x, y, 39, 170, 98, 20)) {
            CursorRenderer.buttonPressed[0] = true;
        }
    }
    
    /**
     * The four buttons form a cross. Up is at (25, 35), down at (25, 86), and left and right are
     * at y 60 on either side of x 25 to 44.
     */
    private void handleLevelTap(int x, int y) {
        if (isInside(x, y, 0, 60, 25, 26)) {
            CursorRenderer.buttonPressed[5] = true;
        } else if (isInside(x, y, 44, 60, 25, 26)) {
            CursorRenderer.buttonPressed[6] = true;
        } else if (isInside(x, y, 25, 35, 19, 25)) {
            CursorRenderer.buttonPressed[3] = true;
        } else if (isInside(x, y, 25, 86, 19, 25)) {
            CursorRenderer.buttonPressed[4] = true;
        }
    }
    
    /**
     * Six 20 px rows start at y 45, so row k has its top at 45 + 20k. A miss leaves hitRow2
     * unchanged.
     */
    private void handleSelectTap(int x, int y) {
        if (isInside(x, y, 0, 45, 176, 20)) {
            hitRow2 = 0;
        } else if (isInside(x, y, 0, 65, 176, 20)) {
            hitRow2 = 1;
        } else if (isInside(x, y, 0, 85, 176, 20)) {
            hitRow2 = 2;
        } else if (isInside(x, y, 0, 105, 176, 20)) {
            hitRow2 = 3;
        } else if (isInside(x, y, 0, 125, 176, 20)) {
            hitRow2 = 4;
        } else if (isInside(x, y, 0, 145, 176, 20)) {
            hitRow2 = 5;
        }
        // A tap on the row the menu already has selected is a confirm.
        if (Menu.getSelected() == hitRow2) {
            CursorRenderer.buttonPressed[0] = true;
        }
    }
    
    /**
     * Arrow buttons sit at y 51. Below them are five 22 px rows from y 70, so row k has its top at
     * 70 + 22k and sets pendingOptionA to k.
     */
    private void handleNavTap(int x, int y) {
        if (isInside(x, y, 51, 51, 20, 25)) {
            CursorRenderer.buttonPressed[5] = true;
        } else if (isInside(x, y, 115, 51, 20, 25)) {
            CursorRenderer.buttonPressed[6] = true;
        } else if (isInside(x, y, 0, 70, 176, 22)) {
            pendingOptionA = 0;
        } else if (isInside(x, y, 0, 92, 176, 22)) {
            pendingOptionA = 1;
        } else if (isInside(x, y, 0, 114, 176, 22)) {
            pendingOptionA = 2;
        } else if (isInside(x, y, 0, 136, 176, 22)) {
            pendingOptionA = 3;
        } else if (isInside(x, y, 0, 158, 176, 22)) {
            pendingOptionA = 4;
        }
        if (Menu.getSelected() == pendingOptionA) {
            CursorRenderer.buttonPressed[0] = true;
        }
    }
    
    /**
     * Eighteen-pixel rows start at y 46. marginX gets a menu item number, not the visual row,
     * because some layouts hide entries. With gameOver, rows 0 to 7 map straight through.
     */
    private void handleSlotTap(int x, int y) {
        if (this.gameOver) {
            if (isInside(x, y, 0, 46, 176, 18)) {
                marginX = 0;
            } else if (isInside(x, y, 0, 64, 176, 18)) {
                marginX = 1;
            } else if (isInside(x, y, 0, 82, 176, 18)) {
                marginX = 2;
            } else if (isInside(x, y, 0, 100, 176, 18)) {
                marginX = 3;
            } else if (isInside(x, y, 0, 118, 176, 18)) {
                marginX = 4;
            } else if (isInside(x, y, 0, 136, 176, 18)) {
                marginX = 5;
            } else if (isInside(x, y, 0, 154, 176, 18)) {
                marginX = 6;
            } else if (isInside(x, y, 0, 172, 176, 18)) {
                marginX = 7;
            }
        } else if (this.easyMode) {
            if (isInside(x, y, 0, 46, 176, 18)) {
                marginX = 0;
            } else if (isInside(x, y, 0, 64, 176, 18)) {
                marginX = 3;
            } else if (isInside(x, y, 0, 82, 176, 18)) {
                marginX = 4;
            } else if (isInside(x, y, 0, 100, 176, 18)) {
                marginX = 5;
            } else if (isInside(x, y, 0, 118, 176, 18)) {
                marginX = 6;
            } else if (isInside(x, y, 0, 136, 176, 18)) {
                marginX = 7;
            }
        } else if (isInside(x, y, 0, 46, 176, 18)) {
            marginX = 0;
        } else if (isInside(x, y, 0, 64, 176, 18)) {
            marginX = 2;
        } else if (isInside(x, y, 0, 82, 176, 18)) {
            marginX = 3;
        } else if (isInside(x, y, 0, 100, 176, 18)) {
            marginX = 4;
        } else if (isInside(x, y, 0, 118, 176, 18)) {
            marginX = 5;
        } else if (isInside(x, y, 0, 136, 176, 18)) {
            marginX = 6;
        } else if (isInside(x, y, 0, 154, 176, 18)) {
            marginX = 7;
        }
        // A tap on an item the menu already has selected confirms it. A miss keeps the old
        // marginX.
        if (Menu.getSelected() == marginX) {
            CursorRenderer.buttonPressed[0] = true;
        }
    }
    
    private void handleGridTap(int x, int y) {
        // Top buttons only while nothing is highlighted; a tap there clears the highlight
        if (this.hoverSlot2 == -1) {
            if (isInside(x, y, 50, 14, 20, 25)) {
                CursorRenderer.buttonPressed[5] = true;
            } else if (isInside(x, y, 172, 14, 20, 25)) {
                CursorRenderer.buttonPressed[6] = true;
            }
        } else if (isInside(x, y, 0, 0, 176, 40)) {
            this.hoverSlot2 = -1;
        }

        // Grid hit detection for the two layouts; a second tap on a cell confirms it
        if (this.difficulty == 0) {
            // Cells are 30x30 from x 18, with the top edge taken from Tables.sizeX[0]. For
            // example, x=80 gives column (80-18)/30 = 2. Because edges are inclusive, x=157 gives
            // 139/30 = 4, so columns run from 0 to 4.
            if (isInside(x, y, 18, Tables.sizeX[0], 139, 116)) {
                this.colIndex = (x - 18) / 30;
                this.gridRow = (y - Tables.sizeX[0]) / 30;
                // hoverSlot2 holds the highlighted row and dragSlot its column. Tapping the same
                // cell again confirms; a different cell only moves the highlight.
                if (this.hoverSlot2 == this.gridRow && this.dragSlot == this.colIndex) {
                    CursorRenderer.buttonPressed[0] = true;
                } else {
                    this.dragSlot = this.colIndex;
                    this.hoverSlot2 = this.gridRow;
                }
            }
        } else if (isInside(x, y, 18, Tables.sizeX[1], 139, 106)) {
            this.colIndex = (x - 18) / 30;
            this.gridRow = (y - Tables.sizeX[1]) / 40;
            if (this.hoverSlot2 == this.gridRow && this.dragSlot == this.colIndex) {
                CursorRenderer.buttonPressed[0] = true;
            } else {
                this.dragSlot = this.colIndex;
                this.hoverSlot2 = this.gridRow;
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
        if (this.autoPlay && this.dialogActive && this.dialogIndex < 10) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }

        } else if (this.autoPlay && !this.dialogActive && this.dialogIndex == 9) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }

        // Two-button dialog
        } else if (this.autoPlay && this.dialogActive && this.dialogIndex == 10) {
            if (isInside(x, y, 0, 118, 46, 10)) {
                CursorRenderer.buttonPressed[1] = true;
            }
            if (isInside(x, y, 130, 118, 46, 10)) {
                CursorRenderer.buttonPressed[2] = true;
            }

        } else if (this.gameRunning && !this.autoPlay && this.dialogActive) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }

        // Level-specific action prompts
        } else if (levelIndex == 17 && awaitingInput && finishedFlag && actionPending
                && bonusSprite.state == 2 && bonusSprite.index == bonusSprite.length - 1) {
            if (isInside(x, y, 0, 34, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }
        } else if (levelIndex == 2 && awaitingInput && finishedFlag && actionPending
                && bonusSprite.state == 1 && bonusSprite.index == bonusSprite.length - 1) {
            if (isInside(x, y, 0, 34, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }

        // Main play area
        } else if (isInside(x, y, 3, 13, 171, 125)) {
            // Here gridRow is computed from x over 19 px columns, and colIndex from y over 25 px
            // rows. This is the reverse of handleGridTap.
            if (this.difficulty2 == 0) {
                // Tapping the already highlighted 19x25 cell at centerX and centerY confirms it.
                if (isInside(x, y, this.centerX, this.centerY, 19, 25)) {
                    CursorRenderer.buttonPressed[0] = true;
                } else {
                    // For example, a tap at (60, 70) gives gridRow 57/19 = 3 and colIndex 57/25 =
                    // 2. If the level allows that row, the highlight moves to (60, 63).
                    this.gridRow = (x - 3) / 19;
                    this.colIndex = (y - 13) / 25;

                    // Which rows can take the highlight depends on the level. Level 0 allows only
                    // colIndex 2, level 1 allows 1 to 3, and every other level allows all rows.
                    // gridRow and colIndex are updated even when the highlight stays put.
                    if (levelIndex == 0) {
                        if (this.colIndex == 2) {
                            this.centerX = 3 + this.gridRow * 19;
                            this.centerY = 13 + this.colIndex * 25;
                        }
                    } else if (levelIndex == 1) {
                        if (this.colIndex == 1 || this.colIndex == 2 || this.colIndex == 3) {
                            this.centerX = 3 + this.gridRow * 19;
                            this.centerY = 13 + this.colIndex * 25;
                        }
                    } else {
                        this.centerX = 3 + this.gridRow * 19;
                        this.centerY = 13 + this.colIndex * 25;
                    }
                }
            }

        // Secondary grid hit detection
        } else if (isInside(x, y, this.gridOriginX, this.gridOriginY,
                            5 * this.cellW, 2 * this.cellW) && this.difficulty2 == 1) {
            // Tapping the 19x26 cursor cell confirms. Any other tap snaps the cursor to the
            // top-left corner of the tapped cell.
            if (isInside(x, y, this.cursorX, this.cursorY, 19, 26)) {
                CursorRenderer.buttonPressed[0] = true;
            } else {
                this.gridRow = (x - this.gridOriginX) / this.cellW;
                this.colIndex = (y - this.gridOriginY) / this.cellH;
                this.cursorX = this.gridOriginX + this.gridRow * this.cellW;
                this.cursorY = this.gridOriginY + this.colIndex * this.cellH;
            }
        }
    }
    
    /**
     * In confirmMode, two 24 px rows at y 80 and 104 select cameraY 0 or 1. The second row
     * responds only while GameSave.getRecordId(cameraX) is non-zero. Otherwise three 40 px rows at
     * y 55, 95 and 135 select cameraX 0 to 2. In both modes a tap on the row already chosen sets
     * buttonPressed[0].
     */
    private void handleToggleTap(int x, int y) {
        if (this.confirmMode) {
            if (isInside(x, y, 0, 80, 176, 24)) {
                if (this.cameraY == 0) {
                    CursorRenderer.buttonPressed[0] = true;
                } else {
                    this.cameraY = 0;
                }
            } else if (isInside(x, y, 0, 104, 176, 24) && GameSave.getRecordId(this.cameraX) != 0) {
                if (this.cameraY == 1) {
                    CursorRenderer.buttonPressed[0] = true;
                } else {
                    this.cameraY = 1;
                }
            }
        } else if (isInside(x, y, 0, 55, 176, 40)) {
            if (this.cameraX == 0) {
                CursorRenderer.buttonPressed[0] = true;
            } else {
                this.cameraX = 0;
            }
        } else if (isInside(x, y, 0, 95, 176, 40)) {
            if (this.cameraX == 1) {
                CursorRenderer.buttonPressed[0] = true;
            } else {
                this.cameraX = 1;
            }
        } else if (isInside(x, y, 0, 135, 176, 40)) {
            if (this.cameraX == 2) {
                CursorRenderer.buttonPressed[0] = true;
            } else {
                this.cameraX = 2;
            }
        }
    }
    
    private void handleSkipTap(int x, int y) {
        // A tap is accepted only while animationTick is 8 and bonusSprite is not done. bonusSprite
        // must be set by then.
        if (this.animationTick == 8 && !bonusSprite.done) {
            if (isInside(x, y, 0, 69, 176, 70)) {
                CursorRenderer.buttonPressed[0] = true;
            }
        }
    }
    
    /**
     * While bonusScript has entries left past bonusIndex, only the central dialog box responds.
     * After that, the tap is mapped to a board cell and then compared with Cursor.
     */
    private void handleBoardTap(int x, int y) {
        if (this.bonusScript != null && this.bonusIndex < this.bonusScript.length) {
            if (isInside(x, y, 0, 68, 176, 72)) {
                CursorRenderer.buttonPressed[0] = true;
            }
        } else if (isInside(x, y, 7, 17, 115, 112)) {
            this.gridRow = (y - 17) / 28;
            this.colIndex = (x - 7) / 23;
        } else if (isInside(x, y, 7, 141, 115, 56)) {
            this.gridRow =
                4 + (y - 138 - 0 - 3) / 28;
            this.colIndex = (x - 7) / 23;
        } else if (isInside(x, y, 127, 142, 40, 36)) {
            this.gridRow = 4;
            this.colIndex = 5;
        } else if (isInside(x, y, 127, 170, 40, 36)) {
            this.gridRow = 5;
            this.colIndex = 5;
        } else {
            // Checks the 4x2 slot boxes as columns 6 and 7. Every matching box overwrites the
            // result, so the last match wins. The loop leaves rowIndex at 4 and colIndex2 at 2.
            for (this.rowIndex = 0; this.rowIndex < 4; this.rowIndex++) {
                for (this.colIndex2 = 0; this.colIndex2 < 2; this.colIndex2++) {
                    if (isInside(x, y,
                            this.cellXs[this.rowIndex][this.colIndex2],
                            this.cellYs[this.rowIndex][this.colIndex2] - 45, 20, 45)) {
                        this.gridRow = this.rowIndex;
                        this.colIndex = 6 + this.colIndex2;
                    }
                }
            }
        }

        // Tapping the cell Cursor already holds confirms it. Otherwise the cursor moves only when
        // Cursor.isValidTarget accepts the cell.
        if (Cursor.getCol() == this.colIndex && Cursor.getRow() == this.gridRow) {
            CursorRenderer.buttonPressed[0] = true;
        } else if (Cursor.isValidTarget(this.gridRow, this.colIndex)) {
            Cursor.setCol(this.colIndex);
            Cursor.setRow(this.gridRow);
        }
    }
    
    /**
     * Taps confirm only while hoverTimer is 0, 1 or 2, and only inside the central 176x70 box at y
     * 69.
     */
    private void handleConfirmTap(int x, int y) {
        if ((this.hoverTimer == 0 || this.hoverTimer == 1 || this.hoverTimer == 2)
                && isInside(x, y, 0, 69, 176, 70)) {
            CursorRenderer.buttonPressed[0] = true;
        }
    }
}
