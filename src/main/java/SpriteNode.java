/**
 * Linked-list node holding one AnimatedSprite instance.
 */
public final class SpriteNode {
	public SpriteNode(AnimatedSprite sprite, int delay) {
        anim = sprite;
        reset(delay);
    }

	/**
	 * The value goes to resetFrame as a frame index, and the node is left unlinked.
	 */
	public final void reset(int delay) {
        anim.resetFrame(delay);

        next = null;
        prev = null;
    }

    public SpriteNode next;
    public SpriteNode prev;
    public AnimatedSprite anim;
}
