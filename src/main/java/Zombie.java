import javax.microedition.lcdui.Graphics;

public class Zombie
{
  public int type;
  private int baseHp;
  private int baseShield;
  private int status;
  private int speed;
  private int damage;
  private int attackCooldown;
  private int sideSpeed;
  private int hitLeft;
  private int hitRight;
  public boolean initialized = false;
  private int animOffset = 0;
  private int state = 0;
  public int posX;
  private int posY;
  private int row;
  private int velocityX;
  private int velocityY;
  private int retreatStep;
  private static final int rangeBase = GameUtil.getUnit();
  private static final int gravity = -GameUtil.pack(0, rangeBase * 4 / 5);
  private int attackTimer = 0;
  private int burnTimer = 0;
  private int slowTimer = 0;
  private int slowAmount = 0;
  private int hitType = 0;
  private int callTimer = 0;
  private int hp;
  private int shield;
  private int currentAnim;
  private boolean dead = false;
  private boolean flyable = true;
  private Zombie[] children;
  private static int[] rowY;
  private static final int[] directionOffsets;
  private boolean pendingAdd;
  public Animator animator = null;
  private Effect hitEffect = null;
  private Effect statusEffect = null;
  private Effect iceEffect = null;
  public Zombie nextInRow = null;
  public Zombie prevInRow = null;
  /**
   * Per-row doubly linked lists through nextInRow and prevInRow, for zombies that are not dead.
   */
  private static Zombie[] rowHeads;
  private static Zombie[] rowTails;
  private static Zombie freePool;
  private Zombie nextFree = null;
  private static int liveCount;
  /**
   * Singly linked through nextActive; holds zombies turned around by hit type 1.
   */
  private static Zombie activeHead;
  private Zombie nextActive = null;
  /**
   * The boss registered by attach; it is in no list.
   */
  private static Zombie attached = null;
  private boolean animationActive = true;
  public int drawX;
  public int drawY;

  static {
    rowY = Tables.laneY;
    // (x offset in fixed point, row offset) pairs for summoned children.
    directionOffsets = new int[] { 0, -1, -GameUtil.pack(19, 0), 0, GameUtil.pack(19, 0), 0, 0, 1 };

    rowHeads = new Zombie[5];
    rowTails = new Zombie[5];
    for (int i = 0; i < 5; i++) {
      rowHeads[i] = null;
      rowTails[i] = null;
    }

    freePool = null;
    liveCount = 0;

    activeHead = null;
  }

  /**
   * Registers the level-17 boss. It is kept apart from the row, active and free lists, so
   * clearRows and recycleAll leave it alone.
   */
  public static void attach(Zombie boss)
  {
    attached = boss;
  }

  public static void clearRows()
  {
    for (int i = 0; i < 5; i++) {
      Zombie current = rowHeads[i];
      while (current != null) {
        // next is read before unlinking and recycling.
        Zombie next = current.nextInRow;
        removeFromRow(current);
        recycle(current);
        current = next;
      }
      rowHeads[i] = null;
      rowTails[i] = null;
    }
  }

  public static Zombie headOfRow(int row) { if ((row < 0) || (row >= 5)) return null;
    return rowHeads[row];
  }

  public static Zombie tailOfRow(int row) {
    if ((row < 0) || (row >= 5)) return null;
    return rowTails[row];
  }

  // Moves zombies toward the head of their row so each row stays ordered by posX.
  public static void sortRows() {
    for (int i = 0; i < 5; i++) {
      Zombie head = rowHeads[i];
      Zombie tail = rowTails[i];

      if (head == tail)
        continue;
      Zombie current = rowTails[i];
      // One backward bubble pass. A zombie with a smaller posX than its predecessor is swapped
      // toward the head until it meets a smaller or equal one, then the cursor steps back. One
      // call turns 3,1,2 into 1,3,2.
      for (Zombie prev = current.prevInRow; prev != null; prev = current.prevInRow) {
        if (current.posX >= prev.posX) {
          current = current.prevInRow;
          continue;
        }
        if (prev.prevInRow != null)
          prev.prevInRow.nextInRow = current;
        else
          rowHeads[i] = current;
        current.prevInRow = prev.prevInRow;

        prev.nextInRow = current.nextInRow;
        if (current.nextInRow != null)
          current.nextInRow.prevInRow = prev;
        else {
          rowTails[i] = prev;
        }
        current.nextInRow = prev;

        prev.prevInRow = current;
      }
    }
  }

