import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
    }

    @Test
    public void bootsToTheTitle() {
        assertNotNull(Emulator.canvas);
        for (int i = 0; i < 5; i++) { Emulator.frame(); System.out.println("state " + Emulator.state() + " phase " + Emulator.phase()); }
        Emulator.key(Emulator.LEFT_SOFT);
        for (int i = 0; i < 80; i++) { Emulator.frame(); System.out.println("state " + Emulator.state() + " phase " + Emulator.phase()); }
    }
}
