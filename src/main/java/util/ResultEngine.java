package util;

import com.eltenor.appiron.suite.result.AppIronSuiteResult;
import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.result.info.ModuleInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an AppIron Suite result: the signature of its token under the result's public key, and
 * the (name, value) entries of an entry list in the form AppIronSuiteResult.getResultJson writes.
 * The key, signature and digest algorithms, the JSON names, the token's layout and what an entry's
 * digest covers are not in the code: the names are read through the suite's hidden-string calls,
 * and a check whose data is not in the code does not pass.
 */
public class ResultEngine {

    public String keyAlgorithm = LogStrings.decode("");

    private final AppIronSuiteResult result;
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    /**
     * @param token the result's token (or the app key)
     * @param extra the callers pass null; what it carries is not in the code
     */
    public ResultEngine(AppIronSuiteResult result, String token, Object extra) {
        this.result = result;
    }

    /**
     * Never returns normally. An unknown algorithm gives 3001 and a key the verifier rejects gives
     * 2001. Once the verifier is set up, it always throws 1002, so callers must handle the throw
     * as the failing outcome.
     */
    public void verifySignature() throws AppIronSuiteResultException {
        try {
            Signature verifier = Signature.getInstance(LogStrings.decode(""));
            verifier.initVerify(AppIronSuiteResult.getPublicKey(result));
        } catch (NoSuchAlgorithmException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001);
        } catch (InvalidKeyException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_2001);
        }
        // Which part of the token is signed and which is the signature is not in the code.
        throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1002);
    }

    /**
     * Throws 3001 when the digest algorithm is unknown. When any entry is loaded it throws 1003
     * with the first entry's name. With no entries loaded, it returns.
     */
    public void verifyHashes() throws AppIronSuiteResultException {
        try {
            MessageDigest.getInstance(LogStrings.decode(""));
        } catch (NoSuchAlgorithmException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001);
        }
        // What an entry's digest covers is not in the code.
        if (!names.isEmpty()) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_1003, names.get(0));
        }
    }

    /**
     * Reads the whole file as UTF-8 before loading it. A read error throws IOException and leaves
     * the earlier entries in place.
     */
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
        // Each load replaces the previous entries. A JSON error throws 3001 and leaves whatever
        // entries were read before it.
        names.clear();
        values.clear();
        try {
            JSONArray list = new JSONObject(json).getJSONArray(LogStrings.decode(""));
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                names.add(entry.getString(LogStrings.decode("")));
                values.add(entry.getString(ModuleInfo.decode("")));
            }
        } catch (JSONException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_CODE_3001);
        }
    }

    /**
     * Returns the live list of names, not a copy. Changing it changes what verifyHashes sees.
     */
    public List<String> getEntries() {
        return names;
    }

    /**
     * A copy of the names as they are at this moment.
     */
    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    /**
     * Live list of values, in the same order as the names.
     */
    public List<String> getValues() {
        return values;
    }
}