  public static void addToRow(Zombie zombie)
  {
    int row = zombie.row;

    if ((rowHeads[row] == null) && (rowTails[row] == null)) {
      rowTails[row] = (rowHeads[row] = zombie);
      zombie.prevInRow = zombie.nextInRow = null;

      return;
    }
    // Head and tail must be null together or set together.
    Debug.checkLogged((rowHeads[row] != null) && (rowTails[row] != null), "Linkes List error.", true);

    rowTails[row].nextInRow = zombie;
    zombie.prevInRow = rowTails[row];
    zombie.nextInRow = null;
    rowTails[row] = zombie;
  }

  public static void removeFromRow(Zombie zombie) {
    int row = zombie.row;

    // Searching from the head leaves a zombie that is not in the list alone, so a second removal
    // does nothing.
    for (Zombie cursor = rowHeads[row]; cursor != null; cursor = cursor.nextInRow)
      if (cursor == zombie) {
        if (cursor.prevInRow != null)
          cursor.prevInRow.nextInRow = cursor.nextInRow;
        else {
          Debug.checkLogged(rowHeads[row] == cursor, "Error: not remove head.", true);

          rowHeads[row] = cursor.nextInRow;
        }
        if (cursor.nextInRow != null) {
          cursor.nextInRow.prevInRow = cursor.prevInRow;
        }
        else {
          Debug.checkLogged(rowTails[row] == cursor, "Error: not remove tail.", true);

          rowTails[row] = cursor.prevInRow;
        }
        return;
      }
  }

  /**
   * Pushes onto the free list without touching row or active links. Callers unlink first or drop
   * the whole list.
   */
  private static void recycle(Zombie zombie)
  {
    if (freePool == null) {
      freePool = zombie;
      zombie.nextFree = null;

      return;
    }
    zombie.nextFree = freePool;
    freePool = zombie;
  }

  public Zombie()
  {
  }

  /**
   * Only fresh allocations count toward liveCount; reuse from the pool does not.
   */
  private Zombie(int[] values, int x, int row)
  {
    init(values, x, row);
    liveCount += 1;
  }

  /**
   * Either path runs init, which links the zombie into its row list but not the active list.
   */
  public static Zombie create(int[] template, int x, int row)
  {
    Zombie zombie = null;
    if (freePool != null) {
      zombie = freePool;
      freePool = freePool.nextFree;
      zombie.nextFree = null;

      zombie.init(template, x, row);
    }
    else {
      zombie = new Zombie(template, x, row);
    }

    return zombie;
  }

  public static void recycleAll()
  {
    // recycle touches only nextFree, so nextActive still leads to the next zombie.
    Zombie zombie = activeHead;
    while (zombie != null) {
      recycle(zombie);
      zombie = zombie.nextActive;
    }
    activeHead = null;
  }

  public static void updateAll()
  {
    if (activeHead != null)
      for (Zombie zombie = activeHead, next; zombie != null; zombie = next) {
        // Read first: a zombie that ends in update leaves the list and loses its link.
        next = zombie.nextActive;
        zombie.update();
        // A zombie whose drawX passes 196 ends at once, without a death animation.
        if (zombie.getDrawX() > 196)
          zombie.setState(4);
      }
  }

  public static void drawRow(Graphics g, int row)
  {
    if (activeHead != null)
      for (Zombie zombie = activeHead; zombie != null; zombie = zombie.nextActive)
        if (zombie.row == row)
          zombie.draw(g);
  }

