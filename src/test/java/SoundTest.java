import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    private static void assertSound(boolean on, int item, int label) {
        assertEquals(on, GameSave.isMusicOn());
        assertEquals(on, MidiPlayer.enabled);
        assertEquals(label, Menu.getItem(item));
    }

    /** Job 3: right soft at the prompt turns sound off; main menu item 3 and pause menu item 4 flip it, with save byte and player. */
    @Test
    public void soundChoiceFollowsPromptMainMenuAndPauseMenu() {
        Emulator.toMainMenu(false);
        assertSound(false, 3, 39);
        while (Menu.getCursor() != 3) {
            Emulator.key(Emulator.RIGHT);
            Emulator.frame();
        }
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        assertSound(true, 3, 38);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.frame();
        assertSound(false, 3, 39);

        // Pause menu from the level the story path opens (activation paid in test code), intro stepped with 5.
        GameSave.raiseLevel(6, 2);
        while (Menu.getCursor() != 0) {
            Emulator.key(Emulator.LEFT);
            Emulator.frame();
        }
        Emulator.key(Emulator.FIRE);
        Emulator.until(15, 5);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        Emulator.key(Emulator.FIRE);
        Emulator.until(3, 100);
        for (int i = 0; i < 6 && Emulator.state() == 3; i++) {
            Emulator.key(Emulator.FIRE);
            Emulator.frames(2);
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.frames(2);
        }
        assertEquals(5, Emulator.state());
        for (int i = 0; i < 8 && Menu.getCursor() != 4; i++) {
            Emulator.key(Emulator.DOWN);
            Emulator.frame();
        }
        assertSound(false, 4, 39);
        Emulator.key(Emulator.FIRE);
        Emulator.frame();
        assertSound(true, 4, 38);
        assertEquals(5, Emulator.state());
    }
}
