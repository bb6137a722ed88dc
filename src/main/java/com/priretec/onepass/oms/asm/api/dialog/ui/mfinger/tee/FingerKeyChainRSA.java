/*
 * Manages RSA signing keys in a platform key store, one key per authenticator ID, through one
 * shared instance. createKey generates a 2048-bit pair under the lowercase hex of the ID and
 * requires user authentication to use it. getPrivateKey and getPublicKey look the key up again by
 * that alias. readyToSign loads the private key and initializes the shared Signature that Sign
 * then uses, so readyToSign must succeed before Sign is called. Failures are reported as
 * CodedException with numeric codes, and several methods change the global JCA provider list and
 * add a BouncyCastle provider in their finally blocks.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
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
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Implements the TEE contract. Callers normally get the instance through getInstance, so the key
 * store handle, generator, Signature and last ID are shared by every holder.
 */
public class FingerKeyChainRSA implements TEE {

    private static final String CLASS_NAME = "FingerKeyChainRSA";
    /**
     * Shared instance, created lazily by getInstance and null until its first call.
     */
    static FingerKeyChainRSA mKeyChain = null;
    /**
     * Reassigned by createKey, getPrivateKey and getPublicKey on every call, so it holds whichever
     * handle was opened most recently; removeKey and getKeyStore use it as they find it.
     */
    private KeyStore mKeyStore;
    private KeyPairGenerator mKeyGenerator;
    /**
     * Set by readyToSign and read by Sign, which calls update on it directly; it stays null until
     * readyToSign has initialized it.
     */
    private Signature mSignature;
    /**
     * Raw ID bytes as passed in, not the hex alias; the reference is stored without copying.
     */
    private byte[] mLastKey;
    /**
     * Zero until setValidityDurationSeconds runs; only createKey reads it, so it must be set
     * before a key is created.
     */
    private int validityDurationSeconds;

