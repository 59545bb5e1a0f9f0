/*
 * Moves projectiles along five lanes. Each instance takes its damage, hit range and fire mode from
 * a type table. It also links itself into a per-lane doubly linked list, whose heads and tails are
 * kept in static arrays. On each update it scans its lane's zombies for one whose extent overlaps
 * its range; on a hit it damages that zombie and leaves the lane, and otherwise it moves right.
 * Positions and ranges are kept as GameUtil.pack values and are unpacked for drawing.
 */
import javax.microedition.lcdui.Graphics;

public final class Plant {

    public int type;
    public int state;
    private int fireMode;
    private int fireParam;
    private int rangeLeft;
    private int rangeRight;
    public int posX;
    public int posY;
    public int row;
    private int damage;
    public Zombie target;
    /**
     * Head and tail of one list per lane, indexed by row 0 to 4. They are shared by every instance
     * and reset by clearLanes.
     */
    private static Plant[] lanesHead;
    private static Plant[] lanesTail;
    public Plant next;
    public Plant prev;
    public Plant scanCursor;

    static {
        lanesHead = new Plant[5];
        lanesTail = new Plant[5];
    }

    /**
     * Table entries used: 0 is the type, 2 the damage, 6 the fire mode, 7 the fire parameter, and
     * 8 and 9 the left and right range offsets.
     */
    private void init(int plantType[], int originX, int originY) {
        type = plantType[0];
        damage = plantType[2];
        // Doubling happens once at construction, so changing Game.doubleDamage later does not
        // affect existing instances.
        if (Game.doubleDamage) {
			damage *= 2;
		}
        rangeLeft = GameUtil.pack(plantType[8], 0);
        rangeRight = GameUtil.pack(plantType[9], 0);
        state = 0;

        posX = GameUtil.pack(originX + 19, 0);
        posY = GameUtil.pack(originY + 7, 0);
        // Type 7 starts 14 below the origin instead of 7.
        if (type == 7) {
            posX = GameUtil.pack(originX + 19, 0);
            posY = GameUtil.pack(originY + 14, 0);
        }
        fireMode = plantType[6];
        fireParam = plantType[7];
        // The lane comes from the origin's y, with rows 25 apart starting at 13: originY 63 gives
        // (63 - 13) / 25 = 2. Rows outside 0 to 4 would throw when the lane arrays are indexed.
        row = (originY - 13) / 25;
        // New instances are appended at the tail, so each lane keeps creation order. An empty lane
        // gets this instance as both head and tail.
        if (Plant.getTail(row) != null) {
            final Plant headNode = Plant.getTail(row);
            headNode.next = this;
            prev = Plant.getTail(row);
            next = null;
            lanesTail[row] = this;
            return;
        } else {
            lanesHead[row] = this;
            lanesTail[row] = this;
            prev = null;
            next = null;
            return;
        }
    }

    public Plant(int plantType[], int originX, int originY) {

        next = null;
		prev = null;
		scanCursor = null;

        init(plantType, originX, originY);
    }

    /**
     * Types 0, 5 and 18 hit the first overlapping zombie once, set state 1 and leave the lane in
     * the same update. With no target they move on. Types without a case neither move nor hit.
     */
    public final void update() {
        switch (type) {
		case 0:
			if (findTarget() != null && state == 0) {
       				fire();
				state = 1;
				unlink();
       			}
       			if (state == 0) {
       				advance();
       			}
			break;
		case 5:
			if (findTarget() != null && state == 0) {
       				fire();
				state = 1;
				unlink();
			}
			if (state == 0) {
				advance();
			}
			break;
		case 18:
			if (findTarget() != null && state == 0) {
       				fire();
				state = 1;
				unlink();
			}
			if (state == 0) {
				advance();
			}
			break;
		case 7:
			// this type leaves its lane one update after it hits
			if (findBlocker() != null && state == 0) {
       				fire();
				state = 1;
			} else if (state == 0) {
				advance();
			} else {
				// Reached only once state is 1, so type 7 leaves its lane on the update after its
				// hit.
				unlink();
			}
			break;
		default:
			break;
		}
    }

