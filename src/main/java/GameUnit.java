/*
 * Runs one placed unit on a 5-by-9 static grid. The constructor copies the unit's stats from an
 * int array, stores the unit in the cell that its coordinates map to, and builds its sprites. On
 * each tick, update() advances the reward timer, then runs a type-specific behaviour, then
 * advances the sprite frames; draw() and drawEffects() paint the unit. Behaviours walk a row's
 * Zombie list from Zombie.headOfRow through nextInRow, compare hit edges and hurt whatever
 * overlaps. die() either clears the cell or, when drop or overlay flags are set, builds a
 * replacement from CursorRenderer.cardTable in the same cell.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Behaviour is chosen by the integer type. Each behaviour method keeps its own phase in state, so
 * one state number means different things for different types.
 */
public final class GameUnit {
    /* Instance fields */
    public int type;
    /**
     * Read only to set the starting health and for the half-health check in takeDamage.
     */
    private int maxHealth;
    /**
     * Lowered by takeDamage, and die() runs once it is zero or less. A replacement built by die()
     * has its health written directly, so that value can differ from its maxHealth.
     */
    private int health;
    public int reward;
    /**
     * Only the value 1 lets updateAnimation run the timed reward cycle.
     */
    public int animated;
    /**
     * Only the value 1 lets updateBehavior dispatch to a behaviour method.
     */
    public int actionFlag;
    /**
     * Tick count for updateAnimation. Below 110 the idle animation runs, at 110 a one-shot
     * animation starts, and above 110 the count goes on to duration, where reward is paid and the
     * count returns to 0.
     */
    public int timer;
    public int duration;
    public int startStep;
    /**
     * Its meaning depends on type: updateBiting counts it down to 0, updateSearch and updateHunt
     * count it up to 14, and -1 marks a landed hit in updateBiting and updateBomb.
     */
    public int step;
    /**
     * Set to 600, and only for type 8. counter counts ticks up to this value before the unit
     * switches to its second animation set.
     */
    public int limit;
    public int counter;
    /**
     * When this is 1, takeDamage drains overlayHealth instead of health, and draw paints overlay
     * on top of the unit.
     */
    public int hasOverlay;
    public int overlayDuration;
    /**
     * Absorbs whole hits while hasOverlay is 1. When it reaches zero or less, the overlay is
     * removed.
     */
    public int overlayHealth;
    public Effect overlay;
    /**
     * When this is 1, die() rebuilds the cell from CursorRenderer.cardTable[12] with dropValue as
     * the new health. draw also paints dropSprite beneath the unit, except for type 12.
     */
    public int dropFlag;
    public int dropValue;
    public Effect dropSprite;
    public int damage;
    private int hitStartOffset;
    private int hitEndOffset;
    private int posX;
    private int posY;
    /**
     * Grid row, (posY - 13) / 25. It is also the lane whose Zombie list most behaviours scan.
     */
    public int row;
    /**
     * Cursor reused by each behaviour method while walking a row's Zombie list; the next scan
     * overwrites it.
     */
    public Zombie target;

    /* Static fields */
    public static GameUnit[][] grid;
    /**
     * Indexed by the projectile type passed to seekTarget and updateAdvance. Each shot is a new
     * Sprite built from one entry.
     */
    public static int[][] projectileTypes;

    /* Sprites and animation state */
    private Effect sprite;
    /**
     * Taken from EffectPool.obtain(1) the first time draw needs it, then kept. Only draw advances
     * its frames.
     */
    private Effect statusSprite;
    /**
     * Created only for types 2, 4, 9, 11 and 13 in setupSprites and null for every other type.
     * updateEffects and drawEffects reach it only for those five types.
     */
    private Effect effectSprite;
    /**
     * Mirrors the action last given to sprite through setAnimation, so behaviours can skip
     * restarting an animation that is already playing.
     */
    public int currentAnim;
    public int state;

    /* Private/internal initialization methods */
    private void initialize(int[] data, int x, int y) {
        this.type = data[0];
        this.maxHealth = data[1];
        this.health = this.maxHealth;
        this.animated = data[2];
        this.reward = data[3];
        this.duration = data[4];
        this.timer = 0;
        this.actionFlag = data[5];
        this.posX = x;
        this.posY = y;
        this.row = (y - 13) / 25;
        this.hitStartOffset = data[6];
        this.hitEndOffset = data[7];
        this.damage = data[10];

        // Doubling happens once here at creation, so toggling the double-damage flag later does not
        // affect units already placed.
        if(CursorRenderer.keySoft1) {
            this.damage = 2 * this.damage;
        }

        this.startStep = data[11];
        this.step = this.startStep;
        // Overwrites whatever unit held the cell, and die() depends on this to swap in a
        // replacement. For example, x = 41 gives column (41 - 3) / 19 = 2.
        grid[(y - 13) / 25][(x - 3) / 19] = this;
        this.target = null;

        if(this.type == 8) {
            this.limit = 600;
            this.counter = 0;
        }

        // Needs type, posX and posY to be set already, because the sprites are built from
        // plantFrames[type] at those coordinates.
        this.setupSprites();
        this.state = 1;
    }

