package app.contacts;

/**
 * Character classes of a name's first letter, as the name comparators bucket them:
 * 1 Hangul, 2 kana, 3 Latin, 7 CJK ideograph, 8 digit, 9 anything else.
 * (Classes 4-6 belong to the locales whose names are not in the code.)
 */
public final class CharClasses {

    private CharClasses() {
    }

    /** The first letter of the name, upper-cased. */
    public static char initialOf(String name) {
        // Throws on a null, empty or all-blank name, since there is no first character.
        return Character.toUpperCase(name.trim().charAt(0));
    }

    public static int classify(char c) {
        // Hangul syllables, Hangul Jamo and compatibility Jamo.
        if ((c >= 0xAC00 && c <= 0xD7A3) || (c >= 0x1100 && c <= 0x11FF) || (c >= 0x3130 && c <= 0x318F)) {
            return 1;
        }
        // Hiragana and katakana.
        if (c >= 0x3040 && c <= 0x30FF) {
            return 2;
        }
        // Checked after Hangul and kana; the 0x0250 limit sends Greek, Cyrillic and other letters
        // to 9.
        if (Character.isLetter(c) && c < 0x0250) {
            return 3;
        }
        if ((c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || (c >= 0xF900 && c <= 0xFAFF)) {
            return 7;
        }
        if (Character.isDigit(c)) {
            return 8;
        }
        return 9;
    }
}
