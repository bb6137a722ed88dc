package com.quarira.transkey.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyUtils;
import com.quarira.transkey.TransKeyViewData;
import com.quarira.transkey.pattern.zhanghai.AccessibilityStrings;
import com.quarira.transkey.pattern.zhanghai.PatternCell;
import com.quarira.transkey.pattern.zhanghai.PatternView2;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.SecureRandomSource;

public class TransKeyPatternView2 extends PatternView2 {
    @Override
    public void setInStealthMode(boolean enabled) {
        super.setInStealthMode(enabled);
    }

    @Override
    public void addCellToPattern(PatternCell cellToAdd) {
        // Randomly record a dummy block before the real cell, so the encrypted data holds real cells
        // mixed with dummy blocks.
        if (SecureRandomSource.getInstance().nextInt(10) < 5) {
            recordCell(cellToAdd, true);
        }
        recordCell(cellToAdd, false);

        super.addCellToPattern(cellToAdd);
    }

    /**
     * Encrypt the cell index as one 16-byte block and append it to the view data.
     *
     * @param   cell   The PatternCell instance
     * @param   random Flag to indicate if current call is recording a dummy block
     */
    private void recordCell(PatternCell cell, Boolean random) {
        // Dummy blocks are only recorded when they are enabled in the view data
        if (random && !viewData.dummyEnabled) {
            return;
        }

        // Negative indexes are ignored, except -4
        if (cell.index < 0 && cell.index != -4) {
            return;
        }

        if (talkBackEnabled) {
            TransKeyUtils.announceForAccessibility(view, AccessibilityStrings.decode("") + (cell.index) + CipherStrings.decode(""));
        }

        // Create byte array
        byte[] cipherData = new byte[16];
        if (random) {
            cipherData[0] = (byte) 0xff;
            cipherData[1] = (byte) 0xff;
        } else {
            cipherData[0] = 0x0b;

            // This is the cell index, offset by one
            cipherData[1] = (byte) (cell.index + 1);
        }

        // Fill the rest of the block with random bytes
        if (viewData.dummyEnabled) {
            final SecureRandomSource secureRandom = SecureRandomSource.getInstance();
            final byte[] randomBytes = new byte[14];
            secureRandom.nextBytes(randomBytes);
            System.arraycopy(randomBytes, 0, cipherData, 2, 14);
        }
        try {
            final byte[] encrypted = cipher.encryptData(cipherData, 16);
            if (patternLength > 0) {
                final byte[] encW = new byte[16 * (patternLength + 1)];
                System.arraycopy(this.viewData.encryptedData, 0, encW, 0, this.viewData.encryptedData.length);
                System.arraycopy(encrypted, 0, encW, this.viewData.encryptedData.length, encrypted.length);
                this.viewData.encryptedData = encW;
            } else {
                this.viewData.encryptedData = encrypted;
            }
            if (!random) {
                this.viewData.inputLength += 1;
            }
            patternLength += 1;
        } catch (Exception e) {
            LogUtil.log(logTag, e.getStackTrace().toString());
        }
    }

    @Override
    public void handleActionUp() {
        super.handleActionUp();
        viewData.finishPattern();
        patternLength = 0;
    }

    public void setTransKeyViewData(TransKeyViewData viewData) {
        this.viewData = viewData;
    }

    public void setTransKeyCipher(TransKeyCipher cipher) {
        this.cipher = cipher;
    }

    public TransKeyCipher getTransKeyCipher() {
        return cipher;
    }

    public TransKeyViewData getTransKeyViewData() {
        return viewData;
    }

    /**
     * Initialize the PatternView
     */
    public TransKeyPatternView2(Context context) {
        this(context, null);
    }

    /**
     * Initialize the PatternView
     */
    public TransKeyPatternView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize the PatternView
     */
    public TransKeyPatternView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        view = this;
    }

    /**
     * Set whether talkback is active when PatternView initialized
     *
     * @param talkBackState Active state
     */
    public void setTalkBack(boolean talkBackState) {
        talkBackEnabled = talkBackState;
    }

    /**
     * Set the colors used for the pattern
     *
     * @param regularLine  Regular line color
     * @param correctLine  Correct line color
     * @param errorLine    Error line color
     * @param regularCell  The color of the pattern cell when not selected
     * @param selectedCell Color of the pattern cell when selected
     */
    public void setPatternColor(int regularLine, int correctLine, int errorLine, int regularCell, int selectedCell) {
        correctStealthColor = regularLine;
        inProgressStealthColor = correctLine;
        wrongStealthColor = errorLine;
        inProgressColor = correctLine;
        wrongColor = errorLine;
        normalColor = regularCell;
        correctColor = selectedCell;
    }

    private View view;
    private boolean talkBackEnabled;
    public TransKeyCipher cipher;
    public TransKeyViewData viewData;
    private final String logTag = this.getClass().getSimpleName();
    private int patternLength = 0;
    private final int maxLength = 5;
}
