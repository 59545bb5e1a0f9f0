import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(true);
    }

    /** Presses RIGHT until the menu cursor sits on the item (the menu has 7 items). */
    private static void select(int item) {
        for (int i = 0; i < 7 && Menu.getCursor() != item; i++) {
            Emulator.key(Emulator.RIGHT);
            Emulator.frame();
        }
        assertEquals(item, Menu.getCursor());
    }

    /** Job 2: LEFT/RIGHT cycle with wrap-around, UP/DOWN don't move, left soft chooses (Exit -> its dialog, Back closes it). */
    @Test
    public void leftRightCycleTheEntriesAndLeftSoftChooses() {
        assertEquals(4, Emulator.state());
        select(0);
        Emulator.key(Emulator.LEFT);
        Emulator.frame();
        assertEquals(6, Menu.getCursor());
        Emulator.key(Emulator.RIGHT);
        Emulator.frame();
        assertEquals(0, Menu.getCursor());
        Emulator.key(Emulator.DOWN);
        Emulator.frame();
        assertEquals(0, Menu.getCursor());
        Emulator.key(Emulator.LEFT);
        Emulator.frame();
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.frame();
        assertTrue("exit confirm dialog open", CursorRenderer.dialogOpen);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        assertFalse(CursorRenderer.dialogOpen);
        assertEquals(4, Emulator.state());
        assertNotNull(MIDletBridge.getMIDletContext(Emulator.midlet));
    }

    /** Job 4: Help with fire, right soft returns to the main menu (not the pause menu). */
    @Test
    public void helpOpensAndRightSoftReturnsToTheMainMenu() {
        select(4);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertEquals(8, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        assertEquals(4, Emulator.state());
        assertEquals(1, Emulator.phase());
    }

    /** Job 5: About with fire; fire does not leave it, right soft returns to the main menu. */
    @Test
    public void aboutOpensAndRightSoftReturnsToTheMainMenu() {
        select(5);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertEquals(7, Emulator.state());
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        assertEquals(7, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        assertEquals(4, Emulator.state());
    }

    /** Job 6: Exit, confirmed with fire: the options are saved (sound choice read back on restart) and the MIDlet ends. */
    @Test
    public void exitAfterConfirmSavesAndEndsTheMidlet() throws Exception {
        select(6);
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        assertTrue(CursorRenderer.dialogOpen);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertNull("notifyDestroyed", MIDletBridge.getMIDletContext(Emulator.midlet));
        RecordStore rs = RecordStore.openRecordStore("options", false);
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();

        GameSave.setMusicOn(false); // forget the copy in memory: the restarted game must read the store
        Emulator.restart();
        Emulator.until(1, 20);
        assertTrue(GameSave.isMusicOn());
        assertTrue(MidiPlayer.enabled);
        Emulator.toMainMenu(true);
    }
}
