/*
 * Creates one shared instance of each name comparator at class load.
 */
package app.contacts;

public final class ComparatorHolder {
    public static final LocaleNameComparator nameComparator = new LocaleNameComparator();
    public static final PlainNameComparator plainComparator = new PlainNameComparator();
}
