/*
 * Collects on-device log files and delivers them through a single shared instance. getInstance
 * creates that instance and rebinds its Context and tag on each call. initLogger or
 * initLoggerWithServer then loads the configuration, resolves the log and zip directories under
 * the app files directory, and sets the send flags. sendLog drives delivery: each log file is
 * packed into an AES-encrypted zip, the zip is moved into the zip subdirectory, and the pending
 * archives go to OPLoggerSender. The outcome reaches the caller's Handler and is also kept in
 * default SharedPreferences under isSendSuccess and isDisagree, so a later call can clear archives
 * that were already delivered.
 */
package com.priretec.onepass.common.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.util.OPByteUtils;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OPLoggerManager {
    private final static String CLASS_NAME = "OPLoggerManager";

    /**
     * Appended to the files directory path, which has no trailing separator, so this value carries
     * both slashes, giving <files>/LOGFILE/.
     */
    private final String mLogFileDir = "/LOGFILE/";
    /**
     * Relative to the log directory, so archives end up in <files>/LOGFILE/ZIPFILE/, nested inside
     * the directory being zipped.
     */
    private final String mZipFileDir = "ZIPFILE/";
    private final String mZipFileExt = ".zip";
    /**
     * Set by the init methods from isLogFileExist, so it means the log directory could be listed,
     * not that a log file is present.
     */
    private boolean isFileExist = false;

    private String mLogFileName = "OnePassLog.txt";
    private String mLogFilePassword = "<log-file-password>";
    private String mModuleName = "OnePass";

    /**
     * Static and shared by every caller; each init method resets it to false and sets it true only
     * after directory and size setup succeed.
     */
    private static boolean mIsCollectLog;
    private String mDeviceLogCollect = "";
    private java.io.File mRootDir;
    private String mRootDirPath;
    private String mZipDirPath;
    private Context mContext;

    private static boolean mIsLogCollectBlock = false;
    private String mAgreeMsg;
    private String mFailMsg;
    private String mSuccessMsg;
    private OPLoggerSender mOpLoggerSender;

    /**
     * Both flags, together with isConfirmDialog, come from the send-constraint switch in the init
     * methods.
     */
    private boolean mIsSendLog = false, mIsGetAgreement = false;
    private String logLevel = "";

    private boolean isConfirmDialog = false;
    /**
     * True from sendLog until sendResponse runs, so callers can poll isProcessing to see whether a
     * send round is still open.
     */
    private boolean isProcessing = false;
    private AlertDialog mDailog;
    /**
     * The Handler handed to sendLog; sendResponse posts an empty message with what 0 to it, so
     * sendLog must run before any dialog callback fires.
     */
    private Handler mOPMainResponseHandler;

    private boolean mIsCustomDialog = false;
    private static OPLoggerManager mOpLoggerManager;

    /**
     * Holds send constraint, mode, max size, encrypted file password, collect flag and send info;
     * initLoggerWithServer replaces the whole object, so setters applied earlier are lost.
     */
    private OPDeviceLogConfingContext mLogConfig;

    /**
     * One process-wide write flag; GetIsWritableLog(tag) can overwrite it with a per-tag value.
     */
    private static boolean isDebug;
    private static Map<String, Boolean> mLogMap = new HashMap<>();

    private static String mTag;

    /**
     * getMaxSize parses the max size set here, so a number must arrive through setMaxSize or the
     * server config before init. With the empty default the parse throws, the init catch logs it,
     * and collection stays off.
     */
    public OPLoggerManager() {
        this.mLogConfig = new OPDeviceLogConfingContext();
        this.mLogConfig.setSendConstraint("");
        this.mLogConfig.setSendMode("");
        this.mLogConfig.setMaxSize("");
        this.mLogConfig.setLogFilePwd("<log-file-password>");
        this.mLogConfig.setDeviceLogCollect("");
        this.mLogConfig.setSendInfo("");
    }

    public static boolean GetIsWritableLog() {
        return isDebug;
    }

    /**
     * Has a side effect: when the tag has an override, its value is copied into the shared
     * isDebug. After tag A (false) is queried, the untagged GetIsWritableLog also returns false.
     */
    public static boolean GetIsWritableLog(String tag) {
        if ((mLogMap.size() != 0) && (mLogMap.containsKey(tag) == true)) {
            isDebug = mLogMap.get(tag).booleanValue();
        }
        return isDebug;
    }

    /**
     * getIdentifier returns 0 when no resource matches, and getString(0) then throws
     * Resources.NotFoundException, so each string getter below depends on the named resource
     * existing.
     */
    private static int GetResourceId(String res_info, String res_name, Context thiz) {
        return thiz.getResources().getIdentifier(res_name, res_info, thiz.getPackageName());
    }

    public static void SetIsWritableLog(boolean debug) {
        isDebug = debug;
    }

    /**
     * Only records the override; isDebug changes the next time GetIsWritableLog is called with
     * this tag.
     */
    public static void SetIsWritableLog(boolean debug, String tag) {
        if (mLogMap != null) {
            mLogMap.put(tag, debug);
        }
    }

    /**
     * Lazily creates the shared instance; every call replaces the Context and the static tag, so
     * dialogs and preferences use the most recent caller's Context.
     */
    public static OPLoggerManager getInstance(Context context, String covTag) {
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        if (mOpLoggerManager == null) {
            mOpLoggerManager = new OPLoggerManager();
        }

        mOpLoggerManager.mContext = context;
        mTag = covTag;
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        return mOpLoggerManager;
    }

    /**
     * Leaves the stored Context untouched, which is null until the Context overload has run or
     * after release.
     */
    public static OPLoggerManager getInstance(String covTag) {
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        if (mOpLoggerManager == null) {
            mOpLoggerManager = new OPLoggerManager();
        }

        mTag = covTag;
        OnePassLogger.d(covTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        return mOpLoggerManager;
    }

    public static boolean getIsCollectLog() {
        return mIsCollectLog;
    }

    public static boolean getLogCollectBlock() {
        return mIsLogCollectBlock;
    }

    /**
     * The returned timestamp text becomes the archive file name in zipLogFile.
     */
    private String getTime() {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdf = new SimpleDateFormat(OPByteUtils.D(""));
        String strDate = sdf.format(date);
        OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + strDate);
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        return strDate;
    }

    /**
     * Clears isProcessing before notifying, so the receiving handler already sees the round as
     * finished.
     */
    private void sendResponse() {
        isProcessing = false;
        mOPMainResponseHandler.sendEmptyMessage(0);
    }

    public static void setEnableCollectLog(boolean status) {
        mIsCollectLog = status;
    }

    public static void setLogCollectBlock(boolean status) {
        mIsLogCollectBlock = status;
    }

    /**
     * Asks for consent in a non-cancelable dialog. The positive button runs the send and finishes
     * when it completes, and the negative button records a refusal before finishing. Either path
     * ends in sendResponse.
     */
    private void showLogDialog() {
        OnePassLogger.d(CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage(mOpLoggerManager.getAgreeMsg());

        builder.setPositiveButton(mOpLoggerManager.getPositiveString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                mOpLoggerManager.sendLogFileWhihServer(new OPHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // For the compared send mode the round ends at once; for any other mode a
                        // second dialog reports success or failure and the round ends only when OK
                        // is tapped.
                        if ("".equals(mOpLoggerManager.getSendMode()) == true) {
                            OnePassLogger.i(CLASS_NAME, KSCms.D(""), KSCms.D(""));
                            sendResponse();
                        } else {
                            // Bundle.getBoolean falls back to false, so a message without
                            // sendResult is reported as a failure.
                            boolean result = msg.getData().getBoolean("sendResult");
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(result ? mOpLoggerManager.getSuccessMsg() : mOpLoggerManager.getFailMsg());

                            builder.setPositiveButton(mOpLoggerManager.getBtnOkString(), (dialog, which) -> {
                                OnePassLogger.i(CLASS_NAME, KSCms.D(""), KSCms.D(""));
                                sendResponse();
                            });
                            builder.setCancelable(false);
                            builder.show();
                            OnePassLogger.d(CLASS_NAME, KSCms.D(""), KSCms.D(""));
                        }
                    }
                });
            }
        });
        // setLogSendSucceed writes isDisagree, which isLogSendSucceed later treats as a finished
        // round.
        builder.setNegativeButton(mOpLoggerManager.getNegativeString(), (dialog, which) -> {
            OnePassLogger.i(CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
            mOpLoggerManager.setLogSendSucceed();
            sendResponse();
        });
        // Back presses and outside taps cannot close it; only a button or dismissDialog does.
        builder.setCancelable(false);

        mDailog = builder.create();
        mDailog.show();
        OnePassLogger.d(CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
    }

    /**
     * Packs each entry of the log directory, apart from the one name it skips, into its own
     * encrypted archive. It returns false when the directory can't be listed or at the first
     * failure, and true otherwise, including for an empty directory. Archives already moved before
     * a failure stay in the zip directory.
     */
    private boolean zipLogFile() {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        String[] files;
        files = getFileList(mRootDirPath);

        if (files == null) {
            OnePassLogger.w(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
            OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
            return false;
        }

        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].equals(OPByteUtils.D("")) == false) {
                    // mRootDirPath ends with a separator, so plain concatenation forms a valid
                    // path.
                    File target = new File(mRootDirPath + files[i]);
                    String zipName = getTime() + mZipFileExt;
                    // The archive is written into the log directory first and moved afterwards.
                    File zipFile = new File(mRootDirPath + zipName);
                    ZipFile zipfile = new ZipFile(zipFile);
                    ZipParameters zp = new ZipParameters();
                    zp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    zp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                    zp.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                    zp.setEncryptFiles(true);
                    zp.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                    // getFileEncryptKey returns null when no password is configured; any exception
                    // from createZipFile lands in the catch below and makes the method return
                    // false.
                    zp.setPassword(getFileEncryptKey());

                    zipfile.createZipFile(target, zp);

                    File zipDir = new File(mZipDirPath);

                    // mkdir creates only the last level, which is enough because the parent log
                    // directory has just been listed.
                    if (zipDir.exists() == false) {
                        zipDir.mkdir();
                    }

                    // The source log is deleted only after its archive has moved, so a failed
                    // rename keeps the log for a later attempt.
                    if (zipFile.renameTo(new File(mZipDirPath + zipName)) == true) {
                        target.delete();
                    } else {
                        OnePassLogger.w(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                        return false;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + e.getMessage());
                OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                return false;
            }
        }
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        return true;
    }

    /**
     * Base64-decodes with the URL-safe alphabet and runs RSA with the public key, recovering data
     * that was encrypted with the matching private key. Returns null on any decode or cipher
     * failure.
     */
    public byte[] decryptByPublicKey(PublicKey publicKey, String encryptedData) {
        byte[] decryptedData = null;
        try {
            byte[] encryptedString = Base64.decode(encryptedData, Base64.URL_SAFE);
            decryptedData = OPCryptoHelper.decryptWithRSAKey(encryptedString, publicKey);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + e);
            return null;
        }
        return decryptedData;
    }

    /**
     * Needed because the consent dialog is non-cancelable; safe to call when no dialog was ever
     * shown.
     */
    public void dismissDialog() {
        if (mDailog != null) {
            if (mDailog.isShowing() == true) {
                mDailog.dismiss();
            }
        }
    }

    /**
     * Falls back to a string resource when no message was set or the set one is empty; the same
     * pattern applies to the fail and success messages.
     */
    public String getAgreeMsg() {
    	if (mAgreeMsg == null || mAgreeMsg.equals("")) {
            return mContext.getResources().getString(GetResourceId(OPByteUtils.D(""), KSCms.D(""), mContext));
    	}
    	return mAgreeMsg;
    }

    public String getBtnOkString() {
        return mContext.getResources().getString(GetResourceId(KSCms.D(""), OPByteUtils.D(""), mContext));
    }

    public String getDeviceLogCollect() {
        return mDeviceLogCollect;
    }

    public String getFailMsg() {
    	if (mFailMsg == null || mFailMsg.equals("")) {
    		return mContext.getResources().getString(GetResourceId(KSCms.D(""), OPByteUtils.D(""), mContext));
    	}
    	return mFailMsg;
    }

    /**
     * The configured password is an RSA-encrypted, URL-safe Base64 blob. It is turned into the zip
     * password by decrypting it with the key from getPublicKeyFromBase64Encoded and converting the
     * bytes to chars. Returns null when no password is configured.
     */
    public char[] getFileEncryptKey() {
        String pwd = "";
        PublicKey publicKey = null;

        if (OPByteUtils.isEmpty(mLogConfig.getLogFilePwd()) == true) {
            OnePassLogger.i(mTag, KSCms.D(""), OPByteUtils.D(""));
            return null;
        }

        pwd = mLogConfig.getLogFilePwd();
        publicKey = getPublicKeyFromBase64Encoded("");

        byte[] temp = null;
        temp = decryptByPublicKey(publicKey, pwd);

        char[] pwdrtn = OPByteUtils.byteArrayToCharArray(temp);

        return pwdrtn;
    }

    /**
     * Returns bare entry names, not full paths. Gives null when the path is not a directory or
     * anything throws, and passes through the null that File.list gives on an I/O error.
     */
    public String[] getFileList(String path) {
        String[] files;
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));

        try {
            java.io.File target = new java.io.File(path);
            if (target.isDirectory()) {
                files = target.list();

                if (files != null)
                    OnePassLogger.i(mTag, CLASS_NAME, KSCms.D("") + files.length);
            } else {
                OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.D(""), path + KSCms.D(""));

                OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

                return null;
            }

            OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + e.getMessage());

            OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

            return null;
        }
        return files;
    }

    public boolean getIsFileExist() {
        return isFileExist;
    }

    public boolean getIsGetAgreement() {
        return mIsGetAgreement;
    }

    public String getLogFileName() {
        return mLogFileName;
    }

    public String getLogFilePassword() {
        return mLogFilePassword;
    }

    public String getLogFilePwd() {
        return mLogConfig.getLogFilePwd();
    }

    /**
     * Parses the configured string, and any value of zero or below falls back to 3. For example,
     * "0" gives 3 and "5" gives 5; non-numeric text throws NumberFormatException to the caller.
     */
    public int getMaxSize() {
        int MaxSize = 0;
        MaxSize = Integer.parseInt(mLogConfig.getMaxSize());

        if (MaxSize <= 0) {
            MaxSize = 3;
        }

        return MaxSize;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public String getNegativeString() {
        return mContext.getResources().getString(GetResourceId(KSCms.D(""), OPByteUtils.D(""), mContext));
    }

    public String getPositiveString() {
        return mContext.getResources().getString(GetResourceId(KSCms.D(""), OPByteUtils.D(""), mContext));
    }

    /**
     * Expects a URL-safe Base64 X.509 SubjectPublicKeyInfo encoding; on any failure it prints the
     * stack trace and returns null.
     */
    public PublicKey getPublicKeyFromBase64Encoded(String publicKeyBase64) {
        KeyFactory keyFactory = null;
        PublicKey publicKey = null;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.URL_SAFE));

            publicKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    public String getRootDirPath() {
        return mRootDirPath;
    }

    public String getSendConstraint() {
        return mLogConfig.getSendConstraint();
    }

    public String getSendInfo() {
        return mLogConfig.getSendInfo();
    }

    public String getSendMode() {
        return mLogConfig.getSendMode();
    }

    public String getSuccessMsg() {
        if(mSuccessMsg == null || mSuccessMsg.equals("")) {
            return mContext.getResources().getString(GetResourceId(KSCms.D(""), OPByteUtils.D(""), mContext));
        }

        return mSuccessMsg;
    }

    public String getZipDirPath() {
        return mZipDirPath;
    }

    /**
     * Configures collection from locally set values and runs only when the collect setting matches
     * the compared value. The order matters: directories first, then the size configuration, then
     * the collect flag, so a throw before that point leaves mIsCollectLog false.
     */
    public void initLogger(String siteId, String svcId) {
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        mIsCollectLog = false;
        mIsSendLog = false;

        try {
            if ("".equals(getDeviceLogCollect()) == true) {
                setRootDir();

                isFileExist = isLogFileExist();

                // Fails through the catch when getMaxSize can't parse the configured size, so
                // collection is never enabled.
                OPLoggerConfigurator.getInstance(mTag).configure(getMaxSize());

                mIsCollectLog = true;

                OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + mIsCollectLog);

                mOpLoggerSender = OPLoggerSender.getInstance(mTag);
                mOpLoggerSender.setSiteId(siteId);
                mOpLoggerSender.setSvcId(svcId);

                if ("".equals(getSendMode())) {
                    mOpLoggerSender.setEmailAddress(getSendInfo());
                    mOpLoggerSender.setMailTitle(getModuleName());
                    mOpLoggerSender.setMailContent(getModuleName());
                }

                // "0" disables sending; "1" sends after a confirm dialog; "2" sends and marks
                // agreement as already obtained, with no dialog. Any other value keeps mIsSendLog
                // at false but leaves mIsGetAgreement and isConfirmDialog from the previous call.
                String constraint = getSendConstraint();
                switch (constraint) {
                    case "0":
                        mIsSendLog = false;
                        mIsGetAgreement = false;
                        isConfirmDialog = false;
                        break;
                    case "1":
                        mIsSendLog = true;
                        mIsGetAgreement = false;
                        isConfirmDialog = true;
                        break;
                    case "2":
                        mIsSendLog = true;
                        mIsGetAgreement = true;
                        isConfirmDialog = false;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + e.getMessage());
        }

        OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + mIsCollectLog);
        OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + mIsSendLog);

        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
    }

    /**
     * Same flow as initLogger, but mLogConfig is rebuilt from the response's deviceLogConf object,
     * replacing every local setting including the file password. A null response, or one without
     * that key, leaves both flags false.
     */
    public void initLoggerWithServer(JSONObject resObj) {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        mIsCollectLog = false;
        mIsSendLog = false;

        if ((resObj == null) || (resObj.has("deviceLogConf") == false)) {
            OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
            return;
        }

        try {
            mLogConfig = OPDeviceLogConfingContext.fromJSON(resObj.getJSONObject("deviceLogConf").toString());

            OnePassLogger.i(CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mLogConfig.toString());

            // Here the gate reads the server config's collect field, not the locally set
            // mDeviceLogCollect.
            if ("".equals(mLogConfig.getDeviceLogCollect()) == false) {
                OnePassLogger.i(CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
                return;
            }

            setRootDir();

            isFileExist = isLogFileExist();

            OPLoggerConfigurator.getInstance(mTag).configure(getMaxSize());

            mIsCollectLog = true;

            mOpLoggerSender = OPLoggerSender.getInstance(mTag);
            // getString throws JSONException when a key is missing. By then mIsCollectLog is
            // already true, but the constraint switch is skipped, so sending stays off.
            mOpLoggerSender.setUserId(resObj.getString("userId"));
            mOpLoggerSender.setSiteId(resObj.getString("siteId"));
            mOpLoggerSender.setSvcId(resObj.getString(""));

            if ("".equals(getSendMode()) == true) {
                mOpLoggerSender.setEmailAddress(getSendInfo());
                mOpLoggerSender.setMailTitle(getModuleName());
                mOpLoggerSender.setMailContent(getModuleName());
            }

            String constraint = getSendConstraint();
            switch (constraint) {
                case "0":
                    mIsSendLog = false;
                    mIsGetAgreement = false;
                    isConfirmDialog = false;
                    break;
                case "1":
                    mIsSendLog = true;
                    mIsGetAgreement = false;
                    isConfirmDialog = true;
                    break;
                case "2":
                    mIsSendLog = true;
                    mIsGetAgreement = true;
                    isConfirmDialog = false;
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + e.getMessage());
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + e.getMessage());
        }

        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mIsCollectLog);
        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mIsSendLog);

        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
    }

    /**
     * Removes every entry in the zip directory. File.delete can't remove non-empty subdirectories,
     * and delete failures are ignored.
     */
    public void initZipDir() {
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        try {
            File target = new File(mZipDirPath);
            if (target.isDirectory()) {
                String[] files = target.list();

                if (files == null) {
                    OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + mZipDirPath);
                } else {
                    for (int i = 0; i < files.length; i++) {
                        File subDir = new File(target, files[i]);
                        subDir.delete();
                    }
                }
            }

            OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        } catch (Exception e) {
            OnePassLogger.e(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + e.getMessage());
            OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
            return;
        }
    }

    public boolean isConfirmDialog() {
        return isConfirmDialog;
    }

    /**
     * Checks only that the log directory can be listed, so an empty directory still counts as
     * existing.
     */
    public boolean isLogFileExist() {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        if (getFileList(mRootDirPath) == null) {
            OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

            OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
            return false;
        }

        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        return true;
    }

    /**
     * Returns true when the previous round either succeeded (isSendSuccess) or was refused
     * (isDisagree). A success also clears the zip directory, a refusal flag is reset, and
     * isSendSuccess is always reset. Example: isSendSuccess=false, isDisagree=true returns true,
     * keeps the archives and clears isDisagree.
     */
    public boolean isLogSendSucceed() {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        SharedPreferences option = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = option.edit();
        boolean result = false;

        if (option.getBoolean("isSendSuccess", false) == true) {
            result = true;
            OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
            initZipDir();
        }
        if (option.getBoolean("isDisagree", false) == true) {
            result = true;
            OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
            editor.putBoolean("isDisagree", false);
        }

        editor.putBoolean("isSendSuccess", false);
        // commit writes synchronously, so the next preference read sees the reset flags.
        editor.commit();

        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + result);

        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        return result;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public boolean isSendLog() {
        return mIsSendLog;
    }

    /**
     * After this, anything that needs the Context (preferences, dialogs, setRootDir) throws
     * NullPointerException until getInstance(context) binds a new one.
     */
    public void release() {
        mContext = null;
    }

    /**
     * Always returns true; the real outcome reaches the handler through sendResponse. With a
     * confirm dialog the send waits for the user; otherwise it starts at once with the module name
     * reset.
     */
    public boolean sendLog(Handler handler) {
        mOPMainResponseHandler = handler;
        isProcessing = true;
        boolean result = true;
        if (isConfirmDialog() == true) {
            showLogDialog();
            OnePassLogger.d(CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
        } else {
            mOpLoggerManager.setModuleName("OnePass");
            mOpLoggerManager.sendLogFileWhihServer(new OPHandler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    sendResponse();
                }
            });
        }
        return result;
    }

    /**
     * Clears the archives left by a previously successful round, resets the success flag, zips the
     * current logs and hands the pending archives to the configured sender. The result is stored
     * through setLogSendResult and posted to the handler as sendResult.
     */
    public void sendLogFileWhihServer(Handler handler) {
        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));

        boolean result = true;

        SharedPreferences option = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = option.edit();
        if (option.getBoolean("isSendSuccess", false) == true) {
            OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
            initZipDir();
        }
        editor.putBoolean("isSendSuccess", false);
        editor.commit();

        Bundle res = new Bundle();
        Message msg = handler.obtainMessage();

        String[] files;

        // Listed before zipLogFile runs, so this counts only archives left over from earlier
        // rounds.
        files = getFileList(mZipDirPath);

        // zipLogFile always runs first. The send proceeds when zipping succeeds or older archives
        // are waiting: a failed zip with 2 leftover archives still sends.
        if ((zipLogFile() == false) && ((files == null) || (files.length <= 0))) {
            OnePassLogger.w(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
            result = false;
        } else {
            String sendMode = getSendMode();
            if (sendMode.equals("")) {
                OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                // The email path is synchronous, and its boolean becomes the round's result.
                result = mOpLoggerSender.sendToEmail(mContext);

                if (result == false) {
                    OnePassLogger.w(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                    result = false;
                }
            } else if (sendMode.equals("")) {
                OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                // The handler goes to sendToServer; on success this returns early without storing
                // the result or posting a message here.
                result = mOpLoggerSender.sendToServer(handler);

                if (result == true) {
                    OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + result);
                    OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                    return;
                } else {
                    OnePassLogger.w(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
                    result = false;
                }
            } else {
                result = false;
            }
        }

        OnePassLogger.i(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D("") + result);

        // Stored so the next call to this method or to isLogSendSucceed clears archives that were
        // already delivered.
        setLogSendResult(result);

        res.putBoolean("sendResult", result);
        msg.setData(res);
        handler.sendMessage(msg);

        OnePassLogger.d(mTag, CLASS_NAME, KSCms.D(""), OPByteUtils.D(""));
    }

    public void setAgreeMsg(String msg) {
        mAgreeMsg = msg;
    }

    public void setConstraint(boolean AgreeYn) {

        String constraint = "";
        if (AgreeYn) {
            constraint = "";
        } else {
            constraint = "";
        }

        setSendConstraint(constraint);
    }

    /**
     * mOpLoggerSender is set only by a successful init, so this setter, setIntegAuthAppId and
     * setSendSvcInfo throw NullPointerException before init; setLogSenderUserId checks first.
     */
    public void setDeviceId(String devid) {
        mOpLoggerSender.setDeviceId(devid);
    }

    public void setDeviceLogCollect(String deviceLogCollect) {

        mDeviceLogCollect = deviceLogCollect;
    }

    public void setFailMsg(String msg) {
        mFailMsg = msg;
    }

    public void setIntegAuthAppId(String integAuthAppId) {
        mOpLoggerSender.setIntegAuthAppId(integAuthAppId);
    }

    public void setIsGetAgreement(boolean mIsGetAgreement) {
        this.mIsGetAgreement = mIsGetAgreement;
    }

    public void setLogFileName(String fileName) {
        mLogFileName = fileName;
    }

    public void setLogFilePwd(String encryptLogFilePwd) {
        mLogConfig.setLogFilePwd(encryptLogFilePwd);
    }

    /**
     * Persists the flag that decides whether the next round deletes the zip directory first.
     */
    public void setLogSendResult(boolean result) {
        SharedPreferences option = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = option.edit();
        editor.putBoolean("isSendSuccess", result);
        editor.commit();
    }

    /**
     * Writes isDisagree, not isSendSuccess, so the archives are kept while isLogSendSucceed still
     * reports the round as finished.
     */
    public void setLogSendSucceed() {
        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));

        SharedPreferences option = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = option.edit();

        editor.putBoolean("isDisagree", true);
        editor.commit();

        OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
    }

    public void setLogSenderUserId(String userId) {
        if (mOpLoggerSender != null) {
            mOpLoggerSender.setUserId(userId);
        } else {
            OnePassLogger.d(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D(""));
        }
    }

    /**
     * Stored as text in mLogConfig and parsed back by getMaxSize, where zero or below becomes 3.
     */
    public void setMaxSize(int m) {
        mLogConfig.setMaxSize("" + m);
    }

    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    /**
     * Requires a bound Context. All file methods build their paths from the two values set here.
     */
    public void setRootDir() {
        mRootDir = mContext.getFilesDir();

        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mRootDir.getPath());

        // String concatenation uses File.toString, which is its path.
        mRootDirPath = mRootDir + mLogFileDir;
        mZipDirPath = mRootDirPath + mZipFileDir;

        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mRootDirPath);
        OnePassLogger.i(mTag, CLASS_NAME, OPByteUtils.D(""), KSCms.D("") + mZipDirPath);
    }

    /**
     * Like the other config setters, this writes into mLogConfig, which initLoggerWithServer later
     * replaces as a whole.
     */
    public void setSendConstraint(String sendConstraint) {
        mLogConfig.setSendConstraint(sendConstraint);
    }

    public void setSendInfo(String sendInfo) {

        mLogConfig.setSendInfo(sendInfo);
    }

    public void setSendLog(boolean sendLog) {
        mIsSendLog = sendLog;
    }

    public void setSendMode(String sendMode) {

        mLogConfig.setSendMode(sendMode);
    }

    public void setSendSvcInfo(String siteId, String svcId) {
        mOpLoggerSender.setSvcInfo(siteId, svcId);
    }

    public void setSuccessMsg(String msg) {
        mSuccessMsg = msg;
    }
}
