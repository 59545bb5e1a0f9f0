/**
 * Buys one shop item by SMS on its own thread. prepare() sets the item, the number and text to send,
 * the messages already paid and the messages the item needs; run() sends the ones still owed, one
 * GameUtil.sendSms each, and stops at the first that fails. The result is -1 while nothing is known,
 * 1 when every message went out and 0 after a failure; getCount() is then the messages paid so far.
 */
public final class GameMenu implements Runnable {
    private static int result = -1;
    private static int itemId;
    private static String number;
    private static String content;
    private static int count;
    private static int required;

    public static void prepare(int item, String smsNumber, String smsContent, int paidSoFar, int requiredCount) {
        itemId = item;
        number = smsNumber;
        content = smsContent;
        count = paidSoFar;
        required = requiredCount;
        result = -1;
    }

    public void run() {
        try {
            while (count < required) {
                if (!GameUtil.sendSms(number, content)) {
                    result = 0;
                    return;
                }
                count++;
            }
            result = 1;
        } catch (Exception e) {
            result = 0;
        }
    }

    public static int getResult() {
        return result;
    }

    public static int getItemId() {
        return itemId;
    }

    public static int getCount() {
        return count;
    }

    public static void reset() {
        result = -1;
    }
}
