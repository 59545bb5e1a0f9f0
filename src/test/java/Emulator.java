import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game under MicroEmulator's headless host once per test JVM, with an in-memory record
 * store, and drives its canvas: keys in, one paint call a frame on an offscreen image.
 */
final class Emulator {
    static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static ZombieMIDlet midlet;
    static CursorRenderer canvas;
    static Image screen;

    static synchronized void start() throws Exception {
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ZombieMIDlet"});
        for (int i = 0; i < 100 && (CursorRenderer.midlet == null || Display.getDisplay(CursorRenderer.midlet).getCurrent() == null); i++) Thread.sleep(50);
        midlet = CursorRenderer.midlet;
        canvas = (CursorRenderer) Display.getDisplay(midlet).getCurrent();
        screen = Image.createImage(176, 208);
        quiet();
    }

    /** Stops the game thread's own repaints, so that the test alone paints the frames. */
    static void quiet() throws InterruptedException {
        CursorRenderer.suspended = true;
        Thread.sleep(250);
    }

    static Graphics frame() {
        Graphics g = screen.getGraphics();
        canvas.paint(g);
        return g;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Presses and releases a key; the game acts on the release, on the next frame. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
    }

    static int state() {
        return GameUtil.getCurrentLow();
    }

    static int phase() {
        return GameUtil.getCurrentHigh();
    }
}
