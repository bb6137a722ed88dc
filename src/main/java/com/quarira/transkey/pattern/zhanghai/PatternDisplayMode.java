package com.quarira.transkey.pattern.zhanghai;

/** How PatternView2 shows the pattern. */
public enum PatternDisplayMode {
    NORMAL,
    CORRECT,
    WRONG,
    IN_PROGRESS
}
