/*
 * A placed unit on a board of five rows and nine columns. The constructor copies its parameters
 * from an int array, records itself in the static grid cell derived from its pixel position and
 * builds its sprites. Each update runs the lane timer, then the kind-specific action, then the
 * sprite animation. The actions walk the zombies of the unit's row through getRowHead and
 * nextInRow, and step phase 1, 2 and 3 in time with the sprite frame. Damage goes through
 * takeDamage, and die clears the grid cell.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit {
	public int kind;
	private int initialCount;
	private int health;
	public int x2;
	public int lane;
	public int active;
	public int timer;
	public int duration;
	public int startValue;
	public int currentValue;
	public int damage;
	private int leftOffset;
	private int rightOffset;
	private int posX;
	private int posY;
	public int row;
	public Zombie nearestTarget;
	/**
	 * Indexed as [row][column]: a unit at pixel (41, 63) sits in row (63 - 13) / 25 = 2 and column
	 * (41 - 3) / 19 = 2. A position outside the 5 by 9 board throws on registration.
	 */
	public static Unit[][] grid = new Unit[5][9];
	/**
	 * Rows of Plant parameters, indexed by the kind passed to the search routines; this must be
	 * set before any unit fires.
	 */
	public static int[][] damageTable;
	private AnimatedSprite sprite = null;
	private AnimatedSprite effectSprite = null;
	private AnimatedSprite flashSprite = null;
	public int animState = 0;
	public int phase;

	/**
	 * info needs at least 12 entries; indices 0 to 7, 10 and 11 are read here. Registering
	 * overwrites whatever unit already held the cell.
	 */
	private void loadFromData(int[] info, int x, int y) {
		kind = info[0];
		initialCount = info[1];
		health = initialCount;
		lane = info[2];
		x2 = info[3];
		duration = info[4];
		timer = 0;
		active = info[5];
		posX = x;
		posY = y;
		row = (y - 13) / 25;
		leftOffset = info[6];
		rightOffset = info[7];
		damage = info[10];
		if (Game.debugMode) {
			damage *= 2;
		}
		startValue = info[11];
		currentValue = startValue;
		grid[(y - 13) / 25][(x - 3) / 19] = this;
		nearestTarget = null;

		initSprites();

		phase = 1;
	}

	public Unit(int[] info, int x, int y) {
		loadFromData(info, x, y);
	}

	/**
	 * The sprite advances last, so frame tests in the actions see the frame left by the previous
	 * update.
	 */
	public final void update() {
		tickTimer();
		performAction();
		if (sprite != null) {
			sprite.update();
		}
	}

	/**
	 * Kind 7 draws no shadow and returns early. Its effect sprite, like those of kinds 9 and 10,
	 * is acquired once, drawn 5 pixels below the unit, and advanced only while the state flag is
	 * clear and the game is not paused.
	 */
	public final void render(Graphics gfx) {
		if (kind == 7) {
			sprite.draw(gfx);
			if (!Game.hasState(Game.stateMask) && !Game.paused) {
				if (kind == 7) {
					if (effectSprite == null) {
						effectSprite = EffectPool.acquire(1);
					}
					effectSprite.posX = posX;
					effectSprite.posY = posY + 5;
					effectSprite.draw(gfx);
					effectSprite.update();
				}
			}
			return;
		}
		gfx.drawImage(Game.shadowImage, posX, posY + 25, 36);

		sprite.draw(gfx);

		if (!Game.hasState(Game.stateMask) && !Game.paused) {
			if ((kind == 9) || (kind == 10)) {
				if (effectSprite == null) {
					effectSprite = EffectPool.acquire(1);
				}

				effectSprite.posX = posX;
				effectSprite.posY = posY + 5;

				effectSprite.draw(gfx);
				effectSprite.update();
			}
		}
	}

	/**
	 * Only kinds 9 and 2 get a flash sprite in initSprites, so these kind checks keep other kinds
	 * away from a null sprite.
	 */
	public final void updateAura() {
		if ((kind == 9) && ((phase == 2) || (phase == 3))) {
			flashSprite.update();
		}
		if ((kind == 2) && (phase == 2)) {
			flashSprite.update();
		}
	}

	public final void renderAura(Graphics g) {
		if ((kind == 9) && ((phase == 2) || (phase == 3))) {
			flashSprite.draw(g);
		}
		if ((kind == 2) && (phase == 2)) {
			flashSprite.draw(g);
		}
	}

	public static Unit[] getRow(int row) {
		return grid[row];
	}

	/**
	 * Edges are in pixels, while zombie edges are fixed-point and are unpacked before comparison.
	 */
	public final int getRightEdge() {
		return posX + rightOffset;
	}

	public final int getLeftEdge() {
		return posX + leftOffset;
	}

	private void performAction() {
		if (active == 1) {
			switch (kind) {
				case 0:
					searchTarget(posX, posY, 0);
					break;
				case 2:
					attackInRange(posX, posY);
					break;
				case 5:
					searchTarget(posX, posY, 5);
					break;
				case 7:
					// only acts while the game state flag or paused flag is set
					if (!Game.hasState(Game.stateMask) && !Game.paused) {
						break;
					}
					searchTargetWide(posX, posY, 7);
					break;
				case 9:
					if (!Game.hasState(Game.stateMask) && !Game.paused) {
						break;
					}

					attackSweep();
					break;
				case 10:
					if (!Game.hasState(Game.stateMask) && !Game.paused) {
						break;
					}

					hitTarget();
					break;
				case 18:
					searchTarget(posX, posY, 18);
					break;
				default:
					return;
			}
		}
	}

	/**
	 * A kind 3 unit changes look once it falls below half its starting health. With 100 health, a
	 * hit of 60 leaves 40 and moves animation 1 to 3 with delay 1, and a later hit moves 3 to 4.
	 * Any result at or below zero calls die.
	 */
	public final void takeDamage(int damage) {
		if (health > 0) {
			health -= damage;

			if ((kind == 3) && (health < initialCount / 2)) {
				if (animState == 1) {
					setAnimState(3);
					sprite.setDelay(1);
				} else if (animState == 3) {
					setAnimState(4);
				}
			}
		}
		if (health <= 0) {
			die();
		}
	}

	/**
	 * The cell comes from the same formulas as in loadFromData; kinds 2 and 10 leave killCount
	 * unchanged.
	 */
	public final void die() {
		int y = (posY - 13) / 25;
		int x = (posX - 3) / 19;
		if ((kind == 2) || (kind == 10)) {
			Game.killCount += 0;
		} else {
			Game.killCount += 1;
		}
		health = 0;
		if ((kind == 2) || (kind == 10)) {
			grid[y][x] = null;
		} else {
			grid[y][x] = null;
		}
	}

	/**
	 * Only lane 1 units of kind 1 or 17 run this cycle. With duration 200, ticks 0 to 109 hold
	 * animation 1 and tick 110 starts animation 2. Tick 195 restarts the boss sprite, and at 200
	 * the unit returns to animation 1, calls onUnitDead with x2 and restarts at 0.
	 */
	private void tickTimer() {
		if ((lane == 1) && ((kind == 1) || (kind == 17))) {
			if ((timer >= 0) && (timer < 110)) {
				timer += 1;
				if (animState != 1) {
					setAnimState(1);
				}
			} else if (timer == 110) {
				timer += 1;
				if (animState != 2) {
					setAnimState(2);
					sprite.setDelay(1);
				}
			} else if (timer > 110) {
				if (timer < duration - 5) {
					timer += 1;
				} else if (timer == duration - 5) {
					Game.bossSprite.resetFrame(0);
					Game.bossSprite.setDelay(1);
					timer += 1;
				} else if ((timer > duration - 5) && (timer < duration)) {
					timer += 1;
				} else if (timer == duration) {
					if (animState != 1) {
						setAnimState(1);
					}
					Game.onUnitDead(x2);
					timer = 0;
				}
			}
		}
	}

	/**
	 * Picks the first zombie in the row list whose left edge is not behind the unit's left edge.
	 * With a target, phase 1 moves to 2 and starts animation 2; phase 2 creates a Plant from
	 * damageTable[used] when the sprite shows frame 3; phase 3 returns to 1. With no target, the
	 * unit falls back to phase and animation 1.
	 */
	private void searchTarget(int order, int delay, int used) {
		int x = posX;
		int y = posY;
		nearestTarget = Zombie.getRowHead(row);

		if (nearestTarget != null) {
			while (nearestTarget != null) {
				if (GameUtil.unpack(nearestTarget.getLeft()) < getLeftEdge()) {
					nearestTarget = nearestTarget.nextInRow;
				} else {
					break;
				}
			}
		}

		if (nearestTarget == null) {
			if (phase != 1) {
				phase = 1;
			}
			if (animState != 1) {
				setAnimState(1);
			}
		} else if ((nearestTarget != null) && (phase == 1)) {
			phase = 2;
			if (animState != 2) {
				setAnimState(2);
			}
		} else if ((nearestTarget != null) && (phase == 2) && (sprite.frame == 3)) {
			new Plant(damageTable[used], x, y);
			phase = 3;
		} else if ((nearestTarget != null) && (phase == 3)) {
			phase = 1;
		}
	}

	/**
	 * Phase 1 holds animation 1 and moves to phase 2 while the sprite is not finished. Phase 2
	 * starts animation 2 and the flash once, strikes on frame 2, then moves to phase 3 and dies
	 * while the sprite is not finished.
	 */
	private void attackInRange(int order, int delay) {
		int x = posX;

		if (phase == 1) {
			if (animState != 1) {
				setAnimState(1);
			}
			sprite.setDelay(1);

			if (!sprite.finished) {
				phase = 2;
				return;
			}
		} else if (phase == 2) {
			if (animState != 2) {
				setAnimState(2);
				sprite.setDelay(1);
				flashSprite.setFrame(0, 1);
			}

			if (sprite.frame == 2) {
				int i;
				int top = row - 1;
				int bottom = row + 2;

				// Covers the unit's row and the rows above and below it; bottom is exclusive.
				for (i = top; i < bottom; i++) {
					nearestTarget = Zombie.getRowHead(i);
					while (nearestTarget != null) {
						// Hits a zombie whose span lies inside x - 14 to x + 33, widened on each
						// side by the zombie's own width, with all values in fixed-point. For x
						// 60, the bounds are 46 and 93 pixels.
						if (GameUtil.pack(x - 14, 0) - (nearestTarget.getRight() - nearestTarget.getLeft()) < nearestTarget.getLeft() && nearestTarget.getRight() < GameUtil.pack(x + 19 + 14, 0) + (nearestTarget.getRight() - nearestTarget.getLeft())) {
							nearestTarget.hitBy(damage);
						}
						nearestTarget = nearestTarget.nextInRow;
					}
				}
			}

			if (!sprite.finished) {
				phase = 3;
				die();
			}
		}
	}

	/**
	 * The skip test reduces to the zombie's left edge being at or beyond getRightEdge() + 57, so a
	 * target's left edge lies in [getLeftEdge(), getRightEdge() + 57). With a right edge of 80,
	 * zombies starting at 137 or later are passed over. This routine always fires damageTable[7].
	 */
	private void searchTargetWide(int order, int delay, int used) {
		int x = posX;
		int y = posY;

		nearestTarget = Zombie.getRowHead(row);

		if (nearestTarget != null) {
			while (nearestTarget != null) {
				if (GameUtil.unpack(nearestTarget.getLeft()) < this.getLeftEdge() || GameUtil.unpack(nearestTarget.getRight()) >= this.getRightEdge() + 57 + GameUtil.unpack(nearestTarget.getRight()) - GameUtil.unpack(nearestTarget.getLeft())) {
					nearestTarget = nearestTarget.nextInRow;
				} else {
					break;
				}
			}
		}

		if (nearestTarget == null) {
			if (phase != 1) {
				phase = 1;
			}
			if (animState != 1) {
				setAnimState(1);
			}
		} else if ((nearestTarget != null) && (phase == 1)) {
			phase = 2;
			if (animState != 2) {
				setAnimState(2);
			}
		} else if ((nearestTarget != null) && (phase == 2) && (sprite.frame == 3)) {
			new Plant(damageTable[7], x, y);
			phase = 3;
		} else if ((nearestTarget != null) && (phase == 3)) {
			phase = 1;
		}
	}

	/**
	 * Uses the same window as searchTargetWide, but reaching 76 pixels past the right edge. On
	 * frame 3 of phase 2, every zombie of the row inside the window is hit: type 5 with 3 as the
	 * second argument, others with 0. Frame 6 moves to phase 3, which returns to phase 2 on the
	 * next update, so the sweep repeats while a target remains.
	 */
	private void attackSweep() {
		nearestTarget = Zombie.getRowHead(row);
		while (nearestTarget != null) {
			if (GameUtil.unpack(nearestTarget.getLeft()) < getLeftEdge() || GameUtil.unpack(nearestTarget.getRight()) >= this.getRightEdge() + 76 + GameUtil.unpack(nearestTarget.getRight()) - GameUtil.unpack(nearestTarget.getLeft())) {
				nearestTarget = nearestTarget.nextInRow;
			} else {
				break;
			}
		}

		if (nearestTarget == null) {
			if (phase != 1) {
				phase = 1;
			}
			if (animState != 1) {
				setAnimState(1);
			}
		} else if ((nearestTarget != null) && (phase == 1)) {
			phase = 2;
			if (animState != 2) {
				setAnimState(2);
			}
			// Restarts the flash that renderAura shows during phases 2 and 3.
			flashSprite.resetFrame(0);
		} else if ((nearestTarget != null) && (phase == 2) && (sprite.frame == 3)) {
			nearestTarget = Zombie.getRowHead(row);
			while (nearestTarget != null) {
				if (GameUtil.unpack(nearestTarget.getLeft()) >= getLeftEdge() && GameUtil.unpack(nearestTarget.getRight()) < this.getRightEdge() + 76 + GameUtil.unpack(nearestTarget.getRight()) - GameUtil.unpack(nearestTarget.getLeft())) {
					if (nearestTarget.type == 5) {
						nearestTarget.hit(damage, 3, null);
					} else {
						nearestTarget.hit(damage, 0, null);
					}
				}
				nearestTarget = nearestTarget.nextInRow;
			}
		} else if ((nearestTarget != null) && (phase == 2) && (sprite.frame == 6)) {
			phase = 3;
		} else if ((nearestTarget != null) && (phase == 3)) {
			phase = 2;
		}
	}

	/**
	 * Strikes the first zombie that overlaps the unit's edges, inclusive, skipping type 12 and
	 * skipping type 2 unless it is stunned. After a strike it sets currentValue to -1 and dies;
	 * with no strike, currentValue keeps its loaded value.
	 */
	private void hitTarget() {
		nearestTarget = Zombie.getRowHead(row);

		if (nearestTarget == null) {
			return;
		}
		while (nearestTarget != null) {
			if ((this.getLeftEdge() <= GameUtil.unpack(nearestTarget.getRight())) && (this.getRightEdge() >= GameUtil.unpack(nearestTarget.getLeft())) && ((nearestTarget.type != 2) || (nearestTarget.isStunned())) && (nearestTarget.type != 12)) {
				nearestTarget.hitWith(0, 0, 0, 0, 1);
				currentValue = -1;
				break;
			}
			nearestTarget = nearestTarget.nextInRow;
		}

		if (currentValue == 0) {
			return;
		}

		if (currentValue == -1) {
			die();
		}
	}

	/**
	 * An existing sprite only gets its image replaced. Kind 9 uses effectImages[0] and kind 2 uses
	 * effectImages[1] for the flash sprite.
	 */
	private void initSprites() {
		if (sprite == null) {
			sprite = new AnimatedSprite(Game.unitImages[kind], posX, posY + 25);
		} else {
			sprite.image = Game.unitImages[kind];
		}

		setAnimState(1);

		if (kind == 9) {
			if (flashSprite == null) {
				flashSprite = new AnimatedSprite(Game.effectImages[0], posX, posY + 25);
			} else {
				flashSprite.image = Game.effectImages[0];
			}
			flashSprite.resetFrame(0);
		}
		if (kind == 2) {
			if (flashSprite == null) {
				flashSprite = new AnimatedSprite(Game.effectImages[1], posX, posY + 25);
			} else {
				flashSprite.image = Game.effectImages[1];
			}
			flashSprite.resetFrame(0);
		}
	}

	/**
	 * Restarts the sprite on sequence state with elapsed cleared. This is why callers compare
	 * animState first: calling it on every update would hold the animation at its start.
	 */
	private void setAnimState(int state) {
		sprite.resetFrame(state);
		sprite.elapsed = 0;
		animState = state;
	}

	public final String toString() {
		return null;
	}
}
