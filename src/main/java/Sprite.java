import javax.microedition.lcdui.Graphics;

// Projectile kept in per-lane linked lists; it flies right until it
// overlaps a zombie of its lane and hits that zombie.
public final class Sprite {
    // 1 = hit through Zombie.hurtWith, otherwise Zombie.hurtBy.
    private int mode;
    // Third argument passed to Zombie.hurtWith.
    private int param;
    // Right and left offsets of the hit box relative to posX.
    private int hitRight;
    private int hitLeft;
    // Zombie (or the boss) found by the last probe.
    public Zombie target;
    // 0 while flying, 1 once it has hit.
    public int state;
    // Type id; selects the image and the update rules.
    public int kind;
    // Damage dealt on a hit; doubled by CursorRenderer.keySoft1.
    private int damage;
    // Horizontal position.
    public int posX;
    // Vertical position.
    public int posY;
    // Links inside the lane list.
    public Sprite next = null;
    public Sprite prev = null;
    // Cursor used while walking the lane list.
    public Sprite scan = null;
    // Head and tail of each of the 5 lane lists.
    private static Sprite[] laneHeads = new Sprite[5];
    private static Sprite[] laneTails = new Sprite[5];

    // Reads the definition, places the sprite and appends it to its lane.
    private void initFrom(int[] animDefinition, int x, int y) {
        this.kind = animDefinition[0x00];
        this.damage = animDefinition[0x02];
        if (CursorRenderer.keySoft1) {
            // Doubling happens once, at construction, so toggling the flag later does not change
            // existing sprites.
            this.damage <<= 1;
        }
        this.hitRight = GameUtil.pack(animDefinition[0x08], 0);
        this.hitLeft = GameUtil.pack(animDefinition[0x09], 0);
        this.state = 0;
        this.posX = GameUtil.pack(x + 0x13, 0);
        this.posY = GameUtil.pack(y + 0x07, 0);
        // Kind 7 sits 14 units below y instead of 7; x keeps the same offset.
        if (this.kind == 0x07) {
            this.posX = GameUtil.pack(x + 0x13, 0);
            this.posY = GameUtil.pack(y + 0x0E, 0);
        }
        this.mode = animDefinition[0x06];
        this.param = animDefinition[0x07];
        // Each lane is 25 units tall, starting at y = 13; y = 63 gives lane 2. The result must be
        // 0..4 or the lane arrays throw.
        this.lane = (y - 0x0D) / 0x19;
        // Appends at the tail so a lane list keeps creation order, which is the order update and
        // draw walk it.
        if (Sprite.tailOf(this.lane) != null) {
            Sprite.tailOf(this.lane).next = this;
            this.prev = Sprite.tailOf(this.lane);
            this.next = null;
            Sprite.laneTails[this.lane] = this;
        } else {
            Sprite.laneHeads[this.lane] = this;
            Sprite.laneTails[this.lane] = this;
            this.prev = null;
            this.next = null;
        }
    }

    // Public constructor delegating to the init.
    public Sprite(int[] animDefinition, int x, int y) {
        initFrom(animDefinition, x, y);
    }

    // Per-tick logic: fly until a zombie overlaps the sprite, then hit it
    // and leave the lane list (kind 7 leaves it on the following tick).
    public final void update() {
        // Only kinds 0, 5, 6, 18 and 7 act; any other kind is left untouched each tick.
        if (kind != 0x00 && kind != 0x05 && kind != 0x06 && kind != 0x12) {
            // Kind 7 only checks the lane's own zombies.
            if (kind == 0x07) {
                // On the hit tick kind 7 stays linked; the next tick reaches the else branch
                // and unlinks it.
                if (findTargetInLane() != null && state == 0) {
                    hitTarget();
                    state = 1;
                } else if (state == 0) {
                    fly();
                } else {
                    unlink();
                }
            }
            return;
        }
        // Once state is 1 these kinds are already unlinked, so later calls do nothing.
        if (findTarget() != null && state == 0) {
            hitTarget();
            state = 1;
            unlink();
        } else if (state == 0) {
            fly();
        }
    }

