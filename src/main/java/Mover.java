/**
 * Holds a sprite with its own position and a frame countdown. activate sets active, and each tick
 * decrements frames, clearing active when it reaches exactly zero. translate shifts the position.
 * advanceTo and setFrame store a new countdown and reset the inherited frameIndex to -1 unless the
 * frame given is -1.
 */
public final class Mover extends Sprite
{
	public boolean active;
	public int posX;
	public int posY;

	private byte state;
	private int frames = 1;

	public Mover(EffectSheet sheet, int x, int y) {
		super(sheet);
		posX = x;
		posY = y;
		frames = 1;
	}

	public final void advanceTo(int step, int frame) {
		super.advance(step);
		if (frame != -1) {
			super.frameIndex = -1;
		}
		frames = frame;
	}

	public final void setFrame(int frame) {
		if (frame != -1) {
			super.frameIndex = -1;
		}
		frames = frame;
	}

	public final void advance(int step) {
		advanceTo(step, -1);
	}

	public final void activate() {
		active = true;
	}

	public final void tick() {
		if (--frames == 0) {
			active = false;
		}
	}

	public final byte getState() {
		return state;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final void translate(int dx, int dy) {
		posX += dx;
		posY += dy;
	}
}
