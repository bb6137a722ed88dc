package crypto;

// The SDK's own string decoder under this name is missing; it hands back what it is given.
public final class ConfigStrings {
	/**
	 * Returns its argument unchanged, and a null argument comes back as null.
	 */
	public static String get(String s) {
		return s;
	}
}
