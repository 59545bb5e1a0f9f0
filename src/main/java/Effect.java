/**
 * Reports position and state through its own fields; the constructor sets loopsLeft to 1.
 */
public final class Effect extends SpriteBase {
    public int x;
    public int y;
    private byte state;
    public boolean playing;
    private int loopsLeft = 1;

    public Effect(SpriteData ld, int x, int y) {
        super(ld);
        this.x = x;
        this.y = y;
        loopsLeft = 1;
    }

    /**
     * A loop count other than -1 also sets loopMode to -1; animationEnded counts it down.
     */
    public final void play(int action, int loops) {
		super.setAction(action);
        if (loops != -1) {
			loopMode = -1;
		}
        loopsLeft = loops;
    }

    public final void setLoops(int loops) {
        if (loops != -1) {
			loopMode = -1;
		}
        loopsLeft = loops;
    }

    public final void setAction(int action) {
        play(action, -1);
    }

    public final void animationStarted() {
        playing = true;
    }

    /**
     * Clears playing only on the call that brings loopsLeft to exactly zero, so a count of 3 clears
     * it on the third call.
     */
    public final void animationEnded() {
        loopsLeft--;
        if (loopsLeft == 0) {
			playing = false;
		}
    }

    public final byte getOrientation() {
        return state;
    }

    public final int getDrawX() {
        return x;
    }

    public final int getDrawY() {
        return y;
    }

    public final void moveBy(int deltaX, int deltaY) {
        x += deltaX;
        y += deltaY;
    }
}
