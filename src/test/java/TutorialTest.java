import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Intro story, the tutorial question and the guided levels 0 and 1 of a fresh story slot. */
public class TutorialTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    static int field(String name) {
        try {
            Field f = CursorRenderer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(Emulator.canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int[] cards() {
        try {
            Field f = CursorRenderer.class.getDeclaredField("slotCard");
            f.setAccessible(true);
            int[] all = (int[]) f.get(Emulator.canvas);
            return new int[] {all[0], all[1], all[2]};
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the boot or from a level or card selection, to the main menu. */
    static void toMainMenu() {
        if (Emulator.state() <= 1) {
            Emulator.toMainMenu(true);
            return;
        }
        if (Emulator.state() == 4) {
            Emulator.frames(2);
            return;
        }
        // Card selection: wait for its slide-in and step its tutorial pages with 5 before the right soft.
        for (int i = 0; i < 200 && Emulator.state() != 5; i++) {
            Emulator.frames(2);
            if (Emulator.state() == 12 && field("shakeX") < 60) continue;
            Emulator.key(Emulator.state() == 12 && selectionPages() ? Emulator.FIRE : Emulator.RIGHT_SOFT);
        }
        Emulator.until(5, 5);
        Emulator.frames(2);
        for (int i = 0; i < 8 && Menu.getCursor() != 6; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.until(4, 400);
        Emulator.frames(2);
    }

    /** Story Mode (activation paid in test code), then the save slot below the current one by downs, into its first level. */
    static void openSlot(int downs) {
        toMainMenu();
        GameSave.raiseLevel(6, 2);
        Emulator.key(Emulator.FIRE);
        Emulator.until(15, 20);
        Emulator.frames(2);
        for (int i = 0; i < downs; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.until(3, 400);
        Emulator.frames(2);
    }

    /** Steps the intro with 5 (after the left soft "skip" if asked) up to the tutorial question. */
    static void toQuestion(boolean skip) {
        if (skip) {
            Emulator.key(Emulator.LEFT_SOFT);
            assertEquals(5, Emulator.canvas.textOffset);
        }
        for (int i = 0; i < 400; i++) {
            Emulator.frames(2);
            if (Emulator.canvas.textOffset == 10 && Emulator.canvas.textVisible) break;
            if (Emulator.canvas.textVisible || Emulator.canvas.textOffset == 9) Emulator.key(Emulator.FIRE);
        }
        assertTrue(Emulator.canvas.autoPlay);
        assertEquals(10, Emulator.canvas.textOffset);
    }

    /**
     * Plays a tutorial level as a player would: 5 closes dialogs; on the panel the cursor goes to the
     * wanted card (level 1: sunflowers until two stand) and 5 picks it when ready and affordable;
     * on the lawn 5 plants on a free cell. Returns once the level is left (result screen).
     */
    static void playTutorialLevel() {
        CursorRenderer c = Emulator.canvas;
        for (int i = 0; i < 3000 && Emulator.state() == 3; i++) {
            Emulator.frames(2);
            int sunflowers = 0;
            for (int r = 0; r < 5; r++)
                for (int k = 0; k < 9; k++)
                    if (GameUnit.grid[r][k] != null && GameUnit.grid[r][k].type == 1) sunflowers++;
            int want = CursorRenderer.levelIndex == 1 && sunflowers < 2 ? 1 : 0;
            if (c.textVisible || CursorRenderer.dialogOpen) {
                Emulator.key(Emulator.FIRE);
            } else if (field("cursorArea") == 1) {
                int x = field("cardCursorX"), target = c.cardPanelX + field("cardCellWidth") * want;
                if (x != target) Emulator.key(x > target ? Emulator.LEFT : Emulator.RIGHT);
                else if (((int[]) slots())[want] == 3 && CursorRenderer.sunAmount >= (want == 1 ? 25 : 50)) Emulator.key(Emulator.FIRE);
            } else {
                // Target: the free cell furthest left in the open row (rows 1-3 on level 1) with fewest plants.
                int col = (field("lawnCursorX") - 3) / 19, row = (field("lawnCursorY") - 13) / 25;
                int bestRow = 2, bestCount = 99;
                for (int r = CursorRenderer.levelIndex == 0 ? 2 : 1; r <= (CursorRenderer.levelIndex == 0 ? 2 : 3); r++) {
                    int n = 0;
                    while (n < 9 && GameUnit.grid[r][n] != null) n++;
                    if (n < bestCount) { bestCount = n; bestRow = r; }
                }
                if (row != bestRow) Emulator.key(row > bestRow ? Emulator.UP : Emulator.DOWN);
                else if (col != bestCount) Emulator.key(col > bestCount ? Emulator.LEFT : Emulator.RIGHT);
                else Emulator.key(Emulator.FIRE);
            }
        }
        assertEquals(6, Emulator.state());
    }

    static boolean selectionPages() {
        try {
            Field f = CursorRenderer.class.getDeclaredField("storyLabels");
            f.setAccessible(true);
            int[] pages = (int[]) f.get(Emulator.canvas);
            return pages != null && field("storyIndex") < pages.length;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int[] slots() {
        try {
            Field f = CursorRenderer.class.getDeclaredField("slotState");
            f.setAccessible(true);
            return (int[]) f.get(Emulator.canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** On the result screen, 5 until the next level is reached (through the new-plant page and loading). */
    static void nextLevel(int state) {
        for (int i = 0; i < 300 && Emulator.state() != state; i++) {
            Emulator.frames(2);
            if (Emulator.state() == 6) Emulator.key(Emulator.FIRE);
        }
        assertEquals(state, Emulator.state());
        Emulator.frames(2);
    }

    @Test
    public void introThenYesLeadsThroughTutorialLevelsZeroAndOne() {
        openSlot(0);
        assertTrue(Emulator.canvas.autoPlay);
        toQuestion(false);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until(3, 400);
        Emulator.frames(2);
        assertFalse(Emulator.canvas.autoPlay);
        assertEquals(0, CursorRenderer.levelIndex);
        assertArrayEquals(new int[] {0, -1, -1}, cards());
        assertEquals(175, CursorRenderer.sunAmount);

        playTutorialLevel();
        assertEquals(1, GameSave.getLevelReached());
        assertEquals(1, GameSave.getFlag(1));
        nextLevel(3);
        assertEquals(1, CursorRenderer.levelIndex);
        assertArrayEquals(new int[] {0, 1, -1}, cards());

        playTutorialLevel();
        assertEquals(2, GameSave.getLevelReached());
        assertTrue(GameSave.getAwards(1) != 0);
        nextLevel(12);
        assertEquals(2, CursorRenderer.levelIndex);
    }

    @Test
    public void skipThenNoGoesToCardSelectionOfLevelTwo() {
        openSlot(1);
        toQuestion(true);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until(12, 400);
        assertEquals(2, CursorRenderer.levelIndex);
        assertEquals(2, GameSave.getLevelReached());
        assertEquals(1, GameSave.getFlag(0) & GameSave.getFlag(1) & GameSave.getFlag(2));
        assertEquals(0, GameSave.getFlag(3));
    }
}
