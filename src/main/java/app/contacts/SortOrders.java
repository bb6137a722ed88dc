/*
 * Three shared static sort-order settings; only orderTertiary starts nonzero.
 */
package app.contacts;

public final class SortOrders {
    public static int orderPrimary;
    public static int orderSecondary;
    public static int orderTertiary = 1;
}
