/*
 * Static helpers shared across the game: fixed-point packing with an 8-bit shift, a random range,
 * reads from one shared resource stream, a state and phase pair with an eight-entry history ring,
 * RMS record load and save, text and clipped image drawing, and SMS sending. Every read method
 * acts on the stream most recently opened by openResource, so reads must follow the open in file
 * order. advance saves the state being left into the history before switching, and peekHistory
 * reads back that newest entry. Record store errors are caught and printed, and sendSms reports
 * send failures by returning false.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameUtil {
    /**
     * Fixed-point shift, so one unit is 256. pack(3, 5) gives 773 and unpack(773) gives 3, so j
     * must stay within 0..255 or it spills into the bits of i; unpack shifts arithmetically, so
     * negative values keep their sign.
     */
    private static int shift    = 8;
    /**
     * Stays null until seedRandom runs, so randomRange needs seedRandom called first.
     */
    private static Random random = null;
    private static DataInputStream input = null;
    private static int currentState  = 0;
    private static int currentPhase = 0;
    /**
     * Ring of eight saved entries; historyIndex stays within 0..7 and points at the newest one.
     */
    private static int[] history   = new int[8];
    private static int historyIndex = 0;

    public static int getUnit() {
        return 1 << shift;
    }

    public static int pack(int i, int j) {
        return (i << shift) | j;
    }

    public static int unpack(int i) {
        return i >> shift;
    }

    public static void seedRandom() {
        random = new Random();
    }

    /**
     * Returns a value in [low, high) after swapping reversed bounds: randomRange(10, 3) yields
     * 3..9. Masking the sign bit keeps the modulo non-negative. Equal bounds divide by zero and
     * throw ArithmeticException.
     */
    public static int randomRange(int low, int high) {
        if (low > high) {
            int tmp = low;
            low  = high;
            high = tmp;
        }
        return low + (random.nextInt() & 0x7fffffff) % (high - low);
    }

    /**
     * Closes the previous stream first, so only one resource stream is open at a time. The name is
     * resolved through the String class, so a relative name would be looked up in String's
     * package; paths therefore start with a slash.
     */
    public static void openResource(String res) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = new DataInputStream("".getClass().getResourceAsStream(res));
    }

    /**
     * Masks to 0..255; readUShort likewise gives 0..65535, while readShort keeps the sign.
     */
    public static int readUByte() throws IOException {
        return input.readByte() & 0xff;
    }

    public static int readUShort() throws IOException {
        return input.readShort() & 0xffff;
    }

    public static int readShort() throws IOException {
        return input.readShort();
    }

    public static int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * Returns the count actually skipped, which may be less than n.
     */
    public static long skipBytes(int n) throws IOException {
        return input.skip(n);
    }

    /**
     * One-axis overlap test with strict bounds: spans that only touch, such as 0..10 and 10..20,
     * do not overlap.
     */
    public static boolean rectsOverlap(int ax1, int ax2, int bx1, int bx2) {
        if (ax1 < bx2 && ax2 > bx1) {
            return true;
        }
        return false;
    }

    public static void resetState() {
        currentState = 0;
        currentPhase = 0;
        historyIndex = 0;
    }

    /**
     * Advances the ring index before writing and wraps 7 back to 0, so the ninth push overwrites
     * the first.
     */
    private static void pushHistory() {
        if (historyIndex >= 7) {
            historyIndex = 0;
        } else {
            historyIndex++;
        }
        // Stores the phase above bit 8 and the state in the bottom byte. The state must fit in 0..255 for
        // peekHistory to return it intact.
        history[historyIndex] = (currentPhase << 8) | currentState;
    }

    private static void setCurrent(int state, int phase) {
        currentState = state;
        currentPhase = phase;
    }

    public static void setPhase(int phase) {
        currentPhase = phase;
    }

    /**
     * The push must come before the new state is set, so that the history holds the state being
     * left.
     */
    public static void advance(int state, int phase) {
        pushHistory();
        setPhase(2);
        setCurrent(state, phase);
    }

    public static int getState() {
        return currentState;
    }

    public static int getPhase() {
        return currentPhase;
    }

    /**
     * Returns only the state byte of the newest entry, which is the state that was current before
     * the last advance.
     */
    public static int peekHistory() {
        return history[historyIndex] & 0xFF;
    }

    /**
     * Returns the stored bytes of record id, or a zeroed array of size after creating that record.
     * RMS ids start at 1, and the record count is taken as the highest id: with 1 record and id 4,
     * padding records 2 and 3 are added first so the new record lands at 4. A stored record longer
     * than size makes getRecord throw, and the exception is printed. If opening the store fails,
     * null is returned.
     */
    public static byte[] readRecord(String store, int id, int size) {
        RecordStore rs = null;
        byte[] data = null;

        try {
            rs = RecordStore.openRecordStore(store, true);
            int numRecords = rs.getNumRecords();
            data = new byte[size];

            if (numRecords >= id) {
                int len = rs.getRecord(id, data, 0);
                Debug.checkLogged(len == size,
                        "Record size changed. please delete it.", true);
            } else {
                for (int i = numRecords; i < id - 1; i++) {
                    rs.addRecord(new byte[]{0}, 0, 1);
                }
                rs.addRecord(data, 0, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Overwrites record label when it exists. Otherwise it adds a record, which takes the next id,
     * so a new label must equal the record count plus one to land where expected.
     */
    public static void writeRecord(String store, int label, byte[] data) {
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore(store, true);
            int numRecords = rs.getNumRecords();

            if (numRecords >= label) {
                rs.setRecord(label, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one line per newline and returns the total height. For "ab\n\ncd" with lineHeight 10,
     * it draws ab at y, skips the empty line but still advances, draws cd at y + 20 and returns
     * 30; an empty string returns lineHeight.
     */
    public static int drawMultiline(Graphics gfx, String str, int x, int y, int lineHeight, int anchor) {
        int drawY = y;
        int lineStart = 0;
        int newline = str.indexOf('\n');

        while (newline != -1) {
            if (newline > lineStart) {
                gfx.drawSubstring(str, lineStart, newline - lineStart, x, drawY, anchor);
            }
            drawY += lineHeight;
            lineStart = newline + 1;
            newline = str.indexOf('\n', lineStart);
        }

        gfx.drawSubstring(str, lineStart, str.length() - lineStart, x, drawY, anchor);
        drawY += lineHeight;
        return drawY - y;
    }

    /**
     * Cuts the text every charsPerLine characters, regardless of words: 10 characters at 4 per
     * line draw 4, 4 and 2 characters and return 3 * lineHeight. charsPerLine must be positive, or
     * i never reaches len. An empty string returns 0.
     */
    public static int drawWrapped(Graphics gfx, String str, int charsPerLine, int x, int y, int lineHeight, int anchor) {
        int drawY = y;
        int i = 0;
        int len = str.length();

        while (i < len) {
            int end = i + charsPerLine;
            if (end > len) {
                end = len;
            }
            gfx.drawSubstring(str, i, end - i, x, drawY, anchor);
            drawY += lineHeight;
            i += charsPerLine;
        }

        return drawY - y;
    }

    /**
     * Synchronized so that only one send runs at a time. Returns false when opening the connection
     * or sending throws.
     */
    public static synchronized boolean sendSms(String number, String body) {
        boolean success = true;
        char[] digits = number.toCharArray();
        String address;

        // Numbers starting with 106 are used unchanged, and others get a leading plus unless they
        // already have one. This test runs outside the try, so an empty number, or one such as 10,
        // throws ArrayIndexOutOfBoundsException to the caller.
        if (digits[0] == '1' && digits[1] == '0' && digits[2] == '6') {
            address = new StringBuffer().append("sms://").append(number).toString();
        } else if (digits[0] != '+') {
            address = new StringBuffer().append("sms://+").append(number).toString();
        } else {
            address = new StringBuffer().append("sms://").append(number).toString();
        }

        try {
            MessageConnection conn = (MessageConnection) Connector.open(address);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setAddress(address);
            msg.setPayloadText(body);
            conn.send(msg);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Draws a translateX by translateY region of img, whose top-left is at (drawX, drawY) in the
     * image, at (x, y) using the Graphics anchor bits RIGHT, HCENTER, BOTTOM and VCENTER. The clip
     * is set to the destination box, and the whole image is drawn offset so that only the region
     * shows. With x 100, RIGHT, width 20 and drawX 40, the clip starts at 80 and the image at 40,
     * which puts image column 40 at 80. Any nonzero transform throws before the clip changes.
     */
    public static void drawImageAnchored(Graphics gfx, Image img, int drawX, int drawY, int translateX, int translateY, int transform, int x, int y, int anchor) {
        int savedClipX = gfx.getClipX();
        int savedClipY = gfx.getClipY();
        int savedClipW = gfx.getClipWidth();
        int savedClipH = gfx.getClipHeight();
        int clipX = 0;
        int clipY = 0;

        if (transform == 0) {
            clipX = x - drawX;
            clipY = y - drawY;
            int adjX = x;
            int adjY = y;

            if ((anchor & 0x8) != 0) {
                clipX -= translateX;
                adjX  = x - translateX;
            } else if ((anchor & 0x1) != 0) {
                clipX -= translateX / 2;
                adjX  = x - translateX / 2;
            }
            if ((anchor & 0x20) != 0) {
                clipY -= translateY;
                adjY  = y - translateY;
            } else if ((anchor & 0x2) != 0) {
                clipY -= translateY / 2;
                adjY  = y - translateY / 2;
            }

            gfx.setClip(adjX, adjY, translateX, translateY);
            // Anchor 0 is treated as TOP | LEFT, so clipX and clipY are the image's top-left
            // corner.
            gfx.drawImage(img, clipX, clipY, 0);
            gfx.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
        } else {
            throw new IllegalArgumentException("can not rotate the image.");
        }
    }
}
