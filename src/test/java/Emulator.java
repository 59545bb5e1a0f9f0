import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Runs the game under MicroEmulator's headless host, with an in-memory record store, and drives its
 * canvas as a player would: keys in, then one paint call a frame on an offscreen image.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int STAR = 42, POUND = 35, KEY1 = 49, KEY3 = 51, KEY7 = 55, KEY9 = 57;
    static ZombieMIDlet midlet;
    static CursorRenderer canvas;
    static Image screen;

    /** Starts the host and the MIDlet once per test JVM (each test class has its own JVM). */
    static synchronized void start() throws Exception {
        if (midlet != null) return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ZombieMIDlet"});
        screen = Image.createImage(176, 208);
        attach(null);
    }

    /** Waits for the MIDlet the host started, then stops the game thread's own repaints. */
    private static void attach(ZombieMIDlet old) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (CursorRenderer.midlet != null && CursorRenderer.midlet != old
                    && Display.getDisplay(CursorRenderer.midlet).getCurrent() instanceof CursorRenderer) break;
            Thread.sleep(50);
        }
        midlet = CursorRenderer.midlet;
        canvas = (CursorRenderer) Display.getDisplay(midlet).getCurrent();
        quiet();
    }

    /** The test alone paints the frames: the game thread skips its repaint while suspended. */
    static void quiet() throws InterruptedException {
        CursorRenderer.suspended = true;
        Thread.sleep(150);
        // The host paints on its event thread; a call queued behind it runs once any paint is done.
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) { done.notify(); }
                }
            });
            done.wait(5000);
        }
    }

    /** Starts the MIDlet again in the same host, on the same record store. */
    static void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        attach(midlet);
    }

    static Graphics frame() {
        Graphics g = screen.getGraphics();
        canvas.paint(g);
        return g;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Presses and releases a key, then paints the frame that acts on it. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
    }

    static int state() {
        return GameUtil.getState();
    }

    static int phase() {
        return GameUtil.getPhase();
    }

    /** Paints frames until the game reaches the state, failing after max frames. */
    static void until(int state, int max) {
        for (int i = 0; i < max && state() != state; i++) frame();
        if (state() != state) fail("state " + state() + " phase " + phase() + ", expected " + state);
    }

    /** Boots through the sound prompt (left soft: on, right soft: off) and the title to the main menu. */
    static void toMainMenu(boolean sound) {
        until(1, 20);
        frames(2);
        key(sound ? LEFT_SOFT : RIGHT_SOFT);
        until(19, 400);
        frames(2);
        key(FIRE);
        until(4, 20);
        frames(2);
    }

    /** Paints frames until the purchase thread has answered and the game took the answer. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 100 && canvas.purchaseFailed; i++) {
            Thread.sleep(10);
            frame();
        }
        assertFalse(canvas.purchaseFailed);
    }

    /** Test code pays: GameMenu's answer becomes "sent", which the game takes on the next frame. */
    static void pay() throws Exception {
        Field result = GameMenu.class.getDeclaredField("result");
        result.setAccessible(true);
        result.setInt(null, 1);
        frame();
    }

    /** RGB of one screen pixel. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
