package com.quarira.transkey.pattern.zhanghai;

import java.util.List;

/**
 * Callbacks for one drawing: start, each added cell, detection and clearing.
 */
public interface PatternListener {

    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<PatternCell> pattern);

    void onPatternDetected(List<PatternCell> pattern);
}
