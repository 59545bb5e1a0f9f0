/*
 * Models one placed unit on a 5-row by 9-column board. The constructor copies stats from an int
 * data row, registers the object in the static grid cell derived from its pixel position and
 * builds its sprites. Each update() runs a timed resource cycle for camp 1 types 1 and 17. It then
 * runs a per-type behaviour that walks the row's Zombie list (from Zombie.firstInRow, linked by
 * next), steps actionState through 1, 2 and 3 while switching animations, and finally advances the
 * main sprite. takeDamage and remove clear the grid cell again.
 */
import javax.microedition.lcdui.Graphics;

public final class GameObject {

    /**
     * Kept apart from currentHp so takeDamage can test the half-health threshold for type 3.
     */
    private int maxHp;//最大血量

    private int currentHp;//当前血量

    /** 目标在地图网格中的行 */
    public int row;

    /**
     * left and right are offsets added to posX. The resulting span is in plain pixels, while
     * Zombie edges are packed fixed-point values that go through GameUtils.unpack before they are
     * compared.
     */
    private int left;//碰撞框左偏移
    private int right;//碰撞框右偏移
    private int posX;
    private int posY;

    public int type;//行动对象类型
    public int camp;//阵营

    /**
     * Checked only in updateBehavior; the resource timer in updateFlags and the sprite animation
     * run regardless.
     */
    public int active;//为1时执行行为逻辑
    public int cooldown;

    public int ammoCount;
    public int damage;//伤害

    public int tick;//计时器

    public int duration;//计时周期

    /**
     * Starts equal to cooldown; tryHit sets it to -1 once it has hit, and that marker triggers
     * remove().
     */
    public int actionDelay;

    /**
     * Indexed [row][column] with row = (y - 13) / 25 and column = (x - 3) / 19; for x = 41, y = 63
     * that is cell [2][2].
     */
    public static GameObject[][] grid = new GameObject[5][9];//格子数组
    /**
     * Each row is passed to the Sprite2 constructor when a unit spawns a projectile. scanAhead
     * picks the row by its kind argument, while scanTargets always uses row 7.
     */
    public static int[][] objectTable;
    private Mover sprite = null;    //普通精灵
    private Mover hitSprite = null;//特效精灵
    private Mover bulletSprite = null;//附加动画精灵
    /**
     * Cached so callers can skip redundant animation switches by comparing it before calling
     * setAnimationState.
     */
    public int stateId = 0; //动画状态ID

    public int actionState;

    /**
     * Also used as the loop cursor while scanning, so its value afterwards depends on which loop
     * ran last.
     */
    public Zombie target;


    /**
     * Reads data indices 0 to 7, 10 and 11, so data needs at least 12 entries.
     */
    public GameObject(int[] data, int x, int y) {
        type = data[0];    //类型
        maxHp = data[1];
        currentHp = maxHp;
        camp = data[2];
        ammoCount = data[3];
        duration = data[4];    //持续时间间隔
        tick = 0;
        active = data[5];
        posX = x;
        posY = y;
        row = (y - 13) / 25;
        left = data[6];        //碰撞框-左
        right = data[7];       //碰撞框-右
        damage = data[10];//伤害

        // Applied once here, so changing Assets.doubleDamage later does not alter units already
        // built.
        if (Assets.doubleDamage) {
            damage *= 2;
        }
        cooldown = data[11];   //动作延迟
        actionDelay = cooldown;
        // Overwrites whatever object was in that cell; remove() recomputes the same cell from posX
        // and posY to clear it.
        grid[(y - 13) / 25][(x - 3) / 19] = this;

        target = null;
        // Must follow the assignments above, since sprite creation reads type, posX and posY.
        initSprites();
        actionState = 1;
    }

    public final void update() {
        // The timer runs before the behaviour and the sprite advances last, so the behaviour sees
        // the frame reached on the previous update.
        updateFlags();
        updateBehavior();
        if (sprite != null) {
            sprite.update();
        }
    }

