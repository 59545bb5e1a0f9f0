import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sprite player (SpriteBase through Effect and Animator) on the game's own sprite files, read by
 * ResourceLoader and ImageLoader. The placeholder files give every action the rows 0..10 with delay
 * 1 and one clip centred on the anchor, so some tests first change a freshly loaded copy to make a
 * rule visible.
 */
public class SpritePlayerTest {
    private static final int BG = 0x000000;

    @BeforeClass
    public static void host() throws Exception {
        Emulator.start();
        Emulator.toMainMenu(false);
    }

    private static SpriteData load(String path) throws Exception {
        return ResourceLoader.loadData(path, false, ImageLoader.getInstance());
    }

    private static Image blank() {
        Image img = Image.createImage(176, 208);
        Graphics g = img.getGraphics();
        g.setColor(BG);
        g.fillRect(0, 0, 176, 208);
        return img;
    }

    private static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    @Test
    public void framesAdvanceWithTheirDelaysAndStepTheSprite() throws Exception {
        SpriteData d = load("/pl00");
        // Action 2 plays rows 3..6; delays 2, 0, 3, 1; row 4 steps x by 4, row 5 steps y by -3.
        d.frameTable[4] = 3;
        d.frameTable[5] = 6;
        int[] delays = {2, 0, 3, 1};
        for (int r = 0; r < 4; r++) d.frameSpans[4 * (3 + r) + 1] = (short) delays[r];
        d.frameSpans[4 * 4 + 2] = 4;
        d.frameSpans[4 * 5 + 3] = -3;

        Effect e = new Effect(d, 50, 60);
        e.setAction(2);
        assertEquals(4, e.frameCount);
        // Frame 0 shows delay + 1 ticks, a later frame max(delay, 1) ticks; then it loops (loopMode 0).
        int[] expected = {0, 0, 1, 2, 2, 2, 3, 0};
        for (int t = 0; t < expected.length; t++) {
            e.nextFrame();
            assertEquals("frame after tick " + (t + 1), expected[t], e.frame);
            if (t == 2) assertEquals(54, e.x);
            if (t == 3) assertEquals(57, e.y);
        }
    }

    @Test
    public void aOneShotActionEndsAndALoopingOneWraps() throws Exception {
        Effect e = new Effect(load("/effect"), 0, 0);
        e.play(3, 1);
        for (int t = 0; t < 11; t++) e.nextFrame();
        assertEquals(10, e.frame);
        assertTrue(e.playing);
        e.nextFrame();
        assertFalse(e.playing);
        e.nextFrame();
        assertEquals("holds its last frame", 10, e.frame);

        e.loopMode = 3;
        e.setAction(1);
        for (int t = 0; t < 12; t++) e.nextFrame();
        assertEquals("wraps to frame loopMode", 3, e.frame);
        assertTrue(e.playing);
    }

    @Test
    public void aTurnedZombieIsDrawnMirroredWithAMirroredHitBox() throws Exception {
        // /zb01 with its clip and positioner moved right of the anchor, and a sheet whose left half
        // is red and right half blue, so that mirroring shows.
        SpriteData d = load("/zb01");
        d.cellIds[1] = 0;
        d.cellIds[5] = 3;
        Image sheet = Image.createImage(20, 40);
        Graphics sg = sheet.getGraphics();
        sg.setColor(0xff0000);
        sg.fillRect(0, 0, 10, 40);
        sg.setColor(0x0000ff);
        sg.fillRect(10, 0, 10, 40);
        d.images.setElementAt(new Image[] {sheet, null, null}, 0);

        Zombie z = Zombie.create(new int[] {0, 10, 0, 0, 100, 1, 8, 0}, 100, 2);
        z.animator.spriteData = d;
        z.animator.setAction(1);
        int ax = z.getDrawX(), ay = z.getDrawY();

        assertArrayEquals(new int[] {3, -40, 20, 40}, z.animator.getRect(0).clone());
        Image img = blank();
        z.animator.paint(img.getGraphics());
        assertEquals(0xff0000, rgb(img, ax + 2, ay - 20));
        assertEquals(0x0000ff, rgb(img, ax + 17, ay - 20));
        assertEquals(BG, rgb(img, ax - 3, ay - 20));

        z.hurtWith(0, 0, 0, 0, 1); // turned round, as plant type 10 does (GameUnit.updateBomb)
        assertEquals(1, z.animator.getOrientation());
        assertArrayEquals(new int[] {-23, -40, 20, 40}, z.animator.getRect(0).clone());
        img = blank();
        z.animator.paint(img.getGraphics());
        assertEquals(0x0000ff, rgb(img, ax - 17, ay - 20));
        assertEquals(0xff0000, rgb(img, ax - 2, ay - 20));
        assertEquals(BG, rgb(img, ax + 2, ay - 20));
        z.setState(4);
        z.update(); // leaves the active list
    }

    @Test
    public void paintPutsTheClipWhereItsAnchorSays() throws Exception {
        // /pl00: one 18x22 clip of /plants.png at (-9, -22) from the anchor.
        SpriteData d = load("/pl00");
        int plant = rgb(ImageLoader.plantImage, 0, 0);
        assertNotEquals(BG, plant);
        Effect e = new Effect(d, 60, 100);
        e.setAction(1);
        Image img = blank();
        e.paint(img.getGraphics());
        assertEquals(plant, rgb(img, 51, 78));
        assertEquals(plant, rgb(img, 68, 99));
        assertEquals(BG, rgb(img, 50, 90));
        assertEquals(BG, rgb(img, 69, 90));
        assertEquals(BG, rgb(img, 60, 77));
        assertEquals(BG, rgb(img, 60, 100));
    }
}
