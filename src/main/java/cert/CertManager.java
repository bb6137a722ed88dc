package cert;

import android.app.Activity;
import android.content.Intent;

import com.dalleria.keystore.CertStore;
import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KeyInfo;
import com.dalleria.keystore.KswException;
import com.dalleria.keystore.LicenseManager;
import com.quarira.transkey.TransKeyCipher;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import keypad.KeypadIntents;

/**
 * The certificate list's link to the keystore: lists and deletes the stored certificates, asks
 * for a certificate's password on the secure keypad (request 115) and, with the password, signs
 * the login nonce.
 * The store is null when the keystore's licence check refuses; the list is then empty.
 */
public class CertManager {
    public static final int REQUEST_KEYPAD = 115;
    // NPKI | GPKI | app storage (where import saves) | external storage
    private static final int CERT_SOURCES = 0x1 | 0x2 | 0x4 | 0x8;

    private final CertStore store;
    private String nonce;
    private String lastLogin;
    private KeyInfo selected;
    private int errorCode;
    private boolean signSuccess;
    private String signMsg;
    private String vidRandom;
    private String subjectDn;

    private CertManager(Activity activity) {
        store = CertStore.getInstance(activity.getApplicationContext());
        if (store == null) {
            // With no store, the licence flag's code is kept so lastError can explain the empty
            // list.
            errorCode = LicenseManager.checkFlag(1);
        } else {
            store.setSourceFlags(CERT_SOURCES);
            store.resetMode();
        }
    }

    public static CertManager create(Activity activity, Intent intent) {
        return new CertManager(activity);
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /** The stored certificates, the last one logged in with first. */
    public ArrayList<CertItem> loadCertItems() {
        ArrayList<CertItem> items = new ArrayList<>();
        if (store == null) {
            return items;
        }
        try {
            for (KeyInfo info : store.getCertList()) {
                CertItem item = new CertItem(info);
                // lastLogin may be null; it then matches no item.
                if (item.getSubjectDn().equals(lastLogin)) {
                    // A match goes to the front; the other items keep the store's order.
                    items.add(0, item);
                } else {
                    items.add(item);
                }
            }
        } catch (KswException e) {
            // On a keystore error, the items read so far are returned and the code is recorded.
            errorCode = e.code;
        }
        return items;
    }

    public boolean deleteCert(KeyInfo cert) {
        if (store == null) {
            return false;
        }
        // 0 means success; any other result is kept as the error code.
        int result = store.removeCertFiles(cert);
        if (result != 0) {
            errorCode = result;
            return false;
        }
        return true;
    }

    public String lastError() {
        // Built from the last stored code. A success does not reset that code.
        return new KswException(errorCode).getMessage();
    }

    /** Opens the keypad for the certificate's password; the answer comes to parseSignResult. */
    public boolean selectCert(Activity activity, KeyInfo cert) {
        // Earlier sign results are cleared before the new selection, even if the selection then
        // fails.
        clearResult();
        selected = cert;
        if (store == null) {
            return false;
        }
        try {
            Intent intent = KeypadIntents.createIntent(activity, 5, 2, "인증서 비밀번호 입력", "",
                    56, "56자리까지 입력 가능합니다.", 1, "비밀번호를 입력해 주세요.", 5, 20, false,
                    CryptoUtils.randomBytes(20));
            activity.startActivityForResult(intent, REQUEST_KEYPAD);
            return true;
        } catch (KswException e) {
            errorCode = e.code;
            return false;
        }
    }

    /**
     * Reads the password from the keypad result and uses it on the selected certificate.
     *
     * @return 0, -8501 for a wrong password, or another keystore error code
     */
    public int parseSignResult(Intent data) {
        clearResult();
        byte[] password = readPassword(data);
        // Missing input fails. Without a store the licence error code is returned; otherwise
        // -8002.
        if (store == null || selected == null || password == null || password.length == 0) {
            return fail(store == null ? errorCode : -8002);
        }
        try {
            // A null result means the password did not open the key, which is reported as -8501.
            byte[] random = store.decryptData(selected, password);
            if (random == null) {
                return fail(-8501);
            }
            // A null nonce is signed as empty content.
            byte[] content = nonce == null ? new byte[0] : nonce.getBytes(StandardCharsets.UTF_8);
            // The results are set only after both keystore calls succeed. Any failure leaves them
            // as clearResult left them.
            signMsg = CryptoUtils.encodeText(store.unwrapData(selected, content, password), 3);
            signSuccess = true;
            vidRandom = CryptoUtils.encodeText(random, 3);
            subjectDn = selected.getCertPolicy();
            return 0;
        } catch (Exception e) {
            // the keystore throws KswException undeclared
            return fail(e instanceof KswException ? ((KswException) e).code : -8351);
        }
    }

    public boolean isSignSuccess() {
        return signSuccess;
    }

    /** Base64 of the CMS SignedData over the nonce. */
    public String getSignMsg() {
        return signMsg;
    }

    /** Base64 of the VID random kept with the private key. */
    public String getVidRandom() {
        return vidRandom;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    /**
     * Drops the results and the selection; the store stays usable.
     */
    public void release() {
        clearResult();
        selected = null;
    }

    /**
     * Records the code and returns it, so callers can write "return fail(code)".
     */
    private int fail(int code) {
        errorCode = code;
        return code;
    }

    private void clearResult() {
        signSuccess = false;
        signMsg = null;
        vidRandom = null;
        subjectDn = null;
    }

    // the keypad returns the password SEED-encrypted under its session key
    private static byte[] readPassword(Intent data) {
        if (data == null) {
            return null;
        }
        // All three extras are required. A length of zero or less gives null.
        byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
        String cipherData = data.getStringExtra("mTK_cipherDataEx");
        int length = data.getIntExtra("mTK_dataLength", 0);
        if (secureKey == null || cipherData == null || length <= 0) {
            return null;
        }
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(secureKey);
        // The buffer is sized from the length the keypad reports. If decryption fails, the result
        // is null.
        byte[] password = new byte[length];
        return cipher.getDecryptCipherDataEx(cipherData, password) ? password : null;
    }
}
