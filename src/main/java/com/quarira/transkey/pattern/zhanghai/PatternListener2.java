/*
 * Callbacks for pattern input: gesture start, clearing, each added cell, and the finished pattern,
 * the last two receiving the cell list.
 */
package com.quarira.transkey.pattern.zhanghai;

import java.util.List;

public interface PatternListener2 {
	
	void onPatternStart();
	
	void onPatternCleared();

	void onPatternCellAdded(List<DebugLog> pattern);

	void onPatternDetected(List<DebugLog> pattern);
	
}
