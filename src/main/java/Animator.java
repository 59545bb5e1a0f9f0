/**
 * Runs a sprite animation for one zombie. Drawing position and orientation come from the zombie,
 * and the end of each animation is reported back through endAnim.
 */
public final class Animator extends SpriteBase {
    private Zombie zombie;

    public Animator(SpriteData ld, Zombie zombie) {
        super(ld);
        this.zombie = zombie;
    }

	public final void animationStarted() {

	}

    public final void animationEnded() {
        zombie.endAnim();
		
		return;
    }

	@Override
    public final byte getOrientation() {
		return this.zombie.getDeadFlag();
    }

	@Override
    public final int getDrawX() {
		return this.zombie.getDrawX();
    }

	@Override
    public final int getDrawY() {
		return this.zombie.getDrawY();
    }
	
	@Override
	public final void moveBy(int i, int j) {

	}
}
