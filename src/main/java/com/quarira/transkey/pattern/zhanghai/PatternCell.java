package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

/**
 * One cell of the pattern grid of PatternView2: a view placed in its row, with the state the
 * pattern view draws (added to the pattern, dot radius, animated line end).
 */
public class PatternCell extends View {

    public final int row;
    public final int column;
    /** row * columns + column */
    public final int index;
    /** the cell's number (index + 1) for accessibility */
    public final String contentDescription;
    public boolean isAdded;
    public float radius;
    public float animatedX = Float.MIN_VALUE;
    public float animatedY = Float.MIN_VALUE;
    public ValueAnimator animator;

    public PatternCell(PatternView2 patternView, Context context, int row, int column) {
        super(context);
        this.row = row;
        this.column = column;
        // Fixed at construction from the pattern view's column count. For example, 3 columns, row
        // 1, column 2 gives index 5 and description "6".
        this.index = row * patternView.columnCount + column;
        this.contentDescription = String.valueOf(index + 1);
    }

    private int parentLeft() {
        // Without a View parent the offset is 0, and the bounds fall back to the cell's own layout
        // position.
        return getParent() instanceof View ? ((View) getParent()).getLeft() : 0;
    }

    private int parentTop() {
        return getParent() instanceof View ? ((View) getParent()).getTop() : 0;
    }

    /** Bounds in the pattern view's coordinates (the cell lies in a row container). */
    public int getCellLeft() {
        return parentLeft() + getLeft();
    }

    public int getCellTop() {
        return parentTop() + getTop();
    }

    public int getCellRight() {
        return parentLeft() + getRight();
    }

    public int getCellBottom() {
        return parentTop() + getBottom();
    }

    public float getCenterX() {
        // Float division keeps half pixels: left 0 and right 101 give 50.5.
        return (getCellLeft() + getCellRight()) / 2.0f;
    }

    public float getCenterY() {
        return (getCellTop() + getCellBottom()) / 2.0f;
    }
}
