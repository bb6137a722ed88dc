package com.quarira.transkey.pattern.zhanghai;

/**
 * The stage of a pattern input (BasePatternActivity2.updateStage): the message shown and
 * whether the pattern view takes input. The stage texts are not in the code.
 */
public enum PatternErrorType {
    /**
     * Every constant passes inputEnabled true, so no stage turns input off through this flag.
     */
    TOO_SHORT("", true),
    CUSTOM_ERROR("", true),
    WRONG_PATTERN("", true),
    CONFIRM("", true),
    DRAW("", true);

    public final String message;
    public final boolean inputEnabled;

    PatternErrorType(String message, boolean inputEnabled) {
        this.message = message;
        this.inputEnabled = inputEnabled;
    }
}
