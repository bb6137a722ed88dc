package app.apps;

// The SDK's own string decoder under this name is missing; it hands back what it is given.
public final class StringDecoder {
	/**
	 * Identity: the result is the argument itself, null included.
	 */
	public static String decode(String s) {
		return s;
	}
}
