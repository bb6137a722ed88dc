/*
 * Maps int keys to objects using two parallel arrays kept sorted by key, so each lookup is a
 * binary search over the first size slots. An entry can be marked with the DELETED sentinel
 * instead of being removed. Such slots are skipped by get, reused by put, and squeezed out by
 * garbageCollect, which the index-based accessors and size() run first whenever
 * needsGarbageCollection is set. append is a fast path for keys larger than every stored key and
 * otherwise defers to put. Both insert paths grow the arrays by copying into new ones sized by
 * ArrayUtils.idealIntArraySize.
 */
package app;

public class SparseMap<E> implements Cloneable {
    /**
     * Marker object compared by identity. A value slot holding it counts as absent even though its
     * key stays in the sorted array.
     */
    private static final Object DELETED = new Object();
    private boolean needsGarbageCollection;
    /**
     * Only the first size slots are live, and within them keys are strictly ascending, which the
     * binary searches depend on.
     */
    private int[] keys;
    private int size;
    private Object[] values;

    public SparseMap() {
        this(10);
    }

    public SparseMap(int initialCapacity) {
        this.needsGarbageCollection = false;
        // Zero capacity shares the empty arrays instead of allocating. The first insert then takes
        // the growth path because size >= length.
        if (initialCapacity == 0) {
            this.keys = ArrayUtils.EMPTY_INTS;
            this.values = ArrayUtils.EMPTY_OBJECTS;
            return;
        }
        int idealIntArraySize = ArrayUtils.idealIntArraySize(initialCapacity);
        this.keys = new int[idealIntArraySize];
        this.values = new Object[idealIntArraySize];
    }

    // Compacts the arrays by dropping entries marked as deleted.
    private void garbageCollect() {
        int count = this.size;
        int[] keyArray = this.keys;
        Object[] valueArray = this.values;
        int target = 0;
        // Two-pointer pass: index scans every live slot and target marks where the next kept entry
        // goes, so relative key order is preserved. For values [a, DELETED, c] the loop moves c to
        // slot 1, nulls slot 2 and ends with size 2.
        for (int index = 0; index < count; index++) {
            Object obj = valueArray[index];
            if (obj != DELETED) {
                if (index != target) {
                    keyArray[target] = keyArray[index];
                    valueArray[target] = obj;
                    // Clearing the vacated slot drops the stale reference so it does not keep the
                    // object reachable.
                    valueArray[index] = null;
                }
                target++;
            }
        }
        this.needsGarbageCollection = false;
        this.size = target;
    }

    public void append(int key, E value) {
        // A key not greater than the current last key would break ordering if placed at the end,
        // so it goes through the sorted insert instead.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            put(key, value);
        } else {
            // Compacting may free room at the end, avoiding a reallocation when the arrays are
            // full.
            if (this.needsGarbageCollection && this.size >= this.keys.length) {
                garbageCollect();
            }
            int index = this.size;
            if (index >= this.keys.length) {
                int idealIntArraySize = ArrayUtils.idealIntArraySize(index + 1);
                int[] newKeys = new int[idealIntArraySize];
                Object[] newValues = new Object[idealIntArraySize];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            this.keys[index] = key;
            this.values[index] = value;
            this.size = index + 1;
        }
    }

    public void clear() {
        int count = this.size;
        Object[] valueArray = this.values;
        for (int index = 0; index < count; index++) {
            valueArray[index] = null;
        }
        // Values are nulled to release their references. Keys are left as they are because size
        // alone bounds the live range.
        this.size = 0;
        this.needsGarbageCollection = false;
    }

    @Override
    public SparseMap<E> clone() {
        try {
            SparseMap<E> sparseMap = (SparseMap<E>) super.clone();
            // Both arrays are cloned so later puts on either map do not affect the other. The
            // stored value objects themselves are shared.
            sparseMap.keys = (int[]) this.keys.clone();
            sparseMap.values = (Object[]) this.values.clone();
            return sparseMap;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfMissing) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, key);
        // A miss and a DELETED slot both yield valueIfMissing, so get(key) returns null for
        // either.
        return (binarySearch < 0 || this.values[binarySearch] == DELETED) ? valueIfMissing : (E) this.values[binarySearch];
    }

    public int indexOfValue(E value) {
        if (this.needsGarbageCollection) {
            garbageCollect();
        }
        for (int index = 0; index < this.size; index++) {
            // Compares by reference with ==, not equals, so an equal but distinct object is not
            // found.
            if (this.values[index] == value) {
                return index;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (this.needsGarbageCollection) {
            garbageCollect();
        }
        // index is a position after compaction, expected between 0 and size() - 1, and keys come
        // back in ascending order.
        return this.keys[index];
    }

    public void put(int key, E value) {
        int binarySearch = ArrayUtils.binarySearch(this.keys, this.size, key);
        if (binarySearch >= 0) {
            this.values[binarySearch] = value;
            return;
        }
        // A negative search result is decoded with ^ -1 (the same as ~) into the position where
        // key belongs. If keys are [2, 5, 9] and 5 is marked DELETED, putting 4 decodes to 1 and
        // finds the deleted slot there. That slot is then reused at the bottom without shifting.
        int index = binarySearch ^ -1;
        if (index >= this.size || this.values[index] != DELETED) {
            if (this.needsGarbageCollection && this.size >= this.keys.length) {
                garbageCollect();
                // Compaction moves entries, so the insertion point computed earlier is stale and
                // must be searched again.
                index = ArrayUtils.binarySearch(this.keys, this.size, key) ^ -1;
            }
            if (this.size >= this.keys.length) {
                int idealIntArraySize = ArrayUtils.idealIntArraySize(this.size + 1);
                int[] newKeys = new int[idealIntArraySize];
                Object[] newValues = new Object[idealIntArraySize];
                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);
                this.keys = newKeys;
                this.values = newValues;
            }
            // Shifts the tail right by one to open the slot at index. This must happen after any
            // growth so the arrays have room.
            if (this.size - index != 0) {
                System.arraycopy(this.keys, index, this.keys, index + 1, this.size - index);
                System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
            }
            this.keys[index] = key;
            this.values[index] = value;
            this.size++;
            return;
        }
        this.keys[index] = key;
        this.values[index] = value;
    }

    public int size() {
        if (this.needsGarbageCollection) {
            garbageCollect();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.needsGarbageCollection) {
            garbageCollect();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        // Calling size() first compacts, so the loop over this.size below sees only live entries.
        if (size() <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keyAt(i));
            sb.append('=');
            Object valueAt = valueAt(i);
            // A map stored inside itself is printed as a placeholder to avoid endless recursion.
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
