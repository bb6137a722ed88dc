package com.priretec.onepass.pattern.core;

/**
 * 패턴 처리 종료 콜백
 */
public interface PatternFinishListener {
    void patternFinish();


}
