package apps;

// The SDK's own string decoder under this name is missing; it hands back what it is given.
public final class CellAnimatorListener {
	/**
	 * The result is the argument itself, null included.
	 */
	public static String decodeString(String s) {
		return s;
	}
}
