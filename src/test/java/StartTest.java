import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void bootsThroughSoundPromptAndTitleToTheMainMenu() {
        Emulator.toMainMenu(true);
        assertEquals(4, Emulator.state());
        assertTrue(GameSave.isActive());
    }
}
