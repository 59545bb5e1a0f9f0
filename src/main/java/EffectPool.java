/**
 * Pools Effect objects inside SpriteNode wrappers so that released effects are reused rather than
 * rebuilt. On first use, obtain loads the shared sprite data and prints any load error. It then
 * takes the newest node from the free list, which is chained through prev, and resets it to the
 * requested kind, or creates a new node when that list is empty. It pushes the node onto the
 * active list, which is chained through next. release finds the node holding the given Effect in
 * the active list, unlinks it and pushes it onto the free list.
 */
public final class EffectPool {
    public static SpriteData effectData = null;
    public static SpriteNode activeHead = null;
    public static SpriteNode freeHead = null;

    public static Effect obtain(int kind) {
        if (effectData == null) {
            try {
                effectData = ResourceLoader.loadData("/effect", false, ImageLoader.getInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        SpriteNode nod = null;
        if (freeHead == null) {
            nod = new SpriteNode(new Effect(effectData, 0, 0), kind);
        } else {
            nod = freeHead;
            freeHead = freeHead.prev;
            nod.reset(kind);
        }

        // insert at active list head
        if (activeHead == null) {
            activeHead = nod;
        } else {
            nod.next = activeHead;
            activeHead = nod;
        }

        return nod.anim;
    }

    public static void release(Effect spr) {
        SpriteNode nod = activeHead;
        if (activeHead.anim == spr) {
            // remove from active list
            activeHead = nod.next;
        } else {
            for (SpriteNode nod2 = activeHead;
                    nod2.next != null; nod2 = nod2.next) {
                if (nod2.next.anim == spr) {
                    nod = nod2.next;
                    nod2.next = nod.next;
                    nod.next = nod.prev = null;
                    break;
                }
            }
        }

        // insert at free list head
        if (freeHead == null) {
            freeHead = nod;
        } else {
            nod.prev = freeHead;
            freeHead = nod;
        }
    }

}