    public final void renderSelf(Graphics g) {
        // Type 7 is drawn without the ground image. Both branches fetch the overlay hitSprite from
        // EffectPool the first time it is needed and keep it.
        if (type == 7) {
            sprite.draw(g);

            // The overlay shows only while checkState(gameState) and stateFlag are both false,
            // which is exactly when updateBehavior makes types 7, 9 and 10 do nothing.
            if (!Assets.checkState(Assets.gameState) && !Assets.stateFlag) {
                if (type == 7) {
                    if (hitSprite == null) {
                        hitSprite = EffectPool.obtainEffect(1);
                    }
                    hitSprite.posX = posX;
                    hitSprite.posY = posY + 5;
                    hitSprite.draw(g);
                    hitSprite.update();
                }
            }
        } else {
            // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the ground image sits with its
            // bottom-left corner at posY + 25, the same y the main sprite was created with.
            g.drawImage(Assets.groundImage, posX, posY + 25, 36);
            sprite.draw(g);
            if (!Assets.checkState(Assets.gameState) && !Assets.stateFlag) {
                if (type == 9 || type == 10) {
                    if (hitSprite == null) {
                        hitSprite = EffectPool.obtainEffect(1);
                    }
                    hitSprite.posX = posX;
                    hitSprite.posY = posY + 5;
                    hitSprite.draw(g);
                    hitSprite.update();
                }
            }
        }
    }

    public final void updateEffects() {
        // bulletSprite is created in initSprites only for types 9 and 2, so these type checks also
        // keep a null sprite from being used.
        if (type == 9) {
            if (actionState == 2 || actionState == 3) {
                bulletSprite.update();
            }
        }
        if (type == 2) {
            if (actionState == 2) {
                bulletSprite.update();
            }
        }
    }

    public final void renderEffects(Graphics g) {
        if (type == 9) {
            if (actionState == 2 || actionState == 3) {
                bulletSprite.draw(g);
            }
        }
        if (type == 2) {
            if (actionState == 2) {
                bulletSprite.draw(g);
            }
        }
    }

    public static GameObject[] getRowUnits(int row) {
        // Returns the grid's own row array, so writes by the caller change the board; row must be
        // 0 to 4.
        return grid[row];
    }

    public final int getRightEdge() {
        return posX + right;
    }

    public final int getLeftEdge() {
        return posX + left;
    }

    private void updateBehavior() { //    行为更新 依类型判定
        // Cases 0, 5 and 18 share scanAhead, passing their type as the objectTable row. Types 7, 9
        // and 10 act only while checkState(gameState) or stateFlag is true.
        if (active == 1) {
            switch (type) {
                case 0:
                    scanAhead(posX, posY, 0);
                    break;
                case 2:
                    handleCombat(posX, posY);
                    return;
                case 5:
                    scanAhead(posX, posY, 5);
                    break;
                case 7:
                    if (!Assets.checkState(Assets.gameState) && !Assets.stateFlag) {
                        return;
                    }
                    scanTargets(posX, posY, 7);
                    return;
                case 9:
                    if (!Assets.checkState(Assets.gameState) && !Assets.stateFlag) {
                        return;
                    }
                    fireAtTarget();
                    return;
                case 10:
                    if (!Assets.checkState(Assets.gameState) && !Assets.stateFlag) {
                        return;
                    }
                    tryHit();
                    return;
                case 18:
                    scanAhead(posX, posY, 18);
                    break;
                default:
                    return;
            }
        }
    }


    public final void takeDamage(int amount) {
        // Hp is reduced only while positive, but any call with hp at or below zero still reaches
        // remove(). For type 3 with maxHp 100 the switch happens once hp drops to 49: animation 1
        // becomes 3 (restarted at frame 1) and animation 3 becomes 4.
        if (currentHp > 0) {
            currentHp -= amount;
            if (type == 3 && currentHp < maxHp / 2) {
                if (stateId == 1) {
                    setAnimationState(3);
                    sprite.setFrame(1);
                } else if (stateId == 3) {
                    setAnimationState(4);
                }
            }
        }

        if (currentHp <= 0) {
            remove();
        }
    }


    public final void remove() {
        int gridRow = (posY - 13) / 25;
        int gridCol = (posX - 3) / 19;

        // 类型2和10不计入移除计数
        Assets.removedCount = Assets.removedCount + (type != 2 && type != 10 ? 1 : 0);
        currentHp = 0;
        grid[gridRow][gridCol] = null;
    }

