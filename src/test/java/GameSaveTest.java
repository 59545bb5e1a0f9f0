/*
 * Tests GameSave against the emulator's in-memory record store, after the setup loads both save
 * sections once. One test checks the options store's record count and size, one saves values and
 * reads them back, one checks that a paid count is kept when raised to a lower value. All three
 * tests share one static GameSave state.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameSaveTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
        GameSave.load(0, true);
        GameSave.load(1, true);
    }

    @Test
    public void aFreshStoreHoldsOneFullRecord() throws Exception {
        RecordStore options = RecordStore.openRecordStore("options", false);
        assertEquals(1, options.getNumRecords());
        assertEquals(107, options.getRecordSize(1));
        options.closeRecordStore();
    }

    @Test
    public void savedRecordsAreReadBack() {
        GameSave.setMusicOn(true);
        GameSave.setSlot(2);
        GameSave.setLevelReached(5);
        GameSave.raiseLevel(6, 2);
        GameSave.save(0, true);
        GameSave.save(1, true);

        // Changing these values after the save means only the load can restore them, so the
        // asserts below cannot pass on values still held in memory.
        GameSave.setMusicOn(false);
        GameSave.setSlot(0);
        GameSave.load(0, true);
        GameSave.load(1, true);
        assertTrue(GameSave.isMusicOn());
        assertEquals(2, GameSave.getSlot());
        assertEquals(5, GameSave.getLevelReached());
        assertEquals(0, GameSave.getLevelReachedAt(0));
        assertEquals(2, GameSave.getLevel(6));
    }

    @Test
    public void paidCountOnlyRises() {
        GameSave.raiseLevel(3, 1);
        // A lower value after 1 must leave the level at 1.
        GameSave.raiseLevel(3, 0);
        assertEquals(1, GameSave.getLevel(3));
    }
}
