import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The lawn as the game joins it: a player on a save at level 1-2 (index 3) picks the pea card on the
 * card board and starts the level; plants, zombies and projectiles then run in the game's own frames.
 * Extra plants and zombies are made the way placeTower and the wave table make them. The last test
 * goes back to the main menu and plays the boss level. Tests run in name order on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LawnTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(true);
        toCardBoard(3, 0);
    }

    /** From the main menu to the card board of a level, with the pea card in the first slot. */
    private static void toCardBoard(int level, int tutorialPages) {
        GameSave.raiseLevel(6, 2); // full version paid (test code), so Story Mode opens
        GameSave.setLevelReached(level); // the save's next level
        GameSave.markFlag(0); // pea and sunflower cards won earlier
        GameSave.markFlag(1);
        Emulator.key(Emulator.FIRE); // Story Mode
        Emulator.until(15, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE); // slot 1
        Emulator.key(Emulator.FIRE); // load
        Emulator.until(11, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE); // the row of the save's level
        Emulator.until(12, 400);
        Emulator.frames(62);
        for (int i = 0; i < tutorialPages; i++) Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE); // pea card (0,0) into the first free slot
    }

    /** Card board: to "start" (row 4, column 5), confirm the warnings, play. */
    private static void play() {
        if (Emulator.state() == 3) return;
        for (int i = 0; i < 5; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.UP);
        for (int i = 0; i < 5; i++) Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        // "too few cards" warning: OK; from level 4 on, "activate": yes (already paid)
        for (int i = 0; i < 3 && Emulator.state() == 12; i++) {
            Emulator.key(Emulator.LEFT_SOFT);
            Emulator.frames(2);
        }
        Emulator.until(3, 100);
    }

    /** In play: the pea card (first panel column) onto the lawn cursor's start cell, row 2 column 1. */
    private static GameUnit plantPea() {
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        return GameUnit.grid[2][1];
    }

    private static boolean inRow(Zombie z, int row) {
        for (Zombie r = Zombie.headOfRow(row); r != null; r = r.nextInRow) if (r == z) return true;
        return false;
    }

    private static void move(int key, int row, int col) {
        Emulator.key(key);
        assertEquals(row + "," + col, Cursor.getRow() + "," + Cursor.getCol());
    }

    @Test
    public void cursorCrossesTheCardBoardsRowsOfDifferentWidths() {
        // Rows 0-3 are 8 wide (cards 0-4, a gap, the zombie preview in column 7 on this level),
        // rows 4-5 are 6 wide (slots 0-4, buttons in column 5).
        assertEquals(12, Emulator.state());
        assertEquals("0,0", Cursor.getRow() + "," + Cursor.getCol());
        move(Emulator.LEFT, 0, 0); // no wrap
        for (int c = 1; c <= 4; c++) move(Emulator.RIGHT, 0, c);
        move(Emulator.RIGHT, 0, 7); // skips the gap and the empty preview column
        move(Emulator.RIGHT, 0, 7);
        move(Emulator.DOWN, 1, 7);
        move(Emulator.DOWN, 2, 7);
        move(Emulator.DOWN, 3, 7);
        move(Emulator.DOWN, 4, 5); // narrower row: the column clamps to its last cell
        move(Emulator.UP, 3, 4); // nearest free cell of the wider row
        move(Emulator.DOWN, 4, 4);
        move(Emulator.DOWN, 5, 4);
        move(Emulator.DOWN, 5, 4);
        move(Emulator.RIGHT, 5, 5);
        move(Emulator.RIGHT, 5, 5);

        // An empty slot picked first: the cursor goes to the board, and the slot rows are locked
        // until the choice is cancelled.
        move(Emulator.UP, 4, 5);
        for (int c = 4; c >= 1; c--) move(Emulator.LEFT, 4, c);
        move(Emulator.FIRE, 0, 0);
        for (int r = 1; r <= 3; r++) move(Emulator.DOWN, r, 0);
        move(Emulator.DOWN, 3, 0);
        move(Emulator.RIGHT_SOFT, 3, 0);
        move(Emulator.DOWN, 4, 0);
    }

    @Test
    public void peaShootsAZombieInItsRowWhichLosesHealthAndDies() {
        play();
        GameUnit pea = plantPea();
        assertNotNull(pea);
        assertEquals(0, pea.type);
        Zombie z = Zombie.create(CursorRenderer.zombieTypes[0], 120, 2);
        int hp = z.totalHp();

        Sprite shot = null;
        for (int i = 0; i < 60 && shot == null; i++) {
            Emulator.frame();
            shot = Sprite.headOf(2);
        }
        assertNotNull("the pea fired", shot);
        for (int i = 0; i < 60 && shot.state == 0; i++) Emulator.frame();
        assertEquals("hit", 1, shot.state);
        for (Sprite s = Sprite.headOf(2); s != null; s = s.next) assertNotSame("left the row's list", shot, s);
        assertEquals(hp - 1, z.totalHp());

        for (int i = 0; i < 400 && inRow(z, 2); i++) Emulator.frame();
        assertFalse("gone from its row", inRow(z, 2));
        assertEquals("dead", 4, z.getState());
        assertSame(pea, GameUnit.grid[2][1]);
    }

    @Test
    public void plantInAZombiesWayIsEaten() {
        play();
        GameUnit sunflower = new GameUnit(CursorRenderer.cardTable[1], 3 + 19 * 2, 13);
        assertSame(sunflower, GameUnit.grid[0][2]);
        Zombie z = Zombie.create(CursorRenderer.zombieTypes[0], 41 + 25, 0);
        int x = -1;
        int frames = 0;
        for (; frames < 200 && GameUnit.grid[0][2] != null; frames++) {
            Emulator.frame();
            if (x < 0 && z.getState() == 1) x = z.posX;
        }
        assertNull("eaten", GameUnit.grid[0][2]);
        assertTrue("it stopped to eat", x > 0);
        assertEquals("and stood while eating", x, z.posX);
        assertTrue("five bites, 8 frames of cooldown between them: " + frames, frames > 36);
        Emulator.frames(3);
        assertTrue("walks on", z.posX < x);
    }

    @Test
    public void restartedLevelsTurnedZombieFromThePoolWalksAlone() throws Exception {
        play();
        // Two zombies turned around the way the defector's hit (type 1) turns them.
        Zombie a = Zombie.create(CursorRenderer.zombieTypes[0], 120, 3);
        Zombie b = Zombie.create(CursorRenderer.zombieTypes[0], 120, 4);
        a.hurtWith(0, 0, 0, 0, 1);
        b.hurtWith(0, 0, 0, 0, 1);

        // System menu, restart: every zombie goes back to the pool.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until(5, 10);
        Emulator.frames(2);
        PauseTest.choose(1);
        Emulator.key(Emulator.FIRE);
        Emulator.until(12, 200);
        Emulator.frames(62);
        play();

        Zombie reused = null;
        for (int i = 0; i < 20 && reused != b; i++) reused = Zombie.create(CursorRenderer.zombieTypes[0], 120, i % 5);
        assertSame(b, reused);
        b.hurtWith(0, 0, 0, 0, 1);
        Field head = Zombie.class.getDeclaredField("activeHead");
        Field next = Zombie.class.getDeclaredField("nextActive");
        head.setAccessible(true);
        next.setAccessible(true);
        assertSame(b, head.get(null));
        assertTrue("no link left from before the restart", next.get(b) == null);
    }

    @Test
    public void theBossTakesHitsItsScriptSpawnsZombiesAndItsDeathWinsTheGame() {
        play();
        Emulator.key(Emulator.RIGHT_SOFT); // system menu
        Emulator.until(5, 10);
        Emulator.frames(2);
        for (int i = 0; i < 6; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // main menu
        Emulator.key(Emulator.FIRE); // confirm
        Emulator.until(4, 400);
        Emulator.frames(2);
        toCardBoard(17, 4);
        play();
        Boss boss = CursorRenderer.boss;
        assertNotNull(boss);
        assertEquals(500, boss.remaining());
        int score = GameSave.getPlaythroughs();

        assertNotNull(plantPea());
        for (int i = 0; i < 80 && boss.remaining() == 500; i++) Emulator.frame();
        assertEquals("a pea hit the boss", 499, boss.remaining());

        // Script: two basic zombies at clock 150.
        int spawned = 0;
        for (int i = 0; i < 120 && spawned == 0; i++) {
            Emulator.frame();
            for (int r = 0; r < 5; r++) for (Zombie z = Zombie.headOfRow(r); z != null; z = z.nextInRow) spawned++;
        }
        assertEquals(2, spawned);

        // Six row blasts (90 each) finish it; the game is won and the save records it.
        for (int r = 0; r < 5; r++) new GameUnit(CursorRenderer.cardTable[13], 3 + 19 * 4, 13 + 25 * r);
        new GameUnit(CursorRenderer.cardTable[13], 3 + 19 * 5, 13);
        for (int i = 0; i < 300 && GameSave.getPlaythroughs() == score; i++) Emulator.frame();
        assertEquals(0, boss.remaining());
        assertEquals(4, boss.getState());
        assertEquals(score + 1, GameSave.getPlaythroughs());
        assertEquals(2, GameSave.getLevelReached());
    }
}