    /**
     * Draws at the unpacked position. Types without a case draw nothing.
     */
    public final void draw(Graphics g) {
        switch (type) {
		case 0:
			g.drawImage(Game.projectile0Image, GameUtil.unpack(posX), GameUtil.unpack(posY), 0);
			break;
		case 5:
			g.drawImage(Game.projectile5Image, GameUtil.unpack(posX), GameUtil.unpack(posY), 0);
			break;
		case 18:
			g.drawImage(Game.projectile18Image, GameUtil.unpack(posX), GameUtil.unpack(posY), 0);
			break;
		case 7:
			g.drawImage(Game.projectile7Image, GameUtil.unpack(posX), GameUtil.unpack(posY), 0);
			break;
		default:
			break;
		}
    }

    /**
     * If the lane's head equals its tail, the lane is emptied outright. Otherwise this node is
     * found by walking from the head, its neighbours are joined, and head or tail moves when it
     * sits at an end.
     */
    private void unlink() {
        if (Plant.getHead(row) == Plant.getTail(row)) {
            lanesHead[row] = null;
            lanesTail[row] = null;
        } else {
            scanCursor = Plant.getHead(row);
            // Stops only when it reaches this node, so this node must still be in the lane.
            while (scanCursor != this)
                scanCursor = scanCursor.next;
            if (scanCursor.prev == null) {
                lanesHead[row] = scanCursor.next;
                (scanCursor.next).prev = null;
            } else if (scanCursor.next == null) {
                lanesTail[row] = scanCursor.prev;
                (scanCursor.prev).next = null;
            } else {
                (scanCursor.next).prev = scanCursor.prev;
                (scanCursor.prev).next = scanCursor.next;
            }
        }
        return;
    }

    /**
     * Forgets every lane's list. The nodes themselves keep their next and prev links.
     */
    public static void clearLanes() {
        for (int i = 0; i < 5; i++) {
            lanesHead[i] = null;
            lanesTail[i] = null;
        }
    }

    public static Plant getHead(int rowIndex) {
        return lanesHead[rowIndex];
    }

    private static Plant getTail(int rowIndex) {
        return lanesTail[rowIndex];
    }

    /**
     * Walks from the lane head and returns the first zombie whose left-to-right span overlaps posX
     * + rangeLeft to posX + rangeRight. That zombie is left in target for fire, and null is
     * returned if none overlaps. For example, posX 100 with range 0 to 10 hits a zombie spanning
     * 105 to 130.
     */
    private Zombie findTarget() {
        target = Zombie.getRowHead(row);

		Zombie result = null;

        if (target != null) {
			while(target != null)
			{
				if((posX + rangeRight >= target.getLeft())&&(posX + rangeLeft <= target.getRight()))
				{
					result = target;
					break;
				}
				target = target.nextInRow;
			}
			if(target == null)
				result = null;
			return result;
        }
        return result;
    }

    /**
     * Uses the target set by the search just before. Fire mode 1 calls hitWith with the damage and
     * fire parameter; any other mode calls hitBy with the damage only.
     */
    private void fire() {
        if (fireMode == 1)
            target.hitWith(damage, 20, fireParam, 0, 2);
        else
            target.hitBy(damage);
    }

    private void advance() {
        // Adds 4, converted to the packed units posX uses, on each update.
        posX += GameUtil.pack(4, 0);
        return;
    }

    /**
     * Same overlap search as findTarget; only type 7 uses it.
     */
    private Zombie findBlocker() {
		Zombie result = null;
        target = Zombie.getRowHead(row);
        if (target != null)
        {
			while(target != null)
			{
				if((posX + rangeRight >= target.getLeft())&&(posX + rangeLeft <= target.getRight()))
				{
					result = target;
					break;
				}
				target = target.nextInRow;
			}
			if(target == null)
				result = null;
			return result;
        }
        return result;
    }
}