    // Draws the image belonging to the kind.
    public final void draw(Graphics graphics) {
        // Kinds without a case draw nothing.
        switch (kind) {
            case 0x00: {
                graphics.drawImage(CursorRenderer.bulletImage, GameUtil.unpack(
                        posX), GameUtil.unpack(posY), 0x00);
                break;
            }
            case 0x05: {
                graphics.drawImage(CursorRenderer.iceBulletImage, GameUtil.unpack(
                        posX), GameUtil.unpack(posY), 0x00);
                break;
            }
            case 0x06: {
                graphics.drawImage(CursorRenderer.largeBulletImage, GameUtil.unpack(
                        posX), GameUtil.unpack(posY), 0x00);
                break;
            }
            case 0x07: {
                graphics.drawImage(CursorRenderer.spittleImage, GameUtil.unpack(
                        posX), GameUtil.unpack(posY), 0x00);
                break;
            }
            case 0x12: {
                graphics.drawImage(CursorRenderer.fireBulletImage, GameUtil.unpack(
                        posX), GameUtil.unpack(posY), 0x00);
                break;
            }
        }
    }

    // Removes this sprite from its lane list.
    private void unlink() {
        // Head equal to tail means this is the only member, so both ends are cleared. It assumes
        // the sprite is still linked; unlinking twice would clear the lane.
        if (Sprite.laneHeads[this.lane] == Sprite.laneTails[this.lane]) {
            Sprite.laneHeads[this.lane] = null;
            Sprite.laneTails[this.lane] = null;
            return;
        }
        this.scan = Sprite.laneHeads[this.lane];
        // Walks from the head until it reaches this sprite; this relies on the sprite being in the
        // list, or scan becomes null.
        while (this.scan != this) {
            this.scan = this.scan.next;
        }
        // The head case needs a next sprite to exist, which holds because the single-member case
        // returned above.
        if (this.scan.prev == null) {
            Sprite.laneHeads[this.lane] = this.scan.next;
            this.scan.next.prev = null;
        } else if (this.scan.next == null) {
            Sprite.laneTails[this.lane] = this.scan.prev;
            this.scan.prev.next = null;
        } else {
            this.scan.next.prev = this.scan.prev;
            this.scan.prev.next = this.scan.next;
        }
    }

    // Clears every lane.
    public static void clearAll() {
        for (int i = 0; i < 5; i++) {
            Sprite.laneHeads[i] = null;
            Sprite.laneTails[i] = null;
        }
    }

    // First sprite of a lane.
    public static Sprite headOf(int lane) {
        return Sprite.laneHeads[lane];
    }

    private static Sprite tailOf(int lane) {
        return Sprite.laneTails[lane];
    }

    // Walks the lane's zombie list; the first zombie that contains the
    // hit box wins. Falls back to the boss, CursorRenderer.boss.
    private Zombie findTarget() {
        target = Zombie.headOfRow(lane);
        Zombie result = null;

        if (target != null) {
            while (target != null) {
                // The whole hit box, posX+hitLeft to posX+hitRight, must lie within the zombie's
                // bounds.
                if (posX + hitLeft >= target.getHitLeft() &&
                        posX + hitRight <= target.getHitRight()) {
                    result = target;
                    break;
                }
                target = target.nextInRow;
            }
            // After a full walk without a match target is null, so result stays null.
            if (target == null) {
                result = null;
            }
        }

        // The boss is tried only when no lane zombie matched, and it uses minX and maxX
        // instead of getHitLeft and getHitRight.
        if (CursorRenderer.boss != null && result == null &&
                posX + hitLeft >= CursorRenderer.boss.minX() &&
                posX + hitRight <= CursorRenderer.boss.maxX()) {
            target = CursorRenderer.boss;
            result = CursorRenderer.boss;
        }

        return result;
    }

    // Hits the zombie found.
    private void hitTarget() {
        if (mode == 0x01) {
            // In mode 1 the zombie receives damage, 20, param, 0 and 2 in that order.
            target.hurtWith(damage, 0x14, param, 0, 0x02);
        } else {
            target.hurtBy(damage);
        }
    }

    // Moves the sprite sideways.
    private void fly() {
        // Moves a fixed 4 units to the right each tick.
        posX += GameUtil.pack(0x04, 0x00);
    }

    // Own-lane zombie probe (no boss fallback).
    private Zombie findTargetInLane() {
        target = Zombie.headOfRow(lane);
        Zombie result = null;

        if (target != null) {
            while (target != null) {
                if (posX + hitLeft >= target.getHitLeft() &&
                        posX + hitRight <= target.getHitRight()) {
                    result = target;
                    break;
                }
                target = target.nextInRow;
            }
            if (target == null) {
                result = null;
            }
            return result;
        }
        return result;
    }

    // Lane index derived from the start y.
    public int lane;
}
