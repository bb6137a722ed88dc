/*
 * Keeps RSA key pairs in the Android keystore under a per-instance alias and uses them to encrypt
 * and decrypt, with extra methods that take raw key bytes instead. Each constructor opens the
 * keystore and calls ensureKeyPair, so an encrypt/decrypt pair exists under the alias before the
 * key getters run. encrypt takes the public key from the entry's certificate through
 * getPublicKey2, and decrypt takes the private key through getPrivateKey2; both leave the cipher
 * work to OPCryptoHelper. deleteKey removes the alias entry, while createBiometricKeyPair builds a
 * separate signing key under an alias derived from an app ID. Most failures are logged and
 * rethrown as OPException with a code for each operation.
 */
package com.priretec.onepass.token;

import app.asn1.HexCodec;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHandler {
	private static final String TAG = "OPKeyStoreHandler";
	private static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    /**
     * Chooses how ensureKeyPair builds a new pair: the KeyGenParameterSpec builder when true, the
     * older KeyPairGeneratorSpec builder otherwise.
     */
    private static final boolean useKeyGenParameterSpec = true;

    private final String defaultAlias = "onepassalias";
    private final String bioAlias = "onepassbioalias";
    private Context context;
	private KeyStore keyStore;
    /**
     * Names the entry that ensureKeyPair, getPrivateKey2, getPublicKey2 and deleteKey work on;
     * createBiometricKeyPair does not use it.
     */
    private String alias = defaultAlias;

	public KeyStoreHandler(Context paramContext) {
		OnePassLogger.d(TAG, "OPKeyStoreHandler", StatusCode.xorDecode(""));

		this.context = paramContext;
		try {
			// If opening the keystore fails, the error is only logged and keyStore may stay null;
			// ensureKeyPair then catches the resulting exception and returns false instead of
			// creating a key.
			this.keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
			this.keyStore.load(null);
		}
        catch (KeyStoreException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString("") + e.getMessage());
        }
        catch (CertificateException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", StatusCode.xorDecode("") + e.getMessage());
        }
		catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString("") + e.getMessage());
		}
        catch (IOException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", StatusCode.xorDecode("") + e.getMessage());
        }

        // Creates the pair on first use, so encrypt and decrypt find a key under the alias; its
        // boolean result is not checked here.
        ensureKeyPair();

		OnePassLogger.d(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString(""));
	}

    public KeyStoreHandler(Context paramContext, boolean isBiometric) {
        OnePassLogger.d(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(TAG, "OPKeyStoreHandler", StatusCode.xorDecode(""));

        this.context = paramContext;
        // The bio flag only switches the alias, so the two kinds of instance keep separate,
        // independent key pairs in the same keystore.
        this.alias = isBiometric ? bioAlias : defaultAlias;
        try {
            this.keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            this.keyStore.load(null);
        }
        catch (KeyStoreException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString("") + e.getMessage());
        }
        catch (CertificateException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", StatusCode.xorDecode("") + e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString("") + e.getMessage());
        }
        catch (IOException e) {
            OnePassLogger.e(TAG, "OPKeyStoreHandler", StatusCode.xorDecode("") + e.getMessage());
        }

        ensureKeyPair();

        OnePassLogger.d(TAG, "OPKeyStoreHandler", ReturnUAFRequest.decodeString(""));
    }

	/**
	 * Needs no keystore: publicKeyBytes must be an X.509 SubjectPublicKeyInfo encoding of an RSA
	 * public key, for example one produced by PublicKey.getEncoded().
	 */
	public static byte[] encryptWithPublicKeyBytes(byte[] publicKeyBytes, byte[] paramArrayOfByte) throws OPException {
		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

		try {
			// Null or empty plaintext returns null rather than throwing, so callers must handle a
			// null result.
			if (paramArrayOfByte != null && paramArrayOfByte.length > 0) {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");

				X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
				PublicKey pubKey = keyFactory.generatePublic(publicKeySpec);

				return OPCryptoHelper.encryptWithRSAKey(paramArrayOfByte, pubKey);
			}

			OnePassLogger.w(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
			return null;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e);
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			throw new OPException(206075, e.getMessage());
		}
	}

    @TargetApi(23)
	public boolean ensureKeyPair() {
		OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

		try {
			OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

			// 기존에 generate된 key 가 없으면 generate한다.
			if(this.keyStore.containsAlias(this.alias) == false) {

				// Generate a key pair for encryption
				Calendar start = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				// Validity window for the self-signed certificate in the KeyPairGeneratorSpec
				// branch: from now until 99 years later.
				end.add(Calendar.YEAR, 99);

				KeyPairGenerator kpg = null;
                if(useKeyGenParameterSpec) {
                    OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

                    // KeyGenParameterSpec 사용
                    kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    int keySize = 2048;
                    
                    KeyGenParameterSpec.Builder builder =
                            new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
                    builder.setDigests(KeyProperties.DIGEST_SHA256, ReturnUAFRequest.decodeString(""));
                    builder.setEncryptionPaddings(StatusCode.xorDecode(""));
                    builder.setKeySize(keySize);
                    builder.setCertificateSubject(new X500Principal(ReturnUAFRequest.decodeString("")));
                    // Each setting on the builder becomes a fixed property of the stored key, so
                    // changing digests, padding or size affects only pairs created after the
                    // change.
                    kpg.initialize(builder.build());
                }
                else {
                    OnePassLogger.i(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

                    KeyPairGeneratorSpec keyPairGeneratorSpec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setKeyType("RSA")
                            .setKeySize(2048)
                            .setSubject(new X500Principal(StatusCode.xorDecode("")))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                    kpg.initialize(keyPairGeneratorSpec);
                }

                // The returned pair is discarded on purpose: the keystore keeps it under the
                // alias, and the key getters later read it from there.
                kpg.generateKeyPair();
				OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

                OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
				return true;
			}
			else {
				OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

				OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
				return true;
			}

		} catch (Exception e) {
			OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
			OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getCause());

			OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
			return false;
		}
	}

	/**
	 * Uses the keystore public key, so it works only while a pair exists under the alias; null or
	 * empty input returns null before the keystore is touched.
	 */
	public byte[] encrypt(byte[] paramArrayOfByte) throws OPException {
		OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

		try {
			if (paramArrayOfByte != null && paramArrayOfByte.length > 0) {
                // After deleteKey, getEntry finds nothing, so getPublicKey2 fails with code
                // 206078, which the catch below rethrows as 206075.
                RSAPublicKey pubKey = getPublicKey2();

                return OPCryptoHelper.encryptWithRSAKey(paramArrayOfByte, pubKey);
			}

			OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
			OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
			return null;
		}
		catch(Exception e) {
			OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e);

			throw new OPException(206075, e.getMessage());
		}
	}

    /**
     * Does not touch the keystore or the alias; privateKeyBytes must be a PKCS#8 encoding of an
     * RSA private key, and any failure becomes OPException 206074.
     */
    public byte[] decryptWithKeySpec(byte[] privateKeyBytes, byte[] paramArrayOfByte) throws OPException {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

        try {
            if (paramArrayOfByte != null && paramArrayOfByte.length > 0) {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");

                PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

                return OPCryptoHelper.decryptWithRSAKey(paramArrayOfByte, privateKey);
            }

            OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
            return null;
        }
        catch(Exception e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e);
            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

            throw new OPException(206074, e.getMessage());
        }
    }

    @TargetApi(23)
    public KeyPair createBiometricKeyPair(byte[] appIDBytes) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));

        try {
            // This local alias hides the field, so each app ID gets its own entry; for example,
            // the bytes 0x0A, 0xFF become the alias "0aff".
            String alias = HexCodec.toHexLower(appIDBytes);

            // A call for an app ID that already has a key replaces it, so any key handed out
            // earlier for that ID stops working.
            if(keyStore.containsAlias(alias)) {
                // 기존에 존재하면 지운다.
                keyStore.deleteEntry(alias);
            }

            // Reassigns the shared keyStore field to a freshly loaded instance, which later calls
            // on this object then use.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            // Signing-only key pair that requires user authentication
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    alias, KeyProperties.PURPOSE_SIGN);
            // Each signature with this key then requires the user to authenticate first; the key
            // can only sign, not encrypt.
            builder.setUserAuthenticationRequired(true);
            builder.setDigests(KeyProperties.DIGEST_SHA256);
            // 2048-bit modulus with public exponent F4 (65537).
            builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, enrolling a new biometric invalidates this key, so a new pair
                // must be created after such a change.
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            kpg.initialize(builder.build());

            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
            return kpg.generateKeyPair();
        }
        catch (KeyStoreException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
        }
        catch (NoSuchProviderException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
        }
        catch (NoSuchAlgorithmException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (InvalidAlgorithmParameterException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (CertificateException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode("") + e.getMessage());
            throw new RuntimeException(e);
        }

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), StatusCode.xorDecode(""));
        return null;
    }

	public PrivateKey getPrivateKey2() throws OPException {
		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

		PrivateKey privateKey = null;

        try {
            // From API 28 the private key is read directly with getKey; a missing alias then gives
            // null instead of an exception.
            if (Build.VERSION.SDK_INT >= 28)
                privateKey = (PrivateKey) keyStore.getKey(alias, null);
            else {
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                // Below API 28 the entry is read whole, and anything other than a private key
                // entry, including a missing one, returns null.
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    OnePassLogger.w(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

                    OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
                    return null;
                }

                privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

            // A keystore error while reading the key becomes OPException 206077.
            throw new OPException(206077, e.getMessage());
        }

		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
		return privateKey;
	}

	public RSAPublicKey getPublicKey2() {
		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

		RSAPublicKey pubKey = null;

		try {
			OnePassLogger.i(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			// Opens its own keystore instance instead of the keyStore field, so it still works
			// when the field was never loaded.
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);
			
			OnePassLogger.i(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + this.alias);
			KeyStore.Entry entry = ks.getEntry(this.alias, null);

			// The public key comes from the certificate stored with the private key entry; a
			// missing entry makes getEntry return null and this line throws, which ends in code
			// 206078.
			pubKey = (RSAPublicKey)((KeyStore.PrivateKeyEntry)entry).getCertificate().getPublicKey();
		} catch (Exception e) {
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getMessage());
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getCause());
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			// OPException is checked but this method declares no throws clause; sneakyThrow lets
			// it escape unchanged, and callers such as encrypt catch it as a plain Exception.
			throw sneakyThrow(new OPException(206078, e.getMessage()));
		}

		if (pubKey == null) {
			OnePassLogger.i(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
		}

		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
		return pubKey;
	}

	/**
	 * Only removes the entry; it does not call ensureKeyPair, so encrypt and decrypt fail on this
	 * instance until ensureKeyPair runs again.
	 */
	public boolean deleteKey() throws OPException {
		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

		KeyStore ks = null;
		try {
			ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);
		} catch (Exception e) {
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getMessage());
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			throw new OPException(206076, e.getMessage());
		}

		try {
			// Failing to open the keystore and failing to delete both give code 206076, so the
			// code alone does not tell which step failed.
			ks.deleteEntry(this.alias);

		} catch (KeyStoreException e) {
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getMessage());
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e.getCause());
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			throw new OPException(206076, e.getMessage());
		}

		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));
		return true;
	}

	/**
	 * Input is not checked for null or empty; the data and whatever getPrivateKey2 returns, even
	 * null, go straight to the helper, and any exception becomes OPException 206074.
	 */
	public byte[] decrypt(byte[] paramArrayOfByte) throws OPException {
		OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

		try {
			return OPCryptoHelper.decryptWithRSAKey(paramArrayOfByte, getPrivateKey2());
		} catch (Exception e) {
			OnePassLogger.e(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString("") + e);
			OnePassLogger.d(TAG, StatusCode.xorDecode(""), ReturnUAFRequest.decodeString(""));

			throw new OPException(206074, e.getMessage());
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at runtime, so no ClassCastException can occur and
		// the original exception object is thrown as is; the RuntimeException return type lets
		// callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
