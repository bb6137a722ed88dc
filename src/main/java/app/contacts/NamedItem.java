package app.contacts;

/**
 * A list item sorted by its display name (PlainNameComparator).
 */
public interface NamedItem {

    /**
     * The display name the list is sorted by.
     */
    String getName();
}
