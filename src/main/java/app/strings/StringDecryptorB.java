package app.strings;

// The SDK's own string decoder under this name is missing; it hands back what it is given.
public final class StringDecryptorB {
	public static String a(String s) {
		// Returns s unchanged, null included.
		return s;
	}
}
