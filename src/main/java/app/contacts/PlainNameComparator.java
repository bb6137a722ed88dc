/*
 * Orders items by name without locale rules: null or blank names go last, then names are ordered
 * by the CharClasses type of each initial, then by the initials' char codes, then by
 * String.compareTo.
 */
package app.contacts;

import java.util.Comparator;

import kotlin.text.StringsKt;

public final class PlainNameComparator implements Comparator {
    public static int compareNames(String str, String str2) {
        boolean secondBlank;
        if ((str == null || StringsKt.isBlank(str)) && (str2 == null || StringsKt.isBlank(str2))) {
            return 0;
        }
        if (str == null || StringsKt.isBlank(str)) {
            return 1;
        }
        if (str2 != null && !StringsKt.isBlank(str2)) {
            secondBlank = false;
        } else {
            secondBlank = true;
        }
        if (secondBlank) {
            return -1;
        }
        char firstInitial = CharClasses.initialOf(str);
        char secondInitial = CharClasses.initialOf(str2);
        // The type difference is returned directly, so any lower type sorts before any higher
        // type.
        int typeDiff = CharClasses.classify(firstInitial) - CharClasses.classify(secondInitial);
        if (typeDiff != 0) {
            return typeDiff;
        }
        // Raw UTF-16 difference, e.g. 'a' (97) against 'b' (98) gives -1.
        int charDiff = firstInitial - secondInitial;
        if (charDiff != 0) {
            return charDiff;
        }
        return str.compareTo(str2);
    }

    @Override
    public int compare(Object left, Object right) {
        // Both arguments must be NamedItem or null; null items sort last, like blank names.
        NamedItem item = (NamedItem) left;
        NamedItem item2 = (NamedItem) right;
        return compareNames(item != null ? item.getName() : null, item2 != null ? item2.getName() : null);
    }
}
