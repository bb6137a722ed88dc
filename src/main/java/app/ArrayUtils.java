package app;

/**
 * Array helpers of SparseMap: shared empty arrays, the capacity to grow to and a binary search over
 * the used part of a sorted int array.
 */
public final class ArrayUtils {

    /**
     * Shared zero-length arrays; callers must never write to them, since every holder sees the
     * same instance.
     */
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayUtils() {
    }

    /**
     * A capacity of at least need ints whose byte size sits just under a power of two (less a
     * 12-byte allowance for the array header).
     */
    public static int idealIntArraySize(int need) {
        // need 5 gives 20 bytes, which fits 2^5 - 12 = 20, so 5; need 6 gives 24 bytes, which fits
        // 2^6 - 12 = 52, so 13 ints.
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }

    /**
     * Searches array[0, size) (ascending) for value.
     * @return its index, or the complement (~) of the index where it would be inserted
     */
    public static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even when lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // ~lo is always negative, so the sign tells a hit from a miss; a value smaller than every
        // element gives -1.
        return ~lo;
    }
}
