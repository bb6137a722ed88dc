/*
 * Turns pattern-lock callbacks into AuthenMessage calls on a PatternAuthView's result interface,
 * each passing the view's wrong count. A detected pattern is stored on the view. A one-cell
 * pattern is reported with code 2 and starts an AuthSession kept in the static
 * PatternAuthView.timer, while longer patterns go to setPatternDetected. A reset cancels that
 * timer, clears isTimerStarted and sets isPatternInputed. A failure reports code 4 with text
 * chosen by the last cell's type and status.
 */
package com.priretec.onepass.pattern.view;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.PatternProcessor;
import com.priretec.onepass.pattern.m.PatternInfo;
import com.priretec.onepass.pattern.patternlock.PatternCell;
import com.priretec.onepass.pattern.patternlock.PatternListener;

import java.util.List;

class PatternAuthListener implements PatternListener {
    final PatternAuthView view;

    PatternAuthListener(PatternAuthView view) {
        this.view = view;
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternDetected(List<PatternCell> patternCellList) {
        OnePassLogger.d("", PatternProcessor.decode(""), PatternInfo.decode(""));
        this.view.pattern = patternCellList;
        // A one-cell pattern is not passed to setPatternDetected; it gets the UI helper's message
        // and a timed session instead.
        if (this.view.pattern.size() == 1) {
            this.view.iAuthenViewResult.AuthenMessage(2, this.view.patternUiHelper.getMessage(), this.view.nWrongCnt);
            // The session replaces whatever was in the shared static field, so a later reset
            // cancels only this newest one.
            PatternAuthView.timer = new AuthSession(this.view, 1000L, 1000L, 5, null);
            PatternAuthView.timer.startTimeout();
            return;
        }
        this.view.setPatternDetected();
    }

    @Override
    public void onPatternReset() {
        OnePassLogger.d("", PatternProcessor.decode(""), PatternInfo.decode(""));
        this.view.iAuthenViewResult.AuthenMessage(7, "", this.view.nWrongCnt);
        // The static timer exists only after a one-cell detection, so it can still be null here.
        if (PatternAuthView.timer != null) {
            PatternAuthView.timer.cancelTimeout();
        }
        // The flag is cleared only when it is set, which leaves it false either way.
        if (this.view.isTimerStarted) {
            this.view.isTimerStarted = false;
        }
        this.view.isPatternInputed = true;
    }

    @Override
    public void onPatternFailed(List<PatternCell> patternCellList) {
        String str = "";
        // Only the last cell decides the message. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        PatternCell patternCellGet = patternCellList.get(patternCellList.size() - 1);
        int iType = patternCellGet.getType();
        // Types 0, 1 and 2 with statuses 0, 1 and 2 each pick a fragment. For example, type 3, or
        // type 1 with status 5, leaves str empty, so the message is just prefix plus suffix.
        if (iType != 0) {
            if (iType != 1) {
                if (iType == 2) {
                    int iStatus = patternCellGet.getStatus();
                    if (iStatus == 0) {
                        String sB = "";
                        str = PatternInfo.decode(sB);
                    } else if (iStatus == 1) {
                        String sB2 = "";
                        str = PatternProcessor.decode(sB2);
                    } else if (iStatus == 2) {
                        str = PatternInfo.decode("");
                    }
                }
            } else {
                int iStatus2 = patternCellGet.getStatus();
                if (iStatus2 == 0) {
                    String sB3 = "";
                    str = PatternProcessor.decode(sB3);
                } else if (iStatus2 == 1) {
                    String sB4 = "";
                    str = PatternInfo.decode(sB4);
                } else if (iStatus2 == 2) {
                    String sB5 = "";
                    str = PatternProcessor.decode(sB5);
                }
            }
        } else {
            int iStatus3 = patternCellGet.getStatus();
            if (iStatus3 == 0) {
                String sB6 = "";
                str = PatternInfo.decode(sB6);
            } else if (iStatus3 == 1) {
                String sB7 = "";
                str = PatternProcessor.decode(sB7);
            } else if (iStatus3 == 2) {
                str = PatternInfo.decode("");
            }
        }
        String sD = PatternProcessor.decode("");
        String str2 = "";
        // The message is built as prefix, then the per-cell fragment, then the suffix, and is
        // reported with code 4.
        this.view.iAuthenViewResult.AuthenMessage(4, new StringBuilder().insert(0, sD).append(str).append(PatternInfo.decode(str2)).toString(), this.view.nWrongCnt);
    }
}
