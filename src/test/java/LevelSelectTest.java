import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelSelectTest {
    private static final int LIT = 0xff0000, DIM = 0x0000ff;

    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    private static CursorRenderer c() {
        return Emulator.canvas;
    }

    private static void loadSlotOne() {
        Emulator.key(Emulator.FIRE);                // Story Mode
        Emulator.until(15, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);                // slot dialog
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);                // load
        Emulator.until(11, 20);
        Emulator.frames(2);
    }

    /** The three rating icons of row i, true = lit. */
    private static boolean[] ratings(int row) {
        boolean[] lit = new boolean[3];
        for (int bit = 0; bit < 3; bit++) {
            int p = Emulator.pixel(16 + 69 + 25 * bit + 10, 65 + row * 22 + 10);
            assertTrue(Integer.toHexString(p), p == LIT || p == DIM);
            lit[bit] = p == LIT;
        }
        return lit;
    }

    /** Save slot of level 2-2 -> level select: its page, rating icons, paging after a completion, then a chosen level. */
    @Test
    public void levelSelectShowsPagesAndRatingsAndStartsTheChosenLevel() {
        Emulator.toMainMenu(false);
        GameSave.raiseLevel(6, 2);                  // Story Mode paid (test only)
        GameSave.setSlot(0);
        GameSave.setStarted(1);
        GameSave.setLevelReached(8);                 // reached 2-2
        GameSave.setAwards(7, 5);                     // 2-1: ratings 1 and 3
        GameSave.setAwards(8, 2);                     // 2-2: rating 2
        // Lit tiles red, dim tiles blue, so the icons can be read off the screen.
        Image sheet = Image.createImage(20, 160);
        Graphics sg = sheet.getGraphics();
        sg.setColor(LIT);
        sg.fillRect(0, 0, 20, 60);
        sg.setColor(DIM);
        sg.fillRect(0, 60, 20, 60);
        Image placeholder = CursorRenderer.ratingIconsImage;
        CursorRenderer.ratingIconsImage = sheet;
        try {
            loadSlotOne();
            // No completion yet: page 1 (2-1..) lists levels up to 2-2, cursor on 2-2, no paging.
            assertFalse(c().allPagesOpen);
            assertEquals(1, c().levelPage);
            assertEquals(2, c().levelRows);
            assertEquals(1, Menu.getCursor());
            assertArrayEquals(new boolean[] {true, false, true}, ratings(0));
            assertArrayEquals(new boolean[] {false, true, false}, ratings(1));
            Emulator.key(Emulator.RIGHT);
            Emulator.frames(1);
            assertEquals(1, c().levelPage);
        } finally {
            CursorRenderer.ratingIconsImage = placeholder;
        }

        Emulator.key(Emulator.RIGHT_SOFT);          // back to the save slots
        Emulator.until(15, 5);
        GameSave.setPlaythroughs(1);                 // one full completion
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.until(11, 20);
        Emulator.frames(2);
        assertTrue(c().allPagesOpen);
        assertEquals(5, c().levelRows);
        Emulator.key(Emulator.RIGHT);               // page 2: 3-1..3-5
        Emulator.frames(1);
        assertEquals(2, c().levelPage);
        assertEquals(12, Menu.getItem(0));
        Emulator.key(Emulator.RIGHT);               // page 3: the final level alone
        Emulator.frames(1);
        assertEquals(3, c().levelPage);
        assertEquals(1, c().levelRows);
        Emulator.key(Emulator.RIGHT);               // wraps to page 0: 1-1..1-5
        Emulator.frames(1);
        assertEquals(0, c().levelPage);
        Emulator.key(Emulator.DOWN);
        Emulator.frames(1);
        Emulator.key(Emulator.DOWN);
        Emulator.frames(1);
        assertEquals(2, Menu.getCursor());
        Emulator.key(Emulator.FIRE);                // 1-3 = level 4
        Emulator.until(12, 200);
        assertEquals(4, CursorRenderer.levelIndex);
        assertEquals(4, GameSave.getLevelReached());
    }
}
