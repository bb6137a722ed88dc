package com.quarira.transkey.pattern;

/**
 * Task that clears the pattern of a TransKeyPatternManager2
 */
class ManagerClearTask implements Runnable {
    /**
     * Constructor to initialize with the instance of the TransKeyPatternManager2
     *
     * @param manager The TransKeyPatternManager2 whose pattern is cleared
     */
    ManagerClearTask(TransKeyPatternManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (!manager.inProgress) {
            // Clear the pattern unless input is in progress
            manager.patternView.clearPattern();
        }
    }

    private final TransKeyPatternManager2 manager;
}
