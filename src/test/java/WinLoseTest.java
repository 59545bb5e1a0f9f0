/*
 * Plays levels through the emulator to check how they end: a won level is rated, saved and walked
 * through its result screens; the last level's boss is beaten in two rounds to reach the ending; a
 * lost level offers retry or end. The emulator is started once for the class, and each test begins
 * from a restarted emulator at the main menu. Helpers read game fields through LevelPlayTest's
 * accessors, and save bytes straight from the record store so the persisted copy is checked, not
 * just GameSave's getters.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WinLoseTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Before
    public void mainMenu() throws Exception {
        // Restarting before every test means no test depends on the lawn, save or screen that an
        // earlier test left behind.
        Emulator.restart();
        Emulator.toMainMenu(false);
    }

    private static int i(String name) throws Exception {
        return LevelPlayTest.i(name);
    }

    private static Effect effect() throws Exception {
        return (Effect) LevelPlayTest.get("winLoseSprite");
    }

    /**
     * Indexes a per-level int array by level, so table("sunKeptGoals", 6) is that array's element
     * 6.
     */
    private static int table(String name, int level) throws Exception {
        return ((int[]) LevelPlayTest.get(name))[level];
    }

    /** Byte n of the current save slot as stored in the record store. */
    private static int stored(int n) {
        // Offsets count from GameSave._nSlotBase, so stored(2) must match getLevelReached() once
        // the game has saved.
        return GameUtil.readRecord("game", 1, 204)[GameSave._nSlotBase + n];
    }

    @Test
    public void aWonLevelIsRatedGivesItsPlantShowsTheResultsAndIsSaved() throws Exception {
        LevelPlayTest.toSelection(6, 7);
        LevelPlayTest.pick(6, 1, 0);
        LevelPlayTest.defend(3000);
        // The win shows the level's new plant (card 7) in a dialog; it is already scored and saved.
        assertEquals(3, Emulator.state());
        assertTrue(CursorRenderer.dialogOpen);
        assertEquals(7, CursorRenderer.dialogCard);
        // Each target met sets its own bit: sun kept adds 1, sun spent within the limit adds 2,
        // plants lost within the limit adds 4. Meeting only the first and third gives 1 | 4 = 5.
        int rating = (CursorRenderer.sunAmount >= table("sunKeptGoals", 6) ? 1 : 0)
                | (i("sunSpent") <= table("sunSpentLimits", 6) ? 2 : 0)
                | (CursorRenderer.plantsLost <= table("plantsLostLimits", 6) ? 4 : 0);
        assertEquals(rating, GameSave.getAwards(6));
        assertEquals(1, GameSave.getFlag(7));
        assertEquals(7, GameSave.getLevelReached());
        // Save layout as checked here: byte 2 is the level reached, 41 + level holds that level's
        // award bits, and 4 + card is the card's flag.
        assertEquals(7, stored(2));
        assertEquals(rating, stored(41 + 6));
        assertEquals(1, stored(4 + 7));

        // Result screen: the new plant's page, the three targets, then the chapter's story.
        Emulator.key(Emulator.FIRE);
        Emulator.until(6, 100);
        Emulator.frame();
        assertEquals(5, i("resultStep"));
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        assertEquals(7, i("resultStep"));
        Emulator.key(Emulator.FIRE);
        assertEquals(8, i("resultStep"));
        assertEquals(5, effect().action);
        // Bounded at 200 frames so an effect that never stops fails the test instead of hanging
        // it.
        for (int f = 0; f < 200 && effect().playing; f++) Emulator.frame();
        Emulator.key(Emulator.FIRE);
        Emulator.until(12, 400);
        assertEquals(7, i("levelIndex"));
    }

    @Test
    public void theBossOfTheLastLevelFallsAndTheEndingFollowsEachTimeTheStoryIsCompleted() throws Exception {
        // Two rounds show that the playthrough count goes from 1 to 2 and that the level reached
        // drops back to 2 after each ending.
        for (int round = 1; round <= 2; round++) {
            LevelPlayTest.toSelection(17, 7);
            LevelPlayTest.pick(6, 1, 0);
            Boss boss = (Boss) LevelPlayTest.get("boss");
            assertEquals(500, boss.totalHp());
            int[] slotState = (int[]) LevelPlayTest.get("slotState");
            boolean spawned = false;
            // Shooters in every row hit the boss; its script sends zombies from frame 150.
            for (int next = 0, f = 0; f < 3000 && Emulator.state() == 3 && !CursorRenderer.dialogOpen; f++) {
                // Uses slot 0 or slot 2, whichever is in state 3, and -1 if neither. A frame only
                // advances when nothing is planted.
                int s = slotState[0] == 3 ? 0 : slotState[2] == 3 ? 2 : -1;
                if (s >= 0 && next < 35) {
                    // next % 5 steps through the five rows before next / 5 moves one column on, so
                    // the 35 plants fill 5 by 7 cells.
                    LevelPlayTest.plant(s, next % 5, next / 5);
                    next++;
                } else {
                    Emulator.frame();
                }
                for (int r = 0; r < 5; r++) spawned |= Zombie.headOfRow(r) != null;
                // Frame 300 is past the script's frame 150, so by then the boss must have lost hp
                // and a zombie must have appeared.
                if (f == 300) assertTrue(boss.totalHp() < 500 && spawned);
            }
            assertEquals(4, boss.getState());
            assertTrue(CursorRenderer.dialogOpen);

            // The win dialog, two story pages, then the ending (state 18); two presses lead to the menu.
            Emulator.key(Emulator.FIRE);
            Emulator.frame();
            Emulator.key(Emulator.FIRE);
            Emulator.frame();
            Emulator.key(Emulator.FIRE);
            Emulator.until(18, 20);
            assertEquals(round, GameSave.getPlaythroughs());
            assertEquals(2, GameSave.getLevelReached());
            assertEquals(round, stored(1));
            assertEquals(2, stored(2));
            Emulator.frame();
            for (int f = 0; f < 200 && effect().playing; f++) Emulator.frame();
            Emulator.key(Emulator.FIRE);
            Emulator.frame();
            Emulator.key(Emulator.FIRE);
            Emulator.until(4, 400);
            // Two extra frames at the menu before the next round calls toSelection.
            Emulator.frames(2);
        }
    }

    @Test
    public void aZombieAtTheHouseLosesTheLevelForRetryOrEnd() throws Exception {
        LevelPlayTest.toSelection(2, 2);
        LevelPlayTest.pick(0, 1);
        // The first zombie at the house opens the thunder offer; declining it loses the level.
        Emulator.until(14, 800);
        Emulator.frames(2);
        // Right soft key declines the thunder offer; play stays in state 3 until the loss dialog
        // opens.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(3, Emulator.state());
        for (int f = 0; f < 100 && !CursorRenderer.dialogOpen; f++) Emulator.frame();
        assertEquals(198, CursorRenderer.leftButton);
        assertEquals(199, CursorRenderer.rightButton);
        // Retry: the same level again from its card selection, lawn and sun reset.
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until(12, 20);
        assertEquals(2, i("levelIndex"));
        LevelPlayTest.selectionPages();
        LevelPlayTest.pick(0, 1);
        // Sun back at 50 and an empty first row show that the retry reset the level.
        assertEquals(50, CursorRenderer.sunAmount);
        assertNull(Zombie.headOfRow(0));
        // End: back to the main menu.
        Emulator.until(14, 800);
        Emulator.frames(2);
        Emulator.key(Emulator.RIGHT_SOFT);
        for (int f = 0; f < 100 && !CursorRenderer.dialogOpen; f++) Emulator.frame();
        // On the loss dialog the right soft key chooses end.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until(4, 400);
    }
}
