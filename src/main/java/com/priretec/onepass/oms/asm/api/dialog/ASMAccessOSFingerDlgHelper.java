/*
 * Runs the OS fingerprint check for setup, registration and authentication, with each operation
 * taking two passes. When the result bundle is empty, the open…Dialog methods start a fingerprint
 * screen and hand it the processor activity's result receiver. When the bundle has entries, they
 * read resultCode and turn it into a flag bundle that backToHandler posts to the handler given at
 * construction. On success a wrap key is derived with PBKDF2, an encrypted passcode is checked
 * against or stored as the attestation record's challenge, and a uvtoken from AuthVerifier is
 * attached. isEnrollment and isEvaluate load the on-screen list that the launch paths forward, so
 * that list stays null until one of them has run.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerMainActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthVerifier;

import java.util.Arrays;

/**
 * Silences lint's NewApi check for the whole class. FingerprintManager and
 * getSystemService(Class), used in isEnrollment and isEvaluate, are API 23 calls, and the only SDK
 * check in this class is the API 28 one that picks the prompt screen.
 */
@SuppressLint("NewApi")
public class ASMAccessOSFingerDlgHelper extends ASMAccessDlgHelper {
    private static final String CLASS_NAME = "ASMAccessOSFingerDlgHelper";
    /**
     * Sent as the "req" extra by all three launch paths, including registration and setup, not
     * only by authentication.
     */
    public static final int RequestUserFingerForAuth = 2;
    public static final int RequestUserFingerForInit = 1;
    /**
     * Fetched again from the system service on each isEnrollment or isEvaluate call and then
     * queried for enrolled fingerprints.
     */
    FingerprintManager mFingerprintManager;
    /**
     * String array passed to FingerMainActivity launches; it stays null until isEnrollment or
     * isEvaluate copies it out of the aaid bundle, and the biometric prompt launch does not
     * receive it.
     */
    private String[] mOnScreenList;

    /**
     * Shared design settings whose isUseBiometric flag decides, on API 28 and later only, whether
     * the biometric prompt activity replaces FingerMainActivity.
     */
    private OMSFingerPrintDesign mFingerPrintDesign = null;

    public ASMAccessOSFingerDlgHelper(ASMProcessorActivity act, AsmDbHelper asmHelper, AuthDBHelper authDbHelper, Handler handler) {
        super(act, asmHelper, authDbHelper, handler);
        this.mFingerPrintDesign = OMSFingerPrintDesign.getInstance();
    }

