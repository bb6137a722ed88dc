package com.priretec.onepass.pattern.patternlock;

/**
 * How {@link PatternView} draws the entered pattern: as entered, or as a wrong one (error colour).
 */
public enum PatternDisplayMode {
    DEFAULT,
    /**
     * WRONG lasts until resetPattern, which the next touch-down runs.
     */
    WRONG
}