    /**
     * Each checked failure is only logged and not rethrown, so the fields can stay null. createKey
     * and both get methods reopen the store themselves, so they do not depend on this step having
     * worked.
     */
    public FingerKeyChainRSA() {
        OnePassLogger.d(CLASS_NAME, "FingerKeyChainRSA", TlvParser.decode(""));
        try {
            mKeyStore = KeyStore.getInstance(GetRegistrationsOut.decode(""));
            // A key store must be loaded before any entry can be read or written; the null
            // argument loads it without an input stream.
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance("RSA", TlvParser.decode(""));
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", GetRegistrationsOut.decode("") + e.toString());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", TlvParser.decode("") + e.toString());
        } catch (NoSuchProviderException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", GetRegistrationsOut.decode("") + e.toString());
        } catch (CertificateException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", TlvParser.decode("") + e.toString());
        } catch (IOException e) {
            OnePassLogger.e(CLASS_NAME, "FingerKeyChainRSA", GetRegistrationsOut.decode("") + e.toString());
        }
        OnePassLogger.d(CLASS_NAME, "FingerKeyChainRSA", TlvParser.decode(""));
    }

    /**
     * Moves the named provider to a 1-based slot and returns its former 1-based slot. It returns 0
     * if no provider has that name, and returns the position argument unchanged when that is zero
     * or negative. Example: with providers [A, B, X] and X requested at 1, X is found at index 2,
     * giving 3; the list becomes [X, A, B] and 3 is returned, which readyToSign can later pass
     * back to move X to slot 3 again.
     */
    private int changeProviderPosition(String provider, int position) {
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        if (position <= 0) {
            return position;
        }

        OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        int existingProviderPosition = 0;

        // Names are compared ignoring case, and the list is fetched again on every pass; if
        // several providers match, the last one wins.
        for (int i = 0; i < Security.getProviders().length; i++) {
            OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + i + GetRegistrationsOut.decode("") + Security.getProviders()[i].toString());
            if (Security.getProviders()[i].getName().equalsIgnoreCase(provider)) {
                existingProviderPosition = i + 1;
            }
        }

        if (existingProviderPosition <= 0) {
            return existingProviderPosition;
        }

        // The provider object is captured before removal so the same instance is reinserted rather
        // than a new one.
        Provider spongyCastle = Security.getProvider(provider);
        Security.removeProvider(provider);
        Security.insertProviderAt(spongyCastle, position);

        OnePassLogger.i(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        for (int j = 0; j < Security.getProviders().length; j++) {
            OnePassLogger.i(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + j + TlvParser.decode("") + Security.getProviders()[j].toString());
        }
        OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));

        return existingProviderPosition;
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static FingerKeyChainRSA getInstance() {
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        if (mKeyChain == null) {
            mKeyChain = new FingerKeyChainRSA();
        }
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        return mKeyChain;
    }

    /**
     * The validity is set on the shared instance, so it applies to every later createKey made
     * through any reference.
     */
    public static FingerKeyChainRSA getInstance(int validityDurationSeconds) {
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        FingerKeyChainRSA keyChain = FingerKeyChainRSA.getInstance();
        keyChain.setValidityDurationSeconds(validityDurationSeconds);
        return keyChain;
    }

    @Override
    @TargetApi(23)
    public void readyToSign(byte[] aaid) throws CodedException {
        // -1 means the finally block has no provider slot to restore.
        int provider = -1;

        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        PrivateKey privateKey = getPrivateKey(aaid);
        if (privateKey == null) {
            OnePassLogger.w(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            throw new CodedException(200248, TlvParser.decode(""));
        }

        try {
            Security.removeProvider("");
            try {
                mSignature = Signature.getInstance("");
                mSignature.initSign(privateKey);
                // mLastKey is updated only when this first attempt succeeds; a success on the
                // retry path leaves it unchanged.
                this.mLastKey = aaid;
            } catch (KeyPermanentlyInvalidatedException e) {
                OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.toString());
                OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
                throw new CodedException(200247, e.toString());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                // Retry once with the provider moved to the front; its old position is restored only if the retry fails
                int switchedPosition = changeProviderPosition(GetRegistrationsOut.decode(""), 1);
                try {
                    mSignature = Signature.getInstance("");
                    mSignature.initSign(privateKey);
                } catch (Throwable retryError) {
                    provider = switchedPosition;
                    // Rethrowing the caught Throwable compiles because Java's precise rethrow
                    // limits it to the checked types of the try block, which the outer catches
                    // below handle.
                    throw retryError;
                }
            }
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        } catch (KeyPermanentlyInvalidatedException e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.toString());
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
            throw new CodedException(200247, e.toString());
        } catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.toString());
            String error = e.toString() + GetRegistrationsOut.decode("");
            for (int i = 0; i < Security.getProviders().length; i++) {
                OnePassLogger.i(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + i + TlvParser.decode("") + Security.getProviders()[i].toString());
                error = error + GetRegistrationsOut.decode("") + i + TlvParser.decode("") + Security.getProviders()[i].toString();
                if (i != Security.getProviders().length - 1) error += GetRegistrationsOut.decode("");
            }
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            throw new CodedException(200245, error);
        } catch (InvalidKeyException e) {
            OnePassLogger.e(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + e.toString());
            String error = e.toString() + TlvParser.decode("");

            for (int i = 0; i < Security.getProviders().length; i++) {
                OnePassLogger.i(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + i + GetRegistrationsOut.decode("") + Security.getProviders()[i].toString());
                error = error + TlvParser.decode("") + i + GetRegistrationsOut.decode("") + Security.getProviders()[i].toString();
                if (i != Security.getProviders().length - 1) error += TlvParser.decode("");
            }
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
            throw new CodedException(200246, error);
        } finally {
            if (provider > 0) changeProviderPosition(GetRegistrationsOut.decode(""), provider);
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Override
    @TargetApi(23)
    public void createKey(byte[] aaid) throws CodedException {
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        try {
            String encodeAAID = KSHex.encodeLower(aaid);
            mKeyStore = KeyStore.getInstance(GetRegistrationsOut.decode(""));
            mKeyStore.load(null);
            mKeyGenerator = KeyPairGenerator.getInstance("RSA", TlvParser.decode(""));

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(encodeAAID, KeyProperties.PURPOSE_SIGN)
                    .setUserAuthenticationRequired(true)
                    .setDigests(KeyProperties.DIGEST_SHA256, GetRegistrationsOut.decode(""))
                    .setSignaturePaddings(TlvParser.decode(""))
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));

            // From API 30 the validity window is tied to strong biometrics; with a value of 0,
            // authentication is needed for every use of the key. Older releases use the
            // duration-only setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.setUserAuthenticationParameters(validityDurationSeconds, KeyProperties.AUTH_BIOMETRIC_STRONG);
            } else {
                builder.setUserAuthenticationValidityDurationSeconds(validityDurationSeconds);
            }

            // From API 24, enrolling new biometrics permanently invalidates the key, and
            // readyToSign then reports it as 200247.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            AlgorithmParameterSpec algSpec = builder.build();
            mKeyGenerator.initialize(algSpec);
            // The generated pair goes into the key store under the alias and the returned object
            // is discarded; the public half is read back later through getPublicKey.
            mKeyGenerator.generateKeyPair();
            mLastKey = aaid;
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.getMessage());
            throw new RuntimeException(e);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.getMessage());
            throw new CodedException(200244, GetRegistrationsOut.decode(""));
        }
    }

    @Override
    public void removeKey(byte[] aaid) {
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        try {
            mKeyStore.load(null);
            String encodeAAID = KSHex.encodeLower(aaid);
            mKeyStore.deleteEntry(encodeAAID);
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.toString());
        }
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
    }

    @Override
    public byte[] Sign(byte[] origin) throws CodedException {
        byte[] signature;
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));

        try {
            mSignature.update(origin);
            signature = mSignature.sign();
        } catch (SignatureException e) {
            OnePassLogger.e(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + e.toString());
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                OnePassLogger.i(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
                throw new CodedException(200240, e.toString());
            } else {
                throw new CodedException(200233, e.toString());
            }
        }

        if (signature == null)
            throw new CodedException(200233, TlvParser.decode(""));

        // Logs the signature bytes in hex before returning them.
        OnePassLogger.printHex(GetRegistrationsOut.decode(""), signature);
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));

        return signature;
    }

    @Override
    public PrivateKey getPrivateKey(byte[] aaid) throws CodedException {
        OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        PrivateKey key = null;
        int sdkVersion = Build.VERSION.SDK_INT;

        try {
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(GetRegistrationsOut.decode(""));
            String encodeAAID = KSHex.encodeLower(aaid);
            mKeyStore.load(null);
            // From API 28 getKey is used, which returns null for a missing alias. Earlier levels
            // use getEntry and cast the result to a private key entry.
            if (sdkVersion >= Build.VERSION_CODES.P) {
                key = (PrivateKey) mKeyStore.getKey(encodeAAID, null);
            } else {
                KeyStore.Entry keyEntry = mKeyStore.getEntry(encodeAAID, null);
                if (keyEntry == null) {
                    OnePassLogger.w(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
                    OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
                    return null;
                }
                key = ((KeyStore.PrivateKeyEntry) keyEntry).getPrivateKey();
            }
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            throw new CodedException(200250, e.toString());
        } catch (UnrecoverableKeyException e) {
            OnePassLogger.e(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            throw new CodedException(200249, e.toString());
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
            return null;
        } finally {
            // Runs on the early null return paths as well as on success.
            Security.addProvider(new BouncyCastleProvider());
        }
        return key;
    }

    @Override
    public PublicKey getPublicKey(byte[] aaid) {
        OnePassLogger.d(CLASS_NAME, TlvParser.decode(""), GetRegistrationsOut.decode(""));
        PublicKey key = null;
        int sdkVersion = Build.VERSION.SDK_INT;

        try {
            Security.removeProvider("");
            mKeyStore = KeyStore.getInstance(TlvParser.decode(""));
            String encodeAAID = KSHex.encodeLower(aaid);
            mKeyStore.load(null);

            Certificate cert;

            if (sdkVersion >= Build.VERSION_CODES.P) {
                cert = mKeyStore.getCertificate(encodeAAID);
            } else {
                KeyStore.Entry keyEntry = mKeyStore.getEntry(encodeAAID, null);
                if (keyEntry == null) {
                    OnePassLogger.w(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
                    OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
                    return null;
                }
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyEntry;
                cert = privateKeyEntry.getCertificate();
            }
            key = cert.getPublicKey();
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
            return null;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, GetRegistrationsOut.decode(""), TlvParser.decode(""));
            return null;
        } finally {
            // Re-adds the BouncyCastle provider on every exit path, including the null returns.
            Security.addProvider(new BouncyCastleProvider());
        }
        return key;
    }


    /**
     * Affects only keys generated by later createKey calls; existing keys keep the setting they
     * were created with.
     */
    public void setValidityDurationSeconds(int validityDurationSeconds) {
        this.validityDurationSeconds = validityDurationSeconds;
    }

    /**
     * Returns null until readyToSign has initialized the Signature.
     */
    public Signature getSignature() {
        return mSignature;
    }

    /**
     * Returns whichever store handle was most recently opened by the constructor or one of the
     * methods above.
     */
    public KeyStore getKeyStore() {
        return mKeyStore;
    }

    @Override
    public byte[] getLastKey() {
        return mLastKey;
    }

}
