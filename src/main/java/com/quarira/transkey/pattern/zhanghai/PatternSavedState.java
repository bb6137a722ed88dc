/*
 * Parcelable snapshot of a pattern view's display mode, cell size, pattern in string form, stroke
 * style, input flag and haptic flag, chained after the superclass state. One constructor captures
 * live values, the other rebuilds them from a Parcel, and the getters expose them for restoring.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of {@link PatternView}.
 */
class PatternSavedState extends View.BaseSavedState {

    private final int displayMode;
    private final int cellSize;
    private final String serializedPattern;
    private final int strokeStyle;
    private final boolean inputEnabled;
		private final boolean tactileFeedbackEnabled;

    /**
     * The superclass state must be passed through so the view hierarchy's own state is kept
     * alongside these fields.
     */
    PatternSavedState(Parcelable parcelable, int displayMode, int cellSize, String serializedPattern,
              int strokeStyle, boolean inputEnabled, boolean enableHapticFeedback) {
        super(parcelable);

        this.displayMode = displayMode;
        this.cellSize = cellSize;
        this.serializedPattern = serializedPattern;

        this.strokeStyle = strokeStyle;
        this.inputEnabled = inputEnabled;
				this.tactileFeedbackEnabled = enableHapticFeedback;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    PatternSavedState(Parcel parcel) {
        super(parcel);

        displayMode = parcel.readInt();
        cellSize = parcel.readInt();
        serializedPattern = parcel.readString();

        strokeStyle = parcel.readInt();
        // readValue returns a boxed Boolean here, since writeValue stored the boolean boxed; the
        // cast unboxes it.
        inputEnabled = (Boolean) parcel.readValue(null);
				tactileFeedbackEnabled = (Boolean) parcel.readValue(null);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getCellSize() {
        return cellSize;
    }

    public String getSerializedPattern() {
        return serializedPattern;
    }

    public int getStrokeStyle() {
        return strokeStyle;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

		public boolean isTactileFeedbackEnabled() {
			return tactileFeedbackEnabled;
		}
		
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(displayMode);
        parcel.writeInt(cellSize);
        parcel.writeString(serializedPattern);

        parcel.writeInt(strokeStyle);
        parcel.writeValue(inputEnabled);
				parcel.writeValue(tactileFeedbackEnabled);
    }

    /**
     * Android locates this public static CREATOR field to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<PatternSavedState> CREATOR = new CertItemBinding();
}
