package com.quarira.transkey.pattern.zhanghai;

/** What PatternView2 paints: a cell's dot or a connecting line. */
public enum PaintType {
    DOT,
    LINE
}
