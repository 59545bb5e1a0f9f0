import javax.microedition.midlet.MIDlet;

/** Starts MicroEmulator's headless host once per test JVM, with an in-memory record store. */
final class Emulator {
    static MIDlet midlet;

    static synchronized void start() throws Exception {
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ProbeMIDlet"});
        for (int i = 0; i < 100 && ProbeMIDlet.started == null; i++) Thread.sleep(50);
        midlet = ProbeMIDlet.started;
    }
}
