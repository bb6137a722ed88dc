/*
 * Runs the authenticator's setup, registration and authentication prompts without showing any
 * dialog. Each open method reads the device ID and derives a wrap key from it and from the
 * authenticator index stored for the caller's facet. It then asks AuthVerifier for a
 * user-verification token and posts the outcome as a Message to the Handler passed in at
 * construction. Setup also stores a pass code, encrypted under the wrap key, as the challenge of
 * the facet's config record, and isEnrollment reads a config record's challenge to decide whether
 * enrollment exists. Failures go out either through the parent's returnErrorResponse or as a
 * message carrying a verifyfail flag.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthVerifier;

/**
 * Replaces the interactive prompts of ASMAccessDlgHelper with steps that finish at once, so
 * results reach the handler without any user input.
 */
public class ASMAccessSilentDlgHelper extends ASMAccessDlgHelper {

    // class variable
    private static final String CLASS_NAME = ("ASMAccessSilentDlgHelper"); //$NON-NLS-1$

    /**
     * The parent keeps these collaborators as m_context, m_authDbHelper and m_handler. The handler
     * must be the subclass each open method casts it to: ASMRegisterHandler for setup and
     * registration, ASMAuthenticateHandler for authentication.
     */
    public ASMAccessSilentDlgHelper(ASMProcessorActivity context, AsmDbHelper asmDbHelper, AuthDBHelper authDbHelper, Handler handler) {
        super(context, asmDbHelper, authDbHelper, handler);
    }


    // ========================================================================================================================================
    //
    // public methods
    //
    // ========================================================================================================================================

    @Override
    public boolean isEvaluate(Bundle op) {
        // Always true, so the caller goes ahead without any evaluation step.
        return true;
    }


    @Override
    public boolean resetEnrollment(String aaid, boolean isForce, Bundle additionalInfo) {
        // Returns true without changing any stored record, so every reset request counts as done.
        return true;
    }


    @Override
    public boolean isEnrollment(Bundle reqMatchCriteria) {
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
        // The challenge field is what openSetupDialog writes. A non-null challenge here therefore
        // means enrolled, and reqMatchCriteria is never consulted.
        AttestationRecord config = m_authDbHelper.findConfig("".getBytes());
        if (config.getChallenge() != null) {
            OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
            return true;
        } else {
            OnePassLogger.w(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
        }

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
        return false;
    }


    @Override
    public void openSetupDialog(byte[] callerFacetID, Bundle acceptLabel, Bundle denyLabel) {

        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + acceptLabel);
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + denyLabel);

