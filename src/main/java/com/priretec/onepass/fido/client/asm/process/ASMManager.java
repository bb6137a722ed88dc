/*
 * Keeps a shared, static registry of ASM entries and answers lookups over the authenticators they
 * report. An init method must run first: it creates the list when absent and hands off to
 * ASMRequester, while addAsm places each ASM at a position taken from its request code. Lookups
 * match an AAID, or gather AuthenticatorInfo objects whose paired registrations carry a given app
 * ID and copy those key IDs onto them. resetState clears the ASMs, the counters, ASMRequester and
 * ASMResponder, and drops the list, so an init method is needed again afterwards.
 */
package com.priretec.onepass.fido.client.asm.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.priretec.onepass.ResponseManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.AppRegistration;
import com.priretec.onepass.fido.uaf.exception.UAFException;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Iterator;
import java.util.Vector;

public class ASMManager {
    /**
     * Request codes for the ASM operations; addAsm subtracts the get-info code's value, 134217728,
     * from its request code to find a list position.
     */
    public static final int ASMAuthenticateReqCode = 8192;
    public static final int ASMDeRegisterReqCode = 4096;
    public static final int ASMGetInfoReqCode = 134217728;
    public static final int ASMGetRegistrationReqCode = 32768;
    public static final int ASMListActivityReqCode = 2056;
    public static final int ASMOpenSettingReqCode = 4112;
    public static final int ASMRegisterReqCode = 16384;
    private static final String CLASS_NAME = "ASMManager";
    /**
     * Null until initFromActivity or initFromContext runs, and set back to null by resetState;
     * every lookup iterates it directly.
     */
    private static Vector<ASM> asmlist;
    /**
     * Package-visible counters shared across calls; resetState zeroes all five, and the two
     * is...Reached checks compare the current values against the public available ones.
     */
    static int authenticatorCount;
    public static int availableASMCount;
    public static int availableAppRegisterCount;
    static int currentASMCount;
    static int currentAppRegisterCount;

