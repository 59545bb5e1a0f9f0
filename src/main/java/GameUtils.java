/*
 * Static helpers shared across the game: fixed-point packing with an 8-bit shift, random ranges,
 * sequential reads from one shared resource stream, and a cursor with an 8-slot history ring. It
 * also loads and saves RMS records, lays out text, sends SMS and draws clipped image regions. The
 * resource stream, cursor and history are shared static state, so openResource must come before
 * the read methods and initRandom before randomRange.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameUtils {

    // 当前使用的位移位数，默认8位。getShiftedOne()返回(1 << bitShift)，用于定点数缩放。
    private static int bitShift = 8;

    // 随机数生成器。initRandom()初始化为new Random()。
    private static Random random = null;

    // 用于读取资源文件的流，在openResource()中初始化为从指定路径获取的资源流。它是DataInputStream，可读取二进制数据。
    private static DataInputStream input = null;

    // 光标的X值，写入历史记录时占低8位。
    private static int cursorX = 0;

    // 光标的Y值，写入历史记录时左移8位。
    private static int cursorY = 0;

    // 存储历史值的小环形缓冲区，容量为8元素。
    private static int[] history = new int[8];

    // 历史缓冲区的当前索引，指向最后一次写入的位置。新记录通过环绕(mod 8)增加。
    private static int currentIndex = 0;

    /**
     * 返回1的移位值（1 << bitShift）。
     */
    public static int getShiftedOne() {
        return 1 << bitShift;
    }

    /**
     * 将两个值打包成单个整数
     *
     * @param high   高位值
     * @param origin 低位值
     *
     * @return 打包后的整数。
     */
    public static int pack(int high, int origin) {
        // Example: pack(3, 10) = 3 << 8 | 10 = 778. origin should lie in 0 to 255; larger or
        // negative values spill into the high part.
        return high << bitShift | origin;
    }

    /**
     * 从打包的整数中提取高位值
     *
     * @param packed 打包好的整数
     *
     * @return 高位值
     */
    public static int unpack(int packed) {
        // Arithmetic shift, so results round toward negative infinity: unpack(778) = 3 and
        // unpack(-1) = -1.
        int num = packed >> bitShift;
        return num;
    }

    // 初始化随机数生成器。
    public static void initRandom() {
        random = new Random();
    }

    /**
     * 生成指定范围内的随机整数。
     * 如果min > max则交换它们。
     * 返回[min, max)范围内的随机int。
     *
     * @param min 起始数字。
     * @param max 结束数字。
     * @return 随机数
     */
    public static int randomRange(int min, int max) {
        int temp;
        if (min > max) {
            temp = min;
            min = max;
            max = temp;
        }
        // Masking clears the sign bit so the modulo is never negative. Example: randomRange(5, 2)
        // swaps to [2, 5) and yields 2, 3 or 4. Equal bounds cause a modulo by zero, which throws
        // ArithmeticException, and a call before initRandom throws NullPointerException.
        return min + (random.nextInt() & 0x7fffffff) % (max - min);
    }

    /**
     * 用于读取按byte, short, integer存储的二进制资源文件的实用函数。
     * 打开指定的二进制资源并准备读取。
     *
     * @param name 资源路径。
     */
    public static void openResource(String name) {
        // The lookup goes through the String class. If the resource is absent the stream is null,
        // and the failure appears only at the first read.
        InputStream is = "".getClass().getResourceAsStream(name);
        try {
            // The previous stream is closed first, so each call replaces it; all the read methods
            // share this one stream and advance it.
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = new DataInputStream(is);
    }

    // 读取无符号字节（0-255）。
    public static int readUnsignedByte() throws IOException {
        return input.readByte() & 0xFF;
    }

    // 读取无符号短整型（0-65535）。
    public static int readUnsignedShort() throws IOException {
        return input.readShort() & 0xFFFF;
    }

    // 读取有符号短整型。
    public static int readShort() throws IOException {
        return input.readShort();
    }

    public static int readInt() throws IOException {
        return input.readInt();
    }

    public static long skipBytes(int count) throws IOException {
        // skip may move fewer bytes than requested; the return value is the actual count.
        return input.skip(count);
    }

    // 区间重叠检查，当两个范围重叠时返回true
    public static boolean rectsOverlap(int minA, int maxA, int minB, int maxB) {
        // Strict comparisons, so ranges that only touch, such as 0..10 and 10..20, do not overlap.
        return minA < maxB && maxA > minB;
    }

    // 重置光标和历史缓冲区状态
    public static void resetHistory() {
        // Stored history entries stay in place; only the index and cursor return to 0.
        cursorX = 0;
        cursorY = 0;
        currentIndex = 0;
    }

    /**
     * 将当前光标记录推入历史缓冲区。
     * 它在内部使用索引和光标坐标。
     */
    private static void pushHistory() {
        // The index advances before the write and wraps from 7 to 0, so currentIndex always names
        // the newest entry. getLastHistoryValue masks the low 8 bits back out.
        currentIndex = currentIndex >= 7 ? 0 : currentIndex + 1;

        history[currentIndex] = cursorX | cursorY << 8;
    }

    // 设置X和Y光标变量。参数：x - 新X值，y - 新Y值。
    private static void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    // 仅设置Y值。
    public static void setCursorY(int y) {
        cursorY = y;
    }

    /**
     * 记录新的光标位置。
     * 先把旧值存入历史缓冲区，再更新内部光标状态。
     *
     * @param x 新的X值。
     * @param y 新的Y值。
     */
    public static void recordCursor(int x, int y) {
        // The old cursor is saved before it is replaced. Example: cursor (3, 1) then
        // recordCursor(7, 4) stores 3 | 1 << 8 = 259, and getLastHistoryValue() returns 3.
        pushHistory();   //调用它来存储旧值
        setCursorY(2);  //将光标Y设置为2
        setCursor(x, y);
    }

    // 返回当前光标的X值。
    public static int getCursorX() {
        return cursorX;
    }

    // 返回当前光标的Y值。
    public static int getCursorY() {
        return cursorY;
    }

    // 返回当前历史记录的低8位，即记录时的X值。
    public static int getLastHistoryValue() {
        return history[currentIndex] & 0xFF;
    }

    /**
     * 从记录存储中读取一段二进制数据。
     * 当存储中的记录少于index时，先用1字节的占位记录补齐，再追加一条size大小的空记录。
     *
     * @param storeName RMS存储名称。
     * @param index 记录索引。
     * @param size 缓冲区的大小。
     *
     * @return 存储中保存的数据（或新建的空数据）数组。
     */
    public static byte[] readRecord(String storeName, int index, int size) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            // RMS record IDs start at 1, and this code treats them as contiguous. Example: a store
            // with 1 record and index 4 gets 1-byte padding records 2 and 3, then a zeroed record
            // 4 of size bytes.
            rs = RecordStore.openRecordStore(storeName, true);
            int numRecords = rs.getNumRecords();
            data = new byte[size];
            if (numRecords >= index) {
                // getRecord throws if the stored record is longer than the buffer. Every error is
                // printed and the buffer, possibly still all zeros, is returned; data stays null
                // only if opening or counting the store fails.
                int readSize = rs.getRecord(index, data, 0);
                Assert.check(readSize == size, "Record size changed. please delete it.", true);
            } else {
                for (int i = numRecords; i < index - 1; i++) {
                    rs.addRecord(new byte[1], 0, 1);
                }
                rs.addRecord(data, 0, size);
            }
        } catch (Exception rse) {
            rse.printStackTrace();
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
     * 将数据数组保存到记录存储索引。
     * 记录已存在时覆盖，否则追加一条新记录。
     *
     * @param storeName RMS存储名称。
     * @param index 要写入的记录索引。
     * @param data 要写入的数据。
     */
    public static void writeRecord(String storeName, int index, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            int numRecords = rs.getNumRecords();
            // Appending gives the record the next free ID, which equals index only when the store
            // holds exactly index - 1 records.
            if (numRecords >= index) {
                rs.setRecord(index, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception rse) {
            rse.printStackTrace();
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
     * 按换行符拆分并逐行绘制多行文本。简单的手动换行多行渲染器。
     * 它手动寻找换行字符并将结果绘制为每行子串，每行之后Y增加lineHeight。
     *
     * @param g Graphics上下文。
     * @param s 文本字符串。
     * @param x 起始X坐标。
     * @param y 起始Y坐标。
     * @param lineHeight 行高。
     * @param anchor 绘制锚点。
     * @return 文本占用的总高度。
     */
    public static int drawMultiline(Graphics g, String s, int x, int y, int lineHeight, int anchor) {
        int ny = y;
        int start = 0;
        //在起始位置找到第一个换行符的索引
        int end = s.indexOf(10, start);
        //循环
        while (end != -1) {
            //如果找到，则绘制从开始到该结束字符的子字符串，并推进Y和start。
            if (end > start) {
                g.drawSubstring(s, start, end - start, x, ny, anchor);
            }
            ny += lineHeight;
            start = end + 1;

            end = s.indexOf(10, start);
        }
        // The text after the last newline, or the whole string when there is none, is always drawn
        // and counted in the returned height.
        g.drawSubstring(s, start, s.length() - start, x, ny, anchor);
        return ny + lineHeight - y;
    }

    /**
     * 文本按固定字符数换行。
     * 它简单地按字符数拆分文本，并一次绘制一行，然后下移y到新行。
     *
     * @param g Graphics上下文。
     * @param s 文本字符串。
     * @param charsPerLine 每行字符的最大数。
     * @param x 起始X坐标。
     * @param y 起始Y坐标。
     * @param lineHeight 行高。
     * @param anchor 绘制锚点。
     * @return 渲染后文本内容的高度。
     */
    public static int drawWrapped(Graphics g, String s, int charsPerLine, int x, int y, int lineHeight, int anchor) {
        int start = 0;
        //获取字符串长度
        int length = s.length();
        //获取起始Y值
        int ny = y;
        // charsPerLine must be positive, or start never advances. Example: 10 characters with
        // charsPerLine 4 give lines of 4, 4 and 2 and return 3 * lineHeight; an empty string
        // returns 0.
        for (; start < length; start += charsPerLine) {
            //当前行的结束位置
            int j = start + charsPerLine;
            //超出上限取上限
            if (j > length) {
                j = length;
            }
            g.drawSubstring(s, start, j - start, x, ny, anchor);
            ny += lineHeight; //    Y的更新
        }
        return ny - y; //    计算文本渲染后的总高度。
    }

    //发送一条短信给特定号码，根据号码前缀决定是否补上 '+'
    public static synchronized boolean sendSms(String num, String msg) {
        char[] nums = num.toCharArray();
        char[] ten = {'1', '0', '6'};
        boolean succeeded = false;
        StringBuffer buf;
        //处理不同号码前缀的逻辑
        if ((nums[0] == ten[0]) && (nums[1] == ten[1]) && (nums[2] == ten[2])) {
            //如果号码以 "106" 开头，添加 "sms://" 前缀
            buf = new StringBuffer();
            buf.append("sms://");
        } else {
            if (nums[0] != '+') {
                //如果号码不以 '+' 开头，添加 "sms://+" 前缀
                buf = new StringBuffer();
                buf.append("sms://+");
            } else {
                //如果号码已经以 '+' 开头，只添加 "sms://" 前缀
                buf = new StringBuffer();
                buf.append("sms://");
            }
        }
        buf.append(num);
        String url = buf.toString();

        // The method is synchronized, so sends from different threads run one at a time. Any
        // exception during the send is printed and makes it return false.
        try {
            TextMessage tmsg;
            //打开连接
            MessageConnection mc = (MessageConnection) ConnectionOpener.open(url);
            //创建消息
            tmsg = (TextMessage) mc.newMessage("text");
            //设置地址和内容
            tmsg.setAddress(url);
            tmsg.setPayloadText(msg);
            //发送消息
            mc.send(tmsg);

            succeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succeeded;

    }

    /**
     * 在指定位置绘制图像中的一块区域（通过剪切区域实现）。
     *
     * @param g Graphics上下文。
     * @param img 要绘制的图像。
     * @param x1 区域在图像内的X坐标。
     * @param y1 区域在图像内的Y坐标。
     * @param w 宽度。
     * @param h 图像区域的高度。
     * @param deg 旋转角度（目前仅支持0，否则抛出异常）。
     * @param x2 绘制位置的X坐标。
     * @param y2 绘制位置的Y坐标。
     * @param anchor 绘图锚点。
     */
    public static void drawRotatedRegion(Graphics g, Image img, int x1, int y1, int w, int h, int deg, int x2, int y2, int anchor) {

        // The clip is set to the destination rectangle and the whole image is drawn offset by (x1,
        // y1), so only the wanted region shows. Example: x1 = 16 and x2 = 100 draw the image at x
        // 84, putting image column 16 at screen x 100.
        int top1 = 0;
        int top2 = 0;
        //获取剪切区域的x坐标
        int clipX = g.getClipX();
        //获取剪切区域的y坐标
        int clipY = g.getClipY();
        //获取剪切区域的宽度
        int clipW = g.getClipWidth();
        //获取剪切区域的高度
        int clipH = g.getClipHeight();
        if (deg == 0) {
            //    xx1和yy1是整张图像的绘制位置，xx2和yy2是剪切区域的位置
            int xx1 = x2 - x1;
            int yy1 = y2 - y1;
            int xx2 = x2;
            int yy2 = y2;

            // The anchor shifts both the image origin and the clip: RIGHT by w, HCENTER by w / 2,
            // BOTTOM by h and VCENTER by h / 2.
            if ((anchor & Graphics.RIGHT) != 0) {
                xx1 -= w;
                xx2 -= w;
            } else if ((anchor & Graphics.HCENTER) != 0) {
                xx1 -= w / 2;
                xx2 -= w / 2;
            }
            if ((anchor & Graphics.BOTTOM) != 0) {
                yy1 -= h;
                yy2 -= h;
            } else if ((anchor & Graphics.VCENTER) != 0) {
                yy1 -= h / 2;
                yy2 -= h / 2;
            }
            // setClip replaces the clip rather than intersecting it, so the region can draw
            // outside the caller's clip; the old clip is restored right after.
            g.setClip(xx2, yy2, w, h);
            g.drawImage(img, xx1, yy1, 0);
            g.setClip(clipX, clipY, clipW, clipH);
        } else {
            throw new IllegalArgumentException("can not rotate the image.");
        }
    }
}
