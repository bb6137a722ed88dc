/*
 * Base class for software authenticator helpers. Each helper runs a dialog, takes the bundle the
 * dialog returns, and turns it into Handler messages for the register, authenticate or deregister
 * flow. getInstance reads a helper list from a properties file and builds the subclass listed for
 * the activity type by reflection; init then stores the database helpers, the processor activity
 * and the activity type bytes as the AAID. Each open and reset method records the dialog kind in
 * m_openType, then either has the subclass show its dialog (empty client bundle) or checks the
 * returned bundle and routes it by the Handler's runtime type. Successful results send a fresh
 * challenge with a PBKDF2 key derived from the device ID and passcode; failures send an error flag
 * or call back into the processor activity.
 */
package com.priretec.onepass.fido.sw.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.io.PropertiesReader;
import com.priretec.onepass.oms.auth.AuthVerifier;
import com.priretec.onepass.oms.auth.AuthChange;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

/**
 * ASMAccessDlg를 처리하는 클래스. 모든 SW Helper는 이를 상속한다.
 */
public abstract class ASMAccessDlgSDKHelper {
    private static final String CLASS_NAME = "";
    /**
     * 성공을 나타내는 Result
     */
    protected static final int ASMHELPER_SUCCESS = 0;

    /**
     * Cancel을 나타내는 Result
     */
    protected static final int ASMHELPER_CANCEL = 1;

    /**
     * 실패를 나타내는 Result
     */
    protected static final int ASMHELPER_FAILED = 2;

    /**
     * Unknown Error
     */
    protected static final int ASMHELPER_UNKNOWN = 209255;
    /**
     * webview에 넘기는 미등록시 에러 코드.
     */
    protected static final int ASMHELPER_LICENSEERROR = 200242;
    /**
     * 카운트 초과시 에러 코드.
     */
    protected static final int ASMHELPER_TRYCOUNTOVER = 200241;

    /**
     * 타임오버 에러 코드
     */
    protected static final int ASMHELPER_TIMEOVER = 200253;

    protected static final int ASMHELPER_LOCK = 200243;

    protected static final String ASMHELPER_BIOKEYID = "";
    protected static final String ASMHELPER_DATA = "";
    protected static final String ASMHELPER_DEVICEID = "";
    protected static final String ASMHELPER_LOCKSTATUSINFO = "";
    /**
     * Key for the integer result code in a client bundle; Bundle.getInt returns 0 when this key is
     * missing, and 0 equals ASMHELPER_SUCCESS.
     */
    protected static final String ASMHELPER_RES = "res";
    protected static final String ASMHELPER_RESULT = "";
    protected static final String ASMHELPER_SITEID = "";
    protected static final String ASMHELPER_SVCID = "";
    protected static final String ASMHELPER_TRANSACTIONID = "";
    protected static final String ASMHELPER_WRAPKEY = "";

    /**
     * One static slot shared by every caller: each successful getInstance call replaces it, so a
     * helper obtained earlier is not the one later calls return.
     */
    private static ASMAccessDlgSDKHelper instance;
    /**
     * 생성자에서 저장되는 어플리케이션 컨텍스트.
     */
    protected Context m_context;
    /**
     * 생성자에서 저장되는 액티비티 컨텍스트
     */
    protected Context m_activity;
    /**
     * InAppASM의 listener activity.
     */
    protected ASMProcessorActivity m_asmProcessorActivity;
    /**
     * 각종 수행 결과를 반환하기 위한 Handler.
     */
    public Handler m_handler;
    /**
     * Database Helper.
     */
    private AsmDbHelper m_asmDbHelper;

    private AuthDBHelper m_authDbHelper;

    /**
     * 현재 열린 Dlg의 종류(0: Setup, 1: Register, 2: Authenticate, 3: Setting, 4: Reset)를 저장하기 위한 변수.
     */
    private int m_openType;


