/*
 * Runs and draws one frame of a lane-defense level on a 176x208 canvas. renderFrame prepares the
 * tutorial or intro text once, paints the HUD, and steps the sun timer, cooldowns and tutorial. It
 * then updates and draws the 5x9 unit grid and the per-row zombie lists, spawns waves from the
 * flat thresholds script, and overlays dialogs and the end-of-level panel. Much of the state is
 * static and read by other classes, such as sunCount, levelIndex, paused, bonusReady,
 * awaitingInput and actionPending. Logic steps are skipped while dialogActive or paused, but
 * drawing still happens, so the order of steps inside renderFrame matters. drawBonusDialog scores
 * the level, advances levelIndex and leaves through SaveStore.changeState, while loadUnlockFlags
 * and playClearEffect handle save flags and clearing the field.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CursorRenderer extends Canvas implements Runnable {
  public Image backgroundImage = null;
  public Image backgroundImage2 = null;
  public Image gridImage = null;
  public Image buttonImage2 = null;
  public Image arrowImage4 = null;
  public static Image digitsImage = null;
  public static Image lampImage = null;
  public Image boardImage = null;
  public static Image axeImage = null;
  public static Image abilityImage = null;
  public static Image actionImage = null;
  public static Image digitsSmallImage = null;
  public int coinCount = 0;
  public static int sunCount = 50;
  public static int frameCounter = 0;
  public static GameUnit cellGrid;
  public Sprite currentZombie;
  public static int selectedSlot2;
  public static Effect[] actorSlots = new Effect[17];
  public static int[][] gridStates;
  /**
   * Despite its name, this holds the length of the current wave entry in thresholds: two header
   * ints plus two per group. The initial 4 fits an entry with one group.
   */
  private static int lives = 4;
  public static int[] thresholds;
  /**
   * Offset into thresholds where the next unplayed wave entry starts; once the script is used up
   * it equals thresholds.length.
   */
  private static int stepIndex = 0;
  public int rowIndex;
  public int colIndex2;
  public static int levelIndex = 0;
  private int stageCount;
  public static boolean demoMode = false;
  private static boolean bonusReady = false;
  private static boolean awaitingInput = false;
  public static int difficulty3 = 1;
  public static Image dialogNormalImage = null;
  public static Image dialogHighlightImage = null;
  public Effect gemSprite = null;
  public Effect confirmSprite = null;
  public static boolean paused = false;
  public static boolean actionPending = false;
  public static int pendingAction = -1;
  /**
   * Sun is granted when growthCounter reaches this value. Counting 0 to 40 and then one award
   * frame gives 25 sun every 41 unpaused frames.
   */
  public int growthTicks = 40;
  public int growthCounter = 0;
  public boolean finishedFlag = false;
  public boolean downPressed = false;
  public boolean helpPrepared = false;
  public String[] dialogTexts;
  public boolean dialogActive = false;
  public int dialogIndex = 0;
  public boolean blinking = false;
  public int blinkCounter = 0;
  public boolean advancedLevel = false;
  public boolean isBossBattle = false;
  public static boolean exitRequested = false;
  /**
   * Frame count compared against wave start times in thresholds. During the intro it stops at 40.
   */
  private static int menuTimer = 0;
  private static Effect bonusSprite = null;
  public static SpriteData currentRoom = null;
  public static Effect confirmDialog = null;
  private static Effect flashSprite = null;
  /**
   * Indexed by levelIndex (0 to 17). drawBonusDialog sets bit 1 of the level's save item when
   * sunCount is at least this value.
   */
  public int[] stageSunThresholds = { -1, -1, 1500, 1500, 1600, 1000, 2600, 50, 1500, 1500, 1300, 2000, 750, 1200, 200, 1400, 700, -1 };
  /**
   * Bit 2 of the level's save item is set when coinCount is at or below this value.
   */
  public int[] scoreThreshold = { -1, -1, 1350, 1500, 1900, 2600, 2200, 0, 1300, 1900, 1900, 1300, 2400, 2500, 2400, 2700, 2400, -1 };
  /**
   * Bit 4 of the level's save item is set when frameCounter is at or below this value.
   */
  public int[] killThreshold = { -1, -1, 0, 0, 1, 1, 0, 0, 5, 1, 1, 4, 1, 2, 6, 8, 12, -1 };
  public boolean autoPlay = false;
  public boolean gameRunning = false;
  public int[] bonusScript;
  public int bonusIndex;
  public static long frameTick = -1L;
  /**
   * Glyph i of digitsImage spans x from DIGIT_OFFSETS[i] up to DIGIT_OFFSETS[i+1]. For example,
   * glyph 15 starts at 235 and is 284-235 = 49 pixels wide.
   */
  public static final int[] DIGIT_OFFSETS = new int[] { 0, 5, 12, 19, 26, 33, 40, 47, 54, 61, 68, 75, 124, 161, 198, 235, 284, 320, 328 };

  /**
   * Runs its body only once until helpPrepared is cleared elsewhere, because renderFrame calls it
   * on every frame.
   */
  private void initHelp() {
    if (helpPrepared) {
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

      Zombie.create(gridStates[16], 117, 4);
      Zombie.create(gridStates[1], 98, 0);
      Zombie.create(gridStates[2], 155, 1);
      Zombie.create(gridStates[9], 155, 3);
      this.dialogTexts = new String[] {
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

    // Only levels 0 and 1 get tutorial text; any other level leaves dialogTexts as it was.
    if (this.gameRunning && !this.autoPlay) {
      if (levelIndex == 0) {
        this.dialogTexts = new String[] {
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
        this.dialogTexts = new String[] {
            "嘿嘿有向日葵啦，它能产生额外阳光，多种几株",
            "向日葵越多，阳光就越多，植物就越多……"
        };
      }
    }

    // Set even when no text was assigned, so towers and zombies are never placed twice.
    this.helpPrepared = true;
  }

  /**
   * Draws the gemSprite pointer during early tutorial steps. On level 0 it shows only at step 0
   * while the dialog is open; on level 1 it shows at steps 0 and 1 whether or not a dialog is
   * open.
   */
  private void drawHint(Graphics graphics) {
    if (gameRunning && !autoPlay) {
      if (levelIndex == 0) {
        switch (dialogIndex) {
          case 0:
            if (dialogActive) {
              drawSprite(graphics, gemSprite, 20, 230);
            }
            break;
        }
      } else if (levelIndex == 1) {
        switch (dialogIndex) {
          case 0:
          case 1:
            drawSprite(graphics, gemSprite, 60, 230);
            break;
        }
      }
    }
  }

  /**
   * Chooses the dialog look for the intro: 0 is plain, 1 adds axeImage and 2 adds abilityImage on
   * the highlight background. It always returns 0 outside autoPlay.
   */
  private int getStageKind() {
    int i1 = 0;
    if (autoPlay) {
      switch (dialogIndex) {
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
      paintSlots(graphics);
    }

    if (autoPlay) {
      // Blinks the glyph: it is visible for 5 of every 10 ticks.
      if (frameTick % 10L < 5L) {
        // Draws glyph 15 (49x13) at (125,182). Anchor 20 is TOP|LEFT.
        graphics.drawRegion(digitsImage, DIGIT_OFFSETS[15], 0, DIGIT_OFFSETS[16] - DIGIT_OFFSETS[15], 13, 0, 125, 182, 20);
      }
    } else if (bonusReady && awaitingInput && finishedFlag) {
      drawCellAt(graphics, levelIndex - 1, true, true, 125, 182);
    } else {
      drawCellAt(graphics, levelIndex, true, true, 125, 182);
    }

    graphics.setColor(0, 255, 0);
    if (this.blinking) {
      this.blinkCounter += 1;
      // While blinking, the lamp and sun count are visible on 3 of every 5 frames.
      if (this.blinkCounter % 5 < 3) {
        graphics.drawRegion(lampImage, 0, 0, 40, 23, 0, 127, 142, 0);
        drawScore(0, sunCount, 157, 166, graphics);
      }
    } else if (!this.blinking) {
      graphics.drawRegion(lampImage, 0, 0, 40, 23, 0, 127, 142, 0);
      drawScore(0, sunCount, 157, 166, graphics);
    }

    if (this.autoPlay) {
      drawCostIcons(graphics, this.dialogIndex <= 5 ? 281 : -1, 197);
    }

    if (!bonusReady) {
      // The effect is created lazily, so on its first frame nothing is painted.
      if (confirmDialog == null) {
        confirmDialog = new Effect(currentRoom, 189, 213);
      } else {
        if (!paused) {
          confirmDialog.advance();
        }

        confirmDialog.paint(graphics);
      }

      if (gameRunning && !autoPlay) {
        // The sun timer runs only with no dialog open and not paused. On level 0 it waits until
        // the tutorial reaches dialogIndex 9.
        if (!this.dialogActive && (levelIndex != 0 || this.dialogIndex >= 9) && !paused) {
          if (this.growthCounter == this.growthTicks) {
            sunCount += 25;
            this.growthCounter = 0;
          } else if (this.growthCounter == this.growthTicks - 6) {
            confirmDialog.setAnimation(0);
            confirmDialog.setLoops(1);
            this.growthCounter++;
          } else if (this.growthCounter > this.growthTicks - 6 && this.growthCounter < this.growthTicks) {
            this.growthCounter++;
          } else if (this.growthCounter < this.growthTicks - 6) {
            this.growthCounter++;
          }
        }

        if (!paused) {
          updateCooldowns();
        }

        if (!paused) {
          updateTutorial();
        }
      }

      // Limits drawing to the 176x138 playfield so units do not spill over the HUD; the full
      // screen clip is restored below.
      graphics.setClip(0, 0, 176, 138);

      for (this.rowIndex = 0; this.rowIndex < 5; this.rowIndex++) {
        for (this.colIndex2 = 0; this.colIndex2 < 9; this.colIndex2++) {
          cellGrid = GameUnit.grid[this.rowIndex][this.colIndex2];
          if (cellGrid != null) {
            if (!this.dialogActive && !paused) {
              cellGrid.update();
            }

            cellGrid.draw(graphics);
          }
        }
      }

      graphics.setClip(0, 0, 176, 208);
      if (gameRunning && !autoPlay) {
        paintCursor(graphics);
      }

      for (this.rowIndex = 0; this.rowIndex < 5; this.rowIndex++) {
        // Each row keeps a linked list of zombies joined through next.
        if (Sprite.headOf(this.rowIndex) != null) {
          this.currentZombie = Sprite.headOf(this.rowIndex);

          while (this.currentZombie != null) {
            if (!this.dialogActive && !paused) {
              this.currentZombie.update();
            }

            this.currentZombie.draw(graphics);
            this.currentZombie = this.currentZombie.next;
          }
        }
      }

      if (this.autoPlay && !this.dialogActive && menuTimer != 40) {
        ++menuTimer;
      }

      if (gameRunning && !autoPlay) {
        // During play, the wave clock only runs on levels with advancedLevel set.
        if (this.advancedLevel && !this.dialogActive && !paused) {
          ++menuTimer;
        }

        // each wave entry: start time, group count, then (zombie type, amount) per group
        if (stepIndex + lives <= thresholds.length && menuTimer == thresholds[stepIndex]) {
          int i1 = thresholds[stepIndex + 1];

          for (int i2 = 0; i2 < i1; i2++) {
            int i3 = thresholds[stepIndex + 2 + i2 * 2];
            int i4 = thresholds[stepIndex + 3 + i2 * 2];

            for (int i5 = 0; i5 < i4; i5++) {
              // The bounds of the random type range widen as levelIndex grows.
              Zombie.create(gridStates[i3], 176, SaveStore.randomRange(2 - levelIndex, 3 + levelIndex));
            }
          }

          stepIndex += lives;
          // After the last entry, lives keeps that entry's length, so thresholds[stepIndex -
          // lives] below still gives the last wave's start time.
          if (stepIndex + 1 < thresholds.length) {
            lives = 2 + thresholds[stepIndex + 1] * 2;
          }
        }
      }

      if (!this.dialogActive && !paused) {
        updateWaveAndZombies(false);
      }

      paintAllRows(graphics);

      for (this.rowIndex = 0; this.rowIndex < 5; this.rowIndex++) {
        for (this.colIndex2 = 0; this.colIndex2 < 9; this.colIndex2++) {
          cellGrid = GameUnit.grid[this.rowIndex][this.colIndex2];
          if (cellGrid != null) {
            if (!paused) {
              cellGrid.updateEffects();
            }

            cellGrid.drawEffects(graphics);
          }
        }
      }

      // The start screen is shown during the intro, or once the final wave's start time has
      // passed.
      if (this.autoPlay || (!this.autoPlay && stepIndex == thresholds.length && menuTimer > thresholds[stepIndex - lives])) {
        showStartScreen();
      }
    }

    if (exitRequested) {
      playClearEffect(graphics);
    }

    paintProgress(graphics);
    // Blacks out everything drawn so far on most intro steps; the dialogs drawn afterwards stay
    // visible.
    if (this.autoPlay && (this.dialogIndex < 2 || this.dialogIndex > 5 || this.dialogIndex == 5 && bonusReady && !awaitingInput)) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, 176, 208);
    }

    if (this.dialogActive) {
      int i1 = getStageKind();
      drawDialogImage(graphics, i1 == 2 ? dialogHighlightImage : dialogNormalImage, 68, 72);
      if (i1 == 1) {
        graphics.drawImage(axeImage, 14, 17, 0);
      } else if (i1 == 2) {
        graphics.drawImage(abilityImage, 88, 0, 0);
      }

      graphics.setColor(0, 0, 0);
      // dialogIndex must be a valid index into the current dialogTexts.
      SaveStore.drawWrappedText(graphics, this.dialogTexts[this.dialogIndex], 10, 13, 78, 16, 20);
      // Step 10 of the intro asks a question, so two labels are drawn at the left and right
      // instead of the confirm sprite. Anchor 17 is TOP|HCENTER.
      if (this.autoPlay && this.dialogIndex == 10) {
        graphics.drawString(Menu.labels[270], 16, 118, 17);
        graphics.drawString(Menu.labels[271], 160, 118, 17);
      } else {
        drawSprite(graphics, this.confirmSprite, 87, 125);
      }
    } else if (this.autoPlay && this.dialogIndex == 9) {
      drawSprite(graphics, bonusSprite, 88, 104);
      if (!bonusSprite.playing) {
        drawSprite(graphics, this.confirmSprite, 87, 125);
      }
    }

    drawHint(graphics);
    if (gameRunning && !autoPlay) {
      // Clearing gameRunning stops game logic from the next frame on, but drawBonusDialog still
      // runs in this one.
      if (actionPending) {
        gameRunning = false;
      }

      drawBonusDialog(graphics);
    }

    if (this.autoPlay && !paused) {
      updateIntro();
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
      int flags = GameSave.getItem(i1);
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
   * When awaitingInput is set, it scores the level and advances levelIndex after bonusSprite
   * finishes, then pages through bonusScript. Otherwise it shows a panel with labels 198 and 199.
   * Both paths leave through SaveStore.changeState once actionPending is set.
   */
  private void drawBonusDialog(Graphics graphics) {
    if (bonusReady) {
      if (awaitingInput) {
        if (!this.finishedFlag) {
          drawSprite(graphics, bonusSprite, 88, 69);
          if (!bonusSprite.playing) {
            // In demoMode, the level data is saved and control leaves to state 2 as soon as the
            // animation ends, with no scoring.
            if (demoMode) {
              saveLevelData();
              startReward(4, 1, 12);
              SaveStore.changeState(2, 0);
              return;
            }

            this.bonusIndex = 0;
            if (GameSave.getRecordScore() > 0) {
              this.bonusScript = null;
            }

            if (levelIndex == 16) {
              this.bonusScript = new int[] { 226 };
            } else if (levelIndex == 17) {
              this.bonusScript = new int[] { 232, 233 };
            } else {
              this.bonusScript = null;
            }

            startLevel(34, 72, -1, -1, -1, -1, selectedSlot2);
            setPanel( (Image) null, Tables.colors[0]);
            // one bit per level goal reached
            int flags = GameSave.getItem(levelIndex);
            if (sunCount >= stageSunThresholds[levelIndex]) {
              flags |= 1;
            }

            if (this.coinCount <= this.scoreThreshold[levelIndex]) {
              flags |= 2;
            }

            if (frameCounter <= this.killThreshold[levelIndex]) {
              flags |= 4;
            }

            GameSave.setItem(levelIndex, flags);
            this.isBossBattle = false;
            // Before the last stage, levelIndex moves up by one. At the last stage it wraps to 2,
            // raises the record score (capped at 200) and sets isBossBattle, which picks state 18
            // below.
            if (levelIndex < this.stageCount - 1) {
              GameSave.markFlag(selectedSlot2);
              levelIndex++;
            } else if (levelIndex == this.stageCount - 1) {
              levelIndex = 2;
              if (GameSave.getRecordScore() < 200) {
                GameSave.setRecordScore(GameSave.getRecordScore() + 1);
              }

              this.isBossBattle = true;
            }

            GameSave.setRecordLives(levelIndex);
            // Keeps the scoring block from running again; later frames take the branches below.
            this.finishedFlag = true;
          }
        } else if (!actionPending) {
          bonusSprite.paint(graphics);
        } else if (this.bonusScript != null && this.bonusIndex < this.bonusScript.length) {
          int i1;
          // levelIndex has already been advanced here. i1 is 1 for the first two pages on any
          // level other than 17, which selects animation 1 and color 1; otherwise it uses
          // animation 2 and color 0.
          if ( (i1 = levelIndex != 17 && this.bonusIndex < 2 ? 1 : 0) != 0) {
            bonusSprite.setAnimation(1);
          } else {
            bonusSprite.setAnimation(2);
          }

          // Holds the sprite on its last frame behind the text box.
          bonusSprite.setFrame(bonusSprite.frameCount - 1);
          bonusSprite.paint(graphics);
          graphics.setColor(Tables.colors[i1 != 0 ? 1 : 0]);
          graphics.fillRect(13, 40, 150, 50);
          graphics.setColor(0, 0, 0);
          SaveStore.drawWrappedText(graphics, Menu.labels[this.bonusScript[this.bonusIndex]], 10, 13, 53, 16, 20);
          drawSprite(graphics, this.confirmSprite, 87, 92);
          // Each press of key 0 or 1 moves to the next page; once past the end, this branch stops
          // drawing.
          if (isKeyHeld(0) || isKeyHeld(1)) {
            ++this.bonusIndex;
          }

          return;
        }
      } else if (!this.downPressed) {
        drawSprite(graphics, bonusSprite, 88, 69);
        if (!bonusSprite.playing) {
          startLevel(34, 72, -1, -1, 198, 199, -1);
          setPanel( (Image) null, Tables.colors[1]);
          this.downPressed = true;
        }
      } else if (!actionPending) {
        bonusSprite.paint(graphics);
      }

      if (actionPending) {
        // Grids are cleared before the state switch; isBossBattle chooses state 18 over state 6.
        if (awaitingInput) {
          clearGrids();
          if (this.isBossBattle) {
            SaveStore.changeState(18, 0);
            return;
          }

          SaveStore.changeState(6, 0);
          return;
        }

        if (demoMode) {
          GameSave.setVersion(GameSave.getMode());
          GameSave.setMode(0);
        }

        // pendingAction 1 resets the level and goes to state 12, or to state 2 in demoMode.
        // pendingAction 2 goes to state 2.
        if (pendingAction == 1) {
          if (demoMode) {
            startReward(4, 1, 12);
            SaveStore.changeState(2, 0);
          } else {
            resetLevel();
            SaveStore.changeState(12, 0);
          }
        } else if (pendingAction == 2) {
          startReward(2, 1, 4);
          SaveStore.changeState(2, 0);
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
    graphics.drawRegion(lampImage, 0, 0, 40, 23, 0, 127, 142, 0);
    drawScore(0, sunCount, 157, 166, graphics);
    if (confirmDialog == null) {
      confirmDialog = new Effect(currentRoom, 127, 142);
    } else {
      if (!paused) {
        confirmDialog.advance();
      }

      confirmDialog.paint(graphics);
    }

    if (!demoMode) {
      if (levelIndex == 7 || levelIndex == 8 || levelIndex == 9 || levelIndex == 10 || levelIndex == 11 || levelIndex == 14 || levelIndex == 15 || levelIndex == 16) {
        return;
      }

      if (levelIndex == 17) {
        return;
      }
    }

    if (!paused) {
      if (this.growthCounter == this.growthTicks) {
        sunCount += 25;
        this.growthCounter = 0;
      } else if (this.growthCounter == this.growthTicks - 6) {
        confirmDialog.setAnimation(0);
        confirmDialog.setLoops(1);
        this.growthCounter++;
      } else if (this.growthCounter > this.growthTicks - 6 && this.growthCounter < this.growthTicks) {
        this.growthCounter++;
      } else if (this.growthCounter < this.growthTicks - 6) {
        this.growthCounter++;
      }
    }

  }

  /**
   * The first call only takes an effect from EffectPool. Later calls draw it until it stops, then
   * return it to the pool, kill every zombie in all five rows, and reset exitRequested and
   * difficulty3.
   */
  private void playClearEffect(Graphics graphics) {
    if (flashSprite == null) {
      flashSprite = EffectPool.obtain(4);
      flashSprite.setLoops(1);
    } else {
      drawSprite(graphics, flashSprite, 0, 138);
      if (!flashSprite.playing) {
        EffectPool.release(flashSprite);
        // Cleared so the next request takes a fresh effect from the pool.
        flashSprite = null;

        // the effect has finished: every zombie on the field dies
        for (int i1 = 0; i1 < 5; i1++) {
          for (Zombie lu = Zombie.headOfRow(i1); lu != null; lu = lu.nextInRow) {
            lu.die();
          }
        }

        exitRequested = false;
        difficulty3 = 1;
      }
    }

  }

}
