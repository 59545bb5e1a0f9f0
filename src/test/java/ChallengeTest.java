import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChallengeTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void challengeIsSoldThenItsRoundsKeepTheBoard() throws Exception {
        Emulator.toMainMenu(true);
        GameSave.markFlag(0);                         // the pea, earned in the story
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);                  // Challenge Mode
        assertEquals(14, Emulator.state());
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);                  // buy: the real GameMenu, whose SMS fails
        Emulator.settle();
        assertFalse(GameSave.isDone());
        assertEquals(0, GameSave.getLevel(8));
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.state());

        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.settle();
        Emulator.pay();
        assertTrue(GameSave.isDone());
        assertTrue(CursorRenderer.demoMode);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.key(Emulator.FIRE);
        assertEquals(16, Emulator.state());
        Emulator.frames(1);
        assertEquals(1, Menu.getCursor());            // round 0: only "Start"
        Emulator.key(Emulator.FIRE);
        toPlay();
        for (int i = 0; i < 300 && Emulator.canvas.slotState[0] != 3; i++) Emulator.frame();   // card ready
        Emulator.key(Emulator.LEFT);                  // to the pea's card
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);                  // plant at row 3, column 2
        assertEquals(0, GameUnit.grid[2][1].type);

        // Six zombies come from frame 100 to 700; every 150 frames the player calls the thunder and test code pays.
        for (int f = 1; Emulator.state() != 2; f++) {
            assertTrue("round not won", f < 1500);
            Emulator.frame();
            if (f % 150 == 0) {
                Emulator.key(Emulator.STAR);
                Emulator.frames(1);
                Emulator.key(Emulator.FIRE);
                Emulator.settle();
                Emulator.pay();
                assertEquals(3, Emulator.state());
            }
        }
        assertEquals(1, GameSave.getRound());
        byte[] types = new byte[45];
        GameSave.getBoardTypes(types);
        assertEquals(0, types[2 * 9 + 1]);
        int sun = GameSave.getSun();

        toPlay();                                     // round 1 starts on the kept board
        assertEquals(0, GameUnit.grid[2][1].type);
        assertEquals(sun, CursorRenderer.sunAmount);
    }

    /** Loading, card selection: the pea into the first slot, "start", OK to the warning, play. */
    private static void toPlay() {
        Emulator.until(12, 400);
        Emulator.frames(62);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until(3, 100);
    }
}