    /**
     * Produces the passcode that is compared with, or stored as, the attestation record's
     * challenge: a constant string's bytes encrypted with the wrap key. On OPException it sends
     * the base class's error response and returns null, so the Arrays.equals comparisons in the
     * callers then receive null.
     */
    private byte[] getRealPassCode(byte[] wrapkey) {
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        try {
            return OPCryptoHelper.encryptWithWrapkey(OPBase64URLHelper.decodeString("").getBytes(), wrapkey);
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString("") + e);
            super.returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
            return null;
        }
    }

    /**
     * Stretches the key bytes returned by the fingerprint screen into the wrap key with PBKDF2
     * over a constant salt. On failure it sends the base class's error response and returns null,
     * and that null then reaches getRealPassCode as its key.
     */
    private byte[] getRealWrapKey(byte[] target_aaid, byte[] keySource) {
        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        try {
            OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
            return OPCryptoHelper.pbkdf2(keySource, RegisterOut.decryptString("").getBytes());
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + e.getMessage());
            super.returnErrorResponse();
            return null;
        }
    }

    /**
     * Posts a Message to the handler with the outcome code in what and the flag bundle as data;
     * sendMessage is asynchronous, so the handler sees it after this returns. Codes used here: 4
     * for authentication outcomes, 5 for registration success, and 3 for registration failures and
     * every setup outcome.
     */
    public void backToHandler(int what, final Bundle resultData) {
        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString("") + what);
        OnePassLogger.i(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString("") + resultData);

        Handler handler = this.m_handler;
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.setData(resultData);
        handler.sendMessage(msg);
        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Looks up a resource id by type and name in the host app's package; Android's getIdentifier
     * returns 0 when no such resource exists, so 0 means not found.
     */
    public int getResourceId(String typeName, String resourceName) {
        return m_context.getResources().getIdentifier(resourceName, typeName, m_context.getPackageName());
    }

    /**
     * The first pass, with an empty intentDatas, starts the fingerprint screen; the second pass
     * carries resultCode and resultMsg and ends as a what=4 message. Mapping: 0 takes the success
     * path, 1 gives usercancel, -1 verifyfail, -2 wrapfail with the message, -3 customkeyfail, and
     * anything else internalerror.
     */
    @Override
    public void openAuthenticateInputDialog(byte[] target_aaid, Bundle intentDatas, Bundle aaidData) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + intentDatas);
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + aaidData);

        // An empty bundle marks the launch pass; a bundle with any entries is read as the screen's
        // result.
        if (intentDatas.size() == 0) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));

            final Intent mainIntent;
            // P is API 28; below it FingerMainActivity is used whatever the design flag says.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mFingerPrintDesign.isUseBiometric()) {
                    mainIntent = new Intent(m_context,
                            com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity.class);
                } else {
                    mainIntent = new Intent(m_context,
                            FingerMainActivity.class);
                    mainIntent.putExtra(OPBase64URLHelper.decodeString(""), this.mOnScreenList);
                }
            } else {
                mainIntent = new Intent(m_context,
                        FingerMainActivity.class);
                mainIntent.putExtra(RegisterOut.decryptString(""), this.mOnScreenList);
            }
            // key_id from the aaid bundle is forwarded as wrap_key only when present; otherwise
            // the screen gets no wrap_key extra.
            if( aaidData.getString("key_id") != null )
                mainIntent.putExtra("wrap_key", aaidData.getString("key_id"));
            mainIntent.putExtra("aaid", target_aaid);
            mainIntent.putExtra("req", RequestUserFingerForAuth);
            mainIntent.putExtra("title", OPBase64URLHelper.decodeString(""));

            // startActivity returns at once, so nothing is posted to the handler on this pass.
            mainIntent.putExtra("receiver", this.m_activity.getResultReceiver());
            m_context.startActivity(mainIntent);
            OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        } else {
            int resultCode = intentDatas.getInt("resultCode");
            String resultMsg = intentDatas.getString("resultMsg");

            OnePassLogger.i(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString("") + resultCode);

            switch (resultCode) {
                case 0: {
                    // Success rebuilds the wrap key from the screen's key bytes and recomputes the
                    // passcode, which must equal the challenge stored by setup or registration. A
                    // record for target_aaid must exist, because it is used directly.
                    // Arrays.equals treats two null arrays as equal, so a null stored challenge
                    // matches a null recomputed passcode.
                    byte[] wrapkey = getRealWrapKey(target_aaid, intentDatas.getByteArray(RegisterOut.decryptString("")));
                    AttestationRecord attestationConfig = m_authDbHelper.findConfig(target_aaid);
                    boolean passcode_match = Arrays.equals(attestationConfig.getChallenge(), getRealPassCode(wrapkey));
                    // On a mismatch the stored challenge is wiped, so isEnrollment reports false
                    // for that record until setup or registration stores a new one; the handler
                    // gets wrapfail.
                    if ( !passcode_match ) {
                        attestationConfig.setChallenge(null);
                        m_authDbHelper.updateConfig(attestationConfig);
                        Bundle data = new Bundle();
                        data.putBoolean("wrapfail",true);
                        backToHandler(4, data);
                        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));

                    }else {
                        AuthVerifier authVerifier = new AuthVerifier();
                        // A null key is passed here, while setup passes the wrap key. A null token
                        // sends the generic error response and posts nothing to the handler.
                        byte[] challenge__ = authVerifier.generateChallenge(m_context, null, target_aaid);
                        if (challenge__ != null) {
                            // The base class's wrong-passcode counter is reset only after a
                            // matching passcode and a non-null token.
                            m_wrongPasscodeCnt = 0;

                            ASMAuthenticateHandler procHandler = (ASMAuthenticateHandler) m_handler;
                            // All four failure flags are set false explicitly, so the handler gets
                            // a complete success bundle with uvtoken and the wrap key.
                            Bundle dialogData = new Bundle();
                            dialogData.putBoolean("usercancel",false);
                            dialogData.putBoolean("verifyfail",false);
                            dialogData.putBoolean("wrapfail",false);
                            dialogData.putBoolean("internalerror",false);
                            dialogData.putByteArray("uvtoken",challenge__);
                            dialogData.putByteArray(OPBase64URLHelper.decodeString(""),wrapkey);
                            backToHandler(4, dialogData);

                            OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                        } else {
                            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
                            super.returnErrorResponse();
                            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
                        }
                    }
                    break;
                }
                case -3: {
                    Bundle data = new Bundle();
                    data.putBoolean("customkeyfail",true);
                    backToHandler(4,data);
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    break;
                }
                case -1: {
                    Bundle data = new Bundle();
                    data.putBoolean("verifyfail",true);
                    backToHandler(4, data);
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    break;
                }
                case 1: {
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel",true);
                    backToHandler(4, data);
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    break;
                }
                case -2: {
                    Bundle data = new Bundle();
                    data.putBoolean("wrapfail",true);
                    data.putString("internalerrormessage",resultMsg);
                    backToHandler(4, data);
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    break;
                }
                default:
                {
                    Bundle data = new Bundle();
                    data.putBoolean("internalerror",true);
                    // Negates the code: resultCode -7 becomes internalerrorcode 7, while an
                    // unlisted positive code such as 2 becomes -2.
                    data.putInt("internalerrorcode",resultCode * -1 );
                    data.putString("internalerrormessage", resultMsg);
                    backToHandler(4, data);
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    break;
                }
            }
        }
    }

    /**
     * Uses the same two-pass pattern as authentication, with title "reg". Success posts what=5 and
     * every failure posts what=3.
     */
    @Override
    public void openRegisterInputDialog(byte[] target_aaid, Bundle intentDatas, Bundle aaidData) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + intentDatas);
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + aaidData);

        if (intentDatas.size() == 0) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));

            final Intent mainIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mFingerPrintDesign.isUseBiometric()) {
                    mainIntent = new Intent(m_context,
                            com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity.class);
                } else {
                    mainIntent = new Intent(m_context,
                            FingerMainActivity.class);
                    mainIntent.putExtra(OPBase64URLHelper.decodeString(""), this.mOnScreenList);
                }
            } else {
                mainIntent = new Intent(m_context,
                        FingerMainActivity.class);
                mainIntent.putExtra(RegisterOut.decryptString(""), this.mOnScreenList);
            }
            if( aaidData.getString("key_id") != null )
                mainIntent.putExtra("wrap_key", aaidData.getString("key_id"));
            mainIntent.putExtra("aaid", target_aaid);
            // The request code here is also RequestUserFingerForAuth (2).
            mainIntent.putExtra("req", RequestUserFingerForAuth);
            mainIntent.putExtra("title", "reg");

            mainIntent.putExtra("receiver", this.m_activity.getResultReceiver());
            m_context.startActivity(mainIntent);
        } else {
            int resultCode = intentDatas.getInt("resultCode");
            String resultMsg = intentDatas.getString("resultMsg");

            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + resultCode);

            switch (resultCode) {
                case 0: {
                    // If the recomputed passcode differs from the stored challenge, it replaces
                    // it. After this the record matches what a later authentication computes from
                    // the same key bytes; a match leaves the record untouched.
                    byte[] wrapkey = getRealWrapKey(target_aaid, intentDatas.getByteArray(OPBase64URLHelper.decodeString("")));
                    AttestationRecord attestationConfig = m_authDbHelper.findConfig(target_aaid);
                    boolean passcode_match = Arrays.equals(attestationConfig.getChallenge(), getRealPassCode(wrapkey));
                    if( !passcode_match ) {
                        attestationConfig.setChallenge(getRealPassCode(wrapkey));
                        m_authDbHelper.updateConfig(attestationConfig);
                    }

                    AuthVerifier authVerifier = new AuthVerifier();
                    // Unlike authentication, a null token is not checked for here: uvtoken goes
                    // into the what=5 bundle as is.
                    byte[] challenge__ =  authVerifier.generateChallenge(m_context, null, target_aaid);

                    m_wrongPasscodeCnt = 0;
                    // The success bundle sets only usercancel and internalerror to false, not
                    // verifyfail or wrapfail.
                    Bundle dialogData = new Bundle();
                    dialogData.putBoolean("usercancel",false);
                    dialogData.putBoolean("internalerror",false);
                    dialogData.putByteArray("uvtoken",challenge__);
                    dialogData.putByteArray(RegisterOut.decryptString(""),wrapkey);
                    backToHandler(5, dialogData);
                    break;
                }
                case -3: {
                    Bundle data = new Bundle();
                    data.putBoolean("customkeyfail",true);
                    backToHandler(3,data);
                    break;
                }
                case -1: {
                    Bundle data = new Bundle();
                    data.putBoolean("verifyfail",true);
                    backToHandler(3,data);
                    break;
                }
                case -2: {
                    Bundle data = new Bundle();
                    data.putBoolean("wrapfail",true);
                    backToHandler(3,data);
                    break;
                }
                case 1: {
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel",true);
                    backToHandler(3,data);
                    break;
                }
                default: {
                    Bundle data = new Bundle();
                    data.putBoolean("internalerror",true);
                    data.putInt("internalerrorcode",resultCode * -1);
                    data.putString("internalerrormessage", resultMsg);
                    backToHandler(3,data);
                    break;
                }
            }
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
    }

    /**
     * Setup uses the same launch as registration. On success it stores the passcode as the
     * record's challenge without comparing, which is what later lets isEnrollment return true.
     */
    @Override
    public void openSetupDialog(byte[] target_aaid, Bundle intentDatas, Bundle aaidData) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + intentDatas);
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + aaidData);

        if (intentDatas.size() == 0) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));

            final Intent mainIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (mFingerPrintDesign.isUseBiometric()) {
                    mainIntent = new Intent(m_context,
                            com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric.BiometricPromptMainAcitivity.class);
                } else {
                    mainIntent = new Intent(m_context,
                            com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerMainActivity.class);
                    mainIntent.putExtra(OPBase64URLHelper.decodeString(""), this.mOnScreenList);
                }
            } else {
                mainIntent = new Intent(m_context,
                        com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.FingerMainActivity.class);
                mainIntent.putExtra(RegisterOut.decryptString(""), this.mOnScreenList);
            }
            if( aaidData.getString("key_id") != null )
                mainIntent.putExtra("wrap_key", aaidData.getString("key_id"));
            mainIntent.putExtra("aaid", target_aaid);
            mainIntent.putExtra("req", RequestUserFingerForAuth);
            mainIntent.putExtra("title", "reg");

            mainIntent.putExtra("receiver", this.m_activity.getResultReceiver());
            m_context.startActivity(mainIntent);
            // Returning right after the launch means the result switch below runs only on the
            // second pass.
            return;
        }

        int resultCode = intentDatas.getInt("resultCode");

        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + resultCode);
        switch (resultCode) {
            case 0:
            {
                AttestationRecord attestationConfig = m_authDbHelper.findConfig(target_aaid);

                // The challenge is stored before generateChallenge is called, so it is already
                // saved even when no token comes back.
                byte[] wrapkey = getRealWrapKey(target_aaid, intentDatas.getByteArray(OPBase64URLHelper.decodeString("")));
                attestationConfig.setChallenge(getRealPassCode(wrapkey));
                m_authDbHelper.updateConfig(attestationConfig);

                AuthVerifier authVerifier = new AuthVerifier();
                // Setup is the one caller here that gives generateChallenge the wrap key instead
                // of null.
                byte[] challenge__ = authVerifier.generateChallenge(m_context, wrapkey, target_aaid);
                // A null token returns without posting any message, so the handler gets nothing
                // for this attempt.
                if (challenge__ == null) {
                    OnePassLogger.w(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                    return;
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("usercancel",false);
                    data.putByteArray("uvtoken",challenge__);
                    data.putByteArray(RegisterOut.decryptString(""),wrapkey);
                    // Setup success and setup failures share what=3; usercancel false together
                    // with uvtoken marks success.
                    backToHandler(3, data);
                }
                break;
            }
            case -3: {
                Bundle data = new Bundle();
                data.putBoolean("customkeyfail",true);
                backToHandler(3, data);
                break;
            }
            case -1: {
                Bundle data = new Bundle();
                data.putBoolean("verifyfail",true);
                backToHandler(3, data);
                break;
            }
            case -2: {
                Bundle data = new Bundle();
                data.putBoolean("wrapfail",true);
                backToHandler(3, data);
                break;
            }
            case 1:
            {
                Bundle data = new Bundle();
                data.putBoolean("usercancel",true);
                backToHandler(3, data);
                break;
            }
            default:
            {
                // Unlike the other two flows, this default case carries no internalerrormessage;
                // setup never reads resultMsg.
                Bundle data = new Bundle();
                data.putBoolean("internalerror",true);
                data.putInt("internalerrorcode",resultCode * -1 );
                backToHandler(3, data);
                break;
            }
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
    }

    /**
     * Reports true for any arguments without reading its parameters or touching stored records.
     */
    @Override
    public boolean resetEnrollment(String prefFil, boolean isMulti, final Bundle aaidData)
    {
        boolean isReseted = true;

        return isReseted;
    }

    /**
     * Returns true only when the device has at least one enrolled OS fingerprint and the
     * attestation record holds a non-null challenge. With no fingerprints it returns false before
     * the database is consulted.
     */
    @Override
    public boolean isEnrollment(final Bundle aaidData){
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString("") + aaidData.toString());

        this.mOnScreenList = aaidData.getStringArray(OPBase64URLHelper.decodeString(""));
        mFingerprintManager = m_context.getSystemService(FingerprintManager.class);

        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            OnePassLogger.i(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        } else {
            // The aaid string's bytes key the lookup, and a missing aaid entry becomes an empty
            // string. The fallback record must exist, because its challenge is read directly.
            String aaid = aaidData.getString("aaid", "");
            AttestationRecord attestationConfig = m_authDbHelper.findConfig(aaid.getBytes());
            // fall back to the default record when none exists for this aaid
            if (attestationConfig == null)
                attestationConfig = m_authDbHelper.findConfig("".getBytes());

            if (attestationConfig.getChallenge() != null) {
                OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
                return true;
            }
        }

        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        return false;
    }

    /**
     * Checks only for enrolled OS fingerprints and ignores the stored challenge, so it can return
     * true before setup has run.
     */
    @Override
    public boolean isEvaluate(final Bundle aaidData){
        OnePassLogger.d(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RegisterOut.decryptString(""), OPBase64URLHelper.decodeString("") + aaidData );

        // Refreshes the on-screen list that the FingerMainActivity launches forward.
        this.mOnScreenList = aaidData.getStringArray(RegisterOut.decryptString(""));
        mFingerprintManager = m_context.getSystemService(FingerprintManager.class);

        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
            return false;
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), RegisterOut.decryptString(""));
        return true;
    }
}
