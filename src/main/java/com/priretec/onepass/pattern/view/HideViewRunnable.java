/*
 * Runnable that hides the owning view's error text when it runs.
 */
package com.priretec.onepass.pattern.view;

class HideViewRunnable implements Runnable {
    final PatternCustomView view;

    HideViewRunnable(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The value 4 is View.INVISIBLE, so the text keeps its layout space instead of collapsing
        // as GONE would.
        this.view.errorText.setVisibility(4);
    }
}
