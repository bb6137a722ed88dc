package com.quarira.transkey;

/** TransKeyView's hide timer: masks the last character of the input once its delay has passed. */
public class HideTimerTask implements Runnable {

    private final TransKeyView owner;

    public HideTimerTask(TransKeyView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on whatever thread it was posted to; TransKeyView masks the last character.
        owner.ReplaceLastCharToAsterisk();
    }
}
