/*
 * Boots the MIDlet from its sound prompt through logo, loading and title to the main menu,
 * checking states, a top-row pixel and that left soft turns sound on.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    /** Job 1: prompt (black), left soft = sound on, white logo, loading, "press 5" title, fire to the main menu. */
    @Test
    public void bootsThroughSoundPromptAndTitleToTheMainMenu() {
        Emulator.until(1, 20);
        Emulator.frames(2);
        assertEquals(0x000000, Emulator.pixel(100, 5));
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.frame();
        assertEquals(1, Emulator.state());
        assertEquals(0xffffff, Emulator.pixel(100, 5));
        assertTrue(GameSave.isMusicOn());
        assertTrue(MidiPlayer.enabled);
        // Waits for state 2, then up to 400 frames for the title state 19.
        Emulator.until(2, 40);
        Emulator.until(19, 400);
        Emulator.frames(2);
        // UP must not leave the title; only fire does.
        Emulator.key(Emulator.UP);
        Emulator.frame();
        assertEquals(19, Emulator.state());
        Emulator.key(Emulator.FIRE);
        Emulator.until(4, 20);
        Emulator.frames(2);
        assertEquals(0, Menu.getCursor());
    }
}
