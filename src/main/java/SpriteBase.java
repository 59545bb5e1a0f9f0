import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the actions of a SpriteData. An action is a range of frame rows (frameTable: first, last
 * inclusive); a row holds a pose, a delay in ticks and an x/y step applied when the frame is entered.
 * loopMode -1 plays once and holds the last frame (animationEnded fires on every later tick);
 * loopMode n >= 0 wraps to frame n. Subclasses supply the anchor, the orientation (1 flips
 * horizontally, 2 vertically) and the start/end callbacks.
 */
public abstract class SpriteBase {
    public SpriteData spriteData;
    public int action;
    public int frame;
    public int frameCount;
    public int loopMode;
    // Ticks spent on the current frame.
    private int delay;
    // Cell group drawn for the current frame.
    private int pose;
    // Shared result of getRect.
    private final int[] rect = new int[4];

    public SpriteBase(SpriteData data) {
        spriteData = data;
    }

    // Starts an action at frame 0; loopMode is left alone.
    public void setAction(int a) {
        action = a;
        frameCount = spriteData.frameTable[2 * a + 1] - spriteData.frameTable[2 * a] + 1;
        setFrame(0);
        animationStarted();
    }

    // No bounds check.
    public final void setFrame(int f) {
        frame = f;
        delay = 0;
        pose = spriteData.frameSpans[4 * (spriteData.frameTable[2 * action] + f)];
    }

    // One game tick.
    public final void nextFrame() {
        short[] spans = spriteData.frameSpans;
        int r = spriteData.frameTable[2 * action] + frame;
        if (delay < spans[4 * r + 1]) {
            delay++;
            return;
        }
        if (frame >= frameCount - 1) {
            if (loopMode < 0) {
                animationEnded();
                return;
            }
            frame = loopMode - 1;
        }
        setFrame(frame + 1);
        r = 4 * (spriteData.frameTable[2 * action] + frame);
        int o = getOrientation();
        moveBy(o == 1 ? -spans[r + 2] : spans[r + 2], o == 2 ? -spans[r + 3] : spans[r + 3]);
        delay++;
    }

    public final void paint(Graphics g) {
        SpriteData d = spriteData;
        int ox = getDrawX();
        int oy = getDrawY();
        int so = getOrientation();
        for (int i = d.cellGroups[2 * pose]; i < d.cellGroups[2 * pose + 1]; i += 4) {
            int c = d.cellIds[i];
            int x = d.cellIds[i + 1];
            int y = d.cellIds[i + 2];
            int flag = d.cellIds[i + 3];
            if ((flag & 1) == 0) {
                // Image clip: sheet in bits 3-7, own flip in bits 1-2; H+V together is not drawn.
                int w = d.imageRefs[4 * c + 2];
                int h = d.imageRefs[4 * c + 3];
                int co = (flag & 7) >> 1;
                int t;
                if (co == so) {
                    t = 0;
                } else if (co == 0 || so == 0) {
                    t = co + so;
                } else {
                    continue;
                }
                if (so == 1) {
                    x = -x - w;
                } else if (so == 2) {
                    y = -y - h;
                }
                Image sheet = ((Image[]) d.images.elementAt((flag & 0xF8) >> 3))[0];
                if (sheet == null) {
                    continue;
                }
                // 2 = Sprite.TRANS_MIRROR, 1 = Sprite.TRANS_MIRROR_ROT180, 0 = Sprite.TRANS_NONE.
                g.drawRegion(sheet, d.imageRefs[4 * c], d.imageRefs[4 * c + 1], w, h,
                        t == 1 ? 2 : t == 2 ? 1 : 0, ox + x, oy + y, Graphics.TOP | Graphics.LEFT);
            } else if (flag > 0 && flag < 0x0F) {
                // Shape clip; 0x0F is a positioner and is never drawn.
                int old = g.getColor();
                x += ox;
                y += oy;
                if (flag <= 0x03) {
                    int[] s = d.rectA;
                    g.setColor(s[5 * c + 4]);
                    if (flag == 0x01) {
                        g.drawArc(x, y, s[5 * c], s[5 * c + 1], s[5 * c + 2], s[5 * c + 3]);
                    } else {
                        g.fillArc(x, y, s[5 * c], s[5 * c + 1], s[5 * c + 2], s[5 * c + 3]);
                    }
                } else if (flag == 0x05) {
                    int[] s = d.rectB;
                    g.setColor(s[3 * c + 2]);
                    g.drawLine(x, y, ox + s[3 * c], oy + s[3 * c + 1]);
                } else if (flag <= 0x09) {
                    int[] s = d.rectC;
                    g.setColor(s[3 * c + 2]);
                    if (flag == 0x07) {
                        g.drawRect(x, y, s[3 * c], s[3 * c + 1]);
                    } else {
                        g.fillRect(x, y, s[3 * c], s[3 * c + 1]);
                    }
                } else {
                    int[] s = d.rectD;
                    g.setColor(s[5 * c + 4]);
                    if (flag == 0x0B) {
                        g.drawRoundRect(x, y, s[5 * c], s[5 * c + 1], s[5 * c + 2], s[5 * c + 3]);
                    } else {
                        g.fillRoundRect(x, y, s[5 * c], s[5 * c + 1], s[5 * c + 2], s[5 * c + 3]);
                    }
                }
                g.setColor(old);
            }
        }
    }

    /**
     * The n-th positioner (flag 0x0F) of the current frame as {x, y, w, h} relative to the anchor,
     * mirrored by the orientation, or null if there is none. The array is shared between calls.
     */
    public final int[] getRect(int n) {
        SpriteData d = spriteData;
        for (int i = d.cellGroups[2 * pose]; i < d.cellGroups[2 * pose + 1]; i += 4) {
            if (d.cellIds[i + 3] != 0x0F || n-- > 0) {
                continue;
            }
            int c = d.cellIds[i];
            int w = d.links[2 * c];
            int h = d.links[2 * c + 1];
            int x = d.cellIds[i + 1];
            int y = d.cellIds[i + 2];
            int so = getOrientation();
            if (so == 1) {
                x = -x - w;
            } else if (so == 2) {
                y = -y - h;
            }
            rect[0] = x;
            rect[1] = y;
            rect[2] = w;
            rect[3] = h;
            return rect;
        }
        return null;
    }

    // Called by setAction.
    public abstract void animationStarted();

    // Called on every tick while a one-shot action (loopMode < 0) holds its last frame.
    public abstract void animationEnded();

    // 0 normal, 1 flipped horizontally, 2 flipped vertically.
    public abstract byte getOrientation();

    public abstract int getDrawX();

    public abstract int getDrawY();

    // Applies a frame's position step.
    public abstract void moveBy(int dx, int dy);
}
