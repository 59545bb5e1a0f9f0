/**
 * Linked-list node holding one Effect instance.
 */
public final class SpriteNode {
	public SpriteNode(Effect sprite, int action) {
        anim = sprite;
        reset(action);
    }

	/**
	 * The value goes to setAction as an action id, and the node is left unlinked.
	 */
	public final void reset(int action) {
        anim.setAction(action);

        next = null;
        prev = null;
    }

    public SpriteNode next;
    public SpriteNode prev;
    public Effect anim;
}