  public static void addActive(Zombie zombie)
  {
    if (activeHead == null)
    {
      activeHead = zombie;
      zombie.nextActive = null;
    } else {
      zombie.nextActive = activeHead;
      activeHead = zombie;
    }
  }

  public static void removeActive(Zombie zombie)
  {
    Zombie current = activeHead;
    Zombie prev = null;

    while (current != null)
    {
      if (current == zombie)
      {
        if (prev == null)
        {
          activeHead = activeHead.nextActive;
          current.nextActive = null;
          return;
        }

        prev.nextActive = current.nextActive;
        current.nextActive = null;
        return;
      }

      prev = current;
      current = current.nextActive;
    }
  }

  public final int totalHp()
  {
    return this.hp + this.shield;
  }

  public final int baseTotalHp()
  {
    return this.baseHp + this.baseShield;
  }

  /**
   * values layout: type, hp, shield, status bits, speed, damage, attack cooldown, side speed. A
   * row of -1 picks a random row. Appends to the row list, so the zombie must not already be
   * linked there.
   */
  public final void init(int[] values, int x, int row)
  {
    initDetached(values, x, row);

    addToRow(this);
  }

  /**
   * Everything init does except linking into the row list. Boss uses it so that clearRows and
   * recycleAll never see the boss.
   */
  final void initDetached(int[] values, int x, int row)
  {
    this.type = values[0];
    this.baseHp = values[1];
    this.baseShield = values[2];
    this.status = values[3];
    this.speed = values[4];
    this.damage = values[5];
    this.attackCooldown = values[6];
    this.sideSpeed = values[7];

    this.initialized = true;

    this.velocityX = -this.speed;
    this.velocityY = gravity;
    this.hp = this.baseHp;
    this.shield = this.baseShield;

    this.row = row;
    if (this.row == -1) {
      this.row = GameUtil.randomRange(0, 5);
    }
    Debug.checkLogged((x >= 0) && (this.row >= 0) && (this.row < 5), "zombie init value posX rowNo error", true);

    setPos(GameUtil.pack(x, 0), rowY[this.row]);

    initAnim();
    playAnim(1);

    // Type 7 waits 40 frames before its first summon.
    this.callTimer = (this.type == 7 ? 40 : 0);
    this.children = null;
    this.pendingAdd = true;

    this.dead = false;
    this.slowAmount = (this.slowTimer = 0);
    this.burnTimer = 0;
    this.attackTimer = 0;
    this.hitType = 0;
    this.animOffset = 0;

    setState(0);

    if (this.type == 13) {
      // One twentieth of the fixed-point distance to pixel 41. At pixel 141 each step covers 5
      // pixels, so twenty steps reach 41.
      this.retreatStep = ((this.posX - GameUtil.pack(41, 0)) / 20);
    }

    this.drawX = GameUtil.unpack(this.posX);
    // drawY sits 13 pixels below the pixel form of posY.
    this.drawY = (GameUtil.unpack(this.posY) + 13);
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public int getState() {
    return this.state;
  }

  public final void move()
  {
    if (this.currentAnim != 1 + this.animOffset) {
      playAnim(1 + this.animOffset);
    }
    // The velocityY from init is cleared on the first step, so walking never changes posY.
    this.velocityY = 0;
    this.velocityX = -this.speed;

    if (hasStatus(1)) {
      this.velocityX = -this.speed - this.sideSpeed;
    }
    // Bit 2 is tested last, so it wins when bits 1 and 2 are both set.
    if (hasStatus(2)) {
      this.velocityX = -this.speed + this.sideSpeed;
    }

    if ((this.slowTimer > 0) && (!hasStatus(3))) {
      // slowAmount is added to a negative velocity, so a positive amount slows the walk. Status
      // bit 3 ignores slowing.
      this.velocityX += this.slowAmount;
    }

    if (this.dead) {
      // Dead zombies walk right at the same speed.
      this.velocityX = (-this.velocityX);
    }

    setPos(this.posX + this.velocityX, this.posY + this.velocityY);

    if (hasStatus(5))
      checkChildren();
  }

  public final void attackPlant(GameUnit plant)
  {
    if (this.currentAnim != 2 + this.animOffset) {
      playAnim(2 + this.animOffset);
    }

    if (hasStatus(4)) {
      // Grabbing is only valid for type 2.
      Debug.checkLogged(this.type == 2, "Zombie type error", true);

      grab(plant);
    } else if (hasStatus(6)) {
      // A roll under 30 explodes and ends the zombie through state 2. Other rolls do normal
      // damage.
      int suicideRoll = GameUtil.randomRange(0, 100);
      if (suicideRoll < 30)
        explode(plant);
      else
        plant.takeDamage(this.damage);
    }
    else if (hasStatus(7)) {
      // Status bit 7 destroys any plant at once, except types 14 and 19, which take 1 damage and
      // kill the zombie instead.
      if ((plant.type == 14) || (plant.type == 19)) {
        plant.takeDamage(1);
        die();
      } else {
        plant.die();
      }
    } else if (this.type == 12) {
      if (this.animator.frame == 3) {
        if ((plant.type == 19) || (plant.type == 14))
          plant.takeDamage(1);
        else {
          plant.die();
        }
      }
      // Type 12 strikes only on animation frame 3. attackTimer stays 0 until the last frame, so
      // this runs every frame for the rest of the swing, then waits a full cooldown.
      if (this.animator.frame >= this.animator.frameCount - 1)
        this.attackTimer = this.attackCooldown;
      else
        this.attackTimer = 0;
    }
    else
    {
      plant.takeDamage(this.damage);
    }
  }

  public final void hitZombie(Zombie other)
  {
    playAnim(2 + this.animOffset);;
    this.attackTimer = this.attackCooldown;

    other.hurtWith(this.damage, 0, 0, this.attackCooldown, 0);
  }

  public final void explode(GameUnit plant) {
    Debug.checkLogged(this.type == 10, "Zombie type is not CreckerZombie.", true);

    plant.die();
    setState(2);
  }

  public final void loseHp(int count) {
    this.hp -= count;
    if (this.hp <= 0)
      die();
  }

  public void hurt(int damage, int type, int[] values)
  {
    // Dying zombies ignore hits, and type 13 cannot be hurt in state 2.
    if (this.state == 3)
    {
      return;
    }if ((this.type == 13) && (this.state == 2))
    {
      return;
    }
    this.hitType = type;
    // For hit type 2, values are {slowAmount, slowTimer, burnTimer}. A nonzero burnTimer also
    // starts the ice effect.
    if (this.hitType == 2)
    {
      this.slowAmount = values[0];
      this.slowTimer = values[1];
      if (values[2] != 0) {
        this.burnTimer = values[2];
        this.iceEffect.play(0, 1);
      }
    }

    // Hit type 1 turns the zombie around: it leaves its row list and walks the other way.
    if ((this.hitType == 1) && (!this.dead)) {
      // From here on findTarget scans the row lists and findPlantTarget returns null. Zombies
      // still in the rows find this one through the active list.
      this.dead = true;

      addActive(this);
      removeFromRow(this);
    }

    if (this.shield > 0) {
      this.shield -= damage;
      // Hit type 3 hurts hp as well as the shield. With shield 5, hp 10 and damage 8, hp ends at
      // 10 - 8 - 3 = -1.
      if (this.hitType == 3) {
        this.hp -= damage;
      }
    }
    else if (this.hp > 0) {
      this.hp -= damage;
    }

    // Shield damage beyond the remaining shield carries into hp. Shield 5 hit for 8 leaves shield
    // -3, so hp drops by 3 and shield becomes 0.
    if (this.shield < 0) {
      this.hp += this.shield;
      this.shield = 0;
    }

    // Losing the last shield point plays the state-2 animation. Once animOffset is 4 this no
    // longer fires. Type 12 only does this right of pixel 88.
    if ((this.baseShield > 0) && (this.shield == 0) && (this.animOffset == 0) && ((this.type != 12) || (GameUtil.unpack(this.posX) > 88))) {
      setState(2);
    }

    if (this.hp <= 0)
      die();
  }

  public final void hurtWith(int damage, int value1, int value2, int value3, int type)
  {
    hurt(damage, type, new int[] { value1, value2, value3 });
  }

  public final void hurtBy(int damage) {
    hurtWith(damage, 0, 0, 0, 0);
  }

  public void die() {
    // States 3 and 4 are already dying or finished, so a repeated call changes nothing.
    if ((this.state != 3) && (this.state != 4)) {
      this.shield = 0;
      this.hp = 0;
      this.burnTimer = 0;
      this.slowTimer = 0;
      // Dying during a state-2 animation with status bit 0 or 4 plays animation 7 instead of the
      // normal death.
      if ((this.state == 2) && (hasStatus(0) || hasStatus(4)))
      {
        playAnim(7);
      }
      else playAnim(3 + this.animOffset);

      this.animator.loopMode = -1;
      setState(3);
    }
  }

  public final boolean isLocked() {
    if (this.animOffset != 0) {
      return true;
    }
    return false;
  }

  public final void grab(GameUnit plant)
  {
    playAnim(4);
    setState(2);
    this.flyable = (plant.type != 16);
  }

  private void spawnChildren() {
    // callTimer must have counted down to 0 before summoning.
    Debug.check(this.callTimer == 0, "Error. Zombie callTimeFrame < 0");

    // Row 0 has no row above, so it starts at index 1. Row 4, or row 2 with the stage flag set,
    // stops before index 3.
    int startIndex = this.row > 0 ? 0 : 1;
    int endIndex = this.row < 4 ? 4 : 3;
    if ((CursorRenderer.isWaterStage(CursorRenderer.levelIndex)) && (this.row == 2)) {
      endIndex = 3;
    }
    // -1 marks the children as summoned, so checkChildren waits for one of them to finish.
    this.callTimer = -1;
    if (this.children == null) {
      this.children = new Zombie[4];

      for (int i = startIndex; i < endIndex; i++) {
        // Offsets come in (x, row) pairs. Index 0 is the row above, 1 is 19 pixels left, 2 is 19
        // pixels right, 3 is the row below.
        this.children[i] = create(CursorRenderer.zombieTypes[8], GameUtil.unpack(this.posX + directionOffsets[(i * 2)]), this.row + directionOffsets[(i * 2 + 1)]);

        if (this.dead) {
          this.children[i].hurtWith(0, 0, 0, 0, 1);
        }
        // Children keep pendingAdd false, so reaching state 4 does not recycle them and the parent
        // can re-init them by index.
        this.children[i].pendingAdd = false;
      }
    }
    else {
      for (int i = startIndex; i < endIndex; i++) {
        if (this.children[i].state == 4) {
          this.children[i].init(CursorRenderer.zombieTypes[8], GameUtil.unpack(this.posX + directionOffsets[(i * 2)]), this.row + directionOffsets[(i * 2 + 1)]);

          if (this.dead) {
            this.children[i].hurtWith(0, 0, 0, 0, 1);
          }
          this.children[i].pendingAdd = false;
        }
      }
    }
  }

  private void checkChildren()
  {
    int startIndex = this.row > 0 ? 0 : 1;
    int endIndex = this.row < 4 ? 4 : 3;
    if ((CursorRenderer.isWaterStage(CursorRenderer.levelIndex)) && (this.row == 2)) {
      endIndex = 3;
    }
    // After a summon, a finished child starts a 20-frame countdown. Before the first summon, the
    // 40 set in init counts down instead. At 0 the zombie enters state 2, whose end calls
    // spawnChildren.
    if ((this.children != null) && (this.callTimer < 0)) {
      for (int i = startIndex; i < endIndex; i++) {
        if (this.children[i].state == 4) {
          this.callTimer = 20;
          return;
        }
      }
    } else {
      if (this.callTimer > 0) {
        this.callTimer -= 1;

        return;
      }
      setState(2);
    }
  }

  public final void initAnim() {
    if (this.animator == null)
      this.animator = new Animator(CursorRenderer.zombieFrames[this.type], this);
    else {
      this.animator.spriteData = CursorRenderer.zombieFrames[this.type];
    }
    this.animator.loopMode = 0;
    this.animator.setAction(0);

    if (this.iceEffect == null)
      this.iceEffect = new Effect(CursorRenderer.effectFrames[3], 0, 0);
    else {
      this.iceEffect.spriteData = CursorRenderer.effectFrames[3];
    }
    this.iceEffect.setAction(0);
  }

  public final void setPos(int offsetX, int offsetY) {
    this.posX = offsetX;
    this.posY = offsetY;
  }

  public final int getHitLeft() {
    if (this.state != 4) {
      return this.posX + this.hitLeft;
    }
    return 0;
  }

  public final int getHitRight() {
    if (this.state != 4) {
      return this.posX + this.hitRight;
    }
    return 0;
  }

  public void playAnim(int animId) {
    this.animator.setAction(animId);
    if ((animId == 4) || (animId == 3) || (animId == 7))
      this.animator.loopMode = -1;
    else {
      this.animator.loopMode = 0;
    }

    this.animationActive = true;

    this.currentAnim = animId;
  }

  public final Zombie findTarget(boolean checkMotion)
  {
    if (this.dead) {
      for (Zombie target = headOfRow(this.row); target != null; target = target.nextInRow) {
        // With checkMotion, each right edge is extended by that zombie's velocityX, so the test
        // looks one step ahead.
        if (GameUtil.rectsOverlap(this.posX + this.hitLeft, this.posX + this.hitRight + (checkMotion ? this.velocityX : 0), target.getHitLeft(), target.getHitRight() + (checkMotion ? target.velocityX : 0)))
        {
          return target;
        }
      }

      return null;
    }

    for (Zombie zombie = activeHead; zombie != null; zombie = zombie.nextActive) {
      if ((this.row == zombie.row) && (GameUtil.rectsOverlap(this.posX + this.hitLeft, this.posX + this.hitRight + (checkMotion ? this.velocityX : 0), zombie.getHitLeft(), zombie.getHitRight() + (checkMotion ? zombie.velocityX : 0))))
      {
        return zombie;
      }
    }
    return null;
  }

  public final GameUnit findPlantTarget(boolean checkMotion)
  {
    if (this.dead) {
      return null;
    }
    GameUnit[] plants = GameUnit.getRow(this.row);
    GameUnit target = null;

    // Maps the pixel left edge to a plant column, 19 pixels each after a 3 pixel offset. A left
    // edge at pixel 60 gives (60 - 3) / 19 = 3, and the search runs back toward column 0.
    int searchStartToken = (GameUtil.unpack(this.posX + this.hitLeft) - 3) / 19;

    if (searchStartToken > plants.length - 1) {
      searchStartToken = plants.length - 1;
    }
    for (int i = searchStartToken; i >= 0; i--) {
      target = plants[i];

      // Overlap in pixels: the left edge must be left of the plant's right edge. With checkMotion,
      // the left edge after one step must still be right of the plant's left edge.
      if ((target != null) && (GameUtil.unpack(this.posX + this.hitLeft) < target.getRightEdge()) && (GameUtil.unpack(this.posX + this.hitLeft + (checkMotion ? this.velocityX : 0)) > target.getLeftEdge()))
      {
        // Without status bit 7, and unless it is type 12, the zombie does not target an
        // overlapping plant of type 14 or 19. The search stops there with null.
        if ((!hasStatus(7)) && (this.type != 12) && ((target.type == 14) || (target.type == 19)))
        {
          target = null;
        }

        return target;
      }
    }

    return null;
  }

  private boolean hasStatus(int bit) {
    if ((this.status & 1 << bit) != 0)
      return true;
    return false;
  }

  private void clearStatus(int bit) {
    // XOR with all ones inverts the mask, so only this bit is cleared.
    this.status &= (1 << bit ^ 0xFFFFFFFF);
  }

  public void update()
  {
    if (!this.initialized) {
      return;
    }
    updateHitbox();

    if (skipFrame()) {
      return;
    }

    Zombie zombie = null;
    GameUnit plant = null;

    switch (this.state) {
    case 0:
      move();
      if ((zombie = findTarget(true)) != null) {
        setState(1);
      } else { plant = findPlantTarget(true);
        if ((!this.dead) && (plant != null))
          setState(1);
      }
      break;
    case 1:
      zombie = findTarget(false);
      plant = findPlantTarget(false);
      if ((zombie == null) && (plant == null)) {
        move();
        zombie = findTarget(true);
        plant = findPlantTarget(true);
        if ((zombie == null) && (plant == null))
          setState(0);
      } else if (this.attackTimer > 0) {
        this.attackTimer -= 1;
      }
      else {
        // The cooldown restarts before the attack; type 12's attackPlant overrides it.
        this.attackTimer = this.attackCooldown;

        if (zombie != null) {
          hitZombie(zombie);
        } else if (plant != null)
          attackPlant(plant);
      }
      break;
    case 2:
      if (this.currentAnim != 4) {
        playAnim(4);

        if (this.type == 12) {
          // Spawns a zombie from zombieTypes[13] at this position, starting in state 2.
          Zombie pretty = create(CursorRenderer.zombieTypes[13], GameUtil.unpack(this.posX), this.row);
          pretty.setState(2);
        }
      }
      else if ((this.type == 13) && (isAnimating())) {
        setPos(this.posX - this.retreatStep, this.posY);
      }
      else if (!isAnimating()) {
        setState(0);

        // Ending a grab also clears bit 1, removing the sideSpeed boost.
        if (hasStatus(4)) {
          clearStatus(4);
          clearStatus(1);
        }
        if (hasStatus(5)) {
          spawnChildren();
        }

        // Bits 1, 2 and 6 are consumed by the first finished state-2 animation. Bit 6 then ends
        // the zombie without a death animation.
        if (hasStatus(2)) {
          clearStatus(2);
        }
        if (hasStatus(1)) {
          clearStatus(1);
        }
        if (hasStatus(6)) {
          clearStatus(6);
          setState(4);
        }
      } else if ((hasStatus(4)) && (this.flyable)) {
        // While the grab animation plays, the zombie moves 512 fixed-point units left per frame,
        // unless it grabbed a type 16 plant.
        setPos(this.posX - 512, this.posY + this.velocityY);
      }

      break;
    case 3:
      // Waits for the death animation to end before releasing the zombie.
      if (!isAnimating())
        setState(4);
      break;
    case 4:
      // Clearing initialized makes later update and draw calls return early, so this state runs
      // once.
      this.initialized = false;

      // A dead zombie lives in the active list, others in their row list.
      if (!this.dead)
        removeFromRow(this);
      else {
        removeActive(this);
      }
      // pendingAdd is false only for a summoned child whose parent has not ended. Such a zombie
      // stays out of the pool.
      if (this.pendingAdd) {
        recycle(this);
      }
      // When a summoner ends, finished children go straight to the pool. Live ones get pendingAdd,
      // so they recycle themselves when they end.
      if (this.type == 7) {
        if (this.children != null) {
          for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
              if (this.children[i].state == 4)
                recycle(this.children[i]);
              else
                this.children[i].pendingAdd = true;
            }
          }
        }
      }
      if (this.statusEffect != null) {
        EffectPool.release(this.statusEffect);
        this.statusEffect = null;
      }

      if (this.hitEffect != null) {
        EffectPool.release(this.hitEffect);
        this.hitEffect = null;
      }
      break;
    }

