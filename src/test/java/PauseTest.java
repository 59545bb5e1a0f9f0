import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The system (pause) menu in a level, and hiding/showing the app. */
public class PauseTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    /** A story slot: skip the intro, answer yes, close level 0's first two dialogs (free play on the card panel). */
    static void toTutorialLevel() {
        TutorialTest.openSlot(0);
        TutorialTest.toQuestion(true);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.until(3, 400);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertFalse(Emulator.canvas.textVisible);
    }

    /** Moves the system-menu cursor to the item and confirms it. */
    static void choose(int item) {
        for (int i = 0; i < 8 && Menu.getCursor() != item; i++) Emulator.key(Menu.getCursor() < item ? Emulator.DOWN : Emulator.UP);
        assertEquals(item, Menu.getCursor());
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
    }

    /** Opens the item's screen from the system menu and leaves it with the right soft key. */
    static void visit(int item, int state) {
        choose(item);
        Emulator.until(state, 20);
        Emulator.frames(2);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until(5, 20);
        Emulator.frames(2);
    }

    @Test
    public void rightSoftInALevelOpensTheSystemMenuAndEachItemWorks() {
        toTutorialLevel();
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        assertEquals(5, Emulator.state());

        choose(4);
        assertFalse(GameSave.isMusicOn());
        Emulator.key(Emulator.FIRE);
        assertTrue(GameSave.isMusicOn());
        visit(5, 8);
        visit(2, 10);
        visit(3, 17);

        choose(0);
        assertEquals(3, Emulator.state());
        assertEquals(1, Emulator.phase());
        assertEquals(2, Emulator.canvas.textOffset);

        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        choose(1);
        Emulator.key(Emulator.FIRE);
        Emulator.until(3, 200);
        Emulator.frames(2);
        assertEquals(0, Emulator.canvas.textOffset);

        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.frames(2);
        choose(6);
        Emulator.key(Emulator.FIRE);
        Emulator.until(4, 400);
    }

    /** Showing the app again resumes the music that played when it was hidden, and none that the game stopped since. */
    @Test
    public void showingTheAppAgainResumesOnlyMusicThatWasPlaying() throws Exception {
        TutorialTest.toMainMenu();
        assertEquals(0, MidiPlayer.currentTrack);
        Emulator.canvas.hideNotify();
        assertEquals(-1, MidiPlayer.currentTrack);
        Emulator.canvas.showNotify();
        assertEquals(0, MidiPlayer.currentTrack);

        // The almanac's loading screen stops the music (flag 0: a level 0 was started).
        GameSave.markFlag(0);
        Emulator.quiet();
        for (int i = 0; i < 7 && Menu.getCursor() != 2; i++) Emulator.key(Emulator.RIGHT);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        assertEquals(2, Emulator.state());
        assertEquals(-1, MidiPlayer.currentTrack);
        Emulator.canvas.hideNotify();
        Emulator.canvas.showNotify();
        assertEquals(-1, MidiPlayer.currentTrack);
        Emulator.quiet();
        Emulator.until(10, 200);
        Emulator.frames(2);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.until(4, 20);
    }

    @Test
    public void hiddenGameFreezesAndComesBackToTheSystemMenuInPlay() throws Exception {
        TutorialTest.openSlot(0);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(2);
        assertEquals(2, Emulator.canvas.textOffset);
        assertFalse(Emulator.canvas.textVisible);
        int clock = TutorialTest.field("waveTimer");
        Emulator.canvas.hideNotify();
        assertEquals(3, Emulator.phase());
        Emulator.frames(30);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(clock, TutorialTest.field("waveTimer"));
        assertEquals(3, Emulator.state());

        Emulator.canvas.showNotify();
        Emulator.quiet();
        Emulator.frames(2);
        assertEquals(5, Emulator.state());
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(3, Emulator.state());
        Emulator.frames(30);
        assertTrue(TutorialTest.field("waveTimer") > clock);
    }
}
