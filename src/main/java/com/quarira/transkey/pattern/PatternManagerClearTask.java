package com.quarira.transkey.pattern;

/**
 * Task that clears the pattern of a TransKeyPatternManager
 */
class PatternManagerClearTask implements Runnable {
    /**
     * Constructor to initialize with the instance of the TransKeyPatternManager
     *
     * @param manager The TransKeyPatternManager whose pattern is cleared
     */
    PatternManagerClearTask(TransKeyPatternManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.inProgress) {
            // Clear the pattern unless input is in progress
            manager.patternView.clearPattern();
        }
    }

    private final TransKeyPatternManager manager;
}
