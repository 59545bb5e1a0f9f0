import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet the phone starts. It builds the game canvas once (the canvas goes full screen, seeds
 * the game and starts its own thread) and shows it; hiding and showing are left to the canvas.
 */
public class ZombieMIDlet extends MIDlet {
    private CursorRenderer canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new CursorRenderer(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /** Saves the options and the game records, then ends the MIDlet. */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameSave.save(0, true);
        GameSave.save(1, true);
        notifyDestroyed();
    }
}
