/**
 * Static debug helpers: check and checkLogged print the message to standard output only when the
 * flag is false, ignoring force; isSilent always returns false.
 */
public final class Debug {
	private static boolean disabled = false;

	public static boolean isEnabled() {
		if (!disabled) {
			return true;
		}

		return false;
	}

	public static void check(boolean withLog, String message) {
		checkLogged(withLog, message, false);
	}

	public static void checkLogged(boolean flag, String message, boolean force) {
        if (!flag) {
			System.out.println(message);
        }
	}
	
	public static boolean isSilent() {
        return false;
	}
}
