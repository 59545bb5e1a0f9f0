/*
 * Runs a game canvas that turns phone key events into per-frame flags, moves a cursor over a
 * two-row card panel and a lawn grid, and places the chosen card's unit on the lawn. keyPressed
 * and keyReleased fill flag arrays. latchButtons turns each release into a one-frame entry in
 * keyHeld, which every isKeyHeld check reads, so it has to run before the frame's input logic.
 * applyInput switches between panel and lawn modes through difficulty2 and activeState, then calls
 * canPlace and placeTower, which charge sunCount and reset the slot. checkTutorial and
 * tutorialStep put numbered dialog steps in front of that input, and the show/hide callbacks and
 * the run loop control repainting and music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable so that a separate thread can drive run(), which repaints while the canvas is visible.
 */
public final class CursorRenderer extends Canvas implements Runnable {
  public Image backgroundImage2 = null;
  public Image gridImage = null;
  public Image buttonImage2 = null;
  public Image arrowImage4 = null;
  public Image cardSelectEdge = null;
  public Image boardImage = null;
  public static Image axeImage = null;
  public static Image abilityImage = null;
  public static Image actionImage = null;
  public static Image digitsSmallImage = null;
  public Image ammoImage = null;
  public int coinCount = 0;
  /**
   * Starts at 50. placeTower subtracts each card's cost, and tutorial steps 9 and 10 wait until it
   * reaches 100.
   */
  public static int sunCount = 50;
  /**
   * Holds the unit most recently built by placeTower. Each placement overwrites it.
   */
  public static GameUnit cellGrid;
  // plant cards currently equipped (-1 = empty slot)
  public int[] plantTypes = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  /**
   * Per-slot state. A card can be placed only while its slot is 3, and placeTower sets it to 0
   * after use.
   */
  public int[] slotStates = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  public int[] cooldownMax = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  public int[] cooldownTimer = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
  // per-card data; entry 9 is the sun cost
  public static int[][] cardTable;
  public static SpriteData[] bitmapSprites = new SpriteData[20];
  /**
   * Indexed by plant type, not by slot. paintCursor uses the entry for the carried card as its
   * preview under the lawn cursor.
   */
  public static Effect[] altCardSprites = new Effect[20];
  public static Effect[] actorSlots = new Effect[17];
  /**
   * Rows of this table are passed to Zombie.create when the tutorial spawns zombies.
   */
  public static int[][] gridStates;
  /**
   * Upper bound for every search over the ten per-slot arrays.
   */
  public int slotCount = 10;
  /**
   * Lawn cell row and column computed from pixel coordinates by canPlace and placeTower.
   * checkTutorial also uses colIndex2 as its loop counter, so calling it overwrites the value.
   */
  public int rowIndex;
  public int colIndex2;
  /**
   * 3 while browsing the card panel, 1 while a picked card is being carried onto the lawn.
   */
  public int activeState;
  public static int levelIndex = 0;
  public static LevelData levelData = null;
  public static boolean demoMode = false;
  private static boolean bonusReady = false;
  private static boolean awaitingInput = false;
  public static boolean paused = false;
  public static boolean actionPending = false;
  /**
   * Only the value 1 makes applyInput copy currentRow and cursorCol into the selection fields
   * before clearGrids runs.
   */
  public static int pendingAction = -1;
  /**
   * Set by hideNotify when the canvas is hidden while paused. showNotify reads it to choose the
   * state it restores.
   */
  public static boolean isGameOver = false;
  /**
   * Read when a pending action completes. cursorCol is split by 5, so 7 gives hoverSlot2 1 and
   * dragSlot 2.
   */
  public int currentRow;
  public int cursorCol;
  public boolean dialogActive = false;
  /**
   * Current tutorial step. Fire advances it only after the step has opened its dialog.
   */
  public int dialogIndex = 0;
  public boolean blinking = false;
  public int blinkCounter = 0;
  /**
   * One-way latch used by tutorial steps that first wait for units to be planted and then for a
   * later condition.
   */
  public boolean advancedLevel = false;
  /**
   * Tutorial step 2 waits for this to equal 40, and step 4 sets it to 41.
   */
  private static int menuTimer = 0;
  private Effect cursorSprite = null;
  private Effect explosionSprite = null;
  private static Effect bonusSprite = null;
  /**
   * Two rows of 20 and 17 entries, all -1, passed to loadGrids whenever the left soft key starts
   * the card view.
   */
  public int[][] arrowMapA = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
  public int[][] arrowMapB = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
  public int[][] arrowMapC = {{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};

  public boolean autoPlay = false;
  /**
   * While true, lawn cursor movement is limited to three rows and locked on level 0.
   */
  public boolean gameRunning = false;
  // kind of each card-panel cell, by row and column
  public int[][] layoutTable = {{1, 1, 1, 1, 1, 5}, {1, 3, 3, 4, 4, 6}};
  public int difficulty;
  public int hoverSlot2;
  public int dragSlot;
  public int cheatIndex;
  /**
   * While true, run() skips repaints.
   */
  public static boolean hidden = false;
  // keys taken over from buttonPressed by latchButtons() for the current frame
  public static int[] keyHeld = new int[13];
  // set on key press
  public static boolean[] keyDown = new boolean[13];
  // set on key release
  public static boolean[] buttonPressed = new boolean[13];
  /**
   * cursorX and cursorY are the panel cursor's pixel position. centerX and centerY are the lawn
   * cursor's, moved in 19 px and 25 px steps.
   */
  private int cursorX;
  private int cursorY;
  private int centerX;
  private int centerY;
  // 1 = cursor on the card panel, 0 = cursor on the lawn
  private int difficulty2;
  /**
   * Plant type in the panel cell under the cursor, or -1 for none. The same value is reused as the
   * card being carried and placed.
   */
  public int hoverSlot;
  /**
   * Pixel origin and cell size of the card panel. slotAt, the panel cursor moves and its wrap
   * limits are all derived from them.
   */
  public int gridOriginX;
  public int cellW;
  public int gridOriginY;
  public int cellH;

  /**
   * Clears latched and released keys so that nothing queued while hidden fires on return. Being
   * hidden while paused marks the game as over, so showNotify restores state 1 instead of 4.
   */
  public final void hideNotify() {
    hidden = true;
    if (paused) {
      isGameOver = true;
    }
    clearHeldKeys();
    Music.stop();
    SaveStore.setState(3);
  }

  public final void showNotify() {
    hidden = false;
    if (isGameOver) {
      SaveStore.setState(1);
    } else {
      SaveStore.setState(4);
    }
    Music.resume();
  }

  // Repaints every 100 ms while the canvas is visible.
  public final void run() {
    while (true) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        InterruptedException e2 = e;
        e.printStackTrace();
      }
      if (!hidden) {
        repaint();
      }
    }
  }

  /**
   * Returns the lowest key index that is latched this frame, or -1 if none is latched.
   */
  private static int findHeldKey() {
    int i;
    for (i = 0; i < keyHeld.length; i++) {
      if (keyHeld[i] > 0) {
        return i;
      }
    }
    return -1;
  }

  private static boolean isKeyHeld(int key) {
    if (keyHeld[key] > 0) {
      return true;
    }
    return false;
  }

  private static void clearKey(int key) {
    keyHeld[key] = 0;
  }

  /**
   * Clears keyHeld and buttonPressed but leaves keyDown as it is.
   */
  private void clearHeldKeys() {
    int i;
    for (i = 0; i < keyHeld.length; i++) {
      keyHeld[i] = 0;
      buttonPressed[i] = false;
    }
  }

  /**
   * Each queued release becomes one frame of keyHeld = 1. For example, a fire release sets
   * buttonPressed[0]; the next call makes keyHeld[0] 1 and clears the flag; the call after that
   * resets keyHeld[0] to 0 unless fire was released again.
   */
  private static void latchButtons() {
    int i;
    for (i = 0; i < 13; i++) {
      keyHeld[i] = 0;
      if (buttonPressed[i]) {
        keyHeld[i] = 1;
        buttonPressed[i] = false;
      }
    }
  }

  /**
   * Negative key codes are folded to positive so both signs map alike. Codes 1 to 7 and the digit,
   * star and hash character codes map onto 13 indices: 0 fire, 1 left soft, 2 right soft, 3 to 6
   * up/down/left/right, 7 to 10 keys 1/3/7/9, 11 star, 12 hash. Key 0 is ignored.
   */
  public final void keyPressed(int keyCode) {
    if (keyCode < 0) {
      keyCode = -keyCode;
    }
    switch (keyCode) {
      case 1: // up
      case 50: // 2
        keyDown[3] = true;
        return;
      case 2: // down
      case 56: // 8
        keyDown[4] = true;
        return;
      case 3: // left
      case 52: // 4
        keyDown[5] = true;
        return;
      case 4: // right
      case 54: // 6
        keyDown[6] = true;
        return;
      case 5: // fire (select)
      case 53: // 5
        keyDown[0] = true;
        return;
      case 6: // left soft
        keyDown[1] = true;
        return;
      case 7: // right soft
        keyDown[2] = true;
        return;
      case 35: // #
        keyDown[12] = true;
        break;
      case 42: // *
        keyDown[11] = true;
        return;
      case 48: // 0
        return;
      case 49: // 1
        keyDown[7] = true;
        return;
      case 51: // 3
        keyDown[8] = true;
        return;
      case 55: // 7
        keyDown[9] = true;
        return;
      case 57: // 9
        keyDown[10] = true;
        return;
      default:
        break;
    }
  }

  /**
   * Auto-repeat is ignored, so holding a key still yields one action, on release.
   */
  public final void keyRepeated(int keyCode) {
  }

  /**
   * Same mapping as keyPressed, but into buttonPressed, the only array latchButtons copies. Game
   * actions therefore happen when a key is released.
   */
  public final void keyReleased(int keyCode) {
    if (keyCode < 0) {
      keyCode = -keyCode;
    }
    switch (keyCode) {
      case 1: // up
      case 50: // 2
        buttonPressed[3] = true;
        return;
      case 2: // down
      case 56: // 8
        buttonPressed[4] = true;
        return;
      case 3: // left
      case 52: // 4
        buttonPressed[5] = true;
        return;
      case 4: // right
      case 54: // 6
        buttonPressed[6] = true;
        return;
      case 5: // fire (select)
      case 53: // 5
        buttonPressed[0] = true;
        return;
      case 6: // left soft
        buttonPressed[1] = true;
        return;
      case 7: // right soft
        buttonPressed[2] = true;
        return;
      case 35: // #
        buttonPressed[12] = true;
        break;
      case 42: // *
        buttonPressed[11] = true;
        return;
      case 48: // 0
        return;
      case 49: // 1
        buttonPressed[7] = true;
        return;
      case 51: // 3
        buttonPressed[8] = true;
        return;
      case 55: // 7
        buttonPressed[9] = true;
        return;
      case 57: // 9
        buttonPressed[10] = true;
        return;
      default:
        break;
    }
  }

  /**
   * Runs a numbered dialog script. Step 1 spawns two zombies at x 176. Step 2 waits for menuTimer
   * to reach 40 and spawns three more. Step 4 passes straight through. Step 5 waits for bonusReady
   * without awaitingInput. Steps 6 to 8 start the bonus animation. Step 9 moves on when left soft
   * or fire is latched while the animation is still running. Step 10 hands off to the reward
   * screen.
   */
  private void tutorialStep() {
    if (!dialogActive) {
      switch (dialogIndex) {
        case 0 :
          dialogActive = true;
          break;
        case 1 :
          Zombie.create(gridStates[0], 176, 0);
          Zombie.create(gridStates[6], 176, 2);
          dialogActive = true;
          break;
        case 2 :
          if (menuTimer == 40) {
            Zombie.create(gridStates[11], 176, 0);
            Zombie.create(gridStates[7], 176, 1);
            Zombie.create(gridStates[15], 176, 3);
            dialogActive = true;
          }
          break;
        case 3 :
          dialogActive = true;
          break;
        case 4 :
          menuTimer = 41;
          // Advances without opening a dialog, so step 5 is checked on the next frame.
          dialogIndex = 1 + dialogIndex;
          break;
        case 5 :
          if (bonusReady && !awaitingInput) {
            dialogActive = true;
          }
          break;
        case 6 :
        case 7 :
        case 8 :
          dialogActive = true;
          bonusSprite.startAnim(9, 1);
          break;
        case 9 :
          if (!bonusSprite.finished && (isKeyHeld(1) || isKeyHeld(0))) {
            dialogIndex = 1 + dialogIndex;
          }
          break;
        case 10 :
          dialogActive = true;
          break;
      }

      if (isKeyHeld(2)) {
        SaveStore.play(5, 0);
      }
    }

    // Step 10 never increments dialogIndex. Right soft also stores level 2 and clears three level
    // records before the reward starts, while left soft or fire go straight to the reward.
    if (dialogActive) {
      if (dialogIndex == 10) {
        if (isKeyHeld(2)) {
          if (autoPlay) {
            autoPlay = false;
          }
          levelIndex = 2;
          LevelRecords.save(levelIndex);
          LevelRecords.clear(0);
          LevelRecords.clear(1);
          LevelRecords.clear(2);
          startReward(4, 1, 12);
          SaveStore.play(2, 0);
        } else if (isKeyHeld(1) || isKeyHeld(0)) {
          if (autoPlay) {
            autoPlay = false;
          }
          startReward(4, 1, 12);
          SaveStore.play(2, 0);
        }
      } else {
        // all other phases: plain advance
        if (isKeyHeld(0)) {
          dialogIndex = 1 + dialogIndex;
          dialogActive = false;
          blinking = false;
        }
      }
    }

    // left soft key skips ahead to step 5
    if (isKeyHeld(1)) {
      // The skip works only up to step 5. Once the script is past it, the key does nothing here.
      if (dialogIndex > 5) {
        return;
      }
      dialogIndex = 5;
      endGame(false, false);
    }
  }

  /**
   * Waits for player actions in the level 0 and level 1 tutorials. Each step either opens a dialog
   * at once or sets waiting, which lets applyInput run so the player can move and plant until the
   * step's condition holds. Fire then closes the dialog and moves to the next step.
   */
  private void checkTutorial() {
    if (!dialogActive) {
      // nonzero when the player keeps normal control during this step
      int waiting = 0;
      if (levelIndex == 0) {
        switch (dialogIndex) {
          case 0 :
            waiting = 1;
            // Step 0 waits until the first card slot becomes ready.
            if (slotStates[0] == 3) {
              dialogActive = true;
            }
            break;
          case 1 :
            dialogActive = true;
            break;
          case 2 :
            waiting = 1;
            // Steps 2 and 9 wait for the panel cursor to rest on its top-left cell.
            if (difficulty2 == 1 && cursorX == gridOriginX && cursorY == gridOriginY) {
              dialogActive = true;
            }
            break;
          case 3 :
            dialogActive = true;
            break;
          case 4 :
            waiting = 1;
            if (difficulty2 == 0) {
              dialogActive = true;
              // Cleared so that applyInput does not also run on the frame the dialog opens.
              waiting = 0;
            }
            break;
          case 5 :
            waiting = 1;
            // Step 5 opens its dialog once any lawn cell in grid row 2 is occupied.
            colIndex2 = 0;
            while (colIndex2 < 9) {
              if (GameUnit.grid[2][colIndex2] != null) {
                dialogActive = true;
              }
              colIndex2++;
            }
            break;
          case 6 :
            waiting = 1;
            dialogActive = true;
            break;
          case 7 :
            // Step 7 waits until blinkCounter passes 20.
            blinking = true;
            if (blinking && blinkCounter > 20) {
              dialogActive = true;
            }
            break;
          case 8 :
            dialogActive = true;
            break;
          case 9 :
            if (difficulty2 == 1 && cursorX == gridOriginX && cursorY == gridOriginY) {
              // With 125 sun the step jumps to 10 and opens the dialog, so fire moves to 11 and
              // skips step 10's wait. With 75 sun fire moves to 10, which then waits for 100.
              if (sunCount >= 100) {
                dialogIndex = 10;
              }
              dialogActive = true;
            } else {
              waiting = 1;
            }
            break;
          case 10 :
            if (sunCount >= 100) {
              dialogActive = true;
            }
            break;
          case 11 :
            waiting = 1;
            if (!advancedLevel) {
              int count = 0;
              colIndex2 = 0;
              while (true) {
                if (colIndex2 >= 9) {
                  break;
                }
                if (GameUnit.grid[2][colIndex2] != null) {
                  count++;
                }
                // The count is checked after each cell, so the scan stops at the second occupied
                // column of grid row 2.
                if (count == 2) {
                  advancedLevel = true;
                  break;
                }
                colIndex2++;
              }
            } else {
              // After two units stand in row 2, the dialog waits for the row's leading zombie to
              // be drawn left of x 161.
              if (Zombie.headOfRow(2) != null && Zombie.headOfRow(2).getDrawX() < 161) {
                dialogActive = true;
              }
            }
            break;
          case 12 :
            waiting = 1;
            break;
        }
      } else if (levelIndex == 1) {
        switch (dialogIndex) {
          case 0 :
            if (slotStates[1] == 3) {
              dialogActive = true;
            }
            break;
          case 1 :
            if (!advancedLevel) {
              int count = 0;
              // Level 1, step 1 counts units of type 1 over grid rows 1 to 3. At the second one it
              // opens the dialog and returns, which skips applyInput and the fire check for that
              // frame.
              for (int row = 1; row < 4; row++) {
                colIndex2 = 0;
                while (colIndex2 < 9) {
                  if (GameUnit.grid[row][colIndex2] != null && GameUnit.grid[row][colIndex2].type == 1) {
                    count++;
                  }
                  if (count == 2) {
                    advancedLevel = true;
                    dialogActive = true;
                    return;
                  }
                  colIndex2++;
                }
              }
            }
            break;
        }
        // Level 1 always allows normal control during its steps.
        waiting = 1;
      }

      if (waiting != 0) {
        applyInput();
      } else if (isKeyHeld(2)) {
        SaveStore.play(5, 0);
      }
    }

    if (dialogActive) {
      if (isKeyHeld(0)) {
        dialogIndex = 1 + dialogIndex;
        dialogActive = false;
        blinking = false;
      }
    }
  }

  /**
   * In panel mode draws the panel cursor 2 px up and left of its cell, with cost icons at 186,197.
   * In lawn mode draws the lawn cursor, and while a card is carried also the panel highlight, a
   * preview 25 px below the lawn cursor (19 px for type 12) and cost icons at 186,185.
   */
  private void paintCursor(Graphics graphics) {
    if (difficulty2 == 1) {
      drawSprite(graphics, cursorSprite, cursorX - 2, cursorY - 2);
      drawCostIcons(graphics, 186, 197);
    } else {
      if (difficulty2 == 0) {
        drawSprite(graphics, explosionSprite, centerX - 2, centerY - 2);
        if (activeState == 1) {
          graphics.drawImage(cardSelectEdge, cursorX - 2, cursorY - 2, 0);
        }
        if (activeState == 1 && hoverSlot >= 0) {
          // preview of the selected card under the lawn cursor
          altCardSprites[hoverSlot].posX = centerX;
          altCardSprites[hoverSlot].posY = centerY + 25 + (hoverSlot == 12 ? -6 : 0);
          altCardSprites[hoverSlot].draw(graphics);
        }
        if (activeState == 1) {
          drawCostIcons(graphics, 186, 185);
        }
      }
    }
  }

  /**
   * Maps the panel cursor's exact pixel position to a slot: top row slots 0 to 4, bottom row 5 to
   * 9. For example, x = gridOriginX + 2*cellW and y = gridOriginY + cellH gives plantTypes[7]. Any
   * other position leaves hoverSlot unchanged and returns it.
   */
  private int slotAt(int x, int y) {
    if (y == gridOriginY) {
      if (x == gridOriginX) {
        hoverSlot = plantTypes[0];
      } else if (x == gridOriginX + cellW) {
        hoverSlot = plantTypes[1];
      } else if (x == gridOriginX + cellW * 2) {
        hoverSlot = plantTypes[2];
      } else if (x == gridOriginX + cellW * 3) {
        hoverSlot = plantTypes[3];
      } else if (x == gridOriginX + cellW * 4) {
        hoverSlot = plantTypes[4];
      }
    } else if (y == gridOriginY + cellH) {
      if (x == gridOriginX) {
        hoverSlot = plantTypes[5];
      } else if (x == gridOriginX + cellW) {
        hoverSlot = plantTypes[6];
      } else if (x == gridOriginX + cellW * 2) {
        hoverSlot = plantTypes[7];
      } else if (x == gridOriginX + cellW * 3) {
        hoverSlot = plantTypes[8];
      } else if (x == gridOriginX + cellW * 4) {
        hoverSlot = plantTypes[9];
      }
    }
    return hoverSlot;
  }

  /**
   * Star opens level 7 in either mode, and hash resets cheatIndex when SaveGuard is enabled. The
   * rest depends on difficulty2: 1 handles panel input, 0 handles lawn input.
   */
  private void applyInput() {
    if (SaveGuard.isEnabled() && isKeyHeld(12)) {
      cheatIndex = 0;
      SaveStore.play(9, 1);
    }

    if (isKeyHeld(11)) {
      openLevel(7);
    }

    int i = 0;
    if (difficulty2 == 1) {
      // cursor on the card panel
      if (isKeyHeld(0) && activeState == 3) {
        activeState = 1;
        difficulty2 = 0;
        centerX = 22;
        centerY = 63;
        hoverSlot = slotAt(cursorX, cursorY);
        if (hoverSlot < 0) {
          // no card in this cell: stay on the panel
          activeState = 3;
          difficulty2 = 1;
          // Column and row index of the cell. For example, cursorX = gridOriginX + 3*cellW gives
          // column 3.
          int col = (cursorX - gridOriginX) / cellW;
          int row = (cursorY - gridOriginY) / cellH;
          if (layoutTable[row][col] == 3 || layoutTable[row][col] == 4) {
            if (row == 0) {
              openLevel(6);
            } else {
              openLevel(2);
            }
          }
        }
      }

      if (isKeyHeld(1) && activeState == 3) {
        hoverSlot = slotAt(cursorX, cursorY);
        if (hoverSlot >= 0) {
          // Left soft on an occupied cell opens the card view with fixed parameters and selects
          // that card.
          startLevel(62, 84, 13, -1, 200, 10, -1);
          loadGrids(arrowMapA, arrowMapB, arrowMapC);
          selectCell(0, hoverSlot);
        }
      }

      // Results of the card view are taken here, and clearGrids resets the pending state whatever
      // the result.
      if (actionPending) {
        if (pendingAction == 1 && activeState == 3 && slotAt(cursorX, cursorY) >= 0) {
          difficulty = currentRow;
          hoverSlot2 = cursorCol / 5;
          dragSlot = cursorCol % 5;
          SaveStore.play(13, 0);
        }
        clearGrids();
      }

      if (isKeyHeld(2)) {
        if (activeState == 3) {
          SaveStore.play(5, 0);
        }
        if (activeState == 1) {
          activeState = 3;
        }
      }

      // The panel has only two rows, so up and down both toggle between them.
      if (isKeyHeld(3)) {
        if (cursorY == gridOriginY + cellH) {
          cursorY = gridOriginY;
        } else if (cursorY == gridOriginY) {
          cursorY = gridOriginY + cellH;
        }
      }
      if (isKeyHeld(4)) {
        if (cursorY == gridOriginY + cellH) {
          cursorY = gridOriginY;
        } else if (cursorY == gridOriginY) {
          cursorY = gridOriginY + cellH;
        }
      }
      // Moves one cell left and jumps to the fifth cell only when x drops to 0 or below.
      if (isKeyHeld(5)) {
        cursorX -= cellW;
        if (cursorX <= 0) {
          cursorX = gridOriginX + cellW * 4;
        }
      }
      // Wraps to the first cell once x reaches the last cell plus 19 px. For example, with cellW
      // 20 the step past the fifth cell lands at gridOriginX + 100, which is beyond the limit of
      // gridOriginX + 99.
      if (isKeyHeld(6)) {
        cursorX += cellW;
        if (cursorX >= gridOriginX + cellW * 4 + 19) {
          cursorX = gridOriginX;
          return;
        }
        return;
      }
      return;
    }
    if (difficulty2 == 0) {
      // cursor on the lawn
      if (isKeyHeld(0) && activeState == 1) {
        int slot;
        for (slot = 0; slot < slotCount && plantTypes[slot] != hoverSlot; slot++) {}
        if (slotStates[slot] == 3 && canPlace(centerX, centerY, hoverSlot)) {
          placeTower(centerX, centerY, hoverSlot);
          activeState = 3;
          difficulty2 = 1;
          cursorX = gridOriginX + cellW * 2;
          cursorY = gridOriginY;
        }
      }

      if (isKeyHeld(1)) {
        startLevel(62, 84, 13, -1, 200, 10, -1);
        loadGrids(arrowMapA, arrowMapB, arrowMapC);
        selectCell(0, slotAt(cursorX, cursorY));
      }

      if (actionPending) {
        if (pendingAction == 1) {
          difficulty = currentRow;
          hoverSlot2 = cursorCol / 5;
          dragSlot = cursorCol % 5;
          SaveStore.play(13, 0);
        }
        clearGrids();
      }

      // Right soft cancels the carried card and returns the cursor to the middle top cell of the
      // panel.
      if (isKeyHeld(2) && activeState == 1) {
        activeState = 3;
        difficulty2 = 1;
        hoverSlot = -1;
        cursorX = gridOriginX + cellW * 2;
        cursorY = gridOriginY;
      }

      // While gameRunning, vertical moves happen only after level 0 and span 38 to 88; otherwise
      // they span 13 to 113. For example, up from 38 gives 13, which is below 38, so the cursor
      // wraps to 88.
      if (isKeyHeld(3)) {
        if (gameRunning) {
          if (levelIndex > 0) {
            centerY -= 25;
            if (centerY < 38) {
              centerY = 88;
            }
          }
        } else {
          centerY -= 25;
          if (centerY < 13) {
            centerY = 113;
          }
        }
      }
      if (isKeyHeld(4)) {
        if (gameRunning) {
          if (levelIndex > 0) {
            centerY += 25;
            if (centerY > 88) {
              centerY = 38;
            }
          }
        } else {
          centerY += 25;
          if (centerY > 113) {
            centerY = 13;
          }
        }
      }
      // Nine columns from 3 to 155 in 19 px steps. For example, left from 3 gives -16 and wraps to
      // 155.
      if (isKeyHeld(5)) {
        centerX -= 19;
        if (centerX < 3) {
          centerX = 155;
        }
      }
      if (isKeyHeld(6)) {
        centerX += 19;
        if (centerX > 155) {
          centerX = 3;
        }
      }
      // Keys 1, 3, 7 and 9 jump to the corners of the 38 to 88 band.
      if (isKeyHeld(7)) {
        centerX = 22;
        centerY = 38;
      }
      if (isKeyHeld(8)) {
        centerX = 136;
        centerY = 38;
      }
      if (isKeyHeld(9)) {
        centerX = 22;
        centerY = 88;
      }
      if (isKeyHeld(10)) {
        centerX = 136;
        centerY = 88;
        return;
      }
      return;
    }
    System.out.println("Error activa_area value.");
  }

  /**
   * Converts the lawn cursor to a cell, row (py-13)/25 and column (px-3)/19, so 60,88 gives row 3,
   * column 3. The values stay in rowIndex and colIndex2 for placeTower. On special stages rows 3
   * and up accept type 12 only into empty cells, and other cards only onto an occupied cell, with
   * types 4, 14 and 19 barred there entirely.
   */
  private boolean canPlace(int px, int py, int plantType) {
    rowIndex = (py - 13) / 25;
    colIndex2 = (px - 3) / 19;
    boolean ok = true;
    if (plantType == 12 || plantType == 15) {
      if (plantType == 12) {
        if (!isSpecialStage(levelIndex)) {
          ok = false;
        } else if (rowIndex < 3) {
          ok = false;
        }
      } else if (plantType == 15) {
        if (isSpecialStage(levelIndex) && rowIndex >= 3 && GameUnit.grid[rowIndex][colIndex2] == null) {
          ok = false;
        }
      }
    } else if (isSpecialStage(levelIndex) && rowIndex >= 3) {
      if (GameUnit.grid[rowIndex][colIndex2] == null) {
        ok = false;
      }
      if (GameUnit.grid[rowIndex][colIndex2] != null
          && (plantType == 4 || plantType == 14 || plantType == 19)) {
        ok = false;
      }
    }
    // Outside demo mode, level 17 blocks columns 7 and 8.
    if (!demoMode && levelIndex == 17 && colIndex2 >= 7) {
      ok = false;
    }
    return ok;
  }

  /**
   * Builds or updates the unit in the cursor's cell. Type 15 onto another unit adds a 72-tick
   * overlay to it instead of making a new unit. Planting onto type 15 or type 12 cells, or keeping
   * an existing overlay or drop, rewrites those fields on whatever the grid holds for the cell
   * after the new unit is built.
   */
  private void placeTower(int px, int py, int plantType) {
    rowIndex = (py - 13) / 25;
    colIndex2 = (px - 3) / 19;
    if (plantType == 15 || plantType == 12) {
      if (plantType == 15) {
        if (GameUnit.grid[rowIndex][colIndex2] != null && GameUnit.grid[rowIndex][colIndex2].type != 15) {
          GameUnit.grid[rowIndex][colIndex2].hasOverlay = 1;
          GameUnit.grid[rowIndex][colIndex2].overlayDuration = 72;
          GameUnit.grid[rowIndex][colIndex2].overlayHealth = GameUnit.grid[rowIndex][colIndex2].overlayDuration;
          GameUnit.grid[rowIndex][colIndex2].overlay = new Effect(bitmapSprites[15], px, py + 25);
          if (GameUnit.grid[rowIndex][colIndex2].type == 12) {
            GameUnit.grid[rowIndex][colIndex2].overlay.setFrame(1);
          } else {
            GameUnit.grid[rowIndex][colIndex2].overlay.setFrame(4);
          }
        } else if (GameUnit.grid[rowIndex][colIndex2] == null || GameUnit.grid[rowIndex][colIndex2].type == 15) {
          cellGrid = new GameUnit(cardTable[15], px, py);
        }
      } else if (plantType == 12 && (GameUnit.grid[rowIndex][colIndex2] == null || GameUnit.grid[rowIndex][colIndex2].type == 12)) {
        cellGrid = new GameUnit(cardTable[12], px, py);
      }
    } else if (GameUnit.grid[rowIndex][colIndex2] != null && GameUnit.grid[rowIndex][colIndex2].type == 15) {
      cellGrid = new GameUnit(cardTable[plantType], px, py);
      GameUnit.grid[rowIndex][colIndex2].hasOverlay = 1;
      GameUnit.grid[rowIndex][colIndex2].overlayDuration = 72;
      GameUnit.grid[rowIndex][colIndex2].overlayHealth = GameUnit.grid[rowIndex][colIndex2].overlayDuration;
      GameUnit.grid[rowIndex][colIndex2].overlay = new Effect(bitmapSprites[15], px, py + 25);
      GameUnit.grid[rowIndex][colIndex2].overlay.setFrame(4);
    } else if (GameUnit.grid[rowIndex][colIndex2] != null && GameUnit.grid[rowIndex][colIndex2].type != 15 && GameUnit.grid[rowIndex][colIndex2].type != 12) {
      if (GameUnit.grid[rowIndex][colIndex2].hasOverlay == 1) {
        // keep the overlay's remaining health
        int savedHealth = GameUnit.grid[rowIndex][colIndex2].overlayHealth;
        cellGrid = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[rowIndex][colIndex2].hasOverlay = 1;
        GameUnit.grid[rowIndex][colIndex2].overlayDuration = 72;
        GameUnit.grid[rowIndex][colIndex2].overlayHealth = savedHealth;
        GameUnit.grid[rowIndex][colIndex2].overlay = new Effect(bitmapSprites[15], px, py + 25);
        GameUnit.grid[rowIndex][colIndex2].overlay.setFrame(4);
      } else if (GameUnit.grid[rowIndex][colIndex2].dropFlag != 1) {
        cellGrid = new GameUnit(cardTable[plantType], px, py);
      } else {
        cellGrid = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[rowIndex][colIndex2].dropFlag = 1;
        GameUnit.grid[rowIndex][colIndex2].dropValue = 5;
        GameUnit.grid[rowIndex][colIndex2].dropSprite = new Effect(bitmapSprites[12], px, py + 25);
        GameUnit.grid[rowIndex][colIndex2].dropSprite.setFrame(1);
      }
    } else if (GameUnit.grid[rowIndex][colIndex2] == null) {
      cellGrid = new GameUnit(cardTable[plantType], px, py);
    } else if (GameUnit.grid[rowIndex][colIndex2] != null && GameUnit.grid[rowIndex][colIndex2].type == 12) {
      if (GameUnit.grid[rowIndex][colIndex2].hasOverlay == 1) {
        int savedHealth = GameUnit.grid[rowIndex][colIndex2].overlayHealth;
        cellGrid = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[rowIndex][colIndex2].hasOverlay = 1;
        GameUnit.grid[rowIndex][colIndex2].overlayDuration = 72;
        GameUnit.grid[rowIndex][colIndex2].overlayHealth = savedHealth;
        GameUnit.grid[rowIndex][colIndex2].overlay = new Effect(bitmapSprites[15], px, py + 25);
        GameUnit.grid[rowIndex][colIndex2].overlay.setFrame(4);
        GameUnit.grid[rowIndex][colIndex2].dropFlag = 1;
        GameUnit.grid[rowIndex][colIndex2].dropValue = 5;
        GameUnit.grid[rowIndex][colIndex2].dropSprite = new Effect(bitmapSprites[12], px, py + 25);
        GameUnit.grid[rowIndex][colIndex2].dropSprite.setFrame(1);
      } else {
        cellGrid = new GameUnit(cardTable[plantType], px, py);
        GameUnit.grid[rowIndex][colIndex2].dropFlag = 1;
        GameUnit.grid[rowIndex][colIndex2].dropValue = 5;
        GameUnit.grid[rowIndex][colIndex2].dropSprite = new Effect(bitmapSprites[12], px, py + 25);
        GameUnit.grid[rowIndex][colIndex2].dropSprite.setFrame(1);
      }
    }
    // The card's cost at index 9 moves from sunCount to coinCount. For example, a 50-cost card
    // with 150 sun leaves 100 sun and adds 50 to coinCount.
    sunCount -= cardTable[plantType][9];
    coinCount += cardTable[plantType][9];
    int spare = 0;
    int slot;
    // The first slot holding this type leaves the ready state 3, so the card cannot be placed
    // again until its slot returns to 3.
    for (slot = 0; slot < slotCount && plantTypes[slot] != plantType; slot++) {}
    if (slot < slotCount) {
      slotStates[slot] = 0;
      cooldownTimer[slot] = 0;
    }
  }
}