    private void updateFlags() {
        if (camp == 1 && (type == 1 || type == 17)) {
            // Example with duration 300: animation 1 runs for ticks 0 to 109 and animation 2 from
            // tick 110. The charge sprite restarts at 295, and at 300 ammoCount is added through
            // Assets.addResource and the cycle starts again at 0.
            if (tick >= 0 && tick < 110) {
                tick++;
                if (stateId != 1) {
                    setAnimationState(1);
                }
            } else if (tick == 110) {
                tick++;
                if (stateId != 2) {
                    setAnimationState(2);
                    sprite.setFrame(1);
                }
            } else if (tick > 110) {
                if (tick < duration - 5) {
                    tick++;
                } else if (tick == duration - 5) {
                    Assets.chargeSprite.advance(0);
                    Assets.chargeSprite.setFrame(1);
                    tick++;
                } else if (tick > duration - 5 && tick < duration) {
                    tick++;
                } else if (tick == duration) {
                    if (stateId != 1) {
                        setAnimationState(1);
                    }
                    Assets.addResource(ammoCount);
                    tick = 0;
                }
            }
        }
    }

    private void scanAhead(int x, int y, int kind) {
        int spawnX = posX;
        int spawnY = posY;
        // Skips zombies whose left edge lies left of this unit's own and takes the first remaining
        // one. With a target, state goes from 1 to 2 (attack animation). At sprite frame 3 a
        // Sprite2 is spawned at this unit's position and state becomes 3, and the next call
        // returns to 1, so each attack cycle fires once. Losing the target resets state 1 and
        // animation 1.
        target = Zombie.firstInRow(row);
        if (target != null) {
            while (target != null && GameUtils.unpack(target.getLeftEdge()) < getLeftEdge()) {
                target = target.next;
            }
        }
        if (target == null) {
            if (actionState != 1) {
                actionState = 1;
            }
            if (stateId != 1) {
                setAnimationState(1);
            }
        } else if (target != null && actionState == 1) {
            actionState = 2;
            if (stateId != 2) {
                setAnimationState(2);
            }
        } else if (target != null && actionState == 2 && sprite.currentFrame == 3) {
            new Sprite2(objectTable[kind], spawnX, spawnY);
            actionState = 3;
        } else {
            if (target == null || actionState != 3) {
                return;
            }
            actionState = 1;
        }
    }

    private void handleCombat(int x, int y) {
        int originX = posX;
        // Only type 2 reaches this. State 1 holds frame 1 until the sprite is no longer active.
        // State 2 plays the attack and bulletSprite, deals damage while the sprite shows frame 2,
        // and at the end sets state 3 and removes the unit.
        if (actionState == 1) {
            if (stateId != 1) {
                setAnimationState(1);
            }
            sprite.setFrame(1);
            if (!sprite.active) {
                actionState = 2;
            }
        } else if (actionState == 2) {
            if (stateId != 2) {
                setAnimationState(2);
                sprite.setFrame(1);
                bulletSprite.playRange(0, 1);
            }
            if (sprite.currentFrame == 2) {
                // 对当前行及上下相邻行范围内的目标造成伤害
                for (int scanRow = row - 1; scanRow < row + 2; scanRow++) {
                    for (target = Zombie.firstInRow(scanRow); target != null; target = target.next) {
                        if (GameUtils.pack(originX - 14, 0) - (target.getRightEdge() - target.getLeftEdge()) < target.getLeftEdge()
                                && target.getRightEdge() < GameUtils.pack(originX + 19 + 14, 0) + (target.getRightEdge() - target.getLeftEdge())) {
                            target.hitBy(damage);
                        }
                    }
                }
            }
            if (!sprite.active) {
                actionState = 3;
                remove();
            }
        }
    }

    private void scanTargets(int x, int y, int kind) {
        int spawnX = posX;
        int spawnY = posY;
        target = Zombie.firstInRow(row);
        if (target != null) {
            // Like scanAhead, but the right-edge test works out to roughly requiring the zombie's
            // left edge to be less than 57 pixels past this unit's right edge. The projectile row
            // is always objectTable[7], whatever kind is passed.
            while (target != null && (GameUtils.unpack(target.getLeftEdge()) < getLeftEdge()
                    || GameUtils.unpack(target.getRightEdge()) >= getRightEdge() + 57 + GameUtils.unpack(target.getRightEdge()) - GameUtils.unpack(target.getLeftEdge()))) {
                target = target.next;
            }
        }
        if (target == null) {
            if (actionState != 1) {
                actionState = 1;
            }
            if (stateId != 1) {
                setAnimationState(1);
            }
        } else if (target != null && actionState == 1) {
            actionState = 2;
            if (stateId != 2) {
                setAnimationState(2);
            }
        } else if (target != null && actionState == 2 && sprite.currentFrame == 3) {
            new Sprite2(objectTable[7], spawnX, spawnY);
            actionState = 3;
        } else {
            if (target == null || actionState != 3) {
                return;
            }
            actionState = 1;
        }
    }

