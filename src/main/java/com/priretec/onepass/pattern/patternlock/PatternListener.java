package com.priretec.onepass.pattern.patternlock;

import java.util.List;

/**
 * Events of {@link PatternView}.
 */
public interface PatternListener {
    /** A new pattern has been started. */
    void onPatternStart();

    /** The pattern has been finished (finger lifted). */
    void onPatternDetected(List<PatternCell> patternCellList);

    /** The pattern has been cleared. */
    void onPatternReset();

    /** A cell has been added to the pattern; the last one of the list is the new one. */
    void onPatternFailed(List<PatternCell> patternCellList);
}
