/*
 * Runs one canvas's per-frame game work and its non-play screens. During play it steps cooldowns,
 * suns, grid units, lane sprites, and either a LevelScript or the built-in wave table, then paints
 * rows back to front and the HUD layers on top; after a level it steps and paints the result,
 * story and loading screens. Static state such as sunCount, levelIndex, menuTimer, thresholds,
 * stepIndex and lives links the wave spawner, the frame loop and the result checks. The board is
 * stored through GameSave as two 45-byte arrays, one byte per cell of the 5x9 grid. Settings and
 * saved code values are read before the first screen change.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CursorRenderer extends Canvas implements Runnable {

  public Image titleImage = null;
  public Image seedBarImage = null;
  public Image shovelImage = null;
  public Image cursorImage = null;
  public Image logoImage = null;
  public static Image levelNumberImage = null;
  public static Image resultIconsImage = null;
  public static Image sunImage = null;
  public static Image lawnImage = null;
  public Image menuBackgroundImage = null;
  public Image menuItemsImage = null;
  public Image helpImage = null;
  public Image pauseImage = null;
  public Image frameImage = null;
  public Image buttonImage = null;
  public static Image hudTopImage;
  public static Image hudBottomImage;
  public static Image digitsImage;
  public static Image progressBarImage;
  public static Image flagImage;
  public static Image selectorImage;
  public Image splashImage = null;
  public Image gridOverlayImage = null;
  public Image resultPanelImage = null;
  public Image resultTitleImage = null;
  public Image resultStarImage = null;
  public Image resultFrameImage = null;
  public Image resultButtonImage = null;
  public Image resultShadowImage = null;
  public Image resultBadgeImage = null;
  public static Image bannerImage = null;
  public static Image packetImage = null;
  public static Image plantSheetImage = null;
  public static Image zombieSheetImage = null;
  public Image resultLabelsImage = null;
  public Image resultHintsImage = null;
  public int levelTime = 0;
  /**
   * Starts at 50. restoreBoard replaces it with startSun or the saved count, and paintGameFrame
   * pins it to 9999 on every frame while bonusUnlocked is set.
   */
  public static int sunCount = 50;
  public static int plantsLost = 0;
  public static GameUnit cellGrid;
  public Sprite currentZombie;
  public static int pendingMessage;
  public int[] slotPositions = {40, 40, 240, 160, 160, 40, 40, 40, 40, 40, 160, 240, 40, 240, 40, 160, 160, 240, 240, 240};
  /**
   * -1 marks an empty slot. buildSlotEntries uses other values as column indexes into the 20-wide
   * entry row, so they must stay below 20.
   */
  public int[] plantTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  /**
   * paintGameFrame sets an entry to 1 on every frame for each filled slot, but only while isInGame
   * is set.
   */
  public int[] slotStates = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  public static Animation[] plantAnimations = new Animation[17];
  public static int[][] zombieTypes;
  // Number of entries taken by the current wave record in thresholds.
  private static int lives = 4;
  public byte[] unlockFlags = new byte[17];
  /**
   * Flat wave table read at stepIndex. Each record is time, group count, then a (type, count) pair
   * per group. After the last record is used, stepIndex equals its length.
   */
  public static int[] thresholds;
  /**
   * Offset of the next wave record's time field in thresholds.
   */
  private static int stepIndex = 0;
  public int slotCount = 10;
  /**
   * Shared loop counters. The frame loop and the entry builders all reuse these fields, so after
   * any of those calls they hold the loop's final bound.
   */
  public int rowIndex;
  public int colIndex;
  public static int levelIndex = 0;
  private boolean soundEnabled = false;
  private int stageCount;
  public static LevelScript levelData = null;
  public static boolean demoMode = false;
  public int startSun = 0;
  public static ZombieMIDlet midlet;
  private static boolean bonusReady = false;
  private static boolean levelAdvanced = false;
  public static int extraChances = 1;
  public static Image leftArrowImage = null;
  public static Image rightArrowImage = null;
  public Image resultBackgroundImage = null;
  public Animation continuePrompt = null;
  public static boolean paused = false;
  public static boolean skipRequested = false;
  public boolean finishedFlag = false;
  public static boolean bonusUnlocked = false;
  public static boolean isInGame = false;
  public static boolean exitRequested = false;
  public static boolean secretOptionEnabled = false;
  public static boolean specialModeEnabled = false;
  public static boolean awaitingInput = false;
  /**
   * Frame tick compared with wave times. It only advances on frames that run the simulation step
   * without pause or awaitingInput, so the waves freeze along with play.
   */
  private static int menuTimer = 0;
  public Overlay hudOverlay = null;
  private static Animation storyAnimation = null;
  public static Overlay menuOverlay = null;
  public static Animation introAnimation = null;
  public int resultPhase;
  /**
   * Indexed by levelIndex - 1 on the result screen. The -1 entries sit at both ends of the table.
   */
  public int[] sunTargets = {-1, -1, 1500, 1500, 1600, 1000, 2600, 50, 1500, 1500, 1300, 2000, 750, 1200, 200, 1400, 700, -1};
  public int[] timeTargets = {-1, -1, 1350, 1500, 1900, 2600, 2200, 0, 1300, 1900, 1900, 1300, 2400, 2500, 2400, 2700, 2400,
      -1};
  public int[] lossLimits = {-1, -1, 0, 0, 1, 1, 0, 0, 5, 1, 1, 4, 1, 2, 6, 8, 12, -1};
  /**
   * All 20 entries are set to 1 and saved when saved code value 1 matches.
   */
  public byte[] slotUnlocks = new byte[20];
  /**
   * Row 0 has 20 columns and row 1 has 17, matching slotUnlocks and unlockFlags. -1 marks an
   * absent entry. The two tables after this one share the same layout.
   */
  public int[][] entryNameIds = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
  public int[][] entryInfoIds = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
  public int[][] entryIndices = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
  /**
   * One flag per reward. claimReward clears them one at a time, lowest index first.
   */
  public boolean[] pendingRewards = new boolean[3];
  public int loadingNextState = 0;
  public int loadingMode = -1;
  public int tipTextId = -1;
  public int tipAnimationIndex = -1;
  public int loadingStep = 0;
  public int loadingHalfSteps = 0;
  public int loadingTotalSteps = 0;
  /**
   * Raised to 5 by saved code value 6.
   */
  public static int slotLimit = 3;
  public static final int[] codeValues = {1, 1, 1, 1, 1, 1, 2, 1, 1};
  public Image tipImage;
  // Horizontal offsets of the glyphs in the level number strip.
  public static final int[] digitOffsets = {0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 124, 161, 198, 235, 284, 320, 328};

  /**
   * With bonusReady clear, it runs the simulation step (each part skipped while paused) and then
   * draws the board. With bonusReady set, it draws only the static layers. Updates always come
   * before draws, so each frame shows the state it just computed.
   */
  private void paintGameFrame(Graphics graphics) {
    this.paintLayout(graphics, 0, true);
    if (bonusUnlocked) {
      sunCount = 9999;
    }

    if (isInGame) {
      for (int i = 0; i < slotCount; ++i) {
        if (plantTypes[i] != -1) {
          slotStates[i] = 1;
        }
      }
    }

    if (!bonusReady) {
      if (!paused) {
        this.updateCooldowns();
      }

      if (!paused) {
        this.updateSuns();
      }

      // While awaitingInput is set, the whole simulation step is skipped but the board is still
      // drawn, so the scene holds still.
      if (!awaitingInput) {
        for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
          for (colIndex = 0; colIndex < 9; ++colIndex) {
            cellGrid = GameUnit.grid[rowIndex][colIndex];
            if (cellGrid != null && !paused) {
              cellGrid.update();
            }
          }
        }

        for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
          if (Sprite.headOf(rowIndex) != null) {
            for (currentZombie = Sprite.headOf(rowIndex); currentZombie != null; currentZombie = currentZombie.next) {
              if (!paused) {
                currentZombie.update();
              }
            }
          }
        }

        if (!paused) {
          ++menuTimer;
        }

        // A LevelScript, when present, drives timing instead of the wave table, and receives
        // menuTimer as its clock.
        if (levelData != null) {
          if (!paused) {
            levelData.tick(menuTimer);
          }
        } else if (!paused) {
          updateWaveAndZombies(true);
        }

        for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
          for (colIndex = 0; colIndex < 9; ++colIndex) {
            cellGrid = GameUnit.grid[rowIndex][colIndex];
            if (cellGrid != null && !paused) {
              cellGrid.updateEffects();
            }
          }
        }

        if (levelData == null) {
          // After the last record, lives is not recomputed and still holds that record's size, so
          // stepIndex - lives points back to its time field. For example, a final one-group record
          // at offset 10 ends with stepIndex 14 = length, and thresholds[10] is its time.
          if (stepIndex == thresholds.length && menuTimer > thresholds[stepIndex - lives] && !paused) {
            showStartScreen();
          }
        } else if (!paused) {
          levelData.advance();
        }
      }

      // Each row's tiles, enemies and zombies are drawn before the next row. A later row therefore
      // covers an earlier one where they overlap.
      for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
        this.paintTileRow(graphics, rowIndex);
        this.paintRow(graphics, rowIndex);
        if (Sprite.headOf(rowIndex) != null) {
          for (currentZombie = Sprite.headOf(rowIndex); currentZombie != null; currentZombie = currentZombie.next) {
            currentZombie.draw(graphics);
          }
        }
      }

      if (levelData != null) {
        levelData.drawBack(graphics);
        levelData.drawFront(graphics);
      }

      for (rowIndex = 0; rowIndex < 5; ++rowIndex) {
        for (colIndex = 0; colIndex < 9; ++colIndex) {
          cellGrid = GameUnit.grid[rowIndex][colIndex];
          if (cellGrid != null) {
            cellGrid.drawEffects(graphics);
          }
        }
      }

      this.paintSlots(graphics);
      this.paintBottomBar(graphics);
      this.drawBoard(graphics);
      this.drawIdleScene(graphics);
      this.drawCellAt(graphics, levelIndex, true, true, 125, 182);
    } else {
      this.paintSlots(graphics);
      this.paintBottomBar(graphics);
      this.drawIdleScene(graphics);
      // Once the level has advanced and finished, the counter has already moved on, so the
      // previous index (stageCount - 1 or levelIndex - 1) is shown.
      if (levelAdvanced && finishedFlag) {
        if (levelData != null) {
          this.drawCellAt(graphics, stageCount - 1, true, true, 125, 182);
        } else {
          this.drawCellAt(graphics, levelIndex - 1, true, true, 125, 182);
        }
      } else {
        this.drawCellAt(graphics, levelIndex, true, true, 125, 182);
      }

      this.drawBoard(graphics);
    }

    if (exitRequested) {
      this.drawMower(graphics);
    }

    this.paintProgress(graphics);
    // The dialog layer is stepped and drawn only outside demo mode and while the saved record
    // score is zero.
    if (!demoMode && GameSave.getRecordScore() == 0) {
      this.updateDialog(false, false, true);
      this.drawSpeech(graphics, false, false, true);
    }

    this.drawBonusDialog(graphics);
  }

  /**
   * A record spawns only when menuTimer exactly equals its time field. Records must therefore be
   * in increasing time order, and the whole record must fit inside thresholds.
   */
  public static void updateWaveAndZombies(boolean spawnAllowed) {
    // A wave record is: time, group count, then (type, count) per group.
    if (spawnAllowed && stepIndex + lives <= thresholds.length && menuTimer == thresholds[stepIndex]) {
      int groupCount = thresholds[stepIndex + 1];
      for (int group = 0; group < groupCount; group++) {
        int type = thresholds[stepIndex + 2 + group * 2];
        int count = thresholds[stepIndex + 3 + group * 2];
        int minRow = 0;
        int maxRow = 5;
        // On special levels the lanes are split. Types 9, 15 and 16 get rows starting at 3, and
        // every other type gets rows capped at 3.
        if (isSpecialLevel(levelIndex)) {
          if (type != 9 && type != 16 && type != 15) {
            maxRow = 3;
          } else {
            minRow = 3;
          }
        }
        for (int n = 0; n < count; n++) {
          // Enemies enter at x 176, the canvas width used by the full-screen fills.
          Enemy.spawn(zombieTypes[type], 176, Engine.randomRange(minRow, maxRow));
        }
      }
      // lives becomes the size of the next record. For example, a next record with 2 groups gives
      // 2 + 2 * 2 = 6 entries. The initial value of 4 fits a first record with one group.
      stepIndex += lives;
      if (stepIndex + 1 < thresholds.length) {
        lives = 2 + thresholds[stepIndex + 1] * 2;
      }
    }

    // beginUpdate and endUpdate bracket the per-lane enemy updates of this tick.
    Enemy.beginUpdate();
    for (int row = 0; row < 5; row++) {
      Enemy enemy;
      if ((enemy = Enemy.laneHead(row)) != null) {
        // An enemy that walked past the left edge costs a chance or ends the game.
        if (!exitRequested && enemy.getState() != 3 && enemy.getState() != 4 && enemy.getX() < -20) {
          // extraChances starts at 1. The first breach uses it up and triggers effect 7, and the
          // next breach ends the game.
          if (extraChances == 0) {
            endGame(false, false);
            break;
          }
          extraChances--;
          triggerEffect(7);
          break;
        }
        for (; enemy != null; enemy = enemy.next) {
          enemy.update();
        }
      }
    }
    Enemy.endUpdate();
  }

  /**
   * Drawing walks the nextDrawn chain, not the next chain used for updates. Each lane's overlay is
   * drawn after its enemies, so it lands on top of them.
   */
  private static void paintEnemyLanes(Graphics graphics, int fromRow, int toRow) {
    for (int row = fromRow; row < toRow; row++) {
      for (Enemy enemy = Enemy.drawHead(row); enemy != null; enemy = enemy.nextDrawn) {
        enemy.draw(graphics);
      }
      Enemy.drawLaneOverlay(graphics, row);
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
    for (colIndex = 0; colIndex < 9; ++colIndex) {
      cellGrid = GameUnit.grid[row][colIndex];
      if (cellGrid != null) {
        cellGrid.draw(graphics);
      }
    }
  }

  /**
   * Each saved code slot is compared with the entry of codeValues at the same index.
   * specialModeEnabled is set or cleared every time, but isInGame, bonusUnlocked and
   * secretOptionEnabled are only ever switched on here. Slots 2 and 7 are not read.
   */
  private void applyCodes() {
    if (GameSave.getCodeValue(0) == codeValues[0]) {
      specialModeEnabled = true;
    } else {
      specialModeEnabled = false;
    }
    if (GameSave.getCodeValue(1) == codeValues[1]) {
      for (int i = 0; i < slotUnlocks.length; i++) {
        slotUnlocks[i] = 1;
      }
      GameSave.saveUnlocks(slotUnlocks, false);
    }
    if (!isInGame) {
      isInGame = GameSave.getCodeValue(3) == codeValues[3];
    }
    if (!bonusUnlocked) {
      bonusUnlocked = GameSave.getCodeValue(4) == codeValues[4];
    }
    if (!secretOptionEnabled) {
      secretOptionEnabled = GameSave.getCodeValue(5) == codeValues[5];
    }
    if (GameSave.getCodeValue(6) == codeValues[6]) {
      slotLimit = 5;
      GameSave.setExtendedMode(true);
    }
    if (GameSave.getCodeValue(8) == codeValues[8]) {
      GameSave.applySpecialCode();
    }
  }

  /**
   * Records 0 and 1 must be loaded before the level and sound are read, and applyCodes runs last
   * because it reads the same records.
   */
  private void loadSettings() {
    GameSave.loadRecord(0, true);
    GameSave.loadRecord(1, true);
    levelIndex = GameSave.getLevel();
    soundEnabled = GameSave.isSoundEnabled();
    SoundPlayer.setEnabled(soundEnabled);
    this.applyCodes();
  }

  /**
   * Cell (row, col) is stored at row * 9 + col. A type of -1 means an empty cell. In the flags,
   * bit 0 is secondLayerFlag and bit 1 is baseLayerFlag, so a cell with both set stores 3. The
   * save count is raised only after the board and sun count are written.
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
          if (units[col].secondLayerFlag == 1) {
            flags[row * 9 + col] = 1;
          }
          if (units[col].baseLayerFlag == 1) {
            flags[row * 9 + col] += 2;
          }
        }
      }
    }
    GameSave.saveBoardTypes(types);
    GameSave.saveBoardFlags(flags);
    GameSave.saveSunCount(sunCount);
    GameSave.setSaveCount(GameSave.getSaveCount() + 1);
    GameSave.storeSaveCount(GameSave.getSaveCount());
  }

  private void restoreBoard() {
    // A save count of zero means no board was ever stored, so the level starts from startSun.
    if (GameSave.getSaveCount() == 0) {
      sunCount = startSun;
      return;
    }
    byte[] types = new byte[45];
    byte[] flags = new byte[45];
    GameSave.loadBoardTypes(types);
    GameSave.loadBoardFlags(flags);
    for (int row = 0; row < 5; row++) {
      for (int col = 0; col < 9; col++) {
        // Cell pixels are 3 + 19 * col and 13 + 25 * row. For example, row 2, col 4 maps to (79,
        // 63). Layer units 12 and 15 are placed before the main unit in the same cell.
        if (flags[row * 9 + col] != 0) {
          if ((flags[row * 9 + col] & 2) != 0) {
            this.placeUnit(3 + 19 * col, 13 + 25 * row, 12);
          }
          if ((flags[row * 9 + col] & 1) != 0) {
            this.placeUnit(3 + 19 * col, 13 + 25 * row, 15);
          }
        }
        if (types[row * 9 + col] != -1) {
          this.placeUnit(3 + 19 * col, 13 + 25 * row, types[row * 9 + col]);
        }
      }
    }
    sunCount = GameSave.loadSunCount();
  }

  private void initResources() {
    midlet.getAppProperty("MIDlet-Version");
    this.loadSettings();
    // A failed load only prints the stack trace, and the header ids are still set afterwards.
    try {
      levelNumberImage = Image.createImage("/levelNumber.png");
      leftArrowImage = Image.createImage("/20816left.png");
      rightArrowImage = Image.createImage("/20816right.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    TextIds.headers[0] = 298;
    TextIds.headers[1] = 318;
  }

  /**
   * Each banner is a 98x20 band at y = index * 20. Anchor 17 is HCENTER | TOP, so it is centered
   * at x 88.
   */
  private static void drawBanner(Graphics graphics, int index) {
    graphics.drawRegion(bannerImage, 0, index * 20, 98, 20, 0, 88, 9, 17);
  }

  private void paintResults(Graphics graphics) {
    switch (resultPhase) {
      case 5:
        this.drawMessage(graphics, false);
        return;
      // Each of the three stat rows picks an icon band: y 0, 20 or 40 when the target is met, and
      // y 60, 80 or 100 when it is missed. Sun passes with >= its target, while time and losses
      // pass with <=. For example, level 3 needs sunCount >= sunTargets[2] = 1500.
      case 7: {
        this.drawBackground(graphics, resultBackgroundImage);
        graphics.setColor(0);
        drawBanner(graphics, 10);
        if (sunCount >= sunTargets[levelIndex - 1]) {
          graphics.drawRegion(resultIconsImage, 0, 0, 20, 20, 0, 35, 45, 0);
        } else {
          graphics.drawRegion(resultIconsImage, 0, 60, 20, 20, 0, 35, 45, 0);
        }
        graphics.drawRegion(resultLabelsImage, 0, 0, 58, 15, 0, 60, 50, 0);
        this.drawNumber(graphics, sunCount, 125, 53, 20);
        graphics.drawRegion(resultHintsImage, 0, 0, 95, 11, 0, 40, 70, 0);
        if (levelTime <= timeTargets[levelIndex - 1]) {
          graphics.drawRegion(resultIconsImage, 0, 20, 20, 20, 0, 35, 90, 0);
        } else {
          graphics.drawRegion(resultIconsImage, 0, 80, 20, 20, 0, 35, 90, 0);
        }
        graphics.drawRegion(resultLabelsImage, 0, 15, 58, 15, 0, 60, 95, 0);
        this.drawNumber(graphics, levelTime, 125, 98, 20);
        graphics.drawRegion(resultHintsImage, 0, 11, 95, 11, 0, 40, 115, 0);
        if (plantsLost <= lossLimits[levelIndex - 1]) {
          graphics.drawRegion(resultIconsImage, 0, 40, 20, 20, 0, 35, 135, 0);
        } else {
          graphics.drawRegion(resultIconsImage, 0, 100, 20, 20, 0, 35, 135, 0);
        }
        graphics.drawRegion(resultLabelsImage, 0, 30, 58, 15, 0, 60, 140, 0);
        this.drawNumber(graphics, plantsLost, 125, 143, 20);
        graphics.drawRegion(resultHintsImage, 0, 22, 95, 11, 0, 40, 160, 0);
        drawCaption(graphics, 189, 187);
        return;
      }
      case 8:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        this.drawAnimation(graphics, storyAnimation, 88, 104);
        // The continue prompt appears only once the story animation is no longer busy, which is
        // the same point where updateResults starts accepting keys.
        if (!storyAnimation.busy) {
          this.drawAnimation(graphics, continuePrompt, 88, 129);
        }
        break;
      default:
        break;
    }
  }

  /**
   * The result state is frozen while paused, but the screen is still repainted.
   */
  private void paintResultScreen(Graphics graphics) {
    if (!paused) {
      this.updateResults();
    }
    this.paintResults(graphics);
  }

  /**
   * Clears both rows, then fills row 1 from unlockFlags, so only unlocked entries keep text ids.
   */
  private void buildItemEntries() {
    for (rowIndex = 0; rowIndex < 20; ++rowIndex) {
      entryNameIds[0][rowIndex] = -1;
      entryInfoIds[0][rowIndex] = -1;
      entryIndices[0][rowIndex] = -1;
    }
    for (rowIndex = 0; rowIndex < 17; ++rowIndex) {
      entryNameIds[1][rowIndex] = -1;
      entryInfoIds[1][rowIndex] = -1;
      entryIndices[1][rowIndex] = -1;
    }
    for (rowIndex = 0; rowIndex < 17; ++rowIndex) {
      if (unlockFlags[rowIndex] == 1) {
        entryNameIds[1][rowIndex] = TextIds.nameBase[1] + rowIndex;
        entryInfoIds[1][rowIndex] = TextIds.infoBase[1] + rowIndex;
        entryIndices[1][rowIndex] = rowIndex;
      } else {
        entryNameIds[1][rowIndex] = -1;
        entryInfoIds[1][rowIndex] = -1;
        entryIndices[1][rowIndex] = -1;
      }
    }
  }

  /**
   * Entries are keyed by plant type, not by slot, so two slots holding the same type produce only
   * one entry.
   */
  private void buildSlotEntries() {
    for (rowIndex = 0; rowIndex < 20; ++rowIndex) {
      entryNameIds[0][rowIndex] = -1;
      entryInfoIds[0][rowIndex] = -1;
      entryIndices[0][rowIndex] = -1;
    }
    for (colIndex = 0; colIndex < slotCount; ++colIndex) {
      if (plantTypes[colIndex] != -1) {
        entryNameIds[0][plantTypes[colIndex]] = TextIds.nameBase[0] + plantTypes[colIndex];
        entryInfoIds[0][plantTypes[colIndex]] = TextIds.infoBase[0] + plantTypes[colIndex];
        entryIndices[0][plantTypes[colIndex]] = plantTypes[colIndex];
      }
    }
  }

  /**
   * Rebuilds row 0 completely from the saved unlock states.
   */
  private void buildUnlockEntries() {
    for (rowIndex = 0; rowIndex < 20; ++rowIndex) {
      if (GameSave.getUnlockState(rowIndex) == 1) {
        entryNameIds[0][rowIndex] = TextIds.nameBase[0] + rowIndex;
        entryInfoIds[0][rowIndex] = TextIds.infoBase[0] + rowIndex;
        entryIndices[0][rowIndex] = rowIndex;
      } else {
        entryNameIds[0][rowIndex] = -1;
        entryInfoIds[0][rowIndex] = -1;
        entryIndices[0][rowIndex] = -1;
      }
    }
  }

  private void startGame() {
    this.initResources();
    Engine.changeScreen(1, 0);
  }

  /**
   * Starts at most one reward dialog per call. Returning false tells the result screen that
   * nothing is left to claim.
   */
  private boolean claimReward() {
    boolean claimed = false;
    for (int i = 0; i < pendingRewards.length; i++) {
      if (pendingRewards[i]) {
        this.startRewardDialog(62, 84, 59 + i, 183, 7, 10, 17 + i);
        pendingRewards[i] = false;
        claimed = true;
        break;
      }
    }
    return claimed;
  }

  /**
   * Engine phase 0 is the entry frame: it plays the sound, picks message phase 5 or stats phase 6,
   * prepares results, and falls through to set phase 1. Phase 1 then steps the current result
   * phase once per frame.
   */
  private void updateResults() {
    switch (Engine.getPhase()) {
      case 0:
        SoundPlayer.play(2, 0, -1);
        if (pendingMessage != -1) {
          resultPhase = 5;
        } else {
          resultPhase = 6;
        }
        this.prepareResults();
        // fall through
      case 4:
        Engine.setPhase(1);
        break;
      case 1:
        switch (resultPhase) {
          case 5:
            if (!isKeyPressed(0) && !isKeyPressed(1)) {
              return;
            }
            resultPhase = 6;
            return;
          case 6:
            // Levels up to 2 skip the stats screen and go straight to loading by breaking out to
            // the code after the switch.
            if (levelIndex <= 2) {
              break;
            }
            pendingRewards = computeRewards();
            resultPhase = 7;
            return;
          case 7: {
            boolean proceed = false;
            // Each skip or key press claims one pending reward. The screen moves on only when a
            // claim finds nothing left.
            if (skipRequested) {
              this.resetInput();
              if (!this.claimReward()) {
                proceed = true;
              }
            }
            if (!isKeyPressed(0) && !isKeyPressed(1)) {
              if (isKeyPressed(2)) {
                Engine.changeScreen(5, 0);
              }
            } else if (!this.claimReward()) {
              proceed = true;
            }
            if (proceed) {
              // Story screens follow levels 7, 12 and 17.
              if (!demoMode && (levelIndex == 7 || levelIndex == 12 || levelIndex == 17)) {
                // Story index is 5 + (levelIndex - 7) / 5, so levels 7, 12 and 17 load stories 5,
                // 6 and 7.
                storyAnimation.load(5 + (levelIndex - 7) / 5, 1);
                resultPhase = 8;
                return;
              }
              this.beginLoading(4, 1, 12);
              Engine.changeScreen(2, 0);
              return;
            }
            return;
          }
          case 8:
            if (!storyAnimation.busy && (isKeyPressed(0) || isKeyPressed(1))) {
              break;
            }
            return;
          default:
            return;
        }
        this.beginLoading(4, 1, 12);
        Engine.changeScreen(2, 0);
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
    SoundPlayer.stop();
    loadingMode = mode;
    loadingNextState = nextState;
    loadingStep = 0;
    loadingTotalSteps = resourceLists[mode].length + extraSteps + 1;
    loadingHalfSteps = extraSteps / 2;
    tipTextId = -1;
    tipAnimationIndex = -1;
    if (loadingMode != 0) {
      tipTextId = Engine.randomRange(tipRangeStart(), tipRangeEnd());
      tipAnimationIndex = Engine.randomRange(0, 16);
      // Animation 14 is never shown as a tip.
      if (tipAnimationIndex >= 14) {
        tipAnimationIndex++;
      }
      plantAnimations[tipAnimationIndex].setFrame(1);
    }
  }

  private void paintLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    graphics.setColor(16777215);
    if (tipTextId != -1) {
      graphics.drawString(Texts.strings[241], 13, 60, 20);
      Engine.drawWrappedText(graphics, Texts.strings[tipTextId], 10, 13, 85, 16, 20);
    }
    if (tipAnimationIndex != -1) {
      this.drawAnimation(graphics, plantAnimations[tipAnimationIndex], 130, 155);
    }
    graphics.drawRegion(levelNumberImage, digitOffsets[16], 0, digitOffsets[17] - digitOffsets[16], 13, 0, 110, 190, 20);
    int percent;
    // For example, step 6 of a total of 13 gives 600 / 12 = 50 percent. Any result above 100 is
    // clamped.
    if ((percent = loadingStep * 100 / (loadingTotalSteps - 1)) > 100) {
      percent = 100;
    }
    // The strip slice from offset 284 to 320 (36 px wide) sits left of the number. The 8-px slice
    // from 320 to 328 is placed at 147 plus the width that drawNumber reports.
    int width = this.drawNumber(graphics, percent, 147, 190, 20);
    graphics.drawRegion(levelNumberImage, digitOffsets[17], 0, digitOffsets[18] - digitOffsets[17], 13, 0, 147 + width, 190, 20);
  }

  private void releaseTipImage() {
    tipImage = null;
  }

  /**
   * Nulling these static and instance references lets the images be collected. The menu, effect
   * and result helpers drop their own groups.
   */
  private void releaseGameResources() {
    this.releaseMenuImages();
    packetImage = null;
    plantSheetImage = null;
    lawnImage = null;
    menuOverlay = null;
    introAnimation = null;
    hudOverlay = null;
    storyAnimation = null;
    sunImage = null;
    gridOverlayImage = null;
    selectorImage = null;
    zombieSheetImage = null;
    seedBarImage = null;
    cursorImage = null;
    shovelImage = null;
    hudTopImage = null;
    progressBarImage = null;
    hudBottomImage = null;
    digitsImage = null;
    flagImage = null;
    this.releaseEffectImages();
    this.releaseResultImages();
  }

  private void releaseResultImages() {
    resultPanelImage = null;
    resultTitleImage = null;
    resultButtonImage = null;
    resultShadowImage = null;
    resultStarImage = null;
    resultFrameImage = null;
    resultHintsImage = null;
    resultBadgeImage = null;
  }
}
