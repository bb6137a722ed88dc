package com.priretec.onepass.pattern;

import android.content.Context;

import com.priretec.onepass.pattern.api.PatternDesign;

/**
 * Hidden-string decoder of this package (hands back what it is given), and the texts of the pattern
 * screens: each message is the text the app set on {@link PatternDesign} for that step.
 */
public class DialogTagDecoder {
    private final PatternDesign design;

    /**
     * context is not kept; all texts come from design.
     */
    public DialogTagDecoder(PatternDesign design, Context context) {
        this.design = design;
    }

    /**
     * Returns s unchanged, so callers get the literal as written.
     */
    public static String decode(String s) {
        return s;
    }

    // change: first screen, and again after a refused new pattern
    public String getTitleInit() {
        return design.getTitleChange();
    }

    public String getSubtitleInit() {
        return design.getContentChange();
    }

    // change: the new pattern once more
    public String getTitleNext() {
        return design.getTitleReChange();
    }

    public String getSubtitleNext() {
        return design.getContentReChange();
    }

    // registration: the pattern once more
    public String getTitleFirst() {
        return design.getTitleReregist();
    }

    public String getSubtitleFirst() {
        return design.getContentReregist();
    }

    // registration: first screen
    public String getTitleEasy() {
        return design.getTitleRegist();
    }

    /**
     * The footer is the registration content text.
     */
    public String getFooter() {
        return design.getContentRegist();
    }

    public String getHintFirst() {
        return design.getDescSimple();
    }

    public String getHintSecond() {
        return design.getDescRegistIncorrect();
    }

    public String getTooShortHint() {
        return design.getDescFailLack();
    }

    public String getDuplicateHint() {
        return design.getDescSameNewPattern();
    }

    /**
     * getRegisterError and getRegisterFailMessage share one text, so changing it changes both.
     */
    public String getRegisterError() {
        return design.getDescFailRegist();
    }

    public String getRegisterFailMessage() {
        return design.getDescFailRegist();
    }

    /**
     * getLockedHint and getLockMessage share the same text.
     */
    public String getLockedHint() {
        return design.getDescFailMax();
    }

    public String getLockMessage() {
        return design.getDescFailMax();
    }

    // change: the old pattern was wrong
    public String getWrongTitle() {
        // The wrong-old-pattern screen reuses the title and content of the first change screen.
        return design.getTitleChange();
    }

    public String getWrongSubtitle() {
        return design.getContentChange();
    }

    // authentication
    public String getGuideMessage() {
        return design.getTitleAuth();
    }

    public String getSuccessMessage() {
        return design.getContentAuth();
    }

    /**
     * getSuccessMessage, getFailMessage and getFailSuffixText all return the same auth content
     * text.
     */
    public String getFailMessage() {
        return design.getContentAuth();
    }

    /**
     * getRetryMessage, getFailDetailText and getMessage all return the same incorrect-pattern
     * text.
     */
    public String getRetryMessage() {
        return design.getDescAuthIncorrect();
    }

    public String getFailDetailText() {
        return design.getDescAuthIncorrect();
    }

    public String getFailSuffixText() {
        return design.getContentAuth();
    }

    public String getMessage() {
        return design.getDescAuthIncorrect();
    }

    public String getAuthFailMessage() {
        return design.getDescFailAuth();
    }
}