    /**
     * Handler와 context를 입력으로 받으며 이를 멤버 변수로 저장한다.
     *
     * @param context 어플리케이션 컨텍스트
     * @param handler 값을 반환하기 위한 핸들러.
     */
    protected ASMAccessDlgSDKHelper(Context context, Handler handler) {
        OnePassLogger.d("", CLASS_NAME, AuthenticateOut.xorTransform(""));
        // m_activity and m_context receive the same object; release clears both.
        m_activity = context;
        m_context = context;
        m_handler = handler;
        OnePassLogger.d("", CLASS_NAME, OMSManager.decodeString(""));
    }

    public static void setPreGetInstance() {

    }

    /**
     * 문자열을 끝에서부터 0x2c와 1로 번갈아 XOR 한다.
     */
    public static String xorString(String str) {
        // Walks from the last index toward the start in pairs: the last char is XORed with 0x2c,
        // the one before it with 1, and so on, so the mask a char gets depends on its distance
        // from the end. Example "AB": 'B' (0x42) ^ 0x2c = 0x6E 'n' and 'A' (0x41) ^ 1 = 0x40 '@',
        // giving "@n". In a three-char string, indices 2 and 0 get 0x2c and index 1 gets 1.
        // Applying it twice gives back the input, and an empty string returns empty.
        char[] charArray = str.toCharArray();
        for (int i = charArray.length - 1; i >= 0; i--) {
            charArray[i] = (char) (str.charAt(i) ^ 0x2c);
            // The inner decrement plus the loop's own i-- move two positions per pass; break ends
            // the loop when an odd-length string runs out after an 0x2c step.
            if (--i >= 0) {
                charArray[i] = (char) (str.charAt(i) ^ 1);
            } else {
                break;
            }
        }
        return new String(charArray);
    }

    /**
     * 설정 파일의 Helper 목록에서 activityType에 해당하는 클래스를 생성하고 초기화한다.
     *
     * @param context      어플리케이션 컨텍스트
     * @param asmDbhelper  asm의 db helper
     * @param authDbHelper auth db helper
     * @param handler      값을 반환하기 위한 핸들러
     * @param activityType Helper 목록의 키. AAID로도 사용된다.
     * @param asmactivity  asm activity
     * @return the instance, 목록에 없거나 생성에 실패하면 null
     */
    public static synchronized ASMAccessDlgSDKHelper getInstance(Context context, AsmDbHelper asmDbhelper, AuthDBHelper authDbHelper, Handler handler, String activityType, ASMProcessorActivity asmactivity) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        // Synchronized because it writes the shared static instance; the helper list is loaded
        // from the properties file again on every call.
        DlgHelperListProp dlgList = new DlgHelperListProp();
        dlgList.readPropertiesFromFile(context);

        // Only activity types listed in the file can be built; any other key returns null and
        // leaves instance untouched.
        if (dlgList.getInfoMap().containsKey(activityType)) {
            Class<?> helperClass;
            try {
                helperClass = Class.forName(dlgList.getInfoMap().get(activityType));
                // The subclass must declare a public (Context, Handler) constructor, since
                // getConstructor finds only public ones; without one the NoSuchMethodException
                // branch returns null.
                Constructor<?> ctor = helperClass.getConstructor(Context.class, Handler.class);
                instance = (ASMAccessDlgSDKHelper) ctor.newInstance(context, handler);
                OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + activityType.toString() + OMSManager.decodeString("") + dlgList.getInfoMap().get(activityType) + AuthenticateOut.xorTransform(""));
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
                OnePassLogger.e("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + e.getMessage());
                OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                // Returns null while instance keeps the helper from the previous successful call,
                // because the assignment above did not complete.
                return null;
            } catch (Exception e) {
                OnePassLogger.e("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + e.getMessage());
                OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                return null;
            }
        } else {
            OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
            return null;
        }

        // init runs only after a successful construction and turns activityType into the AAID
        // bytes using the default charset; getAAID rebuilds the string from these bytes.
        instance.init(context, asmDbhelper, authDbHelper, handler, activityType.getBytes(), asmactivity);
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        return instance;
    }