    /* Constructors */
    public GameUnit(int[] data, int x, int y) {
        this.sprite = null;
        this.statusSprite = null;
        this.effectSprite = null;
        this.currentAnim = 0;
        this.initialize(data, x, y);
    }

    /* Instance methods */
    public final void update() {
        this.updateAnimation();
        this.updateBehavior();
        
        if(this.sprite != null) this.sprite.nextFrame();
        if(this.dropSprite != null) this.dropSprite.nextFrame();
        if(this.overlay != null) this.overlay.nextFrame();
    }

    /**
     * Paints the drop sprite first so the unit covers it, then the body, and the overlay last on
     * top. The status sprite shows only on non-night stages with keyFire unset, the same condition
     * under which updateBehavior skips types 7, 9, 10 and 11.
     */
    public final void draw(Graphics graphics) {
        if(this.type != 12 && this.dropFlag == 1) {
            this.dropSprite.paint(graphics);
        }

        // These six types are drawn without the shadow image.
        if(this.type != 4 && this.type != 7 && this.type != 8 && this.type != 12 && this.type != 14 && this.type != 19) {
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the shadow's bottom-left corner
            // sits at posY + 25, the same y the body sprite is built at.
            graphics.drawImage(CursorRenderer.shadowImage, this.posX, this.posY + 25, 36);
            this.sprite.paint(graphics);
            if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire && (this.type == 9 || this.type == 11 || this.type == 10)) {
                if(this.statusSprite == null) {
                    this.statusSprite = EffectPool.obtain(1);
                }

                this.statusSprite.x = this.posX;
                this.statusSprite.y = this.posY + 5;
                this.statusSprite.paint(graphics);
                this.statusSprite.nextFrame();
            }
        } else {
            this.sprite.paint(graphics);
            if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire && (this.type == 7 || this.type == 8)) {
                if(this.statusSprite == null) {
                    this.statusSprite = EffectPool.obtain(1);
                }

                this.statusSprite.x = this.posX;
                this.statusSprite.y = this.posY + 5;
                this.statusSprite.paint(graphics);
                this.statusSprite.nextFrame();
            }
        }

        if(this.hasOverlay == 1) {
            this.overlay.paint(graphics);
        }
    }

    /**
     * The conditions mirror drawEffects exactly, so an effect frame advances only while it is
     * painted. Type 9 shows its effect in both states 2 and 3; the other types use a single state.
     */
    public final void updateEffects() {
        if(this.type == 9 && (this.state == 2 || this.state == 3)) {
            this.effectSprite.nextFrame();
        }

        if(this.type == 2 && this.state == 2) {
            this.effectSprite.nextFrame();
        }

        if(this.type == 13 && this.state == 2) {
            this.effectSprite.nextFrame();
        }

        if(this.type == 11 && this.state == 2) {
            this.effectSprite.nextFrame();
        }

        if(this.type == 4 && this.state == 3) {
            this.effectSprite.nextFrame();
        }
    }

    public final void drawEffects(Graphics graphics) {
        if(this.type == 9 && (this.state == 2 || this.state == 3)) {
            this.effectSprite.paint(graphics);
        }

        if(this.type == 2 && this.state == 2) {
            this.effectSprite.paint(graphics);
        }

        if(this.type == 13 && this.state == 2) {
            this.effectSprite.paint(graphics);
        }

        if(this.type == 11 && this.state == 2) {
            this.effectSprite.paint(graphics);
        }

        if(this.type == 4 && this.state == 3) {
            this.effectSprite.paint(graphics);
        }
    }

    /* Static methods */
    public static GameUnit[] getRow(int rowIndex) {
        return grid[rowIndex];
    }

    /* Hit box edges */
    public final int getRightEdge() {
        return this.posX + this.hitEndOffset;
    }

    public final int getLeftEdge() {
        return this.posX + this.hitStartOffset;
    }

    /**
     * Dispatches on type only when actionFlag is 1, and any type without a case does nothing here.
     * Types 0, 5, 6 and 18 pass their own type as the projectile index.
     */
    private void updateBehavior() {
        if(this.actionFlag == 1) {
            switch (this.type) {
                case 0:
                    this.seekTarget(this.posX, this.posY, 0);
                    return;
                case 2:
                    this.updateSpray(this.posX, this.posY);
                    return;
                case 4:
                    this.updateBiting();
                    return;
                case 5:
                    this.seekTarget(this.posX, this.posY, 5);
                    return;
                case 6:
                    this.seekTarget(this.posX, this.posY, 6);
                    return;
                case 7:
                    // Types 7, 9, 10 and 11 act only on a night stage or while
                    // CursorRenderer.keyFire is set.
                    if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire) {
                        return;
                    }

                    this.updateAdvance(this.posX, this.posY, 7);
                    return;
                case 9:
                    if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire) {
                        return;
                    }

                    this.updateCharge();
                    return;
                case 10:
                    if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire) {
                        return;
                    }

                    this.updateBomb();
                    return;
                case 11:
                    if(!CursorRenderer.isNightStage(CursorRenderer.levelIndex) && !CursorRenderer.keyFire) {
                        return;
                    }

                    this.updateDefend();
                    return;
                case 13:
                    this.updateRowAttack(this.row);
                    return;
                case 14:
                    this.updateSearch();
                    return;
                case 18:
                    this.seekTarget(this.posX, this.posY, 18);
                    return;
                case 19:
                    this.updateHunt();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The parameter is the damage amount. While an overlay is present it takes the whole hit, and
     * any excess is dropped without reaching health. Types 3 and 16 switch to damaged animations
     * once health falls below half of maxHealth, for example below 150 of 300. Animation 1 moves
     * to 3, which plays once, and animation 3 moves to 4.
     */
    public final void takeDamage(int health) {
        if(this.hasOverlay == 1) {
            this.overlayHealth -= health;
            if(this.overlayHealth <= 0) {
                this.hasOverlay = 0;
                this.overlay = null;
                return;
            }
        } else if(this.hasOverlay == 0) {
            if(this.health > 0) {
                this.health -= health;
                if((this.type == 3 || this.type == 16) && this.health < this.maxHealth / 2) {
                    if(this.currentAnim == 1) {
                        this.setAnimation(3);
                        this.sprite.setLoops(1);
                    } else if(this.currentAnim == 3) {
                        this.setAnimation(4);
                    }
                }
            }

            if(this.health <= 0) {
                this.die();
            }
        }
    }

    /**
     * Finds its own cell from its position and increments CursorRenderer.plantsLost unless the
     * type is excluded. It then either clears the cell or builds a replacement there. Each
     * replacement branch reads the saved value first, because once new GameUnit runs the cell
     * holds the replacement, and the later health write goes to that replacement.
     */
    public final void die() {
        int cellRow = (this.posY - 13) / 25;
        int cellCol = (this.posX - 3) / 19;
        // Types 2, 4, 10, 11, 13, 14 and 19 are not counted.
        if(this.type != 2 && this.type != 4 && this.type != 10 && this.type != 11 && this.type != 14 && this.type != 19 && this.type != 13) {
            CursorRenderer.plantsLost = 1 + CursorRenderer.plantsLost;
        }

        this.health = 0;
        // A replacement unit registers itself in the same grid cell from its constructor
        if(this.type != 2 && this.type != 4 && this.type != 10 && this.type != 11 && this.type != 13) {
            if(grid[cellRow][cellCol].dropFlag == 1) {
                int savedHealth = grid[cellRow][cellCol].dropValue;
                new GameUnit(CursorRenderer.cardTable[12], this.posX, this.posY);
                grid[cellRow][cellCol].health = savedHealth;
                return;
            }
        } else if(grid[cellRow][cellCol].dropFlag != 0 || grid[cellRow][cellCol].hasOverlay != 0) {
            // Overlay without a drop: rebuilds from cardTable[15] and carries the overlay health
            // over as the new unit's health.
            if(grid[cellRow][cellCol].dropFlag == 0 && grid[cellRow][cellCol].hasOverlay == 1) {
                int savedHealth = grid[cellRow][cellCol].overlayHealth;
                new GameUnit(CursorRenderer.cardTable[15], this.posX, this.posY);
                grid[cellRow][cellCol].health = savedHealth;
                return;
            }

            if(grid[cellRow][cellCol].dropFlag == 1 && grid[cellRow][cellCol].hasOverlay == 0) {
                int savedHealth = grid[cellRow][cellCol].dropValue;
                new GameUnit(CursorRenderer.cardTable[12], this.posX, this.posY);
                grid[cellRow][cellCol].health = savedHealth;
                return;
            }

            // Both flags set: the cardTable[12] replacement also gets a fresh overlay Effect from
            // plantFrames[15] at posY + 36, with overlayHealth carried over.
            if(grid[cellRow][cellCol].dropFlag == 1 && grid[cellRow][cellCol].hasOverlay == 1) {
                int savedHealth = grid[cellRow][cellCol].dropValue;
                int savedOverlayHealth = grid[cellRow][cellCol].overlayHealth;
                new GameUnit(CursorRenderer.cardTable[12], this.posX, this.posY);
                grid[cellRow][cellCol].health = savedHealth;
                grid[cellRow][cellCol].hasOverlay = 1;
                grid[cellRow][cellCol].overlayDuration = 72;
                grid[cellRow][cellCol].overlayHealth = savedOverlayHealth;
                grid[cellRow][cellCol].overlay = new Effect(CursorRenderer.plantFrames[15], this.posX, this.posY + 36);
                grid[cellRow][cellCol].overlay.setAction(1);
                return;
            }

            return;
        }

        grid[cellRow][cellCol] = null;
    }

    /**
     * Types 1 and 17 run the default cycle: animation 1 for ticks 0 to 109, animation 2 once at
     * 110, then a count up to duration. sunPlusSprite starts at duration - 5, and reward goes to
     * CursorRenderer.addSun at duration. With duration 150: animation 2 at 110, sunPlusSprite at
     * 145, payment at 150. Type 8 runs a similar cycle only on night stages, and any other
     * animated type does nothing here.
     */
    private void updateAnimation() {
        if(this.animated == 1) {
            if(this.type != 1 && this.type != 17) {
                // Type 8 first cycles through animations 1 and 2 for limit ticks, adding one to
                // counter on every tick.
                if(this.type == 8 && CursorRenderer.isNightStage(CursorRenderer.levelIndex)) {
                    if(this.counter < this.limit) {
                        ++this.counter;
                        if(this.timer >= 0 && this.timer < 110) {
                            ++this.timer;
                            if(this.currentAnim != 1) {
                                this.setAnimation(1);
                            }
                        } else if(this.timer == 110) {
                            ++this.timer;
                            if(this.currentAnim != 2) {
                                this.setAnimation(2);
                                this.sprite.setLoops(1);
                            }
                        } else if(this.timer > 110) {
                            ++this.timer;
                            if(this.timer == this.duration) {
                                if(this.currentAnim != 1) {
                                    this.setAnimation(1);
                                }

                                CursorRenderer.addSun(this.reward);
                                this.timer = 0;
                            }
                        }
                    } else {
                        // At exactly limit it switches once to animation 3, sets reward to 25 and
                        // jumps counter to limit + 1.
                        if(this.counter == this.limit) {
                            this.setAnimation(3);
                            this.reward = 25;
                            this.sprite.setLoops(1);
                            this.counter = this.limit + 1;
                            this.timer = 0;
                            return;
                        }

                        // Waits four ticks, with counter going from 601 up to 605. After that,
                        // counter stays at limit + 5 for good.
                        if(this.counter >= this.limit + 1 && this.counter < this.limit + 5) {
                            ++this.counter;
                            return;
                        }

                        // Same timed cycle as above, but using animations 4 and 5 and without the
                        // sunPlusSprite step.
                        if(this.counter >= this.limit + 5) {
                            if(this.currentAnim == 3) {
                                this.setAnimation(4);
                            }

                            if(this.timer >= 0 && this.timer < 110) {
                                ++this.timer;
                                if(this.currentAnim != 4) {
                                    this.setAnimation(4);
                                }
                            } else if(this.timer == 110) {
                                ++this.timer;
                                if(this.currentAnim != 5) {
                                    this.setAnimation(5);
                                    this.sprite.setLoops(1);
                                }
                            } else if(this.timer > 110) {
                                ++this.timer;
                                if(this.timer == this.duration) {
                                    if(this.currentAnim != 4) {
                                        this.setAnimation(4);
                                    }

                                    CursorRenderer.addSun(this.reward);
                                    this.timer = 0;
                                }
                            }
                        }
                    }
                }
            } else if(this.timer >= 0 && this.timer < 110) {
                ++this.timer;
                if(this.currentAnim != 1) {
                    this.setAnimation(1);
                }
            } else if(this.timer == 110) {
                ++this.timer;
                if(this.currentAnim != 2) {
                    this.setAnimation(2);
                    this.sprite.setLoops(1);
                }
            } else if(this.timer > 110) {
                if(this.timer < this.duration - 5) {
                    ++this.timer;
                    return;
                }

                if(this.timer == this.duration - 5) {
                    CursorRenderer.sunPlusSprite.setAction(0);
                    CursorRenderer.sunPlusSprite.setLoops(1);
                    ++this.timer;
                    return;
                }

                if(this.timer > this.duration - 5 && this.timer < this.duration) {
                    ++this.timer;
                    return;
                }

                if(this.timer == this.duration) {
                    if(this.currentAnim != 1) {
                        this.setAnimation(1);
                    }

                    CursorRenderer.addSun(this.reward);
                    this.timer = 0;
                    return;
                }
            }
        }

    }

    /**
     * Picks the first Zombie in this row whose left hit edge is at or beyond this unit's left
     * edge. If none is found, it falls back to CursorRenderer.boss when the boss's screen x is at
     * or beyond that edge. With a target, state goes from 1 to 2; when the body reaches frame 3 it
     * fires a new Sprite from projectileTypes[projectileType] and goes to 3, then returns to 1 and
     * 2 on the next ticks. Without a target it returns to state 1 and animation 1.
     */
    private void seekTarget(int unused1, int unused2, int projectileType) {
        int x = this.posX;
        int y = this.posY;
        this.target = Zombie.headOfRow(this.row);
        if(this.target != null) {
            while(this.target != null && GameUtil.unpack(this.target.getHitLeft()) < this.getLeftEdge()) {
                this.target = this.target.nextInRow;
            }
        }

        if(CursorRenderer.boss != null && this.target == null && CursorRenderer.boss.getScreenX() >= this.getLeftEdge()) {
            this.target = CursorRenderer.boss;
        }

        if(this.target == null) {
            if(this.state != 1) {
                this.state = 1;
            }

            if(this.currentAnim != 1) {
                this.setAnimation(1);
                return;
            }
        } else if(this.target != null && this.state == 1) {
            this.state = 2;
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                return;
            }
        } else {
            if(this.target != null && this.state == 2 && this.sprite.frame == 3) {
                new Sprite(projectileTypes[projectileType], x, y);
                this.state = 3;
                return;
            }

            if(this.target != null && this.state == 3) {
                this.state = 1;
            }
        }

    }

    /**
     * Phase 1 counts step down from startStep to 0, so that many ticks pass; startStep must be
     * positive for the count to reach 0. Phase 4 plays animation 3 once. Phase 2 then waits with
     * animation 4 until a Zombie in the row overlaps the hit box. Every overlapping Zombie is hurt
     * in the same tick and step becomes -1. Phase 3 then plays animation 5 and the effect once
     * before die().
     */
    private void updateBiting() {
        if(this.state == 1) {
            if(this.currentAnim != 1) {
                this.setAnimation(1);
            }

            --this.step;
            if(this.step == 0) {
                this.state = 4;
                return;
            }
        } else if(this.state == 4) {
            if(this.currentAnim != 3) {
                this.setAnimation(3);
            }

            this.sprite.setLoops(1);
            if(!this.sprite.playing) {
                this.state = 2;
                return;
            }
        } else if(this.state == 2) {
            if(this.currentAnim != 4) {
                this.setAnimation(4);
            }

            this.target = Zombie.headOfRow(this.row);
            if(this.target != null) {
                while(this.target != null) {
                    // Interval overlap: this unit's left edge is at or before the Zombie's right
                    // edge, and its right edge is at or after the Zombie's left edge.
                    if(this.getLeftEdge() <= GameUtil.unpack(this.target.getHitRight()) && this.getRightEdge() >= GameUtil.unpack(this.target.getHitLeft())) {
                        this.target.hurtBy(this.damage);
                        this.step = -1;
                    }

                    this.target = this.target.nextInRow;
                }
            }

            if(this.step == -1) {
                this.state = 3;
                this.setAnimation(5);
                this.effectSprite.play(0, 1);
                return;
            }
        } else if(this.state == 3) {
            this.sprite.setLoops(1);
            if(!this.sprite.playing) {
                this.die();
            }
        }

    }

    /**
     * Single-use unit. It plays animation 1 once, then animation 2 once together with the effect.
     * It hurts in frame 2 and calls die() when animation 2 ends.
     */
    private void updateSpray(int unused1, int unused2) {
        int x = this.posX;
        int lane;
        if(this.state == 1) {
            if(this.currentAnim != 1) {
                this.setAnimation(1);
            }

            this.sprite.setLoops(1);
            if(!this.sprite.playing) {
                this.state = 2;
                return;
            }
        } else if(this.state == 2) {
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                this.sprite.setLoops(1);
                this.effectSprite.play(0, 1);
            }

            if(this.sprite.frame == 2) {
                // hits the own row and both neighbouring rows
                for(lane = this.row - 1; lane < this.row + 2; ++lane) {
                    this.target = Zombie.headOfRow(lane);

                    while(this.target != null) {
                        // Compared in packed units. The window runs from packed x - 14 to packed x
                        // + 33 and is widened on each side by the target's own packed width. For
                        // example, x = 41 spans 27 to 74 before widening.
                        if(GameUtil.pack(x - 14, 0) - (this.target.getHitRight() - this.target.getHitLeft()) < this.target.getHitLeft() && this.target.getHitRight() < GameUtil.pack(x + 19 + 14, 0) + (this.target.getHitRight() - this.target.getHitLeft())) {
                            this.target.hurtBy(this.damage);
                        }

                        this.target = this.target.nextInRow;
                    }
                }
            }

            if(!this.sprite.playing) {
                this.state = 3;
                this.die();
            }
        }

    }

    /**
     * Plays animation 1 once. It then moves the body and the effect to x = 3 and y = 13 + 25 *
     * (row + 1), which is 88 for row 2, and plays animation 2 once. In frame 2 it hurts every
     * Zombie in the row with no position test, and when a boss exists it calls setRowStatus(row,
     * 1) and hurts the boss too. die() runs when the animation ends.
     */
    private void updateRowAttack(int row) {
        if(this.state == 1) {
            if(this.currentAnim != 1) {
                this.setAnimation(1);
            }

            this.sprite.setLoops(1);
            if(!this.sprite.playing) {
                this.state = 2;
                return;
            }
        } else if(this.state == 2) {
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                this.sprite.x = 3;
                this.sprite.y = 13 + 25 * (row + 1);
                this.sprite.setLoops(1);
                this.effectSprite.play(0, 1);
                this.effectSprite.x = 3;
                this.effectSprite.y = 13 + 25 * (row + 1);
            }

            if(this.sprite.frame == 2) {
                for(this.target = Zombie.headOfRow(row); this.target != null; this.target = this.target.nextInRow) {
                    this.target.hurtBy(this.damage);
                }

                if(CursorRenderer.boss != null) {
                    CursorRenderer.boss.setRowStatus(row, 1);
                    CursorRenderer.boss.hurtBy(this.damage);
                }
            }

            if(!this.sprite.playing) {
                this.die();
                return;
            }
        }

    }

    /**
     * The scan stops at the first Zombie whose hit box overlaps this unit's, or at the first type
     * 11 Zombie wherever it stands. With a target, state 2 waits for frame 1, hurts every
     * overlapping Zombie in the row and goes to state 3. State 3 counts step up to 14 and then
     * returns to state 1 with step reset to startStep, so startStep 4 gives 10 ticks of cooldown.
     * Losing the target resets state but not step.
     */
    private void updateSearch() {
        for(this.target = Zombie.headOfRow(this.row); this.target != null && this.target.type != 11 && (this.getLeftEdge() > GameUtil.unpack(this.target.getHitRight()) || this.getRightEdge() < GameUtil.unpack(this.target.getHitLeft())); this.target = this.target.nextInRow) {
            ;
        }

        if(this.target == null) {
            if(this.state != 1) {
                this.state = 1;
            }

            if(this.currentAnim != 1) {
                this.setAnimation(1);
                return;
            }
        } else if(this.target != null && this.state == 1) {
            this.state = 2;
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                return;
            }
        } else {
            if(this.target != null && this.state == 2 && this.sprite.frame == 1) {
                this.target = Zombie.headOfRow(this.row);

                while(this.target != null) {
                    if(this.getLeftEdge() <= GameUtil.unpack(this.target.getHitRight()) && this.getRightEdge() >= GameUtil.unpack(this.target.getHitLeft())) {
                        this.target.hurtBy(this.damage);
                    }

                    this.target = this.target.nextInRow;
                }

                this.state = 3;
                return;
            }

            if(this.target != null && this.state == 3) {
                ++this.step;
                if(this.step == 14) {
                    this.state = 1;
                    this.step = this.startStep;
                }
            }
        }

    }

    /**
     * Same firing cycle as seekTarget, with no boss fallback and a bounded window. The target's
     * width cancels out of the skip test, so a Zombie is kept only when its left hit edge is at
     * least getLeftEdge() and below getRightEdge() + 57. For example, edges 40 and 55 accept left
     * edges from 40 to 111.
     */
    private void updateAdvance(int unused1, int unused2, int projectileType) {
        int x = this.posX;
        int y = this.posY;
        this.target = Zombie.headOfRow(this.row);
        if(this.target != null) {
            while(this.target != null && (GameUtil.unpack(this.target.getHitLeft()) < this.getLeftEdge() || GameUtil.unpack(this.target.getHitRight()) >= this.getRightEdge() + 57 + GameUtil.unpack(this.target.getHitRight()) - GameUtil.unpack(this.target.getHitLeft()))) {
                this.target = this.target.nextInRow;
            }
        }

        if(this.target == null) {
            if(this.state != 1) {
                this.state = 1;
            }

            if(this.currentAnim != 1) {
                this.setAnimation(1);
                return;
            }
        } else if(this.target != null && this.state == 1) {
            this.state = 2;
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                return;
            }
        } else {
            if(this.target != null && this.state == 2 && this.sprite.frame == 3) {
                new Sprite(projectileTypes[projectileType], x, y);
                this.state = 3;
                return;
            }

            if(this.target != null && this.state == 3) {
                this.state = 1;
            }
        }

    }

    /**
     * Uses the same window test as updateAdvance, with 76 in place of 57. Entering state 2
     * restarts the effect. In state 2, frame 3 hurts every Zombie in the window, passing 3 as
     * hurt's second argument for type 5 Zombies and 0 for the rest. Frame 6 moves to state 3,
     * which returns to 2 on the next tick.
     */
    private void updateCharge() {
        this.target = Zombie.headOfRow(this.row);
        if(this.target != null) {
            while(this.target != null && (GameUtil.unpack(this.target.getHitLeft()) < this.getLeftEdge() || GameUtil.unpack(this.target.getHitRight()) >= this.getRightEdge() + 76 + GameUtil.unpack(this.target.getHitRight()) - GameUtil.unpack(this.target.getHitLeft()))) {
                this.target = this.target.nextInRow;
            }
        }

        if(this.target == null) {
            if(this.state != 1) {
                this.state = 1;
            }

            if(this.currentAnim != 1) {
                this.setAnimation(1);
                return;
            }
        } else if(this.target != null && this.state == 1) {
            this.state = 2;
            if(this.currentAnim != 2) {
                this.setAnimation(2);
            }

            this.effectSprite.setAction(0);
            return;
        }

        if(this.target != null && this.state == 2 && this.sprite.frame == 3) {
            for(this.target = Zombie.headOfRow(this.row); this.target != null; this.target = this.target.nextInRow) {
                if(GameUtil.unpack(this.target.getHitLeft()) >= this.getLeftEdge() && GameUtil.unpack(this.target.getHitRight()) < this.getRightEdge() + 76 + GameUtil.unpack(this.target.getHitRight()) - GameUtil.unpack(this.target.getHitLeft())) {
                    if(this.target.type == 5) {
                        this.target.hurt(this.damage, 3, null);
                    } else {
                        this.target.hurt(this.damage, 0, null);
                    }
                }
            }
            return;
        }

        if(this.target != null && this.state == 2 && this.sprite.frame == 6) {
            this.state = 3;
            return;
        }

        if(this.target != null && this.state == 3) {
            this.state = 2;
        }

    }

    /**
     * Acts only while the row has a Zombie and no overlay is present. The first overlapping Zombie
     * that is not type 11 or 12, and is not type 2 unless isLocked() is true, gets hurtWith(0, 0,
     * 0, 0, 1). The scan stops there, and the unit dies in the same tick because only that hit
     * sets step to -1.
     */
    private void updateBomb() {
        this.target = Zombie.headOfRow(this.row);
        if(this.target != null) {
            if(this.hasOverlay == 1) {
                return;
            }

            while(this.target != null) {
                if(this.getLeftEdge() <= GameUtil.unpack(this.target.getHitRight()) && this.getRightEdge() >= GameUtil.unpack(this.target.getHitLeft()) && (this.target.type != 2 || this.target.isLocked()) && this.target.type != 12 && this.target.type != 11) {
                    this.target.hurtWith(0, 0, 0, 0, 1);
                    this.step = -1;
                    break;
                }

                this.target = this.target.nextInRow;
            }

            if(this.step == 0) {
                return;
            }

            if(this.step == -1) {
                this.die();
            }

        }
    }

    /**
     * State 1 waits for the idle animation to finish one play. State 2 then plays animation 2 once
     * with the effect. While the body is on frame 0, it calls hurtWith(0, 20, 60, 60, 2) on every
     * Zombie in all five rows, and on the boss after setRowStatus(row, 0). At frame 9 it moves to
     * state 3 and dies on the following tick.
     */
    private void updateDefend() {
        if(this.state == 1) {
            this.sprite.setLoops(1);
            if(!this.sprite.playing) {
                this.state = 2;
                return;
            }
        } else if(this.state == 2) {
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                this.sprite.setLoops(1);
                this.effectSprite.play(0, 1);
            }

            int lane;
            if(this.sprite.frame == 0) {
                for(lane = 0; lane < 5; ++lane) {
                    this.target = Zombie.headOfRow(lane);

                    while(this.target != null) {
                        this.target.hurtWith(0, 20, 60, 60, 2);
                        this.target = this.target.nextInRow;
                    }
                }

                if(CursorRenderer.boss != null) {
                    CursorRenderer.boss.setRowStatus(this.row, 0);
                    CursorRenderer.boss.hurtWith(0, 20, 60, 60, 2);
                }
            } else if(this.sprite.frame == 9) {
                this.state = 3;
                return;
            }
        } else if(this.state == 3) {
            this.die();
        }

    }

    /**
     * Runs the same steps as updateSearch, for type 19; a change to one is not carried over to the
     * other.
     */
    private void updateHunt() {
        for(this.target = Zombie.headOfRow(this.row); this.target != null && this.target.type != 11 && (this.getLeftEdge() > GameUtil.unpack(this.target.getHitRight()) || this.getRightEdge() < GameUtil.unpack(this.target.getHitLeft())); this.target = this.target.nextInRow) {
            ;
        }

        if(this.target == null) {
            if(this.state != 1) {
                this.state = 1;
            }

            if(this.currentAnim != 1) {
                this.setAnimation(1);
                return;
            }
        } else if(this.target != null && this.state == 1) {
            this.state = 2;
            if(this.currentAnim != 2) {
                this.setAnimation(2);
                return;
            }
        } else {
            if(this.target != null && this.state == 2 && this.sprite.frame == 1) {
                this.target = Zombie.headOfRow(this.row);

                while(this.target != null) {
                    if(this.getLeftEdge() <= GameUtil.unpack(this.target.getHitRight()) && this.getRightEdge() >= GameUtil.unpack(this.target.getHitLeft())) {
                        this.target.hurtBy(this.damage);
                    }

                    this.target = this.target.nextInRow;
                }

                this.state = 3;
                return;
            }

            if(this.target != null && this.state == 3) {
                ++this.step;
                if(this.step == 14) {
                    this.state = 1;
                    this.step = this.startStep;
                }
            }
        }

    }

    /**
     * Builds or refits the body sprite from plantFrames[type] at posY + 25 and starts animation 1.
     * Types 9, 2, 4, 11 and 13 also get an effect sprite from effectFrames indexes 0 to 4 in that
     * order, reset to action 0. An existing Effect is reused by replacing its spriteData.
     */
    private void setupSprites() {
        if(this.sprite == null) {
            this.sprite = new Effect(CursorRenderer.plantFrames[this.type], this.posX, this.posY + 25);
        } else {
            ((SpriteBase) this.sprite).spriteData = CursorRenderer.plantFrames[this.type];
        }

        this.setAnimation(1);
        if(this.type == 9) {
            if(this.effectSprite == null) {
                this.effectSprite = new Effect(CursorRenderer.effectFrames[0], this.posX, this.posY + 25);
            } else {
                ((SpriteBase) this.effectSprite).spriteData = CursorRenderer.effectFrames[0];
            }

            this.effectSprite.setAction(0);
        }

        if(this.type == 2) {
            if(this.effectSprite == null) {
                this.effectSprite = new Effect(CursorRenderer.effectFrames[1], this.posX, this.posY + 25);
            } else {
                ((SpriteBase) this.effectSprite).spriteData = CursorRenderer.effectFrames[1];
            }

            this.effectSprite.setAction(0);
        }

        if(this.type == 4) {
            if(this.effectSprite == null) {
                this.effectSprite = new Effect(CursorRenderer.effectFrames[2], this.posX, this.posY + 25);
            } else {
                ((SpriteBase) this.effectSprite).spriteData = CursorRenderer.effectFrames[2];
            }

            this.effectSprite.setAction(0);
        }

        if(this.type == 11) {
            if(this.effectSprite == null) {
                this.effectSprite = new Effect(CursorRenderer.effectFrames[3], this.posX, this.posY + 25);
            } else {
                ((SpriteBase) this.effectSprite).spriteData = CursorRenderer.effectFrames[3];
            }

            this.effectSprite.setAction(0);
        }

        if(this.type == 13) {
            if(this.effectSprite == null) {
                this.effectSprite = new Effect(CursorRenderer.effectFrames[4], this.posX, this.posY + 25);
            } else {
                ((SpriteBase) this.effectSprite).spriteData = CursorRenderer.effectFrames[4];
            }

            this.effectSprite.setAction(0);
        }

    }

    /**
     * Also resets loopMode to 0 and records currentAnim. Callers that need a single play call
     * sprite.setLoops(1) afterwards.
     */
    private void setAnimation(int animation) {
        this.sprite.setAction(animation);
        this.sprite.loopMode = 0;
        this.currentAnim = animation;
    }

    /* toString() override */
    public final String toString() {
        return null;
    }

    /* Static initializer */
    static {
        // Five rows by nine columns, which matches the loop over rows 0 to 4 in updateDefend.
        grid = new GameUnit[5][9];
    }
}
