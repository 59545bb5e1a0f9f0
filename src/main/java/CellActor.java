/**
 * Wraps a Zombie as a Sprite: state and position are read from the zombie, tick stops its
 * animation, and activate and translate do nothing.
 */
public final class CellActor extends Sprite {
	private Zombie cell;

	public CellActor(EffectSheet es, Zombie zombie) {
		super(es);
		cell = zombie;
	}

	public final void activate() {
	}

	public final void tick() {
		cell.stopAnimation();
	}

	public final byte getState() {
		return cell.getAliveFlag();
	}

	public final int getPosX() {
		return cell.getScreenX();
	}

	public final int getPosY() {
		return cell.getScreenY();
	}

	public final void translate(int dx, int dy) {
	}
}
