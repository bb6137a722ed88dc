package util;

import com.eltenor.appiron.suite.result.AppIronSuiteResult;
import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an AppIron Suite result.
 * <p>
 * The token is "payload.signature" (each Base64); the signature over the payload is checked with
 * the result's public key, then the payload (the detail JSON) is parsed into the result.
 * The entries of a result are its members whose value is a SHA-256 digest (hex), named by the file
 * they cover; verifyHashes computes each file's digest again.
 */
public class ResultEngine {

    public String keyAlgorithm;

    private final AppIronSuiteResult result;
    private final String token;
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public ResultEngine(AppIronSuiteResult result, String token, String keyAlgorithm) {
        this.result = result;
        this.token = token;
        this.keyAlgorithm = keyAlgorithm != null ? keyAlgorithm : "RSA";
    }

    public void verifySignature() throws AppIronSuiteResultException {
        int dot = token == null ? -1 : token.indexOf('.');
        if (dot < 0) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1001);
        }
        byte[] payload = Base64Helper.getInstance().decode(token.substring(0, dot));
        byte[] signature = Base64Helper.getInstance().decode(token.substring(dot + 1));
        try {
            Signature verifier = Signature.getInstance("SHA256with" + ("EC".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm));
            verifier.initVerify(AppIronSuiteResult.getPublicKey(result));
            verifier.update(payload);
            if (!verifier.verify(signature)) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1002);
            }
        } catch (GeneralSecurityException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_2001, e.getMessage(), e);
        }
        String detail = new String(payload, StandardCharsets.UTF_8);
        loadJson(detail);
        AppIronSuiteResult.parseDetailFor(result, detail);
    }

    public void loadFile(String path) throws IOException, AppIronSuiteResultException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        loadJson(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    public void loadJson(String json) throws AppIronSuiteResultException {
        names.clear();
        values.clear();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String name = it.next();
                String value = String.valueOf(object.get(name));
                if (value.matches("[0-9a-fA-F]{64}")) {
                    names.add(name);
                    values.add(value);
                }
            }
        } catch (JSONException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001, e.getMessage(), e);
        }
    }

    public void verifyHashes() throws AppIronSuiteResultException {
        byte[] buf = new byte[8192];
        for (int i = 0; i < names.size(); i++) {
            try (InputStream in = new FileInputStream(names.get(i))) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                for (int n; (n = in.read(buf)) != -1; ) {
                    md.update(buf, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest()) {
                    hex.append(String.format("%02x", b));
                }
                if (!hex.toString().equalsIgnoreCase(values.get(i))) {
                    throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1003, names.get(i));
                }
            } catch (IOException | GeneralSecurityException e) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1004, names.get(i), e);
            }
        }
    }

    public List<String> getEntries() {
        return names;
    }

    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    public List<String> getValues() {
        return values;
    }
}
