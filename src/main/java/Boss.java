import javax.microedition.lcdui.Graphics;

/**
 * The last-stage boss (level 17 outside demo mode), a giant at the right edge of the lawn that
 * spans all five rows. It is a Zombie built from zombie record 14, but it is kept out of the row
 * lists, so lane code reaches it only through CursorRenderer.boss: plants in any row shoot at
 * it (GameUnit.seekTarget), projectiles that find no zombie hit it when they lie inside minX..maxX
 * (Sprite), the row blast hurts it and the freeze unit freezes it.
 *
 * While the level runs it replaces the wave table. tick spawns zombies from the script in entries
 * and updates the rows; advance steps the boss itself and declares the win once it is dead.
 *
 * From time to time it spits a fire ball or an ice ball down one row, which crushes every plant it
 * rolls over. The freeze unit puts out a fire ball in its row and the row blast melts an ice ball
 * (setRowStatus), as the level-17 tips say.
 */
public class Boss extends Zombie {
    /**
     * Read by CursorRenderer.loadLevel from the block after the last stage. baseTime is the clock
     * value of the first ball and interval the frames between balls (i).
     */
    public static int baseTime;
    public static int interval;
    /**
     * Zombie script: groups of time, count, then max(count, 1) pairs of (zombie kind, number). A
     * count of 0 keeps one unused pair and spawns nothing. Times count from the start of a pass;
     * after the last group the script starts a new pass.
     */
    public static int[] entries;

    /** Ball kinds; each equals the setRowStatus kind that cancels it. */
    private static final int FIRE_BALL = 0;
    private static final int ICE_BALL = 1;
    private static final int BALL_SPEED = 2;
    private static final int BALL_RADIUS = 8;

    /** Ball sprite data from "/ball" (action = ball kind), loaded with the first ball. */
    private static SpriteData ballData = null;

    private boolean visible = false;
    private int scriptIndex;
    private int scriptStart;
    private boolean attackDue;
    private boolean attacking;
    private boolean ballActive;
    private int ballKind;
    private int ballRow;
    private int ballX;
    private Effect ballSprite = null;

    public Boss(int[] values, int x, int row) {
        reset(values, x, row);
    }

    /**
     * Starts the boss afresh: like Zombie.init, but without joining a row list.
     */
    public void reset(int[] values, int x, int row) {
        initDetached(values, x, row);
        visible = false;
        scriptIndex = 0;
        scriptStart = 0;
        attackDue = false;
        attacking = false;
        ballActive = false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Health plus shield left, for the progress bar.
     */
    public int remaining() {
        int left = totalHp();
        return left > 0 ? left : 0;
    }

    /**
     * Per-frame script step, called with the level clock instead of the wave table: spawns due
     * groups, schedules balls, then updates the zombies in the rows (and checks the house).
     */
    public void tick(int clock) {
        if (entries != null) {
            while (scriptIndex < entries.length && clock - scriptStart >= entries[scriptIndex]) {
                int count = entries[scriptIndex + 1];
                for (int k = 0; k < count; k++) {
                    int kind = entries[scriptIndex + 2 + 2 * k];
                    int number = entries[scriptIndex + 3 + 2 * k];
                    for (int n = 0; n < number; n++) {
                        Zombie.create(CursorRenderer.zombieTypes[kind], 176, GameUtil.randomRange(0, 5));
                    }
                }
                scriptIndex += 2 + 2 * (count > 0 ? count : 1);
            }
            if (scriptIndex >= entries.length) {
                scriptIndex = 0;
                scriptStart = clock;
            }
        }

        if (clock == baseTime || (clock > baseTime && interval > 0 && (clock - baseTime) % interval == 0)) {
            attackDue = true;
        }

        CursorRenderer.updateWaveAndZombies(false);
    }

    /**
     * Per-frame step of the boss: rolls the ball, runs the spit and death animations, and once the
     * boss is gone ends the level as won.
     */
    public void advance() {
        updateBall();
        if (getState() == 4) {
            CursorRenderer.endGame(true, true);
            return;
        }
        if (!initialized) {
            return;
        }
        updateHitbox();
        // Frozen or slowed frames hold everything, the spit included.
        if (skipFrame()) {
            return;
        }
        switch (getState()) {
        case 3:
            if (!isAnimating()) {
                setState(4);
                initialized = false;
                return;
            }
            break;
        default:
            // Losing the shield sets state 2 in Zombie.hurt; the boss has no pose for it.
            if (getState() != 0) {
                setState(0);
            }
            if (attacking) {
                if (!isAnimating()) {
                    attacking = false;
                    launchBall();
                    playAnim(1);
                }
            } else if (attackDue && !ballActive) {
                attackDue = false;
                attacking = true;
                playAnim(2);
                animator.loopMode = -1;
            }
            break;
        }
        animator.nextFrame();
    }

    /**
     * Back layer: the boss itself.
     */
    public void drawBack(Graphics g) {
        if (visible) {
            draw(g);
        }
    }

    /**
     * Front layer: the rolling ball.
     */
    public void drawFront(Graphics g) {
        if (!visible || !ballActive) {
            return;
        }
        ballSprite.x = ballX;
        ballSprite.y = 13 + 25 * ballRow + 25;
        ballSprite.paint(g);
    }

    /**
     * Pixel x that plants compare with their left edge before shooting; -1 once the boss is gone.
     */
    public int getScreenX() {
        return initialized ? getDrawX() : -1;
    }

    /**
     * A row hit by cold (kind 0, the freeze unit) or heat (kind 1, the row blast): a ball of the
     * matching kind rolling in that row is destroyed.
     */
    public void setRowStatus(int row, int kind) {
        if (ballActive && ballRow == row && ballKind == kind) {
            ballActive = false;
        }
    }

    /** Fixed-point left edge of the hittable span. */
    public int minX() {
        return getHitLeft();
    }

    /** Fixed-point right edge of the hittable span. */
    public int maxX() {
        return getHitRight();
    }

    /**
     * Hits on a finished boss are ignored, and hit mode 1 (turn around) would move it into the
     * active list, so it counts as a plain hit.
     */
    public void hurt(int damage, int type, int[] values) {
        if (getState() == 4) {
            return;
        }
        super.hurt(damage, type == 1 ? 0 : type, values);
    }

    private void launchBall() {
        ballKind = GameUtil.randomRange(0, 2) == 0 ? FIRE_BALL : ICE_BALL;
        ballRow = GameUtil.randomRange(0, 5);
        int left = GameUtil.unpack(getHitLeft());
        ballX = left < 176 ? left : 176;
        ballActive = true;

        if (ballSprite == null) {
            try {
                if (ballData == null) {
                    ballData = ResourceLoader.loadData("/ball", false, ImageLoader.getInstance());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            ballSprite = new Effect(ballData, 0, 0);
        }
        ballSprite.setAction(ballKind);
    }

    /**
     * Rolls the ball left and crushes every plant of its row that it touches.
     */
    private void updateBall() {
        if (!ballActive) {
            return;
        }
        ballX -= BALL_SPEED;
        GameUnit[] cells = GameUnit.getRow(ballRow);
        for (int i = 0; i < cells.length; i++) {
            GameUnit unit = cells[i];
            if (unit != null && ballX - BALL_RADIUS <= unit.getRightEdge() && ballX + BALL_RADIUS >= unit.getLeftEdge()) {
                unit.die();
            }
        }
        ballSprite.nextFrame();
        if (ballX < -BALL_RADIUS) {
            ballActive = false;
        }
    }
}
