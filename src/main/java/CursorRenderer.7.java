/*
 * Paints a card-board screen on a MIDP Canvas, and the integer phase picks what it shows. Phases
 * below 60 and from 62 to 77 slide the side panel and layout in or out by offsets computed from
 * phase. Phase 60 draws the interactive 4-by-5 upper board, the 2-by-6 lower grid, the cursor and
 * the hint text, and phase 61 shows item status. updateDialog advances three text counters
 * (hintCounter, pageCount, bannerPos) and sets currentLabel, and drawSpeech reads the same
 * counters and label to place scrolling text. The fields rowIndex and colIndex2 are shared: the
 * grid painters use them as loop counters, and phase 60 then reloads them from Cursor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* class file version 47.3 */
public final class CursorRenderer extends Canvas
implements Runnable
{
  public Image backgroundImage2 = null;
  public Image barFrameImage = null;
  public Image cardBackImage = null;
  public Image altCardFrame = null;
  public Image cardSelectEdge = null;
  public Image dayLeftEdge = null;
  public Image dayRightEdge = null;
  public Image altSceneImage = null;
  public Image altSlideImage = null;
  public Image buttonImage3 = null;
  public Image frameImage = null;
  /**
   * coinImage and blankImage are scratch slots that drawBoard and drawLowerGrid reassign for each
   * cell, not fixed assets; after a paint they hold whatever the last cell set, and case 1 of
   * drawLowerGrid sets both to null.
   */
  public Image coinImage = null;
  public Image blankImage = null;
  public Image blockImage = null;
  public Image lockedCellImage = null;
  public Image mineImage = null;
  public Image boltImage = null;
  public Image endImage = null;
  public Image boxImage = null;
  public Image boardImage = null;
  public Image bannerImage = null;
  public static final int[] itemIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, -1, -1 };
  public int[] cooldownMax = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  /**
   * Rows are indexed by card code, which is 5*row+col on the upper board or a placedCodes entry on
   * the lower grid; column 9 is the value passed to drawScore while the cursor rests on that card.
   */
  public static int[][] cardTable;
  /**
   * One sprite per card code from 0 to 19; the static block creates 20 null slots, and phase 60
   * dereferences entries, so they have to be assigned before that phase runs.
   */
  public static Effect[] cardSprites2;
  public byte[] unlockFlags = new byte[17];
  /**
   * Five slots, but updateDialog scans only the first recordCount; a slot fires texts[12] when
   * menuTimer equals its value minus boardWidth.
   */
  public static int[] recordValues;
  public static int recordCount;
  public static int[] thresholds;
  /**
   * Serves as the outer loop counter in drawBoard and drawLowerGrid and as the cursor row in phase
   * 60; after drawLowerGrid it is left at 2 and colIndex2 at 6.
   */
  public int rowIndex;
  public int colIndex2;
  public static int levelIndex;
  public static boolean demoMode;
  /**
   * On level 16, updateDialog restarts the page text when menuTimer equals this value; it starts
   * at -1.
   */
  public int lastTarget2 = -1;
  /**
   * The values 5 and 7 switch every panel draw to altSceneImage or altSlideImage instead of the
   * day edge images.
   */
  public int layoutKind;
  public Effect gemSprite = null;
  public static boolean costHighlight;
  private static int menuTimer;
  private Effect cursorSprite = null;
  public int phase = 0;
  public int resultType = 0;
  public int selRow = 0;
  public int selCol = 0;
  /**
   * With 2, phase 60 draws cardSelectEdge around selRow/selCol and puts cost icons at y 185; with
   * 3 it uses y 197 and draws no selection frame.
   */
  public int maxTowers = 3;
  /**
   * Card code for each lower-grid cell, where -1 means no code. drawLowerGrid reads it only where
   * layoutTable holds 2, and then uses it to index cardTable and cardSprites2, so such a cell
   * needs a code from 0 to 19.
   */
  public int[][] placedCodes = new int[][] { { -1, -1, -1, -1, -1, -1 }, { -1, -1, -1, -1, -1, -1 } };
  /**
   * State per upper-board cell. The value 1 draws the card back with a card or score, 2 a zombie
   * card, 3 a zombie card with blockImage, and 4 one with lockedCellImage; any other value draws
   * nothing.
   */
  public int[][] cellStates = new int[4][5];
  /**
   * Columns 0 to 4 take 1 (empty), 2 (placed card), 3 (block) or 4 (locked); column 5 takes 5 or 6
   * for the upper or lower button. By default row 0 is empty and row 1 holds two blocked and two
   * locked cells.
   */
  public int[][] layoutTable = new int[][] { { 1, 1, 1, 1, 1, 5 }, { 1, 3, 3, 4, 4, 6 } };
  /**
   * These hold the BoardLayout arrays themselves, so writes through either name are seen by both;
   * phase 60 indexes them with the cursor row and colIndex2 - 6.
   */
  public int[][] cellXs = BoardLayout.spans;
  public int[][] cellYs = BoardLayout.pairs;
  public String[] currentTexts;
  public String currentLabel;
  /**
   * Length of each counter band: the text code treats [0,w), [w,2w) and [2w,3w) as separate stages
   * of hintCounter and pageCount.
   */
  public int boardWidth;
  public int pageCount;
  public int bannerPos;
  public int hintCounter;
  /**
   * Target per Progress stat index; updateDialog and phase 61 compare Progress.getStat(n) with
   * entry n.
   */
  public static final int[] requiredCounts;
  
  /**
   * Draws the frame for the current phase and only reads phase, never changes it. Each slide phase
   * repaints the bottom bar, the lower grid, the bar frame and the level cell, then shifts the
   * layout and panel by an offset that grows linearly with phase.
   */
  private void drawPhase(Graphics gfx)
  {
    int gap = 0;
    int dx;
    if ((this.phase >= 0) && (this.phase < 20))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayLeftEdge, 0, 0, 0);
      } else {
        gfx.drawImage(this.altSceneImage, 0, 0, 0);
      }
      paintLayout(gfx, 55, true);
    }
    else if ((this.phase >= 20) && (this.phase < 35))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // At phase 20 the layout sits at offset 55 and the left edge at 0; at phase 34 the layout
      // offset is 1*55/15 = 3 and dx is 14*55/15 = 51, so both move left by about 3.7 px per step.
      paintLayout(gfx, (35 - this.phase) * 55 / 15, true);
      dx = (this.phase - 20) * 55 / 15;
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayLeftEdge, -dx, 0, 0);
      } else {
        gfx.drawImage(this.altSceneImage, -dx, 0, 0);
      }
    }
    else if ((this.phase >= 35) && (this.phase < 45))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // From phase 35 to 44 the layout offset runs from 0 to -33 while the right panel moves from
      // x 176 to 143. Slots are drawn at dx - 139, so they follow the panel and reach offset 4 at
      // phase 44 and 0 once phase 45 pins the panel at 139.
      paintLayout(gfx, -((this.phase - 35) * 37 / 10), true);
      dx = 176 - (this.phase - 35) * 37 / 10;
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, dx, 0, 0);
      } else {
        gfx.drawImage(this.altSlideImage, dx, 0, 0);
      }
      paintSlots(gfx, 0, dx - 139);
    }
    else if ((this.phase >= 45) && (this.phase < 60))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 139, 0, 0);
      } else {
        gfx.drawImage(this.altSlideImage, 139, 0, 0);
      }
      paintLayout(gfx, -37, true);
      paintSlots(gfx, 0, 0);
    }
    else if (this.phase == 60)
    {
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 139, 0, 0);
      } else {
        gfx.drawImage(this.altSlideImage, 139, 0, 0);
      }
      paintLayout(gfx, -37, true);
      paintBottomBar(gfx);
      drawBoard(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 64, 198);
      // These reads must come after drawBoard and drawLowerGrid, because those loops leave
      // rowIndex at 2 and colIndex2 at 6.
      this.rowIndex = Cursor.getRow();
      this.colIndex2 = Cursor.getCol();
      // The branches below index as if 0 meant rows 0 to 3 of the upper board, 1 rows 4 and 5
      // (read as rowIndex - 4), 2 the column-5 buttons and 3 columns from 6 up (read as colIndex2
      // - 6).
      this.resultType = zoneOf(this.rowIndex, this.colIndex2);
      paintSlots(gfx, this.resultType, 0);
      if (this.resultType == 0)
      {
        // The cursor is drawn 2 px above and left of the cell origin (7+23*col, 17+28*row); row 1,
        // col 2 gives (51, 43).
        drawSprite(gfx, this.cursorSprite, 7 + 23 * this.colIndex2 - 2, 17 + 28 * this.rowIndex - 2);
        if (this.maxTowers == 2)
        {
          gfx.drawImage(this.cardSelectEdge, 7 + 23 * this.selCol - 2, 143 + 28 * this.selRow - 2, 0);
          drawCostIcons(gfx, 186, 185);
        }
        else if (this.maxTowers == 3)
        {
          drawCostIcons(gfx, 186, 197);
        }
        // A hovered face-down card shows its sprite 26 px below the cell top, with code 12 raised
        // 6 px. update follows draw, so the sprite advances only on frames where it is hovered.
        if (this.cellStates[this.rowIndex][this.colIndex2] == 1)
        {
          int px = 7 + 23 * this.colIndex2;
          int py = 17 + 28 * this.rowIndex;
          cardSprites2[(5 * this.rowIndex + this.colIndex2)].posX = (px + 0);
          cardSprites2[(5 * this.rowIndex + this.colIndex2)].posY = (py + 26 + (5 * this.rowIndex + this.colIndex2 == 12 ? -6 : 0));
          cardSprites2[(5 * this.rowIndex + this.colIndex2)].draw(gfx);
          cardSprites2[(5 * this.rowIndex + this.colIndex2)].update();
        }
      }
      else if (this.resultType == 1)
      {
        if ((this.layoutTable[this.selRow][this.selCol] != 1) && (this.layoutTable[this.selRow][this.selCol] == 2))
        {
          drawCostIcons(gfx, 186, 197);
          int px = 7 + 23 * this.colIndex2;
          int py = 141 + 28 * (this.rowIndex - 4);
          // The sprite comes from the placed code under the cursor, in lower-grid coordinates
          // (rowIndex - 4), and is placed with the same offsets as on the upper board.
          cardSprites2[this.placedCodes[(this.rowIndex - 4)][this.colIndex2]].posX = (px + 0);
          cardSprites2[this.placedCodes[(this.rowIndex - 4)][this.colIndex2]].posY = (py + 26 + (this.placedCodes[(this.rowIndex - 4)][this.colIndex2] == 12 ? -6 : 0));
          cardSprites2[this.placedCodes[(this.rowIndex - 4)][this.colIndex2]].draw(gfx);
          cardSprites2[this.placedCodes[(this.rowIndex - 4)][this.colIndex2]].update();
        }
        else
        {
          drawCostIcons(gfx, -1, 197);
        }
        drawSprite(gfx, this.cursorSprite, 7 + 23 * this.colIndex2 - 2, 141 + 28 * (this.rowIndex - 4) - 2);
      }
      else if (this.resultType == 2)
      {
        drawCostIcons(gfx, -1, 197);
        // Row 4 selects the upper button and row 5 the lower one; any other position falls back to
        // the upper button's drawing.
        if ((this.rowIndex == 4) && (this.colIndex2 == 5))
        {
          gfx.drawImage(this.boxImage, 127, 142, 0);
          // Anchor 3 is HCENTER|VCENTER, so the strip is centred on (147,154). It copies boltImage
          // rows 11 to 21, while drawLowerGrid copies rows 0 to 10 for the same button when the
          // cursor is elsewhere.
          gfx.drawRegion(this.boltImage, 0, 11, 34, 11, 0, 147, 154, 3);
        }
        else if ((this.rowIndex == 5) && (this.colIndex2 == 5))
        {
          gfx.drawImage(this.boxImage, 127, 170, 0);
          gfx.drawRegion(this.boltImage, 0, 34, 34, 12, 0, 147, 182, 3);
        }
        else
        {
          gfx.drawImage(this.boxImage, 127, 142, 0);
          gfx.drawRegion(this.boltImage, 0, 11, 34, 11, 0, 147, 154, 3);
        }
      }
      else if (this.resultType == 3)
      {
        if (this.maxTowers == 2) {
          drawCostIcons(gfx, 186, 185);
        } else {
          drawCostIcons(gfx, 186, 197);
        }
        // The gem is placed from cellXs/cellYs at [rowIndex][colIndex2 - 6], shifted 5 px right
        // and 10 px up.
        drawSprite(gfx, this.gemSprite, this.cellXs[this.rowIndex][(this.colIndex2 - 6)] + 5, this.cellYs[this.rowIndex][(this.colIndex2 - 6)] - 10);
        if (this.maxTowers == 2) {
          gfx.drawImage(this.cardSelectEdge, 7 + 23 * this.selCol - 2, 143 + 28 * this.selRow - 2, 0);
        }
      }
      // In demoMode no text is drawn; otherwise only the hint band is requested.
      if (!demoMode) {
        drawSpeech(gfx, false, true, false);
      }
      drawTutorial(gfx);
    }
    else if (this.phase == 61)
    {
      drawItemStatus(gfx, 6);
      if (!drawLoadingMessage(gfx))
      {
        costHighlight = false;
        // The first argument is 7 while stat 6 is still below requiredCounts[6], which is 2, and
        // -1 once it is reached.
        drawCostIcons(gfx, Progress.getStat(6) < requiredCounts[6] ? 7 : -1, 10);
      }
    }
    else if ((this.phase >= 62) && (this.phase <= 77))
    {
      paintBottomBar(gfx);
      drawLowerGrid(gfx);
      gfx.drawImage(this.barFrameImage, 46, 198, 0);
      drawCellAt(gfx, levelIndex, true, true, 96, 305);
      // This reverses phases 35 to 59: dx runs from -37 at phase 62 to 15*37/15 - 37 = 0 at phase
      // 77, so the panel moves from x 139 to 176 and the slot offset from 0 to 37.
      dx = (this.phase - 62) * 37 / 15 - 37;
      paintLayout(gfx, dx, true);
      if ((this.layoutKind != 5) && (this.layoutKind != 7)) {
        gfx.drawImage(this.dayRightEdge, 176 + dx, 0, 0);
      } else {
        gfx.drawImage(this.altSlideImage, 176 + dx, 0, 0);
      }
      paintSlots(gfx, 0, dx + 37);
    }
  }
  
  /**
   * Paints the board background and the 20 upper cells from cellStates, using rowIndex and
   * colIndex2 as loop counters, which are left at 4 and 5 when it returns.
   */
  private void drawBoard(Graphics gfx)
  {
    gfx.drawImage(this.boardImage, 0, 12, 0);
    gfx.drawImage(this.mineImage, 124, 15, 0);
    for (this.rowIndex = 0; this.rowIndex < 4; this.rowIndex += 1) {
      for (this.colIndex2 = 0; this.colIndex2 < 5; this.colIndex2 += 1)
      {
        int dx = 7 + 23 * this.colIndex2;
        int dy = 17 + 28 * this.rowIndex;
        switch (this.cellStates[this.rowIndex][this.colIndex2])
        {
        case 1: 
          this.blankImage = this.cardBackImage;
          gfx.drawImage(this.blankImage, dx, dy, 0);
          // When the cursor is on this face-down cell, the card's score from cardTable column 9 is
          // drawn at offset (19,17) in place of the card.
          if ((Cursor.getRow() == this.rowIndex) && (Cursor.getCol() == this.colIndex2)) {
            drawScore(1, cardTable[(this.rowIndex * 5 + this.colIndex2)][9], dx + 19, dy + 17, gfx);
          } else {
            drawCard(gfx, false, this.rowIndex * 5 + this.colIndex2, dx, dy, false);
          }
          break;
        case 2: 
          this.blankImage = this.altCardFrame;
          drawZombieCard(gfx, true, this.rowIndex * 5 + this.colIndex2, dx, dy, false, true);
          break;
        case 3: 
          this.blankImage = this.altCardFrame;
          drawZombieCard(gfx, true, this.rowIndex * 5 + this.colIndex2, dx, dy, false, false);
          gfx.drawImage(this.blockImage, dx + 3, dy + 5, 0);
          break;
        case 4: 
          this.blankImage = this.altCardFrame;
          drawZombieCard(gfx, true, this.rowIndex * 5 + this.colIndex2, dx, dy, false, false);
          gfx.drawImage(this.lockedCellImage, dx + 3, dy + 5, 0);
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
    if ((showHint) && (this.hintCounter < this.boardWidth) && (levelIndex >= 2) && (levelIndex <= 17))
    {
      gfx.drawImage(this.bannerImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 240 - 7 * this.hintCounter / 2, 118, 0);
    }
    else if ((showHint) && (this.hintCounter >= 2 * this.boardWidth) && (this.hintCounter < 3 * this.boardWidth) && (levelIndex >= 2) && (levelIndex <= 17))
    {
      // This is a reference check: nothing is drawn while currentLabel is the very object stored
      // in currentTexts[0], which updateDialog assigns when a band finishes.
      if (this.currentLabel != this.currentTexts[0])
      {
        gfx.drawImage(this.bannerImage, 0, 118, 0);
        gfx.setColor(0);
        // 1360 is 240 + 7*320/2, so the text enters at x 240 when hintCounter is 320, which is the
        // band start when boardWidth is 160; the 800 below works the same way with 160.
        gfx.drawString(this.currentLabel, 1360 - 7 * this.hintCounter / 2, 118, 0);
      }
    }
    // The page branches take priority, so the banner at y 167 is drawn only when no page branch
    // matched.
    if ((showPage) && (this.pageCount < this.boardWidth) && ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 17)))
    {
      gfx.drawImage(this.bannerImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 240 - 7 * this.pageCount / 2, 118, 0);
    }
    else if ((showPage) && (this.currentLabel == this.currentTexts[12]) && (this.pageCount >= 2 * this.boardWidth) && (this.pageCount < 3 * this.boardWidth) && ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)))
    {
      gfx.drawImage(this.bannerImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 1360 - 7 * this.pageCount / 2, 118, 0);
    }
    else if ((showPage) && (levelIndex == 2) && (this.pageCount >= this.boardWidth) && (this.currentLabel == this.currentTexts[16]) && (this.pageCount < 2 * this.boardWidth))
    {
      gfx.drawImage(this.bannerImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 800 - 7 * this.pageCount / 2, 118, 0);
    }
    else if ((showPage) && (levelIndex == 16) && (this.currentLabel == this.currentTexts[17]) && (this.pageCount >= this.boardWidth) && (this.pageCount < 2 * this.boardWidth))
    {
      gfx.drawImage(this.bannerImage, 0, 118, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 800 - 7 * this.pageCount / 2, 118, 0);
    }
    else if ((showBanner) && (this.bannerPos < this.boardWidth))
    {
      gfx.drawImage(this.bannerImage, 0, 167, 0);
      gfx.setColor(0);
      gfx.drawString(this.currentLabel, 240 - 7 * this.bannerPos / 2, 167, 0);
    }
  }
  
  /**
   * Advances the text counters for the requested bands and picks currentLabel. It reads Cursor,
   * Menu, Progress and menuTimer, and must run before drawSpeech in a frame for the drawn text to
   * match its counter.
   */
  private void updateDialog(boolean updateBanner, boolean updateHint, boolean updatePage)
  {
    if ((updateHint) && (this.hintCounter < this.boardWidth))
    {
      this.rowIndex = Cursor.getRow();
      this.colIndex2 = Cursor.getCol();
      if ((isDoorCell(this.rowIndex, this.colIndex2)) && (!isBlocked(this.rowIndex, this.colIndex2)))
      {
        // Door columns 2 to 4 map to texts 26 to 28, and the counter jumps to the second band at
        // 2*boardWidth.
        this.currentLabel = this.currentTexts[(26 + (this.colIndex2 - 2))];
        this.hintCounter = (2 * this.boardWidth);
      }
      else
      {
        // Each level checks one Progress stat against its required count; if the stat exceeds the
        // count, neither branch matches and the label stays as it was.
        if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4)) && (Progress.getStat(1) < requiredCounts[1])) {
          this.currentLabel = this.currentTexts[1];
        } else if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4)) && (Progress.getStat(1) == requiredCounts[1]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if (levelIndex == 5) {
          this.currentLabel = this.currentTexts[2];
        }
        else if ((levelIndex == 6) && (Progress.getStat(2) < requiredCounts[2])) {
          this.currentLabel = this.currentTexts[3];
        } else if ((levelIndex == 6) && (Progress.getStat(2) == requiredCounts[2]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if (levelIndex == 7)
        {
          this.currentLabel = this.currentTexts[4];
        }
        else if (((levelIndex == 8) || (levelIndex == 9) || (levelIndex == 10)) && (Progress.getStat(4) < requiredCounts[4]))
        {
          this.currentLabel = this.currentTexts[5];
        }
        else if (((levelIndex == 8) || (levelIndex == 9) || (levelIndex == 10)) && (Progress.getStat(4) == requiredCounts[4]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if (levelIndex == 11)
        {
          this.currentLabel = this.currentTexts[6];
        }
        else if (levelIndex == 12)
        {
          this.currentLabel = this.currentTexts[7];
        }
        else if ((levelIndex == 13) && (Progress.getStat(5) < requiredCounts[5]))
        {
          this.currentLabel = this.currentTexts[8];
        }
        else if ((levelIndex == 13) && (Progress.getStat(5) == requiredCounts[5]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if (levelIndex == 14)
        {
          this.currentLabel = this.currentTexts[9];
        }
        else if ((levelIndex == 15) && (Progress.getStat(0) < requiredCounts[0]))
        {
          this.currentLabel = this.currentTexts[10];
        }
        else if ((levelIndex == 15) && (Progress.getStat(0) == requiredCounts[0]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if ((levelIndex == 16) && (Progress.getStat(3) < requiredCounts[3]))
        {
          this.currentLabel = this.currentTexts[11];
        }
        else if ((levelIndex == 16) && (Progress.getStat(3) == requiredCounts[3]))
        {
          this.hintCounter = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
        else if (levelIndex == 17)
        {
          this.currentLabel = this.currentTexts[24];
        }
        // This runs on every first-band call, including those that just jumped, so a jump leaves
        // the counter at 2*boardWidth + 1; for example 321 when boardWidth is 160.
        this.hintCounter += 1;
      }
    }
    else if ((updateHint) && (this.hintCounter >= 2 * this.boardWidth) && (this.hintCounter < 3 * this.boardWidth))
    {
      this.rowIndex = Cursor.getRow();
      this.colIndex2 = Cursor.getCol();
      // While pressed on an open door, the band restarts with that door's text; unpressed on a
      // door, it advances. Pressed elsewhere, it resets to texts[0], and unpressed elsewhere
      // leaves it unchanged.
      if ((Cursor.isPressed()) && (isDoorCell(this.rowIndex, this.colIndex2)) && (!isBlocked(this.rowIndex, this.colIndex2)))
      {
        this.hintCounter = (2 * this.boardWidth);
        this.currentLabel = this.currentTexts[(26 + (this.colIndex2 - 2))];
      }
      else if ((!Cursor.isPressed()) && (isDoorCell(this.rowIndex, this.colIndex2)) && (!isBlocked(this.rowIndex, this.colIndex2)))
      {
        this.hintCounter += 1;
      }
      else if ((Cursor.isPressed()) && (!isDoorCell(this.rowIndex, this.colIndex2)))
      {
        this.currentLabel = this.currentTexts[0];
        this.hintCounter = (2 * this.boardWidth);
      }
      // Reaching 3*boardWidth wraps the counter back to the band start and restores texts[0].
      if (this.hintCounter == 3 * this.boardWidth)
      {
        this.hintCounter = (2 * this.boardWidth);
        this.currentLabel = this.currentTexts[0];
      }
    }
    if (updatePage)
    {
      if ((levelIndex == 2) && (this.pageCount < this.boardWidth))
      {
        this.currentLabel = this.currentTexts[13];
        this.pageCount += 1;
      }
      else if ((levelIndex == 3) && (this.pageCount < this.boardWidth))
      {
        this.pageCount += 1;
        this.currentLabel = this.currentTexts[14];
        // Levels 3 and 4 skip the middle band by jumping straight from boardWidth to 2*boardWidth.
        if (this.pageCount == this.boardWidth) {
          this.pageCount = (2 * this.boardWidth);
        }
      }
      else if ((levelIndex == 4) && (this.pageCount < this.boardWidth))
      {
        this.pageCount += 1;
        this.currentLabel = this.currentTexts[15];
        if (this.pageCount == this.boardWidth) {
          this.pageCount = (2 * this.boardWidth);
        }
      }
      // This runs in the same call as the line-451 increment, so on level 2 a count of boardWidth
      // - 1 becomes boardWidth + 1 in one call; the band then ends by jumping to 3*boardWidth.
      if ((levelIndex == 2) && (this.pageCount >= this.boardWidth) && (this.pageCount < 2 * this.boardWidth))
      {
        if (menuTimer == thresholds[0] - 80) {
          this.currentLabel = this.currentTexts[16];
        }
        this.pageCount += 1;
        if (this.pageCount == 2 * this.boardWidth) {
          this.pageCount = (3 * this.boardWidth);
        }
      }
      if ((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)) {
        for (int i = 0; i < recordCount; i++) {
          // Only the first matching record counts, and its text then drives the band that follows.
          if (menuTimer == recordValues[i] - this.boardWidth)
          {
            this.currentLabel = this.currentTexts[12];
            break;
          }
        }
      }
      if (((levelIndex == 2) || (levelIndex == 3) || (levelIndex == 4) || (levelIndex == 5) || (levelIndex == 6)) && (this.currentLabel == this.currentTexts[12]))
      {
        // While texts[12] is showing, pageCount advances and wraps to 2*boardWidth with texts[0]
        // at 3*boardWidth.
        this.pageCount += 1;
        if (this.pageCount == 3 * this.boardWidth)
        {
          this.pageCount = (2 * this.boardWidth);
          this.currentLabel = this.currentTexts[0];
        }
      }
      if (levelIndex == 16)
      {
        if (menuTimer == this.lastTarget2)
        {
          this.currentLabel = this.currentTexts[17];
          // Setting pageCount to boardWidth and then incrementing in the same call leaves it at
          // boardWidth + 1; it stops advancing at 2*boardWidth.
          this.pageCount = this.boardWidth;
        }
        if ((this.pageCount >= this.boardWidth) && (this.pageCount < 2 * this.boardWidth)) {
          this.pageCount += 1;
        }
      }
      if ((levelIndex == 17) && (this.pageCount < this.boardWidth))
      {
        this.currentLabel = this.currentTexts[25];
        this.pageCount += 1;
      }
    }
    if (updateBanner)
    {
      // The banner text follows the menu selection, offset by 18 in currentTexts. Any movement
      // restarts the scroll, and otherwise bannerPos cycles through 0 to boardWidth - 1.
      this.currentLabel = this.currentTexts[(18 + Menu.getSelected())];
      if (Menu.isMoved())
      {
        this.bannerPos = 0;
      }
      else
      {
        this.bannerPos += 1;
        if (this.bannerPos == this.boardWidth) {
          this.bannerPos = 0;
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
   * Uses Progress flag 5*row+col, so cell (3,4) reads flag 19; only a value of exactly 1 counts as
   * blocked.
   */
  private static boolean isBlocked(int row, int col)
  {
    boolean ret = false;
    if (Progress.getFlag(5 * row + col) == 1) {
      ret = true;
    }
    return ret;
  }
  
  /**
   * Paints the 2-by-6 lower grid from layoutTable at y 141 + 28*row, using rowIndex and colIndex2
   * as loop counters, which are left at 2 and 6 when it returns.
   */
  private void drawLowerGrid(Graphics gfx)
  {
    for (this.rowIndex = 0; this.rowIndex < 2; this.rowIndex += 1) {
      for (this.colIndex2 = 0; this.colIndex2 < 6; this.colIndex2 += 1)
      {
        int px = 7 + 23 * this.colIndex2;
        int py = 141 + 28 * this.rowIndex;
        if (this.colIndex2 != 5) {
          switch (this.layoutTable[this.rowIndex][this.colIndex2])
          {
          case 1: 
            this.blankImage = null;
            this.coinImage = null;
            break;
          case 2: 
            this.blankImage = this.cardBackImage;
            gfx.drawImage(this.blankImage, px, py, 0);
            // Cursor rows 4 and 5 map to grid rows 0 and 1, so the score replaces the card under
            // the cursor.
            if ((Cursor.getRow() - 4 == this.rowIndex) && (Cursor.getCol() == this.colIndex2)) {
              drawScore(1, cardTable[this.placedCodes[this.rowIndex][this.colIndex2]][9], px + 19, py + 17, gfx);
            } else {
              drawCard(gfx, false, this.placedCodes[this.rowIndex][this.colIndex2], px, py, false);
            }
            break;
          case 3: 
            this.blankImage = this.altCardFrame;
            this.coinImage = this.blockImage;
            gfx.drawImage(this.blankImage, px, py, 0);
            gfx.drawImage(this.coinImage, px + 3, py + 5, 0);
            break;
          case 4: 
            this.blankImage = this.altCardFrame;
            this.coinImage = this.lockedCellImage;
            gfx.drawImage(this.blankImage, px, py, 0);
            gfx.drawImage(this.coinImage, px + 3, py + 5, 0);
          }
        } else if (this.colIndex2 == 5) {
          // Column 5 holds a button rather than a card: 5 draws the upper one at y 142 and 6 the
          // lower one at y 170, each with its normal boltImage strip.
          if (this.layoutTable[this.rowIndex][this.colIndex2] == 5)
          {
            gfx.drawImage(this.endImage, 127, 142, 0);
            gfx.drawRegion(this.boltImage, 0, 0, 34, 11, 0, 147, 154, 3);
          }
          else if (this.layoutTable[this.rowIndex][this.colIndex2] == 6)
          {
            gfx.drawImage(this.endImage, 127, 170, 0);
            gfx.drawRegion(this.boltImage, 0, 22, 34, 12, 0, 147, 182, 3);
          }
        }
      }
    }
  }
  
  static
  {
    // Sprite slots start null; recordCount 0 means no record can trigger texts[12] until values
    // are added.
    CursorRenderer.cardSprites2 = new Effect[20];
    CursorRenderer.recordValues = new int[5];
    CursorRenderer.recordCount = 0;
    CursorRenderer.levelIndex = 0;
    CursorRenderer.demoMode = false;
    CursorRenderer.costHighlight = false;
    CursorRenderer.menuTimer = 0;
    // Index 6 needs 2 and every other stat needs 1.
    requiredCounts = new int[] { 1, 1, 1, 1, 1, 1, 2, 1, 1 };
  }
}
