/*
 * Plays a fresh third story slot through tutorial level 0 into level 1, turns sound off and exits
 * through the system menu, then checks the bytes saved in the "options" and "game" record stores
 * and that a restarted MIDlet reads them back and reopens level 1.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Progress and options survive quitting through the game's exit and starting the MIDlet again. */
public class ProgressTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void wonLevelAndSoundChoiceAreReadBackAfterRestart() throws Exception {
        TutorialTest.openSlot(2);
        TutorialTest.toQuestion(true);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until(3, 400);
        TutorialTest.playTutorialLevel();
        TutorialTest.nextLevel(3);
        int rating = GameSave.getAwards(0);
        assertTrue(rating != 0);

        // In level 1: system menu, sound off, then exit and confirm.
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        PauseTest.choose(4);
        assertFalse(GameSave.isMusicOn());
        // Item 7 of the system menu is exit; the next fire confirms its dialog before the records
        // are read.
        PauseTest.choose(7);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);

        byte[] options = GameUtil.readRecord("options", 1, 107);
        // The game record holds three 68-byte slots, so the bytes of slot 2 start at offset 136.
        byte[] slots = GameUtil.readRecord("game", 1, 3 * 68);
        assertEquals(0, options[0]);
        assertEquals(2, options[1]);
        assertEquals(1, slots[2 * 68 + 2]);
        assertEquals(1, slots[2 * 68 + 4 + 1]);
        assertEquals(rating, slots[2 * 68 + 41]);

        Emulator.restart();
        Emulator.until(1, 20);
        assertFalse(GameSave.isMusicOn());
        assertEquals(2, GameSave.getSlot());
        assertEquals(1, GameSave.getLevelReached());
        assertEquals(rating, GameSave.getAwards(0));

        Emulator.toMainMenu(false);
        Emulator.key(Emulator.FIRE);
        Emulator.until(15, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.until(3, 400);
        Emulator.frames(2);
        assertEquals(1, CursorRenderer.levelIndex);
        assertFalse(Emulator.canvas.autoPlay);
        // Level 1 opens with cards 0 and 1 and an empty third card slot.
        assertArrayEquals(new int[] {0, 1, -1}, TutorialTest.cards());
    }
}
