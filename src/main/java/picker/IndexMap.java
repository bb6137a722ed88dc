/*
 * Holds a mutable position that PickerViewModel resets to zero after removing items[0].
 */
package picker;

import java.util.List;

public final class IndexMap {
    public int position;

    public final List<Integer> indicesOf(final String s) {
        throw null;
    }
}
