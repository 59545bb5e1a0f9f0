/*
 * Drives the shared emulator canvas through the almanac using key presses and frame steps, then
 * checks the canvas state number and its public help fields. Emulator.start runs once for the
 * whole class. Each key is followed by frames so the canvas handles it before the asserts read its
 * fields. The dialog fields are static on CursorRenderer, not on the canvas.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlmanacTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    private static CursorRenderer c() {
        return Emulator.canvas;
    }

    /** Main menu item 2: nothing seen gives the dialog; seen plants and zombies give the grid, both tabs and the detail page. */
    @Test
    public void almanacShowsSeenPlantsAndZombies() {
        Emulator.toMainMenu(false);
        Emulator.key(Emulator.RIGHT);
        Emulator.frames(2);
        Emulator.key(Emulator.RIGHT);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        // With nothing marked seen, the canvas stays in state 4, the main menu, and raises dialog
        // 182 instead of the grid.
        assertEquals(4, Emulator.state());
        assertTrue(CursorRenderer.dialogOpen);
        assertEquals(182, CursorRenderer.dialogText);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        assertFalse(CursorRenderer.dialogOpen);

        // Plants 0 and 2 and zombie 3 seen (flag 0 is what a started level 0 sets).
        GameSave.markFlag(0);
        GameSave.markFlag(2);
        // Only flag 3 of these 17 is set, so the zombie tab has one seen entry.
        byte[] badges = new byte[17];
        badges[3] = 1;
        GameSave.setZombieFlags(badges, false);

        Emulator.key(Emulator.FIRE);
        // State 10 is the grid, which the right soft key later returns to from the detail page.
        Emulator.until(10, 200);
        Emulator.frames(2);
        assertEquals(0, c().helpPage);
        assertEquals(-1, c().helpPageCount);
        assertEquals(20, c().helpY);

        Emulator.key(Emulator.DOWN);                // into the grid, entry 0
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertEquals(13, Emulator.state());
        assertEquals(0, c().helpScroll);
        Emulator.key(Emulator.DOWN);                // next seen plant: 2
        Emulator.frames(1);
        // Down moves helpScroll from 0 to 2, skipping plant 1, which was never marked.
        assertEquals(2, c().helpScroll);
        Emulator.key(Emulator.RIGHT_SOFT);          // back to the grid on entry 2
        Emulator.frames(1);
        assertEquals(10, Emulator.state());
        assertEquals(0, c().helpPageCount);
        assertEquals(2, c().helpX);

        Emulator.key(Emulator.UP);                  // header
        Emulator.frames(1);
        Emulator.key(Emulator.RIGHT);               // zombie tab
        Emulator.frames(1);
        assertEquals(1, c().helpPage);
        assertEquals(15, c().helpY);
        Emulator.key(Emulator.DOWN);
        Emulator.frames(1);
        // Three steps right from the first cell land on zombie 3, as the helpScroll check below
        // confirms.
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.RIGHT);
            Emulator.frames(1);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertEquals(13, Emulator.state());
        assertEquals(1, c().helpPage);
        assertEquals(3, c().helpScroll);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(1);
        assertEquals(10, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);          // grid -> loading -> main menu
        Emulator.until(4, 200);
    }
}
