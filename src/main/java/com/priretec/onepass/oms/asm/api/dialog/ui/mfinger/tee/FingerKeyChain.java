/*
 * Manages signing key pairs in a platform key store and uses them to sign data. Each key is stored
 * under the lowercase hex form of a caller-supplied byte ID. createKey generates a pair that
 * requires user authentication, and getPrivateKey and getPublicKey load it back. readyToSign
 * initialises the shared mSignature with the private key, and Sign feeds data through that same
 * object, so Sign depends on an earlier successful readyToSign. The lookups and readyToSign remove
 * a security provider, may reorder another, and register a BouncyCastleProvider in finally blocks,
 * which changes process-wide Security state; most failures surface as CodedException with numeric
 * codes.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import static com.priretec.onepass.common.StringDecoder.xorDecode;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class FingerKeyChain implements TEE {
    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyGenerator;
    private Signature mSignature;
    /**
     * Lazily created shared instance handed out by getInstance; it is package-visible, so other
     * classes in this package can read or replace it.
     */
    static FingerKeyChain mKeyChain;
    private static final String CLASS_NAME = "FingerKeyChain";
    /**
     * ID of the most recent successful createKey, stored as the caller's own array reference.
     */
    private byte[] mLastKey;

    /**
     * Failures here are only logged, which can leave mKeyStore and mKeyGenerator null; createKey
     * builds both afresh, but removeKey uses mKeyStore as it stands.
     */
    public FingerKeyChain() {
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", xorDecode(""));
        try {
            mKeyStore = KeyStore.getInstance(xorDecode(""));
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance(xorDecode(""), xorDecode(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChain", xorDecode("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, "FingerKeyChain", xorDecode(""));
    }

    /**
     * Moves the named provider to a 1-based position in the global provider list and returns its
     * previous 1-based position, or -1 if no provider has that name. For example, with providers
     * [A, B, X, C], moving X to 1 returns 3 and gives [X, A, B, C]; calling again with position 3
     * gives [A, B, X, C] again.
     */
    private int changeProviderPosition(String provider_name, int position) {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));

        // A non-positive target means nothing to move, so the value is returned as is and is never
        // mistaken for a real former position.
        if (position <= 0) {
            return position;
        }

        OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode(""));

        int provider_position = -1;
        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString());
            if (Security.getProviders()[i].getName().equalsIgnoreCase(provider_name)) {
                // The loop does not stop at a match, so if several names match ignoring case, the
                // last one's position is kept.
                provider_position = i + 1;
            }
        }
        if (provider_position <= 0) {
            return provider_position;
        }

        Provider bcProvider = Security.getProvider(provider_name);
        // The provider must be removed first, because inserting a provider that is already
        // installed leaves the list unchanged.
        Security.removeProvider(provider_name);

        Security.insertProviderAt(bcProvider, position);

        OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode(""));
        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString());
        }
        OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode(""));
        return  provider_position;
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static FingerKeyChain getInstance() {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        if (mKeyChain == null) {
            mKeyChain = new FingerKeyChain();
        }
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        return mKeyChain;
    }

    /**
     * The key is tied to user authentication and, on Android N and later, is invalidated when new
     * biometrics are enrolled, which later surfaces in readyToSign as code 200247. An existing
     * entry with the same alias is overwritten by the new pair, and every failure is rethrown as
     * code 200244 with the original message.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void createKey(byte[] keyID) throws CodedException {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));

        try {
            String keyAlias = KSHex.encodeLower(keyID);
            mKeyStore = KeyStore.getInstance(xorDecode(""));
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance(xorDecode(""), xorDecode(""));

            // The key may only sign, using either of the two listed digests, and is generated from
            // an elliptic-curve parameter spec.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setDigests("SHA-256", xorDecode(""))
                    .setAlgorithmParameterSpec(new ECGenParameterSpec(""));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.initialize(builder.build());
            mKeyGenerator.generateKeyPair();
            // Recorded only after generation succeeds, so a failed call leaves getLastKey pointing
            // at the previous key.
            mLastKey = keyID;

            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } catch (Exception e) {
            String message = e.getMessage();
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            throw new CodedException(200244, message);
        }
    }

    /**
     * Deletes the entry whose alias is the hex form of keyID; every failure, including a null
     * mKeyStore from a failed constructor, is logged and swallowed.
     */
    @Override
    public void removeKey(byte[] keyID) {
        try {
            mKeyStore.load(null);
            String keyAlias = KSHex.encodeLower(keyID);
            mKeyStore.deleteEntry(keyAlias);
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.toString());
        }
    }

    @Override
    public byte[] getLastKey() {
        return this.mLastKey;
    }

    /**
     * Returns the private key for keyID, or null if no such entry exists. Key-store, certificate,
     * I/O and algorithm errors become code 200250, and an unrecoverable key becomes 200249. Any
     * other exception is logged and the method returns whatever key was set, which may be null.
     */
    @Override
    public PrivateKey getPrivateKey(byte[] keyID) throws CodedException {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        PrivateKey key = null;
        int version = Build.VERSION.SDK_INT;
        try {
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(xorDecode(""));
            String keyAlias = KSHex.encodeLower(keyID);
            mKeyStore.load(null);
            // From Android P the key is read directly; before that the whole entry is fetched and
            // cast to a private-key entry.
            if (version >= Build.VERSION_CODES.P) {
                key = (PrivateKey) mKeyStore.getKey(keyAlias, null);
            } else {
                KeyStore.Entry entry = mKeyStore.getEntry(keyAlias, null);
                // A missing alias returns null before the cast; the finally block still runs.
                if (entry == null) {
                    OnePassLogger.w(CLASS_NAME, xorDecode(""), xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
                    return null;
                }
                key = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            throw new CodedException(200250, e.toString());
        } catch (UnrecoverableKeyException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            throw new CodedException(200249, e.toString());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } finally {
            // Runs on every path, including the early null return, so the BouncyCastleProvider is
            // registered again; if a provider with the same name is already installed, this call
            // changes nothing.
            Security.addProvider(new BouncyCastleProvider());
        }
        return key;
    }

    /**
     * Returns the public key from the certificate stored with the pair, or null; unlike
     * getPrivateKey, it never throws a CodedException.
     */
    @Override
    public PublicKey getPublicKey(byte[] keyID) {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        PublicKey publicKey = null;
        int version = Build.VERSION.SDK_INT;
        try {
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(xorDecode(""));
            String keyAlias = KSHex.encodeLower(keyID);
            mKeyStore.load(null);
            if (version >= Build.VERSION_CODES.P) {
                Certificate certificate = mKeyStore.getCertificate(keyAlias);
                // If the alias is absent, getCertificate yields null, and the resulting exception
                // is caught by the general handler, so the method returns null.
                publicKey = certificate.getPublicKey();
            } else {
                KeyStore.Entry entry = mKeyStore.getEntry(keyAlias, null);
                if (entry == null) {
                    OnePassLogger.w(CLASS_NAME, xorDecode(""), xorDecode(""));
                    OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
                    return null;
                }
                Certificate certificate = ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                publicKey = certificate.getPublicKey();
            }
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException |
                IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),xorDecode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        } finally {
            Security.addProvider(new BouncyCastleProvider());
        }

        return publicKey;
    }

    /**
     * Must succeed before Sign. A missing private key gives code 200248, and a permanently
     * invalidated key gives 200247. A retry that fails with no such algorithm gives 200245, and a
     * retry that fails with an invalid key gives 200246; both messages list the installed
     * providers.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void readyToSign(byte[] keyID) throws CodedException {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        PrivateKey privateKey = getPrivateKey(keyID);
        if(privateKey==null){
            OnePassLogger.w(CLASS_NAME, xorDecode(""), xorDecode(""));
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            throw new CodedException(200248, xorDecode(""));
        }
        int provider_ec = -1;
        try {
            try {
                Security.removeProvider("");
                try {
                    mSignature = Signature.getInstance("");
                    mSignature.initSign(privateKey);
                } catch (KeyPermanentlyInvalidatedException e) {
                    // This handler has to come before the one for InvalidKeyException, its
                    // superclass; otherwise an invalidated key would be retried instead of
                    // reported.
                    OnePassLogger.e(CLASS_NAME, xorDecode(""),
                            xorDecode("") + e.toString());
                    OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
                    throw new CodedException(200247, e.toString());
                } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                    // retry after moving the provider to the first position
                    provider_ec = changeProviderPosition(xorDecode(""), 1);

                    mSignature = Signature.getInstance("");
                    mSignature.initSign(privateKey);
                }
                OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            } catch (KeyPermanentlyInvalidatedException e) {
                OnePassLogger.e(CLASS_NAME, xorDecode(""),
                        xorDecode("") + e.toString());
                OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
                throw new CodedException(200247, e.toString());
            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, xorDecode(""),
                        xorDecode("") + e.toString());
                OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));

                // Appends each installed provider with its index to the message, so the error
                // shows which providers were present when the algorithm lookup failed.
                String error = e.toString() + xorDecode("");
                for (int i = 0; i < Security.getProviders().length; i++) {
                    OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString());
                    error += xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString();
                    if (i != Security.getProviders().length - 1) {
                        error += xorDecode("");
                    }
                }
                throw new CodedException(200245, error);
            } catch (InvalidKeyException e) {
                OnePassLogger.e(CLASS_NAME, xorDecode(""),
                        xorDecode("") + e.toString());
                OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));

                String error = e.toString() + xorDecode("");
                for (int i = 0; i < Security.getProviders().length; i++) {
                    OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString());
                    error += xorDecode("") + i + xorDecode("") + Security.getProviders()[i].toString();
                    if (i != Security.getProviders().length - 1) {
                        error += xorDecode("");
                    }
                }
                throw new CodedException(200246, error);
            }
        } catch (Throwable t) {
            // the provider order is restored only when signing could not be prepared
            if (provider_ec > 0) {
                changeProviderPosition(xorDecode(""), provider_ec);
            }
            // Only CodedException can arrive here, because the handlers above convert every
            // checked exception, so rethrowing keeps the method's declared throws clause.
            throw t;
        } finally {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Signs data with the Signature prepared by readyToSign; calling this without that step fails
     * on a null mSignature. After sign() the object returns to its initialised state, so later
     * calls reuse the same key.
     */
    @Override
    public byte[] Sign(byte[] data) throws CodedException {
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        byte[] signature = null;
        int version = Build.VERSION.SDK_INT;
        try {
            mSignature.update(data);
            signature = mSignature.sign();
        } catch (SignatureException e) {
            OnePassLogger.e(CLASS_NAME, xorDecode(""),
                    xorDecode("") + e);
            OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
            // A signing failure gets code 200240 only on Android O; every other version gets
            // 200233.
            if (version == Build.VERSION_CODES.O) {
                OnePassLogger.i(CLASS_NAME, xorDecode(""), xorDecode(""));
                throw new CodedException(200240, e.toString());
            } else {
                throw new CodedException(200233, e.toString());
            }
        }
        // A null result is also reported as 200233, so callers never receive a null signature.
        if (null == signature) {
            throw new CodedException(200233, xorDecode(""));
        }
        OnePassLogger.printHex(xorDecode(""), signature);
        OnePassLogger.d(CLASS_NAME, xorDecode(""), xorDecode(""));
        return signature;
    }

    /**
     * Returns whichever key store instance the most recent constructor, createKey or lookup call
     * left behind.
     */
    public KeyStore getKeyStore() {
        return mKeyStore;
    }

    /**
     * Returns the object last set by readyToSign, or null before the first such call.
     */
    public Signature getSignature() {
        return mSignature;
    }
}
