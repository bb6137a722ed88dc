package model;

/**
 * A list of contacts; LocaleNameComparator sorts its entries by name.
 */
public final class ContactList {

    /**
     * Not instantiable; only the nested Entry is used.
     */
    private ContactList() {
    }

    public static class Entry {
        public String name;

        public Entry(String name) {
            this.name = name;
        }
    }
}
