/**
 * Reports position and state through its own fields; the constructor sets counter to 1.
 */
public final class AnimatedSprite extends AnimSprite {
    public int posX;
    public int posY;
    private byte state;
    public boolean finished;
    private int counter = 1;

    public AnimatedSprite(LevelData ld, int x, int y) {
        super(ld);
        posX = x;
        posY = y;
        counter = 1;
    }

    /**
     * A delay other than -1 also sets loopMode to -1; tick counts the delay down.
     */
    public final void setFrame(int frameIndex, int delayCount) {
		super.resetFrame(frameIndex);
        if (delayCount != -1) {
			loopMode = -1;
		}
        counter = delayCount;
    }

    public final void setDelay(int delayCount) {
        if (delayCount != -1) {
			loopMode = -1;
		}
        counter = delayCount;
    }

    public final void resetFrame(int frameIndex) {
        setFrame(frameIndex, -1);
    }

    public final void finish() {
        finished = true;
    }

    /**
     * Clears finished only on the tick that brings counter to exactly zero, so a delay of 3 clears
     * it on the third tick.
     */
    public final void tick() {
        counter--;
        if (counter == 0) {
			finished = false;
		}
    }

    public final byte getState() {
        return state;
    }

    public final int getX() {
        return posX;
    }

    public final int getY() {
        return posY;
    }

    public final void move(int deltaX, int deltaY) {
        posX += deltaX;
        posY += deltaY;
    }
}
