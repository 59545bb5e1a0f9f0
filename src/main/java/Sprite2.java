/*
 * Projectiles kept in one doubly linked list per lane, five lanes, through static head and tail
 * arrays. Each update searches the same lane's zombie list for one that overlaps the projectile's
 * reach, damages it once and sets state to 1, or otherwise moves right. Kinds 0, 5 and 18 leave
 * the list on the hit, while kind 7 leaves on the following update. Only those four kinds are
 * drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite2
{
	public Zombie target;

	public Sprite2 next;
	public Sprite2 prev;
	public Sprite2 cursor;

	/**
	 * 0 = still flying, 1 = has hit
	 */
	public int state;
	/**
	 * 1 = hit with the extended damage call, otherwise plain damage
	 */
	private int animMode;

	private int laneOffset;
	public int row;
	public int posX;
	public int posY;
	private int speed;
	private int reachBack;
	private int reachFront;
	public int kind;
	private static Sprite2[] rowHeads = new Sprite2[5];
	private static Sprite2[] rowTails = new Sprite2[5];

	private void setup(int[] kinds, int posX, int posY) {
		kind = kinds[0];
		// kinds[2] is the amount fire passes to the zombie, doubled when Assets.doubleAttack is
		// set.
		speed = kinds[2];

		if (Assets.doubleAttack) speed = 2 * speed;

		reachBack = GameUtils.pack(kinds[8], 0);
		reachFront = GameUtils.pack(kinds[9], 0);
		state = 0;

		// Coordinates are stored packed and unpacked for drawing, offset 19 right and 7 down from
		// the given point, or 14 down for kind 7.
		this.posX = GameUtils.pack(posX + 19, 0);
		this.posY = GameUtils.pack(posY + 7, 0);

		if (kind == 7)
		{
			this.posX = GameUtils.pack(posX + 19, 0);
			this.posY = GameUtils.pack(posY + 14, 0);
		}

		animMode = kinds[6];
		laneOffset = kinds[7];
		// Lanes are 25 units tall from y 13, so posY 63 gives row 2. posY must map to 0 through 4,
		// or the array lookups below fail.
		row = (posY - 13) / 25;

		// New projectiles always go to the tail, so each lane list stays in creation order.
		if(tailOfRow(row) != null) 
		{
			tailOfRow(row).next = this;
			this.prev = tailOfRow(row);
			this.next = null;
			rowTails[row] = this;
		} 
		else 
		{
			rowHeads[row] = this;
			rowTails[row] = this;
			this.prev = null;
			this.next = null;
		}
	}

	public Sprite2(int[] kinds, int posX, int posY) 
	{
		setup(kinds, posX, posY);
	}

	public final void update() 
	{
		if (kind == 5 || kind == 18 || kind == 0)
		{
			if (findTarget() != null && state == 0) 
			{
				fire();
				state = 1;
				unlink();
			 } 
			 else if (state == 0)
			 {
			 	drift();
			 }
		} 
		else if (kind == 7) 
		{
			// Kind 7 returns right after its hit and is unlinked on its next update, since state
			// is then 1.
			if (findObstacle() != null && state == 0) 
			{
				fire();
				state = 1;
				return;
			}
			if (state == 0) 
			{
				drift();
				return;
			}
			unlink();
		}
	}

	public final void render(Graphics g) 
	{
		Image img;

		if (kind != 0 && kind != 5 && kind != 18)
		{
			if(kind == 7) 
			{
				img = Assets.bullet7Image;
				g.drawImage(img, GameUtils.unpack(posX), GameUtils.unpack(posY), 0);
			} 
			else 
			{
				return;
			}
		}
		else
		{
			if (kind == 0) 
			{
				img = Assets.bullet0Image;
				g.drawImage(img, GameUtils.unpack(posX), GameUtils.unpack(posY), 0);
				return;
			}
			if(kind == 5) 
			{
				img = Assets.bullet5Image;
				g.drawImage(img, GameUtils.unpack(posX), GameUtils.unpack(posY), 0);
				return;
			}
			if(kind == 18) 
			{
				img = Assets.bullet18Image;
				g.drawImage(img, GameUtils.unpack(posX), GameUtils.unpack(posY), 0);
				return;
			}
		}
	}

	private void unlink()
	{
		// Head equal to tail means this is the only node, and the lane becomes empty.
		if(rowHeads[row] == tailOfRow(row)) 
		{
			rowHeads[row] = null;
			rowTails[row] = null;
		} 
		else 
		{
			// walk the row list until the cursor reaches this node
			for (cursor = rowHeads[row]; cursor != this; cursor = cursor.next) 
			{
			}

			if(cursor.prev == null) 
			{
				rowHeads[row] = cursor.next;
				cursor.next.prev = null;
			} 
			else if(cursor.next == null) 
			{
				rowTails[row] = cursor.prev;
				cursor.prev.next = null;
			}
			 else 
			{
				cursor.next.prev = cursor.prev;
				cursor.prev.next = cursor.next;
			}
		}
	}

	/**
	 * Empties every lane list without touching the projectiles' own links.
	 */
	public static void clearRows() 
	{
		for (int i = 0; i < 5; i++) 
		{
			rowHeads[i] = null;
			rowTails[i] = null;
		}
	}

	public static Sprite2 headOfRow(int row)
	{
		return rowHeads[row];
	}

	private static Sprite2 tailOfRow(int row)
	{
		return rowTails[row];
	}

	private Zombie findTarget() {
		target = Zombie.getRowHead(row);
		if(target != null)
		{
			while(target != null)
			{
				// A zombie overlaps when posX + reachFront reaches its left edge and posX +
				// reachBack does not pass its right edge. The first match in lane order is
				// returned.
				if(posX + reachFront >= target.getLeftEdge() && posX + reachBack <= target.getRightEdge())
				{
					return target;
				}
				target = target.nextInRow;
			}
			if(target == null) return null;
			return null;
		} 
		else 
		{
			return null;
		}
	}

	private void fire() 
	{
		// animMode 1 calls takeDamageAt with fixed extra arguments, and any other value uses
		// hitBy.
		if(animMode == 1)
		{
			target.takeDamageAt(speed, 20, laneOffset, 0, 2);
		}
		else
		{
			target.hitBy(speed);
		}
	}

	private void drift()
	{
		// Moves right by 4 units in packed form on every update until a hit.
		posX += GameUtils.pack(4, 0);
	}

	private Zombie findObstacle()
	{
		target = Zombie.getRowHead(row);
		if(target != null)
		{
			while(target != null)
			{
				 if(posX + reachFront >= target.getLeftEdge() && posX + reachBack <= target.getRightEdge())
				{
					return target;
				}
				target = target.nextInRow;
			}
			if(target == null) 
			{
				return null;
			}
			return null;
		}
		 else 
		{
			return null;
		}
	}
}