    /**
     * Device ID와 passcode를 이어 붙여 PBKDF2로 real wrap key를 만든다. 실패하면 null.
     */
    private byte[] getRealWrapKeyForSetup(byte[] aaid, byte[] passcode) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));

        byte[] keyDerivationKey;
        try {
            byte[] deviceId = OPDeviceManager.getDeviceID(m_context).getBytes();

            // The buffer holds the device ID bytes followed by the passcode bytes. For example, a
            // 16-byte device ID and a 6-byte passcode give a 22-byte input, with the ID at offsets
            // 0–15 and the passcode at 16–21.
            keyDerivationKey = new byte[deviceId.length + passcode.length];

            System.arraycopy(deviceId, 0, keyDerivationKey, 0, deviceId.length);
            System.arraycopy(passcode, 0, keyDerivationKey, deviceId.length, passcode.length);

            // The salt is a fixed string, so the same device and passcode always derive the same
            // key; changing the salt or the concatenation order makes new keys differ from ones
            // derived earlier.
            byte[] real_wrap_key = OPCryptoHelper.pbkdf2(keyDerivationKey, AuthenticateOut.xorTransform("").getBytes());

            return real_wrap_key;
        } catch (OPException e1) {
            // Only OPException is caught; callers put the resulting null into the message bundle
            // or hand it to AuthChange without checking.
            OnePassLogger.e("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + e1);
            return null;
        }
    }


    /**
     * 입력으로 전달받은 db helper, aaid, asmActivity를 보관하고, 재시도 횟수 변수를 0으로 초기화 함.
     *
     * @param context      어플리케이션 컨텍스트
     * @param asmDbhelper  asm의 db helper
     * @param authDbHelper auth db helper
     * @param handler      핸들러
     * @param aaid         AAID
     * @param asmactivity  asm activity
     */
    private void init(Context context, AsmDbHelper asmDbhelper, AuthDBHelper authDbHelper, Handler handler, byte[] aaid, ASMProcessorActivity asmactivity) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));

        // Resets the wrong-passcode counter so a new helper starts at zero failures; m_reqType is
        // not set here but in openSetupDlg.
        m_asmDbHelper = asmDbhelper;
        m_authDbHelper = authDbHelper;
        m_wrongPasscodeCnt = 0;
        m_aaid = aaid;
        m_asmProcessorActivity = asmactivity;
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
    }

    /**
     * SW Helper로 수행해야 할 수행문들을 위치시킴.
     */
    public abstract void innerAsnycAuthDlg(Bundle asmReturnBundle, int reqFlag);

    /**
     * Called by resetEnrollment on its first pass, when the client bundle is empty, with the
     * custom bundle.
     */
    public abstract void innerAsyncResetEnrollment(Bundle asmReturnBundle);

    /**
     * Decides enrollment for helpers whose AAID does not match the fixed literal handled directly
     * in isEnrollment.
     */
    public abstract boolean innerIsEnrollment(Bundle asmReturnBundle);

    /**
     * Called by openSetupDlg on its first pass, right after m_reqType is reset to 0.
     */
    public abstract void innerAsyncSetupDlg(Bundle asmReturnBundle);

    /**
     * Called by openSettingDlg on its first pass, always with a null bundle.
     */
    public abstract void innerAsyncSettingDlg(Bundle asmReturnBundle);

    /**
     * 등록 여부를 확인한다. AAID가 일치하면 키 ID로 DB를 조회하고, 그 외에는 하위 Helper에 맡긴다.
     */
    public boolean isEnrollment(Bundle bundle) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + bundle);

        // The database lookup runs only when the AAID equals a fixed literal and a bundle is
        // present; in every other case, including a null bundle, the subclass decides.
        if (Arrays.equals("".getBytes(), m_aaid) && bundle != null) {
            byte[] uafKeyId;

            // Base64URL encoded.
            String keyID = bundle.getString("");
            if (keyID != null && !keyID.isEmpty()) {
                // The decoded key ID is looked up through the singleton AuthDBHelper together with
                // this helper's AAID; any non-null key info counts as enrolled.
                uafKeyId = OPBase64URLHelper.decode(keyID);

                AuthDBHelper authDbHelper = AuthDBHelper.getInstance(m_context);
                if (authDbHelper.findKeyInfo(m_aaid, uafKeyId) != null) {
                    OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
                    return true;
                }
                OnePassLogger.w("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + keyID + AuthenticateOut.xorTransform(""));
                OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
            } else {
                OnePassLogger.w("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
                OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
            }
            // A missing, empty or unknown key ID all end here and give false.
            return false;
        }
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        return innerIsEnrollment(bundle);
    }

    /**
     * Static variant for callers that hold the processor activity but no helper; it only delegates
     * to that activity.
     */
    public static void returnErrorResponseFromHelper(ASMProcessorActivity activity) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        activity.returnErrorResponseFromHelper();
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * Uses the activity stored by init, so getInstance must have finished for this helper first.
     */
    public void returnErrorResponse() {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        m_asmProcessorActivity.returnErrorResponseFromHelper();
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * Passes the code through unchanged; the receiveData methods call this with the negated result
     * code for results they do not recognise.
     */
    public void returnErrorResponse(int errorCode) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + errorCode);
        m_asmProcessorActivity.returnErrorResponseFromHelper(errorCode);
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    public void resetEnrollment(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + clientBundle);
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + costumBundle);
        // Type 4 must be set before the result pass, so that checkResponse skips its field checks
        // and the register branch sends what=2.
        m_openType = 4;

        // An empty client bundle marks the first pass, which shows the dialog; a non-empty one
        // carries the dialog's result back.
        if (clientBundle.size() == 0) {
            innerAsyncResetEnrollment(costumBundle);
        } else {
            receiveDataForHelper(clientBundle, costumBundle);
        }

        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
    }

    private void receiveDataForHelper(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + clientBundle);
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + costumBundle);

        // The branch is chosen by the runtime class of the Handler given to getInstance, not by
        // m_openType; an unknown handler type or a failed check both end in returnErrorResponse.
        if (checkResponse(clientBundle)) {
            if (m_handler instanceof ASMRegisterHandler) {
                receiveDataForASMRegHelper(clientBundle, costumBundle);
            } else if (m_handler instanceof ASMAuthenticateHandler) {
                receiveDataForASMAuthHelper(clientBundle, costumBundle);
            } else if (m_handler instanceof ASMDeregisterHandler) {
                receiveDataForASMDeregHelper(clientBundle, costumBundle);
            } else {
                returnErrorResponse();
            }
        } else {
            returnErrorResponse();
        }
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
    }

    private boolean checkResponse(Bundle clientBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);

        // Starts as true, so a null bundle, a non-success result, and reset or any unlisted open
        // type all pass; only a success result missing its required data fails.
        boolean checkResult = true;

        if (clientBundle != null) {
            // A bundle without the result entry reads as 0, which is treated as success and so
            // goes through the data checks below.
            int result = clientBundle.getInt(ASMHELPER_RES);

            switch (m_openType) {
                case 0:
                case 1:
                case 2:
                    // For setup, register and authenticate (types 0 to 2), a successful result
                    // must carry a byte array entry that is present, non-null and non-empty.
                    if (result == ASMHELPER_SUCCESS) {
                        if (clientBundle.containsKey("")) {
                            if (clientBundle.getByteArray("") == null) {
                                OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                                checkResult = false;
                            } else {
                                if (clientBundle.getByteArray("").length == 0) {
                                    OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                                    checkResult = false;
                                }
                            }
                        } else {
                            OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                            checkResult = false;
                        }
                    }
                    break;
                case 3:
                    // For setting (type 3), a successful result only needs a fixed key to be
                    // present; its value is not examined.
                    if (result == ASMHELPER_SUCCESS && !clientBundle.containsKey("")) {
                        OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                        checkResult = false;
                    }
                    break;
                default:
                    break;
            }
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        return checkResult;
    }

    private void receiveDataForASMRegHelper(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + costumBundle);

        // Handles results for the register handler. On success the path depends on m_openType:
        // setup (0) runs in two steps tracked by m_reqType, register (1) checks a challenge with a
        // retry limit, reset (4) sends what=2 with no bundle, and other types send nothing from
        // this branch.
        int res = clientBundle.getInt(ASMHELPER_RES);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + res);

        Bundle bundle;
        switch (res) {
            case ASMAccessDlgSDKHelper.ASMHELPER_SUCCESS: {
                OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                int openType = m_openType;

                if (openType == 0) {
                    OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                    // For the fixed AAID the first setup step is skipped and the challenge step
                    // runs at once.
                    if (Arrays.equals("".getBytes(), m_aaid)) {
                        m_reqType = 1;
                    }
                    // Step 0: the first successful result only advances m_reqType to 1 and reopens
                    // the auth dialog with flag 5; a later result that arrives while m_openType is
                    // still 0 reaches step 1.
                    if (m_reqType == 0) {
                        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                        m_reqType = 1;
                        innerAsnycAuthDlg(costumBundle, 5);

                    } else if (m_reqType == 1) {
                        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                        // generateChallenge receives a null second argument and this helper's
                        // AAID; a null return is reported through returnErrorResponse with no
                        // retry.
                        byte[] challenge = new AuthVerifier().generateChallenge(m_context, null, m_aaid);

                        if (challenge == null) {
                            OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                            OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                            returnErrorResponse();
                        } else {
                            // to get the real wrap key
                            byte[] bio_key = clientBundle.getByteArray("");

                            OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                            // The byte array returned by the dialog becomes the passcode half of
                            // the PBKDF2 input.
                            byte[] real_wrap_key = getRealWrapKeyForSetup(m_aaid, bio_key);

                            // real_wrap_key 생성 완료
                            OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));

                            // toSend Bundle 정의 및 값 넣기
                            bundle = new Bundle();

                            // Success sends false for the boolean entry together with the
                            // challenge and the derived key; the error branches below send true
                            // instead.
                            bundle.putBoolean("", false);
                            bundle.putByteArray("", challenge);
                            bundle.putByteArray(AuthenticateOut.xorTransform(""), real_wrap_key);

                            // Setup success and every error result in this method go out as
                            // what=3, while register success uses 5 and reset uses 2.
                            this.sendMessageWithBundle(3, bundle);

                            OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                        }
                    }

                } else if (openType == 1) {
                    OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                    byte[] challenge = new AuthVerifier().generateChallenge(m_context, null, m_aaid);

                    if (challenge == null) {
                        OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                        // Counts consecutive failed challenges; the counter returns to 0 only on
                        // success or in init. When the count reaches exactly 5 the flow ends, and
                        // lower counts reopen the dialog with flag 5. For example, after four
                        // failures the count is 4, and the next failure makes it 5 and stops.
                        m_wrongPasscodeCnt++;

                        if (m_wrongPasscodeCnt == 5) {
                            OnePassLogger.e("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                            returnErrorResponse();
                        } else {
                            OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + m_wrongPasscodeCnt + OMSManager.decodeString(""));

                            innerAsnycAuthDlg(costumBundle, 5);
                            OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
                            return;
                        }
                    } else {
                        // to reset the count
                        m_wrongPasscodeCnt = 0;

                        // to get the real wrap key
                        byte[] bio_key = clientBundle.getByteArray("");

                        byte[] real_wrap_key = getRealWrapKeyForSetup(m_aaid, bio_key);

                        // real_wrap_key 생성 완료
                        // toSend Bundle 정의 및 값 넣기
                        bundle = new Bundle();

                        bundle.putBoolean("", false);
                        bundle.putByteArray("", challenge);
                        bundle.putByteArray(AuthenticateOut.xorTransform(""), real_wrap_key);

                        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                        // Register success goes out as what=5, carrying the challenge and the
                        // derived key.
                        this.sendMessageWithBundle(5, bundle);
                    }
                } else if (openType == 4) {
                    // Reset success sends a message with no bundle attached.
                    this.sendMessageWithBundle(2, null);
                }

                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_CANCEL: {
                // Cancel, failure, license, try-count and timeout results all send what=3 with
                // only the boolean flag set to true; no data from the client bundle is forwarded.
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(3, bundle);
                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_FAILED: {
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(3, bundle);

                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_LICENSEERROR: {
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(3, bundle);

                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_TRYCOUNTOVER: {
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(3, bundle);

                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_TIMEOVER: {
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(3, bundle);

                break;
            }
            case ASMAccessDlgSDKHelper.ASMHELPER_UNKNOWN: {
                // An unknown error bypasses the handler and goes straight to the processor
                // activity.
                returnErrorResponse();
                break;
            }
            default:
                // Any other code is negated before reporting; for example, a result of 7 is
                // reported as -7.
                returnErrorResponse(res * -1);
                break;
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    private void receiveDataForASMAuthHelper(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + costumBundle);

        // Handles results for the authenticate handler, where every message sent uses what=4.
        // Success needs a non-null challenge, which resets the failure counter and sends the
        // challenge with the PBKDF2 key; a null challenge counts as a wrong passcode.
        int res = clientBundle.getInt(ASMHELPER_RES);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + res);

        Bundle bundle;
        switch (res) {
            case ASMAccessDlgSDKHelper.ASMHELPER_SUCCESS:
                OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                byte[] challenge = new AuthVerifier().generateChallenge(m_context, null, m_aaid);

                if (challenge != null) {
                    // to reset the count
                    m_wrongPasscodeCnt = 0;

                    // to get the real wrap key
                    byte[] bio_key = clientBundle.getByteArray("");

                    byte[] real_wrap_key = getRealWrapKeyForSetup(m_aaid, bio_key);

                    bundle = new Bundle();
                    bundle.putBoolean("", false);
                    bundle.putByteArray("", challenge);
                    bundle.putByteArray(OMSManager.decodeString(""), real_wrap_key);

                    OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));

                    this.sendMessageWithBundle(4, bundle);
                    OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
                    return;
                } else {
                    OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                    // The pre-increment compares the new count: the fifth consecutive null
                    // challenge ends the flow, and counts 1 to 4 reopen the dialog with flag 5.
                    if (++this.m_wrongPasscodeCnt == 5) {
                        OnePassLogger.e("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                        returnErrorResponse();
                    } else {
                        OnePassLogger.w("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
                        innerAsnycAuthDlg(costumBundle, 5);
                    }
                }
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_CANCEL:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(4, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_FAILED:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                // Failure and try-count results also copy one string entry from the client bundle
                // into the message; cancel, license and timeout results send only the flag.
                bundle.putString("", clientBundle.getString(""));
                this.sendMessageWithBundle(4, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_LICENSEERROR:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(4, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_TRYCOUNTOVER:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                bundle.putString("", clientBundle.getString(""));
                this.sendMessageWithBundle(4, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_TIMEOVER:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(4, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_UNKNOWN:
                returnErrorResponse();
                break;
            default:
                // Unrecognised codes are negated (9 becomes -9), and the method returns before the
                // exit log.
                returnErrorResponse(res * -1);
                OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
                return;
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    private void receiveDataForASMDeregHelper(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);

        // Handles results for the deregister handler; every message sent uses what=2, and success
        // sends an empty bundle rather than null.
        int result = clientBundle.getInt(ASMHELPER_RES);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + result);

        Bundle bundle;
        switch (result) {
            case ASMAccessDlgSDKHelper.ASMHELPER_SUCCESS:
                OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));

                bundle = new Bundle();
                this.sendMessageWithBundle(2, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_CANCEL:

                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(2, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_FAILED:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(2, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_LICENSEERROR:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(2, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_TRYCOUNTOVER:
                bundle = new Bundle();
                bundle.putBoolean("", true);
                this.sendMessageWithBundle(2, bundle);
                break;
            case ASMAccessDlgSDKHelper.ASMHELPER_UNKNOWN: {
                returnErrorResponse();
                break;
            }
            default:
                // There is no timeout case here, so ASMHELPER_TIMEOVER (200253) falls through to
                // this default and is reported as -200253.
                returnErrorResponse(result * -1);
                break;
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * 주어진 what과 Bundle로 Handler에 메시지를 보낸다.
     */
    private void sendMessageWithBundle(int what, Bundle bundle) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + what);
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + bundle);

        // obtainMessage takes a Message from the pool already targeted at m_handler; handling runs
        // later on the handler's thread, so the result arrives after this method returns.
        Message message = m_handler.obtainMessage();
        message.what = what;
        message.setData(bundle);

        m_handler.sendMessage(message);

        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
    }

    /**
     * 인증 Dlg를 연다. 입력 Bundle이 비어 있으면 Dlg를 띄우고, 아니면 결과를 처리한다.
     */
    public void openAuthDlg(Bundle clientBundle, int helpType, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + helpType);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + costumBundle);

        // Records authenticate (2) before either pass, so checkResponse applies the byte-array
        // check to the returned result.
        m_openType = 2;

        // helpType is forwarded only on the first pass and is not used on the result pass.
        if (clientBundle.size() == 0) {
            innerAsnycAuthDlg(costumBundle, helpType);
        } else {
            receiveDataForHelper(clientBundle, costumBundle);
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * 등록 Dlg를 연다. 입력 Bundle이 비어 있으면 Dlg를 띄우고, 아니면 결과를 처리한다.
     */
    public void openRegDlg(Bundle clientBundle, int helpType, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + helpType);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + costumBundle);
        // Type 1 makes a successful result under the register handler take the
        // challenge-with-retry branch.
        m_openType = 1;

        if (clientBundle.size() == 0) {
            innerAsnycAuthDlg(costumBundle, helpType);
        } else {
            receiveDataForHelper(clientBundle, costumBundle);
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * Setup Dlg를 연다. 입력 Bundle이 비어 있으면 Dlg를 띄우고, 아니면 결과를 처리한다.
     */
    public void openSetupDlg(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + clientBundle);
        OnePassLogger.i("", OMSManager.decodeString(""), AuthenticateOut.xorTransform("") + costumBundle);

        m_openType = 0;

        if (clientBundle.size() == 0) {
            // Starting setup resets m_reqType so the first successful result takes step 0; the
            // result pass leaves it alone so the next result reaches step 1.
            m_reqType = 0;
            innerAsyncSetupDlg(costumBundle);
        } else {
            receiveDataForHelper(clientBundle, costumBundle);
        }

        OnePassLogger.d("", OMSManager.decodeString(""), AuthenticateOut.xorTransform(""));
    }

    /**
     * Setting Dlg를 연다. 입력 Bundle이 비어 있으면 Dlg를 띄우고, 아니면 결과를 처리한다.
     */
    public void openSettingDlg(Bundle clientBundle, Bundle costumBundle) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + clientBundle);
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + costumBundle);

        // Type 3 makes checkResponse require only the presence of a key on success; the register
        // branch sends nothing for this type.
        m_openType = 3;

        if (clientBundle.size() == 0) {
            // The custom bundle is not given to the subclass on the first pass; it is used only on
            // the result pass.
            innerAsyncSettingDlg(null);
        } else {
            receiveDataForHelper(clientBundle, costumBundle);
        }

        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
    }

    /**
     * Passcode를 바꿔준다. 이전/새 Passcode로 각각 real wrap key를 만들어 변경을 수행한다.
     */
    public int changeBioInfo(byte[] oldPasscode, byte[] newPasscode, String oldAAID, String newAAID, Context context) {
        OnePassLogger.d("", AuthenticateOut.xorTransform(""), OMSManager.decodeString(""));
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + oldAAID);
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + newAAID);

        AuthChange authChange = new AuthChange();
        // Both keys are derived from this device's ID and differ only in the passcode; a failed
        // derivation yields null, which is passed to verifyChangeFor as is.
        byte[] oldRealWrapKey = getRealWrapKeyForSetup(oldAAID.getBytes(), oldPasscode);
        byte[] newRealWrapKey = getRealWrapKeyForSetup(oldAAID.getBytes(), newPasscode);

        // The integer from AuthChange is returned unchanged to the caller.
        int result = authChange.verifyChangeFor(context, oldRealWrapKey, newRealWrapKey, oldAAID, newAAID);

        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + result);

        return result;
    }

    /**
     * 컨텍스트 참조를 해제한다.
     */
    public void release() {
        OnePassLogger.i("", "", OMSManager.decodeString(""));
        // After release, methods that read m_context, such as key derivation and challenge
        // generation, pass null where they used the context.
        m_context = null;
        m_activity = null;
    }

    /**
     * 현재 소프트웨어 엔진의 aaid를 반환한다.
     */
    public String getAAID() {
        OnePassLogger.i("", AuthenticateOut.xorTransform(""), OMSManager.decodeString("") + m_aaid);

        // Decodes with the default charset, the same one getInstance used to encode the activity
        // type, so the original string comes back.
        return new String(m_aaid);
    }

    /**
     * Passcode 오입력 횟수.
     */
    private int m_wrongPasscodeCnt;

    /**
     * Setup step: 0 for the first dialog result and 1 for the one that generates the challenge.
     * openSetupDlg sets it to 0, and the setup branch sets it to 1.
     */
    private int m_reqType;


    /**
     * Bytes of the activity type given to getInstance. It is compared with a fixed literal to
     * choose special handling and is passed to challenge generation and key lookup.
     */
    private byte[] m_aaid;


// ###### HELPER LIST READER ######

    public static class DlgHelperListProp {

        /**
         * Name of the properties file loaded on each readPropertiesFromFile call.
         */
        private static final String default_propFile = "";

        private PropertiesReader propertiesReader;
        private Properties properties;
        /**
         * Maps activity type to a fully qualified helper class name; it stays null until a read
         * finds at least one entry.
         */
        private HashMap<String, String> infoMap;

        public HashMap<String, String> getInfoMap() {
            return infoMap;
        }

        public void readPropertiesFromFile(Context context) {
            OnePassLogger.d("", RegisterIn.decryptString(""), RegisterIn.decryptString(""));
            String infoList;

            // Loads the file, takes the single property holding the whole helper list, strips a
            // pattern from it, splits it into entries, then splits each entry into a key and a
            // class name.
            propertiesReader = new PropertiesReader(context);
            properties = propertiesReader.loadProperties(default_propFile);

            infoList = properties.getProperty(RegisterIn.decryptString(""));
            // replaceAll treats its first argument as a regular expression, so the stripped text
            // follows regex rules.
            infoList = infoList.replaceAll(RegisterIn.decryptString(""), "");
            String[] helperInfos = infoList.split(RegisterIn.decryptString(""));

            // String.split drops trailing empty strings, so a list made only of separators gives
            // length 0 and leaves infoMap unset.
            if (helperInfos.length == 0) {
                OnePassLogger.w("", RegisterIn.decryptString(""), RegisterIn.decryptString(""));
            } else {
                if (ByteArrayUtil.debugEnabled) {
                    // Entries are joined without a separator only for this debug log line.
                    String joinedInfos = "";
                    for (int i = 0; i < helperInfos.length; i++) {
                        joinedInfos += helperInfos[i];
                    }
                    OnePassLogger.i("", RegisterIn.decryptString(""), RegisterIn.decryptString("") + joinedInfos);
                }

                // A new map replaces any earlier one on each successful read.
                infoMap = new HashMap<String, String>();

                for (int i = 0; i < helperInfos.length; i++) {
                    String[] helperInfo = helperInfos[i].split(RegisterIn.decryptString(""));
                    // Only the first two parts of an entry are used, and a key listed twice keeps
                    // the class name from its last occurrence.
                    infoMap.put(helperInfo[0], helperInfo[1]);
                }
            }

            OnePassLogger.d("", RegisterIn.decryptString(""), RegisterIn.decryptString(""));
        }
    }
}
