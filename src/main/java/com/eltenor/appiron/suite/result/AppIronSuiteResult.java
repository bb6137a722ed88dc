package com.eltenor.appiron.suite.result;

import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.result.info.ClientInfo;
import com.eltenor.appiron.suite.result.info.DetectResult;
import com.eltenor.appiron.suite.result.info.ModuleInfo;

import java.io.File;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import util.Base64Helper;
import util.LogStrings;
import util.ResultEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result object after AppIron Suite service
 * <p>
 * If you get this object and use it. It will contain all parsed information about SuiteResult
 * AppIronSuiteResult can check integrity of the SUITE result
 * Token and Result code.
 * If result code is zero, it means operation is successful and result is valid
 *
 */
@SuppressWarnings("JavaDoc")
public class AppIronSuiteResult {

    private PublicKey publicKey;
    private int resultCode;
    private long timestamp;
    private long date;
    private String encodedPublicKey;
    private String token;
    private String errorMessage;

    public ResultEngine engine;

    private ClientInfo clientInfo;
    private ModuleInfo moduleInfo;
    private DetectResult detectResult;
    private long expDate;

    public AppIronSuiteResult(String jsonText) throws AppIronSuiteResultException {
        this(jsonText, true);
    }

    @SuppressWarnings("JavadocReference")
    /**
     * Result security is checked by {@link ResultEngine} in here.
     * If there is a missing part or incompatibility, exception will occur
     * You can take only the result code without checking to prevent app delay
     *
     * @param jsonText     result token to parse and check
     * @param verifyHashes calculate hashes to detect fake; passing false makes the check faster
     * @throws AppIronSuiteResultException when the key is not correct for the result or the result is broken
     */
    public AppIronSuiteResult(String jsonText, boolean verifyHashes) throws AppIronSuiteResultException {
        parseResult(jsonText);
        if (resultCode == 0) {
            // verify the signature of the result
            engine.verifySignature();
            // hash calculation can be skipped to make the client application faster
            if (verifyHashes) {
                engine.verifyHashes();
            }
        }

    }

    public AppIronSuiteResult(String appKey, String jsonTextOrPath) throws AppIronSuiteResultException, IOException {
        this(appKey, jsonTextOrPath, true);
    }

    public AppIronSuiteResult(String appKey, String jsonTextOrPath, boolean verifyHashes) throws AppIronSuiteResultException, IOException {
        engine = new ResultEngine(this, appKey, null);
        File file = new File(jsonTextOrPath);

        if (file.isFile()) {
            engine.loadFile(jsonTextOrPath);
        } else {
            engine.loadJson(jsonTextOrPath);
        }

        if (!verifyHashes) {
            return;
        }

        engine.verifyHashes();
    }

    public static PublicKey getPublicKey(AppIronSuiteResult result) {
        return result.publicKey;
    }

    public static void parseDetailFor(AppIronSuiteResult result, String string) {
        result.parseDetail(string);
    }

    @SuppressWarnings("JavadocReference")
    private void parseResult(String resultJson) throws AppIronSuiteResultException {
        try {
            JSONObject json = new JSONObject(resultJson);
            resultCode = json.getInt(ModuleInfo.decode(""));
            if (resultCode == 0) {
                token = json.getString(LogStrings.decode(""));
                timestamp = json.getLong(ModuleInfo.decode(""));
                encodedPublicKey = json.getString(LogStrings.decode(""));

                engine = new ResultEngine(this, token, null);
                KeyFactory kf = KeyFactory.getInstance(engine.keyAlgorithm);

                byte[] decodedKey = Base64Helper.getInstance().decode(encodedPublicKey);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
                publicKey = kf.generatePublic(keySpec);
            } else {
                // error result: keep client and module info and the error message
                clientInfo = new ClientInfo(json.getJSONObject(LogStrings.decode("")));
                try {
                    moduleInfo = new ModuleInfo(json.getJSONObject(ModuleInfo.decode("")));
                } catch (JSONException e) {
                    moduleInfo = null;
                }
                timestamp = json.getLong(LogStrings.decode(""));
                date = timestamp / 1000;
                errorMessage = json.getString(ModuleInfo.decode(""));

            }
        } catch (JSONException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001);
        } catch (NoSuchAlgorithmException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001);
        } catch (InvalidKeySpecException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_2001);
        }
    }

    private void parseDetail(String info) {
        try {
            JSONObject detail = new JSONObject(info);

            date = detail.getLong(ModuleInfo.decode(""));
            expDate = detail.getLong(LogStrings.decode(""));

            JSONObject clJson = detail.getJSONObject(ModuleInfo.decode(""));
            clientInfo = new ClientInfo(clJson);

            JSONObject modJson = detail.getJSONObject(LogStrings.decode(""));
            moduleInfo = new ModuleInfo(modJson);

            JSONObject analysisJson = detail.getJSONObject(ModuleInfo.decode(""));
            detectResult = new DetectResult(analysisJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public long getDate() {
        return date;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getExpDate() {
        return expDate;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultJson(){
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();

        for (int i = 0; i < engine.getEntries().size(); i++) {
            JSONObject entry = new JSONObject();

            try {
                entry.put(LogStrings.decode(""), engine.getNames()[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                entry.put(ModuleInfo.decode(""), engine.getValues().get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            list.put(entry);
        }

        try {
            json.put(LogStrings.decode(""), list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public String getToken() {
        return token;
    }

    public boolean isDetected() {
        return detectResult.isDetected();
    }
}
