public final class ZombieAnimator extends AnimSprite {
    private Zombie zombie;

    public ZombieAnimator(LevelData ld, Zombie zombie) {
        super(ld);
        this.zombie = zombie;
    }

	public final void finish() {

	}

    /**
     * The end of each animation is reported to the zombie, which clears its animating flag.
     */
    public final void tick() {
        zombie.release();
		
		return;
    }

	@Override
    public final byte getState() {
		return this.zombie.getVisible();
    }

	@Override
    public final int getX() {
		return this.zombie.getScreenX();
    }

	@Override
    public final int getY() {
		return this.zombie.getScreenY();
    }
	
	@Override
	public final void move(int i, int j) {

	}
}
