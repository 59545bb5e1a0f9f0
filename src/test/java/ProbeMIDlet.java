import javax.microedition.midlet.MIDlet;

/** Test host MIDlet: gives the record store a running MIDlet context. */
public class ProbeMIDlet extends MIDlet {
    static ProbeMIDlet started;

    protected void startApp() { started = this; }
    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) {}
}