    /**
     * Linear search in list order for the first ASM whose containsAaid accepts the info's AAID;
     * returns null when none matches.
     */
    public static ASM findAsmByInfo(AuthenticatorInfo info) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        Iterator iterator = asmlist.iterator();
        while (iterator.hasNext()) {
            ASM _asm = (ASM) iterator.next();
            if (_asm.containsAaid(info.getAAID())) {
                return _asm;
            }
        }
        OnePassLogger.i(
                CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor
                        .decodeXor(""));
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        return null;
    }

    /**
     * Makes two passes over the same data: the first counts matching registrations to size the
     * result, the second fills it. An ASM's registrations are fetched with the same index as its
     * authenticator info, so the two are paired by position. Each registration whose app ID equals
     * rpId adds one entry, so one authenticator can appear more than once. Returns null, not an
     * empty array, when nothing matches.
     */
    public static AuthenticatorInfo[] getAppAuthenticatorInfos(String rpId) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        OnePassLogger
                .i(CLASS_NAME,
                        ResponseManager
                                .decodeXor(""),
                        PatternAccuracyDescriptor
                                .decodeXor("") + rpId);
        int registerdAuthenticatorCnt = 0;
        AuthenticatorInfo[] returnAuthInfo = null;
        Iterator iterator = asmlist.iterator();
        while (iterator.hasNext()) {
            ASM _asm = (ASM) iterator.next();
            if (_asm != null) {
                Vector<AuthenticatorInfo> tempList = _asm.getAuthInfoList();
                for (int index = 0; index < tempList.size(); index++) {
                    if (_asm.getRegInfo(index) != null) {
                        AppRegistration[] tempReg = _asm.getRegInfo(index);
                        int regCount = tempReg.length;
                        for (int regIndex = 0; regIndex < regCount; regIndex++) {
                            if (tempReg[regIndex].getAppID().equals(rpId)) {
                                registerdAuthenticatorCnt++;
                            }
                        }
                    }
                }
            }
        }
        // Example: one ASM whose first authenticator has registrations for "a" and "b", and a
        // second ASM whose only authenticator has one for "a"; with rpId "a" the count is 2 and
        // both slots are filled below.
        if (registerdAuthenticatorCnt > 0) {
            returnAuthInfo = new AuthenticatorInfo[registerdAuthenticatorCnt];
            int addCount = 0;
            Iterator asmIterator = asmlist.iterator();
            while (asmIterator.hasNext()) {
                ASM authListIndex = (ASM) asmIterator.next();
                if (authListIndex != null) {
                    Vector<AuthenticatorInfo> temp1 = authListIndex.getAuthInfoList();
                    for (int k = 0; k < temp1.size(); k++) {
                        if (authListIndex.getRegInfo(k) != null) {
                            AppRegistration[] regList = authListIndex.getRegInfo(k);
                            int regCount = regList.length;
                            for (int regIndex = 0; regIndex < regCount; regIndex++) {
                                if (regList[regIndex].getAppID().equals(rpId)) {
                                    (temp1.get(k)).setKeyID(regList[regIndex].getKeyIDs());
                                    returnAuthInfo[addCount] = temp1.get(k);
                                    addCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        return returnAuthInfo;
    }

    /**
     * Delegates to findAsmByInfo and adds only logging around the call.
     */
    public static ASM getAsmByInfo(AuthenticatorInfo info) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        ASM result = findAsmByInfo(info);
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        return result;
    }

    /**
     * Same first-match search as findAsmByInfo, but takes the AAID string directly; null when no
     * ASM claims it.
     */
    public static ASM getAsmByAaid(String aaid) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        Iterator iterator = asmlist.iterator();
        while (iterator.hasNext()) {
            ASM _asm = (ASM) iterator.next();
            if (_asm.containsAaid(aaid)) {
                OnePassLogger.d(CLASS_NAME,
                        ResponseManager.decodeXor(""),
                        PatternAccuracyDescriptor.decodeXor(""));
                return _asm;
            }
        }
        OnePassLogger.i(
                CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor
                        .decodeXor(""));
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        return null;
    }

    /**
     * Hands out the live registry vector, so a caller's changes alter what every lookup here sees.
     */
    public static Vector<ASM> getAsmList() {
        return asmlist;
    }

    /**
     * Uses >=, so after resetState both values are zero and this reports true until the available
     * count is raised.
     */
    public static boolean isAppRegisterCountReached() {
        return currentAppRegisterCount >= availableAppRegisterCount;
    }

    public static boolean isAsmCountReached() {
        return currentASMCount >= availableASMCount;
    }

    /**
     * True when the registry holds no ASMs.
     */
    public static boolean isAsmListEmpty() {
        if (asmlist.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Each ASM's clearState runs before the vector is emptied so per-ASM data is released first;
     * nulling the list forces an init call before the next lookup.
     */
    public static void resetState() {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        authenticatorCount = 0;
        currentASMCount = 0;
        currentAppRegisterCount = 0;
        availableAppRegisterCount = 0;
        availableASMCount = 0;
        if (asmlist != null) {
            Iterator iterator = asmlist.iterator();
            while (iterator.hasNext()) {
                ((ASM) iterator.next()).clearState();
            }
            asmlist.clear();
            asmlist = null;
        }
        ASMRequester.resetAllCounts();
        ASMResponder.reset();
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * Example: request code 134217729 puts the new ASM at index 1. Vector.add(int, E) accepts an
     * index from 0 up to the current size, shifts later entries one place right, and throws
     * ArrayIndexOutOfBoundsException outside that range.
     */
    public static void addAsm(int requestCode, Intent asmIntent) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        OnePassLogger
                .i(CLASS_NAME,
                        ResponseManager
                                .decodeXor(""),
                        PatternAccuracyDescriptor.decodeXor("") + requestCode);
        // The new ASM holds only the intent at this point; its authenticator and registration
        // lists are filled elsewhere.
        ASM _asm = new ASM();
        _asm.setAsmIntent(asmIntent);
        // the request code is the get-info request code offset by the ASM's list index
        asmlist.add(requestCode - 134217728, _asm);
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * An existing list is kept, so a repeated call adds to the registered ASMs rather than
     * discarding them.
     */
    public static void initFromActivity(Activity activity) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        if (asmlist == null) {
            asmlist = new Vector();

        }

        // Discovery goes through ASMRequester with the activity.
        ASMRequester.discoverAuthenticators(activity);

        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));

    }

    /**
     * Same lazy creation as initFromActivity, but asks ASMRequester for registrations using the
     * context, which can raise UAFException.
     */
    public static void initFromContext(Context instance) throws UAFException {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        if (asmlist == null) {
            asmlist = new Vector<ASM>();
        }
        ASMRequester.getRegistrations(instance);
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
    }

    /**
     * The first loop sums every ASM's authenticator count to size the array exactly; the second
     * copies infos in registry order, then each ASM's own order. No ASMs yields an empty array.
     */
    public static AuthenticatorInfo[] getAllAuthenticatorInfos() {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        int totalLength = 0;
        for (ASM asm : asmlist) {
            totalLength += asm.getAuthInfoList().size();
        }
        AuthenticatorInfo[] authList = new AuthenticatorInfo[totalLength];
        int i = 0;
        Iterator iterator = asmlist.iterator();
        while (iterator.hasNext()) {
            ASM _asm = (ASM) iterator.next();
            Iterator infoIterator = _asm.getAuthInfoList().iterator();
            while (infoIterator.hasNext()) {
                AuthenticatorInfo info = (AuthenticatorInfo) infoIterator.next();
                authList[i] = info;
                i++;
            }
        }
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        return authList;
    }

    /**
     * Single-pass counterpart of getAppAuthenticatorInfos with the same position pairing and
     * key-ID copying, but it grows a vector and so returns an empty array rather than null when
     * nothing matches.
     */
    public static AuthenticatorInfo[] collectAppAuthenticatorInfos(String rpId) {
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        Vector authenticators = new Vector();
        Iterator iterator = asmlist.iterator();
        while (iterator.hasNext()) {
            ASM _asm = (ASM) iterator.next();
            if (_asm != null) {
                Vector<AuthenticatorInfo> authList = _asm.getAuthInfoList();
                for (int i = 0; i < authList.size(); i++) {
                    if (_asm.getRegInfo(i) != null) {
                        AppRegistration[] regArr = _asm.getRegInfo(i);
                        int regCount = regArr.length;
                        for (int regIndex = 0; regIndex < regCount; regIndex++) {
                            if (regArr[regIndex].getAppID().equals(rpId)) {
                                (authList.get(i)).setKeyID(regArr[regIndex]
                                        .getKeyIDs());
                                authenticators.add(authList.get(i));
                            }
                        }
                    }
                }
            }
        }
        OnePassLogger.d(CLASS_NAME,
                ResponseManager.decodeXor(""),
                PatternAccuracyDescriptor.decodeXor(""));
        // The presized array is filled by toArray and returned with the runtime type
        // AuthenticatorInfo[], which makes the cast valid.
        return (AuthenticatorInfo[]) authenticators.toArray(new AuthenticatorInfo[authenticators.size()]);
    }
}
