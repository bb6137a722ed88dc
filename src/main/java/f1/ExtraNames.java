package f1;

// The SDK's own string decoder under this name is missing; it hands back what it is given.
public final class ExtraNames {
	/**
	 * Returns its argument unchanged, and a null argument comes back as null.
	 */
	public static String decode(String s) {
		return s;
	}

	public static String lookup(String s) {
		return s;
	}
}
