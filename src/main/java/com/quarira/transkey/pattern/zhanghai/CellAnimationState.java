package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;

/**
 * Animation state of a single cell in the PatternView
 */
public class CellAnimationState {
    float scale = 1.0f;
    public float alpha = Float.MIN_VALUE;
    public float lineFraction = Float.MIN_VALUE;
    int row;
    int column;
    float x;
    float y;
    public ValueAnimator animator;
}
