import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class PurchaseTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void storyModeIsSoldBeforeItsSaveSlotsOpen() throws Exception {
        boot();
        Emulator.key(Emulator.FIRE);                  // Story Mode
        assertEquals(14, Emulator.state());
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);                  // buy: the real GameMenu, whose SMS fails
        Emulator.settle();
        assertEquals(0, GameSave.getLevel(6));
        assertEquals(0, GameSave.getStat(6));
        assertFalse(GameSave.isSecondFlagSet());
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.state());

        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.settle();
        Emulator.pay();                                        // both messages sent: paid, owned, live, saved
        assertEquals(2, GameSave.getLevel(6));
        assertEquals(2, GameSave.getStat(6));
        assertTrue(GameSave.isSecondFlagSet());
        assertEquals(5, CursorRenderer.pageCount);
        assertEquals(2, GameUtil.readRecord("options", 1, 107)[3 + 6]);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.state());

        GameSave.setSlot(1);                          // the second slot holds an earlier game
        GameSave.setStarted(1);
        GameSave.setLevelReached(5);
        GameSave.setSlot(0);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(1);
        assertEquals(15, Emulator.state());
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);                  // "delete"
        Emulator.key(Emulator.FIRE);
        assertEquals(0, GameSave.getStarted(1));
        assertEquals(0, GameSave.getLevelReachedAt(1));
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);                  // "load" the empty first slot
        assertEquals(0, GameSave.getSlot());
        assertEquals(1, GameSave.getStarted(0));
        Emulator.until(3, 400);
        assertTrue(Emulator.canvas.autoPlay);
    }

    @Test
    public void thunderIsOfferedInPlayAndUnpaidPlayGoesOn() throws Exception {
        boot();
        GameSave.raiseLevel(6, 2);                    // Story Mode paid earlier
        GameSave.setStarted(1);                      // the first slot reached 1-1 after one full story
        GameSave.setPlaythroughs(1);
        GameSave.setLevelReached(2);
        GameSave.markFlag(0);
        GameSave.markFlag(1);
        Emulator.key(Emulator.FIRE);                  // Story Mode: save slots
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);                  // load: level select
        Emulator.until(11, 10);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);                  // 1-1: card selection
        Emulator.until(12, 400);
        Emulator.frames(70);
        Emulator.key(Emulator.FIRE);                  // pea, sunflower, "start"
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.until(3, 100);
        Emulator.frames(120);                         // the first zombie is on the lawn
        assertTrue(zombies());
        Emulator.key(Emulator.STAR);
        assertEquals(14, Emulator.state());
        Emulator.frames(1);
        Emulator.key(Emulator.FIRE);                  // buy: the real GameMenu, whose SMS fails
        Emulator.settle();
        assertEquals(0, GameSave.getStat(7));
        assertFalse(CursorRenderer.keyLeft);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(3, Emulator.state());
        Emulator.frames(40);
        assertEquals(3, Emulator.state());
        assertTrue(zombies());
    }

    private static boolean zombies() {
        for (int row = 0; row < 5; row++) if (Zombie.headOfRow(row) != null) return true;
        return false;
    }

    /** To the main menu: the first test boots, later ones start the MIDlet again on an emptied store. */
    private static void boot() throws Exception {
        if (Emulator.state() > 1) {
            for (String name : new String[] {"_bOptions", "_bSlots"}) {
                Field f = GameSave.class.getDeclaredField(name);
                f.setAccessible(true);
                java.util.Arrays.fill((byte[]) f.get(null), (byte) 0);
            }
            GameSave._nSlotBase = 0;
            Emulator.restart();                       // destroyApp saves the emptied records
        }
        Emulator.toMainMenu(true);
    }
}
