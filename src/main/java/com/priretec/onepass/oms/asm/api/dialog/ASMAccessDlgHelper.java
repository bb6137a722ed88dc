/*
 * Base for dialog helpers that gather user verification for the processor activity. It keeps the
 * activity, both database helpers, a Handler and a wrong-passcode counter, while subclasses supply
 * the enrollment checks and the register, authenticate, setup and reset steps. The constructor
 * does not set the context, so setContext has to run before any subclass step that uses m_context.
 * Two static helpers stand apart: an alternating-key XOR string decoder and a lookup of an AAID in
 * ASMConst.aaidsInAuthnr.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

public abstract class ASMAccessDlgHelper {
    Handler m_handler;
    public Context m_context;
    ASMProcessorActivity m_activity;

    AsmDbHelper m_asmDbHelper;
    AuthDBHelper m_authDbHelper;
    int m_wrongPasscodeCnt;

    /**
     * Each character is XORed with 0x4c or 0x35 according to its distance from the end. For a
     * three-character input, indexes 2 and 0 use 0x4c and index 1 uses 0x35; for four characters,
     * index 0 uses 0x35 instead. A zero-length input returns at once because i starts at -1.
     */
    public static String decodeString(String decodeString) {
        int decodedKey = 0x4c;
        int secondKey = 0x35;
        char[] ret = new char[decodeString.length()];
        int i = ret.length - 1;

        if (i < 0) {
            return new String(ret);
        }

        // characters are decoded from the end, alternating between the two keys
        while (true) {
            char decodedChar = (char) (decodeString.charAt(i) ^ (decodedKey));
            ret[i] = decodedChar;
            --i;
            if (i < 0) {
                break;
            }
            ret[i] = (char) (decodeString.charAt(i) ^ (secondKey));
            --i;
            if (i < 0) {
                break;
            }
        }
        return new String(ret);
    }

    public ASMAccessDlgHelper(ASMProcessorActivity processorActivity, AsmDbHelper dbHelper,
                              AuthDBHelper authDBHelper, Handler handler) {
        m_activity = processorActivity;
        m_asmDbHelper = dbHelper;
        m_authDbHelper = authDBHelper;
        m_handler = handler;
        m_wrongPasscodeCnt = 0;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    /**
     * Matches the whole string exactly, through compareTo, against each entry and returns false
     * when none match. A null aaid throws NullPointerException.
     */
    public static boolean isPreDlgHelper(String aaid) {
        for (String account : ASMConst.aaidsInAuthnr) {
            if (aaid.compareTo(account) == 0) {
                return true;
            }
        }
        return false;
    }

    public abstract boolean isEnrollment(Bundle bundle);

    public abstract boolean isEvaluate(Bundle bundle);

    public abstract void openRegisterInputDialog(byte[] aaid, Bundle responseBundle, Bundle bundle);

    public abstract void openAuthenticateInputDialog(byte[] aaid, Bundle responseBundle, Bundle bundle);

    public abstract void openSetupDialog(byte[] aaid, Bundle responseBundle,
                                         Bundle bundle);

    public abstract boolean resetEnrollment(String aaid, boolean authImple, Bundle bundle);

    public void returnErrorResponse() {
        m_activity.returnErrorResponseFromHelper();
    }

    // Hidden-string decoders: hand back what they are given.
    public static String decode(String s) {
        return s;
    }

    public static String decodeMessage(String s) {
        return s;
    }
}
