import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelPlayTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    /** A CursorRenderer field (static or of the canvas). */
    static Object get(String name) throws Exception {
        Field f = CursorRenderer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Emulator.canvas);
    }

    static int i(String name) throws Exception { return ((Integer) get(name)).intValue(); }

    /**
     * From the main menu into the card selection of a story level: story mode (item 6 paid, set in
     * test code), slot 1 seeded at that level with plants 0..plants-1 owned, level select, then the
     * selection's tutorial pages.
     */
    static void toSelection(int level, int plants) throws Exception {
        GameSave.raiseLevel(6, 2);
        GameSave.setSlot(0);
        GameSave.setLevelReached(level);
        for (int p = 0; p < plants; p++) GameSave.markFlag(p);
        Emulator.key(Emulator.FIRE);
        Emulator.until(15, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.until(11, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.until(12, 400);
        selectionPages();
    }

    /** Waits out the selection's slide-in and steps through its tutorial pages. */
    static void selectionPages() throws Exception {
        Emulator.frames(62);
        while (get("storyLabels") != null && i("storyIndex") < ((int[]) get("storyLabels")).length) Emulator.key(Emulator.FIRE);
    }

    /**
     * Picks the board cards in order, then presses start: OK on the "slots left empty" warning
     * (once item 6 has opened five slots), FIRE on the activation page (level 4 on).
     */
    static void pick(int... cards) throws Exception {
        for (int k = 0; k < cards.length; k++) {
            moveTo(cards[k] / 5, cards[k] % 5);
            Emulator.key(Emulator.FIRE);
        }
        moveTo(4, 5);
        Emulator.key(Emulator.FIRE);
        if (CursorRenderer.dialogOpen) Emulator.key(Emulator.LEFT_SOFT);
        Emulator.frame();
        if (i("shakeX") == 61) Emulator.key(Emulator.FIRE);
        Emulator.until(3, 40);
        Emulator.frames(2);
    }

    private static void moveTo(int row, int col) {
        while (Cursor.getRow() < row) Emulator.key(Emulator.DOWN);
        while (Cursor.getRow() > row) Emulator.key(Emulator.UP);
        while (Cursor.getCol() < col) Emulator.key(Emulator.RIGHT);
        while (Cursor.getCol() > col) Emulator.key(Emulator.LEFT);
    }

    /** From the panel (cursor on its middle column) plants the card of slot s at (row, col). */
    static void plant(int s, int row, int col) throws Exception {
        for (int k = s; k < 2; k++) Emulator.key(Emulator.LEFT);
        for (int k = 2; k < s; k++) Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        for (int k = row; k < 2; k++) Emulator.key(Emulator.UP);
        for (int k = 2; k < row; k++) Emulator.key(Emulator.DOWN);
        for (int k = col; k < 1; k++) Emulator.key(Emulator.LEFT);
        for (int k = 1; k < col; k++) Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
    }

    /** Zombies of a row, a strong one counting twice. */
    static int zombies(int row) {
        int n = 0;
        for (Zombie z = Zombie.headOfRow(row); z != null; z = z.nextInRow) n += z.totalHp() > 12 ? 2 : 1;
        return n;
    }

    /** Shooting plants of a row. */
    static int shooters(int row) {
        int n = 0;
        for (int c = 0; c < 9; c++) {
            GameUnit u = GameUnit.grid[row][c];
            if (u != null && (u.type == 0 || u.type == 5 || u.type == 6 || u.type == 7)) n++;
        }
        return n;
    }

    /** Slot of a card on the play panel if it is ready to plant, else -1. */
    static int ready(int card) throws Exception {
        int[] slotCard = (int[]) get("slotCard"), slotState = (int[]) get("slotState");
        for (int s = 0; s < 5; s++) if (slotCard[s] == card && slotState[s] == 3) return s;
        return -1;
    }

    /**
     * Plays like a player until the level ends or a dialog opens: a shooter for each zombie a row
     * holds (puff, heavy or pea, from column 1 on), sunflowers in column 0 with the sun left.
     */
    static void defend(int untilKd) throws Exception {
        for (int f = 0; f < 5000 && i("waveTimer") < untilKd && Emulator.state() == 3 && !CursorRenderer.dialogOpen; f++) {
            boolean acted = false;
            for (int r = 0; r < 5 && !acted; r++) {
                if (shooters(r) < Math.min(zombies(r), 3)) {
                    int s = ready(7) >= 0 ? ready(7) : ready(6) >= 0 ? ready(6) : ready(0);
                    int c = 1;
                    while (c < 8 && GameUnit.grid[r][c] != null) c++;
                    if (s >= 0) { plant(s, r, c); acted = true; }
                }
            }
            for (int r = 0; r < 5 && !acted; r++) {
                if (GameUnit.grid[r][0] == null && ready(1) >= 0 && i("sunAmount") >= 75) { plant(ready(1), r, 0); acted = true; }
            }
            if (!acted) Emulator.frame();
        }
    }

    @Test
    public void aStoryLevelIsPlayedWithCardsSunShootersZombiesAndWaves() throws Exception {
        Emulator.toMainMenu(false);
        toSelection(2, 2);
        pick(0, 1);
        assertEquals(3, Emulator.state());
        assertEquals(2, i("levelIndex"));
        assertFalse(((Boolean) get("autoPlay")).booleanValue() || ((Boolean) get("tutorialDone")).booleanValue());
        int[] slotState = (int[]) get("slotState"), slotTimer = (int[]) get("slotTimer");

        // The sunflower card (panel column 1) goes onto the lawn; 3, 9, 7, 1 jump to the corners.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        assertEquals(0, i("cursorArea"));
        int[][] jumps = {{Emulator.KEY3, 136, 38}, {Emulator.KEY9, 136, 88}, {Emulator.KEY7, 22, 88}, {Emulator.KEY1, 22, 38}};
        for (int k = 0; k < jumps.length; k++) {
            Emulator.key(jumps[k][0]);
            assertEquals(jumps[k][1], i("lawnCursorX"));
            assertEquals(jumps[k][2], i("lawnCursorY"));
        }
        Emulator.key(Emulator.FIRE);
        assertEquals(1, GameUnit.grid[1][1].type);
        assertEquals(25, CursorRenderer.sunAmount);
        assertEquals(0, slotTimer[1]);
        assertEquals(1, i("cursorArea"));
        Emulator.frame();
        assertTrue(slotState[0] != 3 && slotState[1] != 3);

        // Sun comes from the sky timer and from the sunflower; the first zombie walks in.
        boolean sky = false, producer = false;
        Zombie z = null;
        int row = -1;
        for (int f = 0; f < 200 && (z == null || i("waveTimer") < 150); f++) {
            int sun = CursorRenderer.sunAmount;
            Emulator.frame();
            int gain = CursorRenderer.sunAmount - sun, fromSky = gain > 0 && i("sunTimer") == 0 ? 25 : 0;
            sky |= fromSky == 25;
            producer |= gain - fromSky == 25;
            for (int r = 0; r < 5 && z == null; r++) if ((z = Zombie.headOfRow(r)) != null) row = r;
        }
        assertTrue(sky && producer);
        assertEquals(3, slotState[0]);
        int x = z.posX;

        // A sunflower in its way is eaten; then a pea shooter in that row shoots it.
        plant(1, row, 7);
        for (int f = 0; f < 300 && GameUnit.grid[row][7] != null; f++) Emulator.frame();
        assertNull(GameUnit.grid[row][7]);
        assertEquals(1, CursorRenderer.plantsLost);
        assertTrue(z.posX < x);
        plant(0, row, GameUnit.grid[row][1] == null ? 1 : 2);
        for (int f = 0; f < 100 && Sprite.headOf(row) == null; f++) Emulator.frame();
        assertNotNull(Sprite.headOf(row));
        Emulator.frames(60);
        assertTrue(z.totalHp() < 10);

        // Waves follow the table; 20 frames before the flag wave its warning plays, then a flag
        // zombie leads the big wave.
        defend(790);
        for (int f = 0; f < 60 && i("waveTimer") < 830; f++) Emulator.frame();
        Effect warning = (Effect) get("winLoseSprite");
        assertEquals(4, warning.action);
        assertTrue(warning.playing);
        Emulator.frames(21);
        boolean flag = false;
        for (int r = 0; r < 5; r++) for (Zombie w = Zombie.headOfRow(r); w != null; w = w.nextInRow) flag |= w.type == 1;
        assertTrue(flag);
        assertEquals(3, Emulator.state());
    }

}
