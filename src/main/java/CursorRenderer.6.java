/*
 * Keeps the game canvas's image and sprite cache and drives the splash, title menu, main game and
 * selection screens. loadStateImages is the single entry point for resources: it takes a numeric
 * group id and creates each image only while its field is null, while ids 120–123 release groups
 * instead. paintTextStep calls it for one group per frame from a reward's group list, then
 * switches state through SaveStore once the list is done. The title menu reads SaveStore's phase
 * and Menu's selection to move between states. layoutSlots fills the extraCodes grid from
 * unlockFlags, and paintSlots draws that grid.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

public final class CursorRenderer extends Canvas implements Runnable {

    /**
     * Nulls every terrain image that loadGroundImages manages so the collector can reclaim them;
     * since each load there checks for null, the next loadGroundImages call reloads whatever the
     * stage needs.
     */
    private void clearMainImages() {
        buttonImage3 = null;
        frameImage = null;
        bushImage = null;
        arrowImage = null;
        cursorImage = null;
        checkImage = null;
        emptyImage = null;
        hudImage = null;
        dayLeftEdge = null;
        dayRightEdge = null;
        dayTopEdge = null;
        baseImage = null;
        backgroundImage = null;
        backgroundImage2 = null;
        altSceneImage = null;
        altSlideImage = null;
        ceilingImage = null;
        floorImage = null;
    }

    /**
     * Also drops the level tables through clearLevelData, so group 100 (loadLevel) has to run
     * again before level data is read.
     */
    private void clearBoardImages() {
        blockImage = null;
        lockedCellImage = null;
        unlockImage = null;
        cardBackImage = null;
        cardFrontImage = null;
        altCardFrame = null;
        cardSelectEdge = null;
        currentFrame = null;
        cursorSprite = null;
        explosionSprite = null;
        flagImage = null;
        digitsSmallImage = null;
        blankBlockImage = null;
        clearLevelData();
    }

    /**
     * Static because it clears tables shared with GameUnit and LevelData, not only this canvas's
     * fields.
     */
    private static void clearLevelData() {
        levelTable = null;
        levelMap = null;
        GameUnit.projectileTypes = null;
        thresholds = null;
        LevelData.entries = null;
    }

    /**
     * Keeps in memory only the terrain set for the given stage and nulls the rest. For stage 7 it
     * loads night grass, night edges and night water, and drops the day edges, day top edge, day
     * water and ground tiles. For stage 1 it loads the day edges, grass, day top edge and day
     * water. For stage 2 it loads the ground tiles, day edges and grass. A failing createImage
     * propagates out of this method.
     */
    private void loadGroundImages(int stage)
            throws Exception {
        // Only stages 2 and 3 use the ground tile set.
        if (stage == 2 || stage == 3) {
            if (buttonImage3 == null) {
                buttonImage3 = Image.createImage("/day_grass_ground_edge.png");
            }
            if (frameImage == null) {
                frameImage = Image.createImage("/day_grass_ground_edge2.png");
            }
            if (bushImage == null) {
                bushImage = Image.createImage("/day_ground1.png");
            }
            if (arrowImage == null) {
                arrowImage = Image.createImage("/day_ground2.png");
            }
            if (cursorImage == null) {
                cursorImage = Image.createImage("/day_ground3.png");
            }
            if (checkImage == null) {
                checkImage = Image.createImage("/day_ground4.png");
            }
            if (emptyImage == null) {
                emptyImage = Image.createImage("/day_ground5.png");
            }
            if (hudImage == null) {
                hudImage = Image.createImage("/day_ground_top_edge.png");
            }
        } else {
            buttonImage3 = null;
            frameImage = null;
            bushImage = null;
            arrowImage = null;
            cursorImage = null;
            checkImage = null;
            emptyImage = null;
            hudImage = null;
        }
        // Stages 5 and 7 use the night scenery; every other stage gets the day edges and grass
        // instead.
        if (stage == 5 || stage == 7) {
            dayLeftEdge = null;
            dayRightEdge = null;
            backgroundImage = null;
            if (backgroundImage2 == null) {
                backgroundImage2 = Image.createImage("/night_grass.png");
            }
            if (altSceneImage == null) {
                altSceneImage = Image.createImage("/night_left.png");
            }
            if (altSlideImage == null) {
                altSlideImage = Image.createImage("/night_right.png");
            }
            if (ceilingImage == null) {
                ceilingImage = Image.createImage("/night_top_edge.png");
            }
        } else {
            backgroundImage2 = null;
            altSceneImage = null;
            altSlideImage = null;
            ceilingImage = null;
            if (dayLeftEdge == null) {
                dayLeftEdge = Image.createImage("/day_left.png");
            }
            if (dayRightEdge == null) {
                dayRightEdge = Image.createImage("/day_right.png");
            }
            if (backgroundImage == null) {
                backgroundImage = Image.createImage("/grass.png");
            }
        }
        // The day top edge is used only by stages 1, 4 and 6.
        if (stage == 1 || stage == 4 || stage == 6) {
            if (dayTopEdge == null) {
                dayTopEdge = Image.createImage("/day_top_edge.png");
            }
        } else {
            dayTopEdge = null;
        }
        // Day water is used only by stages 1 and 6, and night water only by stage 7.
        if (stage == 1 || stage == 6) {
            if (baseImage == null) {
                baseImage = Image.createImage("/day_water.png");
            }
        } else {
            baseImage = null;
        }
        if (stage == 7) {
            if (floorImage == null) {
                floorImage = Image.createImage("/night_water.png");
            }
        } else {
            floorImage = null;
        }
    }

    /**
     * Unknown group ids fall to default and load nothing. Any exception, including a missing
     * resource, is caught and printed here, so the caller is never told of a failure and the
     * affected field stays null. System.gc runs after every group, including the ones that only
     * release.
     */
    private void loadStateImages(int group) {
        try {
            switch (group) {
            default:
                break;

            // The literals 00 to 07 are octal but equal 0 to 7, so these cases match the same ids
            // as decimal ones.
            case 00:
                if (arrowImage4 == null) {
                    arrowImage4 = Image.createImage("/bar_flag.png");
                }
                break;

            case 01:
                if (cellSheet == null) {
                    cellSheet = Image.createImage("/evaluate_icons.png");
                }
                break;

            case 02:
                if (blockImage == null) {
                    blockImage = Image.createImage("/lock.png");
                }
                if (lockedCellImage == null) {
                    lockedCellImage = Image.createImage("/lockgold.png");
                }
                if (unlockImage == null) {
                    unlockImage = Image.createImage("/unlock.png");
                }
                break;

            case 03:
                if (cardFrontImage == null) {
                    cardFrontImage = Image.createImage("/cardzombie.png");
                }
                break;

            case 04:
                if (altCardFrame == null) {
                    altCardFrame = Image.createImage("/card_gray.png");
                }
                break;

            case 05:
                if (cardSelectEdge == null) {
                    cardSelectEdge = Image.createImage("/card_edge_selected.png");
                }
                break;

            case 06:
                if (cardImage == null) {
                    cardImage = Image.createImage("/titleImg.png");
                }
                break;

            case 07:
                if (axeImage == null) {
                    axeImage = Image.createImage("/head_bean.png");
                }
                break;

            case 8:
                if (abilityImage == null) {
                    abilityImage = Image.createImage("/head_zombie.png");
                }
                break;

            case 9:
                // Both Effects share one SpriteData and differ only by animation. setAnimation
                // runs on every call, even when the sprites are reused. explosionSprite takes
                // centerX - 2 and centerY - 2 only when it is first created, so later calls keep
                // its old position.
                if (currentFrame == null) {
                    currentFrame = ResourceLoader.loadData("/select", false,
                            ImageLoader.getInstance());
                }
                if (cursorSprite == null) {
                    cursorSprite = new Effect(currentFrame, 0, 0);
                }
                cursorSprite.setAnimation(0);
                if (explosionSprite == null) {
                    explosionSprite = new Effect(currentFrame, centerX - 2, centerY - 2);
                }
                explosionSprite.setAnimation(1);
                break;

            case 10:
                if (lampImage == null) {
                    lampImage = Image.createImage("/sunshine.png");
                }
                if (currentRoom == null) {
                    currentRoom = ResourceLoader.loadData("/sunplus", false,
                            ImageLoader.getInstance());
                }
                break;

            // Group 24 loads the shadow image and then falls into group 11, so it also loads the
            // win/lose sprite.
            case 24:
                if (ghostImage == null) {
                    ghostImage = Image.createImage("/plant_shadow.png");
                }
                // fall through

            case 11:
                if (backgroundFrame == null) {
                    backgroundFrame = ResourceLoader.loadData("/win_lose", false,
                            ImageLoader.getInstance());
                }
                // Whether the sprite is new or reused, it ends at 88, 104, the centre of the 176
                // by 208 area painted elsewhere in this class.
                if (bonusSprite == null) {
                    bonusSprite = new Effect(backgroundFrame, 88, 104);
                } else {
                    bonusSprite.x = 88;
                    bonusSprite.y = 104;
                }
                break;

            case 12:
                // There is no null check here, so every call loads the arrowhead data again and
                // replaces all six Effects. Each one shows a different animation, 0 to 5.
                SpriteData arrowData = ResourceLoader.loadData("/arrowhead", false,
                        ImageLoader.getInstance());
                playerSprite = new Effect(arrowData, 0, 0);
                playerSprite.setAnimation(0);
                bossSprite = new Effect(arrowData, 0, 0);
                bossSprite.setAnimation(1);
                leftButton = new Effect(arrowData, 0, 0);
                leftButton.setAnimation(2);
                rightButton = new Effect(arrowData, 0, 0);
                rightButton.setAnimation(3);
                gemSprite = new Effect(arrowData, 0, 0);
                gemSprite.setAnimation(4);
                confirmSprite = new Effect(arrowData, 0, 0);
                confirmSprite.setAnimation(5);
                break;

            case 13:
                // Reuses ImageLoader's border image when that is already loaded, so no second copy
                // is created.
                if (dialogHighlightImage == null) {
                    if (ImageLoader.borderBlueImage == null) {
                        dialogHighlightImage = Image
                                .createImage("/index_border_blue.png");
                    } else {
                        dialogHighlightImage = ImageLoader.borderBlueImage;
                    }
                }
                break;

            case 14:
                if (menuBackImage == null) {
                    menuBackImage = Image.createImage("/menubg1.png");
                }
                break;

            case 15:
                if (arrowLeftImage == null) {
                    arrowLeftImage = Image.createImage("/menubg2.png");
                }
                break;

            case 16:
                if (highlightImage == null) {
                    highlightImage = Image.createImage("/index_flower.png");
                }
                break;

            case 17:
                if (bottomBarImage == null) {
                    bottomBarImage = Image.createImage("/left_right_menu.png");
                }
                break;

            case 18:
                if (brickImage == null) {
                    brickImage = Image.createImage("/left_right_menu_font.png");
                }
                break;

            case 19:
                if (flagImage == null) {
                    flagImage = Image.createImage("/names.png");
                }
                break;

            case 20:
                if (digitsSmallImage == null) {
                    digitsSmallImage = Image.createImage("/small-numbers.png");
                }
                break;

            case 21:
                if (ammoImage == null) {
                    ammoImage = Image.createImage("/word-color.png");
                }
                break;

            case 22:
                if (blankBlockImage == null) {
                    blankBlockImage = Image.createImage("/blank_block.png");
                }
                break;

            case 23:
                if (crossImage == null) {
                    crossImage = Image.createImage("/gray.png");
                }
                break;

            case 25:
                loadPlayerFrames();
                initPlayerSprites();
                break;

            case 26:
                loadZombieFrames();
                initZombieSprites();
                break;

            case 27:
                if (cardBackImage == null) {
                    cardBackImage = Image.createImage("/card.png");
                }
                break;

            case 28:
                // Unlike the other groups, this always creates a new index image, even when one is
                // already held.
                indexImage = Image.createImage("/index.png");
                break;

            case 29:
                if (actionImage == null) {
                    actionImage = Image.createImage("/big-numbers.png");
                }
                break;

            case 30:
                if (dialogNormalImage == null) {
                    if (ImageLoader.borderImage == null) {
                        dialogNormalImage = Image.createImage("/index_border.png");
                    } else {
                        dialogNormalImage = ImageLoader.borderImage;
                    }
                }
                break;

            case 100:
                // Loads the level chosen by the static levelIndex, so that index must be set
                // before this group is requested.
                loadLevel(levelIndex);
                break;

            case 101:
                if (barFrameImage == null) {
                    barFrameImage = Image.createImage("/bar.png");
                }
                if (buttonImage2 == null) {
                    buttonImage2 = Image.createImage("/barZB.png");
                }
                if (gridImage == null) {
                    gridImage = Image.createImage("/greenbar.png");
                }
                break;

            case 102:
                if (bulletImage == null) {
                    bulletImage = Image.createImage("/bullet.png");
                }
                if (lockImage == null) {
                    lockImage = Image.createImage("/bullet_fire.png");
                }
                if (footerImage == null) {
                    footerImage = Image.createImage("/bullet_ice.png");
                }
                if (arrowImage2 == null) {
                    arrowImage2 = Image.createImage("/bullet_large.png");
                }
                if (knightImage == null) {
                    knightImage = Image.createImage("/spittle.png");
                }
                break;

            case 103:
                // layoutKind is read only after updateSpawnTier has run, and it selects the
                // terrain set kept by loadGroundImages.
                updateSpawnTier();
                loadGroundImages(layoutKind);
                break;

            case 105:
                if (mineImage == null) {
                    mineImage = Image.createImage("/title-select-plant.png");
                }
                if (boltImage == null) {
                    boltImage = Image.createImage("/ui-button-word.png");
                }
                if (dividerImage == null) {
                    dividerImage = Image.createImage("/ui-selectplantblockbkg.png");
                }
                if (boardImage == null) {
                    boardImage = Image.createImage("/ui-selectplantsbackground.png");
                }
                if (endImage == null) {
                    endImage = Image.createImage("/ui-startbuttonback.png");
                }
                if (boxImage == null) {
                    boxImage = Image.createImage("/ui-startbuttonselect.png");
                }
                if (arrowImage3 == null) {
                    arrowImage3 = Image.createImage("/word-color-small.png");
                }
                if (bannerImage == null) {
                    bannerImage = Image.createImage("/noticeboardbackground.png");
                }
                break;

            case 106:

                // This is the final step of starting a level. It saves the badges from
                // unlockFlags, marks flag 0 when level 0 is played (the title menu's item 2 checks
                // that flag), sets the load and active state, and then runs startLevel,
                // resetZombieGrid and resetLevel in that order.
                GameSave.setBadges(unlockFlags, false);
                if (levelIndex == 0) {
                    GameSave.markFlag(0);
                }
                loadPhase = 1;
                activeState = 3;
                startLevel(levelIndex);
                resetZombieGrid();
                resetLevel();
                break;

            // Groups 120 to 123 release resources instead of loading them. Group 123 drops the
            // terrain images and the HUD images together.
            case 120:
                clearBuffer();
                break;

            case 121:
                releaseImages();
                break;

            case 122:
                clearBoardImages();
                break;

            case 123:
                clearMainImages();
                releaseHudImages();
                break;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the reward screen and advances one step per frame. While comboCount is below
     * rewardTotal - 1, it loads waveGroups[rewardKind][comboCount - deathCount] when that index
     * exists. Example with rewardTotal 5, deathCount 0 and a list of three groups: counts 0 to 2
     * load groups, 3 loads nothing, 4 steps to 5, and at 5 the state changes to moneyAmount.
     * comboCount stops at rewardTotal, so the last branch repeats each frame until the state
     * actually changes.
     */
    private void paintTextStep(Graphics g) {
        paintReward(g);
        if (comboCount < rewardTotal - 1) {
            if (comboCount - deathCount < waveGroups[rewardKind].length) {
                loadStateImages(waveGroups[rewardKind][comboCount - deathCount]);
            }
            comboCount++;
        } else if (comboCount == rewardTotal - 1) {
            comboCount++;
        } else if (comboCount == rewardTotal) {
            // An rewardIconId of -1 means there is no actor icon to reset.
            if (rewardIconId != -1) {
                actorSlots[rewardIconId].setAnimation(0);
            }
            SaveStore.changeState(moneyAmount, 0);
        }
    }

    /**
     * bonusPoints 0 is the prompt screen: black background, label 269 and the cost icons. From 1
     * to 20 the background turns white and the logo is drawn at the centre, using anchor 3
     * (HCENTER | VCENTER).
     */
    private void paintLogo(Graphics g) {
        g.setColor(bonusPoints > 0 && bonusPoints <= 20 ? 0xffffff : 0);
        g.fillRect(0, 0, 176, 208);
        if (bonusPoints > 0) {
            g.drawImage(logoImage, 88, 104, 3);
            return;
        } else {
            g.setColor(0xffffff);
            // Anchor 17 is HCENTER | TOP, so the text is centred horizontally on x = 88.
            SaveStore.drawText(g, Menu.labels[269], 9, 88, 90, 16, 17);
            drawCostIcons(g, 270, 271);
            return;
        }
    }

    /**
     * Pressing key 0, 1 or 2 sets music off for key 2 and on otherwise, saves that choice, loads
     * the logo and starts the counter at 1. Each frame with none of those keys held adds one. At
     * 20 the logo is dropped and the reward or loading sequence into state 2 begins. A key press
     * during the logo resets the counter to 1 and reloads the image.
     */
    private void updateLogo() {
        if (!isKeyHeld(0) && !isKeyHeld(1) && !isKeyHeld(2)) {
            if (bonusPoints == 20) {
                logoImage = null;
                startReward(0, 1, 19);
                SaveStore.changeState(2, 0);
            } else if (bonusPoints > 0) {
                bonusPoints++;
            }
        } else {
            musicOn = !isKeyHeld(2);
            GameSave.setActive(musicOn);
            Music.setEnabled(musicOn);
            try {
                logoImage = Image.createImage("/sylogo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            bonusPoints = 1;
        }
    }

    /**
     * The paint runs before the update, so each frame shows the counter value from before this
     * frame's step.
     */
    private void paintSplash(Graphics g) {
        paintLogo(g);
        updateLogo();
    }

    /**
     * titleRows maps the selected menu item to a 20-pixel row of cardImage; the music item picks
     * row 13 or 12 from musicOn. Example: selection 0 gives row 14, so the 98 by 20 region at
     * source y 280 is drawn at 39, 170 with anchor 20 (TOP | LEFT).
     */
    private void paintTitle(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(indexImage, 0, 0, 0);

        int titleRow = titleRows[Menu.getSelected()];
        if (Menu.getSelected() == 3) {
            titleRow = musicOn ? 13 : 12;
        }
        g.drawRegion(cardImage, 0, titleRow * 20, 98, 20, 0, 39, 170, 20);
        drawSprite(g, leftButton, 36, 180);
        drawSprite(g, rightButton, 140, 180);

        g.setColor(0);
        if (SaveGuard.isCheatEnabled()) {
            g.drawString("All level unlocked.", 5, 10, 0);
        }
        if (SaveGuard.isCheatEnabled()) {
            g.drawString("Press # to enter cheat menu when play game.", 5, 20,
                    0);
        }
    }

    /**
     * When true, or when gameRunning is true, the main screen draws with renderFrame instead of
     * paintGameFrame.
     */
    public boolean autoPlay = false;

    /**
     * Asks the MIDlet to destroy itself unconditionally. A refusal is only printed, and the game
     * keeps running.
     */
    private static void quitGame() {
        try {
            midlet.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            System.out.println("Error when try to quit the game!");
            e.printStackTrace();
        }
    }

    /**
     * Phase 0 builds the menu, starts the title music and falls through so the phase becomes 1.
     * Phase 4 only sets phase 1. Phase 1 handles selection and confirmation. Phase 3 and any other
     * phase do nothing.
     */
    private void handleMenuInput() {
        switch (SaveStore.getPhase()) {
        default:
            return;

        case 3:
            return;

        case 0:
            Menu.setMenu(0, Menu.itemCounts[0], 0, 1);
            Menu.setItem(3, musicOn ? 38 : 39);
            // cleared skips restarting the title music once and is then reset, so the next phase 0
            // plays it again.
            if (!cleared) {
                Music.play(0, 0, -1);
            }
            cleared = false;
            setupMenuItems();
            // fall through

        case 4:
            SaveStore.setPhase(1);
            break;

        case 1:
            // A pending action 1 while the quit item (6) is selected exits the game. In every case
            // clearGrids runs and clears the pending dialog state.
            if (actionPending) {
                if (pendingAction == 1 && Menu.getSelected() == 6) {
                    quitGame();
                }
                clearGrids();
            }
            int pickedIndex;
            // pollCheatCode returns -1 when no code was entered. An entered code only acts while
            // cheats are enabled, and then it sets all 20 flags and badges to 1 and marks the save
            // done.
            if ((pickedIndex = pollCheatCode()) != -1 && SaveGuard.isCheatEnabled()) {
                cheatUnlock = true;
                byte[] bytes;
                GameSave.setFlags(bytes = new byte[]{
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1
                        }, false);
                GameSave.setBadges(bytes, false);
                GameSave.markDone();
            }

            // Keys 5 and 6 move the selection, and key 0 or 1 confirms it. Without a confirm, the
            // frame ends here.
            Menu.moveSelection(isKeyHeld(5), isKeyHeld(6), true);

            if (!isKeyHeld(0) && !isKeyHeld(1)) {
                break;
            }

            switch (Menu.getSelected()) {
            case 0:
                demoMode = false;
                // requiredCounts[6] is 2, so level 6 opens until its saved count reaches 2. After
                // that, item 0 goes to state 15 instead.
                if (GameSave.getLevel(6) < requiredCounts[6]) {
                    openLevel(6);
                } else {
                    SaveStore.changeState(15, 0);
                }
                return;

            case 1:
                // Item 1 enters demo mode only when the save is marked done; otherwise it opens
                // level 8.
                if (GameSave.isDone()) {
                    demoMode = true;
                    SaveStore.changeState(16, 0);
                    return;
                } else {
                    openLevel(8);
                    return;
                }

            case 2:
                // Item 2 needs flag 0, which is set when level 0 is started (group 106). Without
                // it, a dialog opens instead.
                if (GameSave.getFlag(0) == 1) {
                    startReward(3, 1, 10);
                    SaveStore.changeState(2, 0);
                } else {
                    openDialog(73, 62, -1, 182, -1, 10, -1);
                }
                return;

            case 3:
                // Toggles music, saves the choice and restarts track 0 when turned on. It also
                // swaps the label so the next paintTitle shows row 13 or 12.
                musicOn = !musicOn;
                GameSave.setActive(musicOn);
                Music.setEnabled(musicOn);
                if (musicOn) {
                    Music.play(0, 0, -1);
                }
                Menu.setItem(3, musicOn ? 38 : 39);
                return;

            case 4:
                SaveStore.changeState(8, 0);
                return;

            case 5:
                SaveStore.changeState(7, 0);
                return;

            case 6:
                openDialog(73, 62, 41, -1, 7, 10, -1);
                return;
            }
            break;
        }
    }

    /**
     * While paused, input is skipped but the title is still painted. costHighlight is false on
     * this screen and true on the game screens.
     */
    private void paintMenuScreen2(Graphics g) {
        costHighlight = false;
        if (!paused) {
            handleMenuInput();
        }
        paintTitle(g);
    }

    /**
     * Phase 4 moves to state 5 unless paused; when paused it only returns to phase 1. Phase 0
     * seeds the actor slots for the first two levels, starts track 1 and falls through, so the
     * first frame is drawn in the same call.
     */
    private void paintMainScreen(Graphics g) {
        costHighlight = true;
        switch (SaveStore.getPhase()) {
        default:
            return;

        case 3:
            return;

        case 4:
            if (!paused) {
                SaveStore.changeState(5, 0);
                return;
            }
            SaveStore.setPhase(1);
            return;

        case 0:
            // Level 0 starts with one actor, id 0, status 3. Level 1 starts with ids 0 and 1,
            // status 0. Both use a 40-tick cooldown starting at 0.
            if (levelIndex == 0) {
                actorIds[0] = 0;
                actorStatus[0] = 3;
                actorCooldownMax[0] = 40;
                actorCooldownCur[0] = 0;
            } else if (levelIndex == 1) {
                actorIds[0] = 0;
                actorStatus[0] = 0;
                actorCooldownMax[0] = 40;
                actorCooldownCur[0] = 0;
                actorIds[1] = 1;
                actorStatus[1] = 0;
                actorCooldownMax[1] = 40;
                actorCooldownCur[1] = 0;
            }
            Music.play(1, 0, -1);
            SaveStore.setPhase(1);
            // fall through

        case 1:
            if (autoPlay || gameRunning) {
                renderFrame(g);
            } else {
                paintGameFrame(g);
            }
            break;
        }
    }

    /**
     * The game state updates only when not paused, but the phase is drawn every frame.
     */
    private void paintSelectScreen(Graphics g) {
        costHighlight = true;
        if (!paused) {
            updateGame();
        }
        drawPhase(g);
    }

    /**
     * Clears Cursor cells in rows 0 to 3, columns 5 to 7, and empties the 4 by 2 extraCodes grid.
     * It then places actor ids, starting at row 3 of column 1 and moving up, then into column 0.
     * The Cursor column is always the slot column plus 6. Example: with ids 0 to 4 unlocked, 0
     * goes to (3,1), 1 to (2,1), 2 to (1,1), 3 to (0,1) and 4 to (3,0). The grid holds eight ids.
     */
    private void layoutSlots() {
        rowIndex = 0;
        while (rowIndex < 4) {
            colIndex2 = 5;
            while (colIndex2 < 8) {
                Cursor.clearCell(rowIndex, colIndex2);
                colIndex2++;
            }

            rowIndex++;
        }
        rowIndex = 0;
        while (rowIndex < 4) {
            colIndex2 = 0;
            while (colIndex2 < 2) {
                extraCodes[rowIndex][colIndex2] = -1;
                colIndex2++;
            }
            rowIndex++;
        }

        gridRow = 3;
        colIndex = 1;
        if (!demoMode) {

            // Outside demo mode, level 17 places only id 14, at row 3 of column 1.
            if (levelIndex == 17) {
                extraCodes[gridRow][colIndex] = 14;
                Cursor.occupyCell(gridRow, colIndex + 6);
                return;
            }
        }

        rowIndex = 0;

        while (rowIndex <= 14) {
            // Ids 8 and 13 are never placed, even when unlocked.
            if (unlockFlags[rowIndex] == 1 && rowIndex != 8 && rowIndex != 13) {
                extraCodes[gridRow][colIndex] = rowIndex;
                Cursor.occupyCell(gridRow, colIndex + 6);
                gridRow--;
                if (gridRow == -1) {
                    colIndex--;
                    gridRow = 3;
                }
            }
            rowIndex++;
        }

    }

    /**
     * Any mode other than 3 draws every filled slot, shifted right by offsetX. Mode 3 ignores
     * offsetX. It finds the id under the cursor, given by rowIndex and colIndex2 (a Cursor column,
     * 6 or 7), draws the other slots, and draws that id last so it appears on top. The fields
     * gridRow and colIndex are reused as loop counters.
     */
    private void paintSlots(Graphics g, int mode, int offsetX) {
        if (mode != 3) {
            for (gridRow = 0; gridRow < 4; gridRow++) {
                colIndex = 0;
                while (colIndex < 2) {
                    if (extraCodes[gridRow][colIndex] != -1) {
                        drawSprite(g, actorSlots[extraCodes[gridRow][colIndex]],
                                offsetX + cellXs[gridRow][colIndex], cellYs[gridRow][colIndex]);
                    }
                    colIndex++;
                }
            }

        } else {

            int targetId = -1;

            for (gridRow = 0; gridRow < 4; gridRow++) {
                colIndex = 0;
                while (colIndex < 2) {
                    if (gridRow == rowIndex && colIndex + 6 == colIndex2) {
                        targetId = extraCodes[gridRow][colIndex];
                    }
                    colIndex++;
                }
            }

            for (gridRow = 0; gridRow < 4; gridRow++) {
                colIndex = 0;
                while (colIndex < 2) {
                    if (extraCodes[gridRow][colIndex] != -1 && extraCodes[gridRow][colIndex] != targetId) {
                        drawSprite(g, actorSlots[extraCodes[gridRow][colIndex]], cellXs[gridRow][colIndex],
                                cellYs[gridRow][colIndex]);
                    }
                    colIndex++;
                }
            }

            for (gridRow = 0; gridRow < 4; gridRow++) {
                colIndex = 0;
                while (colIndex < 2) {
                    if (extraCodes[gridRow][colIndex] == targetId) {
                        drawSprite(g, actorSlots[extraCodes[gridRow][colIndex]], cellXs[gridRow][colIndex],
                                cellYs[gridRow][colIndex]);
                    }
                    colIndex++;
                }
            }

        }
    }

    public Image backgroundImage = null;

    public Image baseImage = null;

    public Image backgroundImage2 = null;

    public Image floorImage = null;

    public Image ceilingImage = null;

    public Image barFrameImage = null;

    public Image gridImage = null;

    public Image buttonImage2 = null;

    public Image arrowImage4 = null;

    public static Image brickImage = null;

    public static Image cellSheet = null;

    public static Image bottomBarImage = null;

    public static Image lampImage = null;

    public Image cardBackImage = null;

    public Image cardFrontImage = null;

    public Image altCardFrame = null;

    public Image cardSelectEdge = null;

    public Image blankBlockImage = null;

    public Image dayLeftEdge = null;

    public Image dayRightEdge = null;

    public Image altSceneImage = null;

    public Image altSlideImage = null;

    public Image buttonImage3 = null;

    public Image frameImage = null;

    public Image bushImage = null;

    public Image arrowImage = null;

    public Image cursorImage = null;

    public Image checkImage = null;

    public Image emptyImage = null;

    public Image dayTopEdge = null;

    public Image hudImage = null;

    public static Image bulletImage;

    public static Image footerImage;

    public static Image arrowImage2;

    public static Image lockImage;

    public static Image knightImage;

    public static Image ghostImage;

    public Image blankImage = null;

    public Image crossImage = null;

    public Image blockImage = null;

    public Image lockedCellImage = null;

    public Image unlockImage = null;

    public Image mineImage = null;

    public Image boltImage = null;

    public Image endImage = null;

    public Image boxImage = null;

    public Image dividerImage = null;

    public Image boardImage = null;

    public Image bannerImage = null;

    public static Image cardImage = null;

    public static Image axeImage = null;

    public static Image abilityImage = null;

    public static Image actionImage = null;

    public static Image digitsSmallImage = null;

    public Image ammoImage = null;

    public Image arrowImage3 = null;

    public Image flagImage = null;

    /**
     * Parallel per-actor arrays with ten entries each, where -1 marks an unused entry. The main
     * screen seeds the first two entries for levels 0 and 1.
     */
    public int actorIds[] = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public int actorStatus[] = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public int actorCooldownMax[] = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public int actorCooldownCur[] = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1
    };

    public static int levelMap[][];

    /**
     * Indexed by actor id; extraCodes holds ids into this array, and unlockFlags uses the same
     * ids.
     */
    public static Effect actorSlots[] = new Effect[17];

    public static int levelTable[][];

    public byte unlockFlags[] = new byte[17];

    public static int thresholds[];

    /**
     * layoutSlots uses these as loop counters, and paintSlots' mode 3 reads them as the cursor's
     * row and Cursor column.
     */
    public int rowIndex;

    public int colIndex2;

    public int activeState;

    public static int levelIndex = 0;

    private boolean musicOn = false;

    public static boolean demoMode = false;

    /**
     * Passed to loadGroundImages by group 103 to choose the terrain set.
     */
    public int layoutKind;

    public static ZombieMIDlet midlet;

    public static Image dialogNormalImage = null;

    public static Image dialogHighlightImage = null;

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
     * Set false by the title menu and true by the game screens on every paint.
     */
    public static boolean costHighlight;

    public static boolean paused;

    public static boolean actionPending;

    public static int pendingAction = -1;

    public static boolean cheatUnlock;

    public SpriteData currentFrame = null;

    private Effect cursorSprite;

    private Effect explosionSprite;

    public SpriteData backgroundFrame = null;

    private static Effect bonusSprite;

    public static SpriteData currentRoom;

    /**
     * The state that paintTextStep switches to once all reward groups are loaded.
     */
    public int moneyAmount = 0;

    public int rewardKind = -1;

    public int rewardIconId = -1;

    /**
     * Reward step counter. It indexes the group list after subtracting deathCount, and it stops at
     * rewardTotal.
     */
    public int comboCount = 0;

    public int deathCount = 0;

    public int rewardTotal = 0;

    /**
     * Logo counter: 0 waits for a key, 1 to 20 shows the logo, and 20 moves on.
     */
    public int bonusPoints = 0;

    public Image logoImage = null;

    /**
     * Row of cardImage for each title menu item. Entry 3 is overridden by the music setting.
     */
    public int titleRows[] = {
        14, 0, 16, 12, 4, 5, 15
    };

    public boolean gameRunning = false;

    public int gridRow = 0;

    public int colIndex = 0;

    /**
     * 4 rows by 2 columns of actor ids for the slot panel, where -1 is an empty slot.
     */
    public int extraCodes[][] = {
            {
                    -1, -1
            }, {
                    -1, -1
            }, {
                    -1, -1
            }, {
                    -1, -1
            }
    };

    /**
     * These hold Tables' arrays by reference, so both fields share data with Tables.
     */
    public int cellXs[][] = Tables.spans;

    public int cellYs[][] = Tables.pairs;

    /**
     * Per-level counts checked by the title menu. Only entry 6 is read there, and only entry 6 is
     * above 1.
     */
    public static final int requiredCounts[] = {
            1, 1, 1, 1, 1, 1, 2, 1, 1
    };

    public Image indexImage;

    /**
     * When true, the next title setup skips starting the music.
     */
    private boolean cleared;

    /**
     * Used only for the initial position of explosionSprite.
     */
    private int centerX;

    private int centerY;

    /**
     * Set to 1 by group 106 when a level starts.
     */
    private int loadPhase;
}