    private void fireAtTarget() {
        // The empty-bodied loop finds the first zombie in range, using the scanTargets test with a
        // reach of 76. At frame 3 in state 2 every zombie of the row in range is damaged: type 5
        // gets a second argument of 3 and the rest get 0. Frame 6 moves to state 3, and the next
        // call returns to state 2, so attacks repeat while a target stays.
        for (target = Zombie.firstInRow(row); target != null && (GameUtils.unpack(target.getLeftEdge()) < getLeftEdge()
                || GameUtils.unpack(target.getRightEdge()) >= getRightEdge() + 76 + GameUtils.unpack(target.getRightEdge())
                - GameUtils.unpack(target.getLeftEdge())); target = target.next) {
        }
        if (target == null) {
            if (actionState != 1) {
                actionState = 1;
            }
            if (stateId != 1) {
                setAnimationState(1);
            }
            return;
        } else if (target != null && actionState == 1) {
            actionState = 2;
            if (stateId != 2) {
                setAnimationState(2);
            }
            // Restarts the bullet animation at each attack start; updateEffects and renderEffects
            // run it during states 2 and 3.
            bulletSprite.advance(0);
            return;
        } else if (target != null && actionState == 2
                && sprite.currentFrame == 3) {
            for (target = Zombie.firstInRow(row); target != null; target = target.next) {
                if (GameUtils.unpack(target.getLeftEdge()) >= getLeftEdge() && GameUtils.unpack(target.getRightEdge()) < getRightEdge() + 76 + GameUtils.unpack(target.getRightEdge()) - GameUtils.unpack(target.getLeftEdge())) {
                    if (target.type == 5) {
                        target.takeDamage(damage, 3, null);
                    } else {
                        target.takeDamage(damage, 0, null);
                    }
                }
            }
        } else if (target != null && actionState == 2 && sprite.currentFrame == 6) {
            actionState = 3;
        } else if (target != null && actionState == 3) {
            actionState = 2;
        }
    }

    private void tryHit() {
        target = Zombie.firstInRow(row);
        if (target == null) {
            return;
        }
        while (target != null) {
            // Hits at most one zombie per call: the first in the row whose span overlaps this
            // unit's own. It skips type 12, and skips type 2 unless it is frozen.
            if (getLeftEdge() <= GameUtils.unpack(target.getRightEdge())
                    && getRightEdge() >= GameUtils.unpack(target.getLeftEdge())
                    && (target.type != 2 || target.isFrozen())
                    && target.type != 12
            ) {
                target.takeDamageAt(0, 0, 0, 0, 1);
                // -1 标记已命中
                actionDelay = -1;
                break;
            }
            target = target.next;
        }
        if (actionDelay == 0) {
            return;
        }
        if (actionDelay == -1) {
            remove();
        }
    }

    private void initSprites() {
        // From the constructor both sprite fields are still null, so the new Mover branches run
        // and the sprites are placed at posY + 25.
        if (sprite == null) {
            sprite = new Mover(Assets.unitSheets[type], posX, posY + 25);
        } else {
            ((Sprite) sprite).sheet = Assets.unitSheets[type];
        }
        setAnimationState(1);

        if (type == 9) {
            if (bulletSprite == null) {
                bulletSprite = new Mover(Assets.attackSheets[0], posX, posY + 25);
            } else {
                ((Sprite) bulletSprite).sheet = Assets.attackSheets[0];
            }
            bulletSprite.advance(0);
        }

        if (type == 2) {
            if (bulletSprite == null) {
                bulletSprite = new Mover(Assets.attackSheets[1], posX, posY + 25);
            } else {
                ((Sprite) bulletSprite).sheet = Assets.attackSheets[1];
            }
            bulletSprite.advance(0);
        }
    }

    private void setAnimationState(int stateId) {
        // Resetting frameTimer makes the new animation start its timing from zero; the parameter
        // shadows the field, hence this.stateId.
        sprite.advance(stateId);
        sprite.frameTimer = 0;
        this.stateId = stateId;
    }

    public final String toString() {
        return null;
    }

}