        // get device id
        String deviceId = OPDeviceManager.getDeviceID(m_context);
        // Without a device ID no wrap key can be derived, so this branch falls through to the
        // shared error response at the end.
        if (deviceId == null) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        } else {
            AttestationRecord auth = m_authDbHelper.findConfig(callerFacetID);

            // real wrapkey
            byte[] realWrapkey = getRealWrapKey(callerFacetID, deviceId.getBytes());

            // update challenge
            auth.setChallenge(getRealPassCode(realWrapkey));

            // A token is generated only after the challenge has been written. If the update fails,
            // no message is posted and the error response below is sent instead.
            if (!m_authDbHelper.updateConfig(auth)) {
                OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            } else {
                byte[] uvToken = new AuthVerifier().generateChallenge(m_context, realWrapkey, callerFacetID);
    
                // send result message to handler
                if (uvToken != null) {
                    Handler handler = m_handler;
                    ASMRegisterHandler uafHandler = (ASMRegisterHandler) handler;
    
                    Message msg = handler.obtainMessage();
                    // Setup success uses message code 3, the same code openRegisterInputDialog
                    // uses for its verifyfail reply. The receiver tells the two apart by the
                    // bundle contents.
                    msg.what = 3;
    
                    Bundle data = new Bundle();
                    // The bundle carries the token under "uvtoken". It also carries the wrap key
                    // under a key name returned by AuthenticatorInfo.decodeString, so the receiver
                    // gets both without deriving them again.
                    data.putBoolean("usercancel", false);
                    data.putByteArray("uvtoken", uvToken);
                    data.putByteArray(AuthenticatorInfo.decodeString(""), realWrapkey);
                    msg.setData(data);
    
                    uafHandler.sendMessage(msg);
    
                    OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
                    // Returning here skips the error response. That response runs only when the
                    // device ID is missing, the config update fails or no token was produced.
                    return;
                }
                OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            }
        }

        // Reached from each of those three failure paths. The parent class reports the error.
        returnErrorResponse();
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
    }
    
    @Override
    public void openAuthenticateInputDialog(byte[] callerFacetID, Bundle acceptLabel, Bundle denyLabel) {
        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));

        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString("") + acceptLabel);
        OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString("") + denyLabel);

        // get device id
        String deviceId = OPDeviceManager.getDeviceID(m_context);
        // Unlike setup, this path returns as soon as it has sent the error response.
        if (deviceId == null) {
            OnePassLogger.e(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
            returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
            return;
        }

        // real wrapKey
        byte[] realWrapkey = getRealWrapKey(callerFacetID, deviceId.getBytes());
        
        // Authentication neither reads nor writes the config record. It only derives the key and
        // asks for a token.
        byte[] uvToken = new AuthVerifier().generateChallenge(m_context, realWrapkey, callerFacetID);

        // send result message to handler
        if (uvToken != null) {
            Handler handler = m_handler;
            ASMAuthenticateHandler uafHandler = (ASMAuthenticateHandler) handler;

            Message msg = handler.obtainMessage();
            // Code 4 is used for both success and failure. The flags in the bundle distinguish
            // them: usercancel and internalerror false on success, verifyfail true on failure.
            msg.what = 4;

            Bundle data = new Bundle();
            data.putBoolean("usercancel", false);
            data.putBoolean("internalerror", false);
            data.putByteArray("uvtoken", uvToken);
            // The wrap key's bundle name comes from xorDecode here, while the register paths use
            // AuthenticatorInfo.decodeString.
            data.putByteArray(DisplayPNGCharacteristicsDescriptor.xorDecode(""), realWrapkey);
            msg.setData(data);

            uafHandler.sendMessage(msg);

            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            return;
        } else {
            // A missing token is reported as a failed verification rather than through
            // returnErrorResponse, so the caller sees a rejected user instead of an internal
            // error.
            OnePassLogger.w(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));

            Handler handler = m_handler;
            ASMAuthenticateHandler uafHandler = (ASMAuthenticateHandler) handler;

            Message msg = handler.obtainMessage();
            msg.what = 4;

            Bundle data = new Bundle();
            data.putBoolean("verifyfail", true);
            msg.setData(data);

            uafHandler.sendMessage(msg);
            OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
            return;
        }
    }


    @Override
    public void openRegisterInputDialog(byte[] callerFacetID, Bundle acceptLabel, Bundle denyLabel) {
        
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + acceptLabel);
        OnePassLogger.i(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + denyLabel);

        // get device id
        String deviceId = OPDeviceManager.getDeviceID(m_context);
        if (deviceId == null) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            return;
        }

        // real wrapkey
        byte[] realWrapkey = getRealWrapKey(callerFacetID, deviceId.getBytes());
        
        // Same derivation as authentication. The differences are the handler type and the message
        // codes.
        byte[] uvToken = new AuthVerifier().generateChallenge(m_context, realWrapkey, callerFacetID);

        // send result message to handler
        if (uvToken != null) {
            Handler uafHandler = m_handler;
            ASMRegisterHandler handler = (ASMRegisterHandler) uafHandler;
            Message msg = uafHandler.obtainMessage();
            // Registration success uses code 5, but failure below uses code 3. Authentication, by
            // contrast, uses 4 for both outcomes.
            msg.what = 5;

            Bundle data = new Bundle();
            data.putBoolean("usercancel", false);
            data.putBoolean("internalerror", false);
            data.putByteArray("uvtoken", uvToken);
            data.putByteArray(AuthenticatorInfo.decodeString(""), realWrapkey);
            msg.setData(data);

            handler.sendMessage(msg);

            OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));
        } else {
            OnePassLogger.w(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

            Handler handler = m_handler;
            ASMRegisterHandler uafHandler = (ASMRegisterHandler) handler;

            Message msg = handler.obtainMessage();
            // This failure reply carries only verifyfail, with no usercancel or internalerror
            // flags.
            msg.what = 3;

            Bundle data = new Bundle();
            data.putBoolean("verifyfail", true);
            msg.setData(data);

            uafHandler.sendMessage(msg);
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        }
    }
    
    
    /**
     * Returns the SHA-256 digest from OPCryptoHelper. If hashing throws, the exception message is
     * logged and null is returned, so callers must handle a null result.
     */
    public static byte[] SHA256(byte[] srcBytes) {

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));

        byte[] sha256Bytes = null;

        try {
            sha256Bytes = OPCryptoHelper.hashWithSHA256(srcBytes);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString("") + e.getMessage());
        }

        return sha256Bytes;
    }


    // ========================================================================================================================================
    //
    // private methods
    //
    // ========================================================================================================================================

    private byte[] getRealWrapKey(byte[] callerFacetID, byte[] deviceId) {
        
        OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));

        try {
            // Looks up the authenticator record for the facet and uses its authenticator index as
            // the second PBKDF2 input. On OPException this method sends the error response itself
            // and returns null.
            return OPCryptoHelper.pbkdf2(deviceId, m_authDbHelper.findAuthenticator(callerFacetID).getAuthenticatorIndex());
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + e);
            returnErrorResponse();
            OnePassLogger.d(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        }
        return null;
    }

    private byte[] getRealPassCode(byte[] realWrapKey) {

        OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), AuthenticatorInfo.decodeString(""));

        try {
            // Encrypts a fixed byte string, produced by xorDecode, under the wrap key, so the
            // stored challenge depends on the derived key. On OPException it sends the error
            // response and returns null.
            return OPCryptoHelper.encryptWithWrapkey(DisplayPNGCharacteristicsDescriptor.xorDecode("").getBytes(), realWrapKey);
        } catch (OPException e) {
            OnePassLogger.e(CLASS_NAME, AuthenticatorInfo.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + e);
            returnErrorResponse();
        }
        return null;
    }
}