    this.animator.nextFrame();
  }

  /**
   * Reads the hitbox from the animator's first collision rect.
   */
  final void updateHitbox()
  {
    int[] hitbox = this.animator.getRect(0);
    if (hitbox != null) {
      // Hitbox edges become fixed-point offsets from posX. With no rect the hitbox has zero width.
      this.hitRight = GameUtil.pack(hitbox[0] + hitbox[2], 0);
      this.hitLeft = GameUtil.pack(hitbox[0], 0);
    } else {
      this.hitRight = (this.hitLeft = 0);
    }
  }

  /**
   * Counts down the freeze and slow timers. True means this frame is skipped, animation included.
   */
  final boolean skipFrame()
  {
    // Burning freezes the zombie entirely. Returning here also skips animator.nextFrame, so the
    // animation holds its frame.
    if (this.burnTimer > 0) {
      this.burnTimer -= 1;

      return true;
    }

    // Skipped frames also skip nextFrame, so a slowed zombie animates at half speed.
    if (this.slowTimer > 0) {
      this.slowTimer -= 1;

      // Slowed zombies skip every other frame unless status bit 3 is set.
      if ((!hasStatus(3)) && (this.slowTimer % 2 == 0)) {
        return true;
      }
    }
    return false;
  }

  public final void draw(Graphics g) {
    if ((!this.initialized) || (this.animator == null)) {
      return;
    }

    this.drawX = GameUtil.unpack(this.posX);
    this.drawY = (GameUtil.unpack(this.posY) + 13);

    this.animator.paint(g);

    boolean needStatus = false;

    if (this.dead) {
      // Dead zombies draw a pooled effect 15 pixels left of and 36 above their draw point. State 4
      // returns it to the pool.
      if (this.hitEffect == null)
        this.hitEffect = EffectPool.obtain(2);
      this.animator.getRect(0);
      this.hitEffect.x = (getDrawX() - 15);
      this.hitEffect.y = (getDrawY() - 36);

      this.hitEffect.paint(g);
      this.hitEffect.nextFrame();
    } else if (this.burnTimer > 0) {
      if (this.iceEffect.playing) {
        this.iceEffect.x = getDrawX();
        this.iceEffect.y = getDrawY();
        this.iceEffect.paint(g);
        this.iceEffect.nextFrame();
      } else {
        needStatus = true;
      }
    } else if ((this.slowTimer > 0) && (!hasStatus(3))) {
      needStatus = true;
    }

    // Slowed, or burning with the ice effect finished, shows the pooled status effect at the
    // hitbox top, or 36 pixels up without a hitbox.
    if (needStatus)
    {
      if (this.statusEffect == null) {
        this.statusEffect = EffectPool.obtain(0);
      }
      int[] hitbox = this.animator.getRect(0);
      if (hitbox != null) {
        this.statusEffect.x = getDrawX();
        this.statusEffect.y = (getDrawY() + hitbox[1]);
      } else {
        this.statusEffect.x = getDrawX();
        this.statusEffect.y = (getDrawY() - 36);
      }

      this.statusEffect.paint(g);
      this.statusEffect.nextFrame();
    }
  }

  public String toString() {
    return null;
  }

  public boolean isAnimating() {
    return this.animationActive;
  }

  public void endAnim() {
    this.animationActive = false;

    // Except for type 7 or status bit 6, animOffset 4 switches walk, attack and death to
    // animations 5, 6 and 7, and isLocked reports true.
    if ((this.currentAnim == 4) && (this.type != 7) && (!hasStatus(6))) {
      this.animOffset = 4;
    }
  }

  public int getDrawX() {
    return this.drawX;
  }

  public int getDrawY() {
    return this.drawY;
  }

  public final byte getDeadFlag() {
    return (byte)(this.dead ? 1 : 0);
  }
}
