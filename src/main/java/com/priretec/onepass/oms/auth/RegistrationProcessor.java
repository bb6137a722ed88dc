/*
 * Turns an encoded register command into an encoded register response. There are two paths.
 * processRegistration has a TEE create a key under a random 32-byte handle, while
 * processRegistrationWithKey generates a key pair in software and wraps its private key into the
 * response. Both paths parse the command, look up the authenticator record and its config, check
 * app access and attestation type, build and sign a SignResponse, wrap a RawKeyHandle, encode the
 * response, and only then bump the registration counter and store key info through
 * verifyAssertion. Most failures return an encoded error response with status 1, 2 or 7. Others
 * return null or throw CodedException. After a call, the instance's attestation fields hold
 * results for the getters.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.crypto.ks.KSException;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.crypto.ks.KSSeed;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.common2.GlConstants;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.crypto.RsaKeyUtils;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.deregister.RegisterCommand;
import com.priretec.onepass.oms.deregister.RegisterCmdResponse;
import com.priretec.onepass.oms.authdb.TokenBlobHolder;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.io.ValidationHelper;
import com.priretec.onepass.oms.io.RawKeyHandle;

import java.lang.reflect.Array;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;

public class RegistrationProcessor {
  public static boolean enabled = true;
  private static final String EMPTY_STRING = "";
  private final String tag;
  /**
   * Set by the process methods. It is null for authenticators that are not private-cert ones, and
   * otherwise holds the raw public key bytes extracted from the new key's encoding.
   */
  public byte[] attestationPublicKey;
  /**
   * Written only by processRegistrationWithKey and never reset by processRegistration. After a TEE
   * registration, it can still hold the signature from an earlier call on the same instance.
   */
  public byte[] attestationSignature;

  /**
   * Both attestation fields start null, so the getters return null until a registration on this
   * instance sets them.
   */
  public RegistrationProcessor() {
    this.tag = EMPTY_STRING;
    this.attestationPublicKey = null;
    this.attestationSignature = null;
  }

  /**
   * Returns 0 for a digit outside 0..radix-1 or a radix outside 2..36. Otherwise it returns ASCII
   * '0'..'9' for digits below 10 and lowercase letters above. For example, digit 11 with radix 16
   * gives 11 + 97 - 10 = 98, which is 'b'. The digit check runs first, so toDigit(5, 40) passes it
   * and then fails the radix check.
   */
  private static char toDigit(int digit, int radix) {
    if (digit >= radix || digit < 0) {
      return 0;
    }
    if (radix < 2 || radix > 36) {
      return 0;
    }
    if (digit < 10) {
      return (char) (digit + 48);
    }
    return (char) (digit + 97 - 10);
  }

  /**
   * Builds the software-key registration record. The header fields come from regInfo and the
   * command. The challenge is the caller's transactionId or 32 fresh random bytes. The
   * registration counter goes into the timestamp field with counter 0, and the payload is the
   * encoded public key. The encoded body is then signed. Every inner failure is rethrown as a new
   * CodedException carrying only a message, so the original error code is not passed on.
   */
  private static SignResponse buildRegisterRequest(RegisterCommand regReq, RegistrationDataHolder regInfo, KeyPair keyPair, byte[][] certs, byte[] transactionId) throws CodedException {
    OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
    SignResponse SignReq = new SignResponse();
    SignReq.setKeyHandle(regInfo.getAaid());
    SignReq.setType(Short.valueOf((short) 1));
    SignReq.setFlag(Byte.valueOf(GlConstants.FLAG_1));
    SignReq.setMode(Short.valueOf(regInfo.getKeyEncoding()));
    SignReq.setVersion(Short.valueOf(regInfo.getAlgorithm()));
    SignReq.setAppId(regReq.getFacetId());
    byte[] challenge = transactionId;
    // A null transactionId means no challenge was supplied, so 32 random bytes are generated. A
    // non-null one is used as given, whatever its length.
    if (transactionId == null) {
      challenge = new byte[32];
      try {
        CryptoUtils.fillRandomBytes(challenge);
      } catch (CodedException err) {
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        throw new CodedException(RegisterIn.decryptString(EMPTY_STRING));
      }
    }
    SignReq.setChallenge(challenge);
    OnePassLogger.printHex(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING), challenge);
    // The registration counter is read before verifyAssertion increments it, so this record
    // carries the value as it was before this registration.
    SignReq.setTimestamp(Integer.valueOf(regInfo.getRegCounter()));
    SignReq.setCounter(Integer.valueOf(0));
    byte[] pubkey = null;
    try {
      pubkey = CryptoUtils.encodePublicKey(keyPair.getPublic(), regInfo.getKeyEncoding(), regInfo.getAlgorithm());
    } catch (CodedException err2) {
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err2.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      throw new CodedException(ValidationHelper.unscramble(EMPTY_STRING));
    }
    SignReq.setPayload(pubkey);
    try {
      // The signature is computed over the body as encoded at this point. Any field that must be
      // covered by the signature has to be set before this call.
      byte[] tlvBuffer = SignReq.encodeBody();
      short alg = regInfo.getAlgorithm();
      // Type 15879 is the one isAllowedStatus accepts only with full attestation support. It signs
      // with the authenticator's stored private key after decryptPayload, and attaches the
      // certificates. Any other accepted type, such as 15880, is self-signed with the new private
      // key and sent without certificates.
      if (regReq.getAuthType().shortValue() == 15879) {
        SignReq.setExtended(true);
        PrivateKey authnrPrivKey = CryptoUtils.decodePrivateKey(decryptPayload(regInfo.getEncryptedPrivateKey()), alg);
        byte[] signature = CryptoUtils.sign(authnrPrivKey, tlvBuffer, alg);
        OnePassLogger.i(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        OnePassLogger.printHex(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING), signature);
        SignReq.setSignature(signature);
        SignReq.setCertificates(certs);
      } else {
        SignReq.setExtended(false);
        byte[] signature2 = CryptoUtils.sign(keyPair.getPrivate(), tlvBuffer, alg);
        SignReq.setSignature(signature2);
      }
    } catch (CodedException err3) {
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err3.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      throw new CodedException(RegisterIn.decryptString(EMPTY_STRING));
    }
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    return SignReq;
  }

  /**
   * The TEE variant of buildRegisterRequest. The challenge field holds the TEE key handle instead
   * of random bytes, and the public key is read from the TEE. Only auth type 15879 is signed here.
   * Any other type throws inside the try, so a surrogate (15880) request that passed
   * isAllowedStatus still ends as a status 1 error in processRegistration.
   */
  private static SignResponse buildTeeRequest(RegisterCommand regReq, RegistrationDataHolder regInfo, byte[][] certs, TEE tee, byte[] keyHandle) throws CodedException {
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    SignResponse SignReq = new SignResponse();
    SignReq.setKeyHandle(regInfo.getAaid());
    SignReq.setType(Short.valueOf((short) 1));
    SignReq.setFlag(Byte.valueOf(GlConstants.FLAG_1));
    SignReq.setMode(Short.valueOf(regInfo.getKeyEncoding()));
    SignReq.setVersion(Short.valueOf(regInfo.getAlgorithm()));
    SignReq.setAppId(regReq.getFacetId());
    SignReq.setChallenge(keyHandle);
    SignReq.setTimestamp(Integer.valueOf(regInfo.getRegCounter()));
    SignReq.setCounter(Integer.valueOf(0));
    // This check sits outside the try blocks, so a missing TEE public key throws the message built
    // here directly rather than the rewrapped one.
    PublicKey pubkey = tee.getPublicKey(keyHandle);
    if (pubkey == null) {
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      throw new CodedException(ValidationHelper.unscramble(EMPTY_STRING));
    }
    byte[] publicKey = null;
    try {
      publicKey = CryptoUtils.encodePublicKey(pubkey, regInfo.getKeyEncoding(), regInfo.getAlgorithm());
    } catch (CodedException err) {
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      throw new CodedException(RegisterIn.decryptString(EMPTY_STRING));
    }
    // Logs the key twice in hex: once in the encoding chosen by regInfo, and once in the key's
    // default getEncoded form.
    OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(KSHex.encodeUpper(publicKey)).toString());
    OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(KSHex.encodeUpper(pubkey.getEncoded())).toString());
    OnePassLogger.printHex(EMPTY_STRING, publicKey);
    SignReq.setPayload(publicKey);
    try {
      byte[] tlvBuffer = SignReq.encodeBody();
      short alg = regInfo.getAlgorithm();
      // This is thrown inside the try, so the catch below logs it and replaces it with its own
      // CodedException.
      if (regReq.getAuthType().shortValue() != 15879) {
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        throw new CodedException(ValidationHelper.unscramble(EMPTY_STRING));
      }
      SignReq.setExtended(true);
      // The body is signed with the authenticator's stored private key, not the TEE key. The TEE
      // key only supplies the payload.
      PrivateKey authnrPrivKey = CryptoUtils.decodePrivateKey(decryptPayload(regInfo.getEncryptedPrivateKey()), alg);
      byte[] signature = CryptoUtils.sign(authnrPrivKey, tlvBuffer, alg);
      SignReq.setSignature(signature);
      SignReq.setCertificates(certs);
    } catch (CodedException err2) {
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err2.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      throw new CodedException(RegisterIn.decryptString(EMPTY_STRING));
    }
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    return SignReq;
  }

  /**
   * Returns the field array itself rather than a copy, so changes made by the caller alter this
   * instance's state.
   */
  public byte[] getAttestationPublicKey() {
    return this.attestationPublicKey;
  }

  /**
   * Like getAttestationPublicKey, this exposes the stored array directly.
   */
  public byte[] getAttestationSignature() {
    return this.attestationSignature;
  }

  /**
   * True for C0 controls 0..31 and for 127..159, which are DEL and the C1 range. For example, 'A'
   * (65) gives false, 0x85 gives true, and 160 gives false.
   */
  private static boolean isNonPrintable(char ch) {
    return ch <= 159 && (ch <= 31 || ch >= 127);
  }

  /**
   * Despite the name, this persists the registration rather than checking anything. It first
   * writes the registration counter as the current value plus one. Then it inserts a key record
   * with the aaid, the command's challenge as certId, the SignResponse challenge as authTag, and
   * counter 0. If the insert fails after the counter update succeeded, the counter stays
   * incremented, because nothing here restores it.
   */
  private static boolean verifyAssertion(AuthDBHelper asmDb, RegistrationDataHolder regInfo, byte[] certId, byte[] authTag) {
    OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
    if (!asmDb.updateRegCounter(regInfo.getAaid(), regInfo.getRegCounter() + 1)) {
      OnePassLogger.w(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(regInfo.getRegCounter()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return false;
    }
    TokenBlobHolder assertionReq = new TokenBlobHolder();
    assertionReq.setAaid(regInfo.getAaid());
    assertionReq.setCertId(certId);
    assertionReq.setAuthTag(authTag);
    assertionReq.setCounter(0);
    if (!asmDb.insertKeyInfo(assertionReq)) {
      OnePassLogger.w(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(assertionReq.toString()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return false;
    }
    OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
    return true;
  }

  /**
   * Maps the requested auth type to a capability flag. Type 15879 needs isFullAttestationSupported
   * and type 15880 needs isSurrogateAttestationSupported. Every other value is rejected, and both
   * callers turn a false result into status 7.
   */
  private static boolean isAllowedStatus(short authType, RegistrationDataHolder regInfo) {
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(authType).toString());
    if (authType == 15879) {
      if (regInfo.isFullAttestationSupported()) {
        OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return true;
      }
      OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return false;
    } else if (authType != 15880) {
      OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return false;
    } else if (regInfo.isSurrogateAttestationSupported()) {
      OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return true;
    } else {
      OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return false;
    }
  }

  /**
   * Encodes a response that carries only a status. If encoding fails, the error is logged and null
   * is returned, so callers may end up returning null instead of error bytes.
   */
  private static byte[] buildErrorResponse(short errCode) {
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(errCode).toString());
    RegisterCmdResponse deregResponse = new RegisterCmdResponse();
    deregResponse.setStatus(Short.valueOf(errCode));
    byte[] message = null;
    try {
      message = deregResponse.encode();
    } catch (CodedException err) {
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err.getMessage()).toString());
    }
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    return message;
  }

    /**
     * Builds 20 candidate keys from hex strings, two characters per byte, so "0a1f" becomes {0x0a,
     * 0x1f}. An odd trailing character is dropped by the division by 2. If any entry is null or
     * empty, it returns null before decrypting. Only entry 17 is used, as the key for KSSeed CBC
     * decryption with a 16-byte IV. A KSException also yields null.
     */
    public static byte[] decryptPayload(byte[] input) {
        OnePassLogger.d("", RegisterIn.decryptString(""), ValidationHelper.unscramble(""));
        String[] KEY_STRING_FP = {RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble(""), RegisterIn.decryptString(""), ValidationHelper.unscramble("")};
        // Allocates 20 rows of 32 bytes. Each row is then replaced by an array sized to its own
        // hex string, so the 32 only matters if the loop exits early.
        byte[][] KEY_FP = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{20, 32});
        for (int i = 0; i < 20; i++) {
            if (KEY_STRING_FP[i] == null || KEY_STRING_FP[i].length() == 0) {
                return null;
            }
            int keyStringLength = KEY_STRING_FP[i].length() / 2;
            KEY_FP[i] = new byte[keyStringLength];
            for (int j = 0; j < keyStringLength; j++) {
                String keyStringSubFp = KEY_STRING_FP[i];
                int beginIndex = j * 2;
                // parseInt reads the pair as 0..255, and the byte cast wraps values above 127. For
                // example, "ff" becomes 255 and then (byte) -1.
                KEY_FP[i][j] = (byte) Integer.parseInt(keyStringSubFp.substring(beginIndex, beginIndex + 2), 16);
            }
        }
        KSSeed ks = new KSSeed();
        try {
            byte[] decrypted = ks.CBCDecrypt(input, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, KEY_FP[17]);
            byte lastByte = decrypted[decrypted.length - 1];
            // padding is stripped only when the trailing bytes all repeat the last byte's value
            boolean flag = true;
            if (lastByte != (byte) 0) {
                int i2;
                // For a 16-byte result ending 05 03 03 03, lastByte is 3. The index walks 15, 14,
                // 13 and stops at 12, which equals 15 - 3, so 3 bytes are stripped and 13 are
                // returned. Ending 05 03 03 stops at 13 instead, and all 16 bytes are kept.
                for (i2 = decrypted.length - 1; i2 > (decrypted.length - 1) - lastByte && decrypted[i2] == lastByte; i2--) {
                }
                // A lastByte above 0x7f is negative as a Java byte. The loop then never runs, the
                // index stays at length - 1, this test sets flag false, and nothing is stripped.
                if (i2 != (decrypted.length - 1) - lastByte) {
                    flag = false;
                }
            } else {
                flag = false;
            }
            byte[] decPayload;
            if (flag) {
                decPayload = new byte[(decrypted.length - lastByte)];
                System.arraycopy(decrypted, 0, decPayload, 0, decrypted.length - lastByte);
            } else {
                decPayload = new byte[decrypted.length];
                System.arraycopy(decrypted, 0, decPayload, 0, decrypted.length);
            }
            OnePassLogger.d("", RegisterIn.decryptString(""), ValidationHelper.unscramble(""));
            return decPayload;
        } catch (KSException err) {
            OnePassLogger.e("", RegisterIn.decryptString(""), new StringBuilder().insert(0, ValidationHelper.unscramble("")).append(err.getMessage()).toString());
            OnePassLogger.d("", RegisterIn.decryptString(""), ValidationHelper.unscramble(""));
            return null;
        }
    }

  /**
   * Signs the message in one pass: initSign, update and sign. Any exception, including one from
   * the Signature lookup, is logged and turned into a CodedException with a fresh message, so the
   * cause's type is not passed on.
   */
  private byte[] signData(byte[] mesg, PrivateKey key) throws CodedException {
    try {
      Signature signer = Signature.getInstance(EMPTY_STRING, "");
      signer.initSign(key);
      signer.update(mesg);
      return signer.sign();
    } catch (Exception err) {
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), err.getMessage());
      throw new CodedException(ValidationHelper.unscramble(EMPTY_STRING));
    }
  }

  /**
   * TEE registration path. Parse, lookup, access and type failures return encoded status 1, 2 or
   * 7. A failure to fill the key handle with random bytes returns null. A TEE key-creation failure
   * throws with the code negated, and a failure to extract the public key throws code 206096. On
   * success, it returns the encoded response and sets attestationPublicKey.
   */
  public byte[] processRegistration(Context context, byte[] registerCmd, TEE tee) throws CodedException {
    OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
    OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(registerCmd)).toString());
    RegisterCommand regReq = null;
    try {
      regReq = RegisterCommand.parse(registerCmd);
    } catch (CodedException e) {
      byte[] errorBytes = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes)).toString());
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(e.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return errorBytes;
    }
    RegisterCmdResponse regResponse = new RegisterCmdResponse();
    AuthDBHelper authDb = AuthDBHelper.getInstance(context);
    // The authenticator is selected by the low byte of the command's version value, so 0x0101 and
    // 0x0001 both look up index 1.
    RegistrationDataHolder regInfo = authDb.findAuthenticatorByIndex(regReq.getVersion().byteValue());
    if (regInfo == null) {
      byte[] errorBytes2 = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(regReq.getVersion()).append(ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes2)).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return errorBytes2;
    }
    AttestationRecord attestRec = authDb.findConfig(regInfo.getAaid());
    if (attestRec == null) {
      byte[] errorBytes3 = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes3)).toString());
      return errorBytes3;
    } else if (!AccessChecker.isAllowed(attestRec, regReq.getAppId())) {
      byte[] accessErrorBytes = buildErrorResponse((short) 2);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(accessErrorBytes)).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return accessErrorBytes;
    } else if (!isAllowedStatus(regReq.getAuthType().shortValue(), regInfo)) {
      byte[] errorBytes4 = buildErrorResponse((short) 7);
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes4)).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return errorBytes4;
    } else {
      // The 32 random bytes name the TEE key. The same array later becomes the SignResponse
      // challenge, the wrapped handle's keyMeta and the stored authTag.
      byte[] keyHandle = new byte[32];
      try {
        CryptoUtils.fillRandomBytes(keyHandle);
      } catch (CodedException err) {
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        return null;
      }
      try {
        tee.createKey(keyHandle);
        // createKey always runs. readyToSign runs only when the aaid bytes differ from those of
        // EMPTY_STRING.
        if (!Arrays.equals(regInfo.getAaid(), EMPTY_STRING.getBytes())) {
          tee.readyToSign(keyHandle);
        }
      } catch (CodedException anre) {
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(anre.getMessage()).toString());
        // The TEE code is negated before rethrowing, so code 5 becomes -5. Unlike the checks
        // above, this failure escapes as an exception rather than as an encoded error.
        throw new CodedException(-1 * anre.getCode(), anre.getMessage());
      }
      // The certificates are attached only when buildTeeRequest takes the 15879 branch, which is
      // the only one it completes.
      byte[][] certs = authDb.loadCerts(regInfo.getAaid());
      SignResponse SignReq = null;
      try {
        SignReq = buildTeeRequest(regReq, regInfo, certs, tee, keyHandle);
      } catch (CodedException err4) {
        byte[] errorBytes5 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes5)).toString());
        OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        return errorBytes5;
      }
      // the private key stays in the TEE, so the wrapped blob only carries a placeholder
      byte[] key = new byte[1];
      byte[] iv = new byte[16];
      RawKeyHandle data = new RawKeyHandle();
      // The handle bundles the command's challenge and auth tag with the TEE key handle. It is the
      // value returned to the caller as extra data.
      data.setKeyHandle(regReq.getChallenge());
      data.setKeyBlob(key);
      data.setAuthTag(regReq.getAuthTag());
      data.setKeyMeta(SignReq.getChallenge());
      byte[] uskh = null;
      try {
        // Here wrap receives the 16-byte array, while the software path passes a wrap key. A
        // failure here is only logged, so the response is still encoded with null extra data.
        uskh = data.wrap(iv);
      } catch (CodedException err5) {
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err5.getMessage()).toString());
      }
      // Status 0 marks success. The signed SignResponse travels in the public-key slot.
      regResponse.setStatus(Short.valueOf((short) 0));
      regResponse.setPublicKey(SignReq);
      regResponse.setExtraData(uskh);
      byte[] message = null;
      try {
        message = regResponse.encode();
      } catch (CodedException err6) {
        byte[] errorBytes6 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes6)).toString());
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(err6.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        return errorBytes6;
      }
      // The database is updated only after the response has been encoded. A failure here discards
      // the encoded message and returns status 1, although the TEE key has already been created.
      if (!verifyAssertion(authDb, regInfo, regReq.getChallenge(), SignReq.getChallenge())) {
        byte[] errorBytes7 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes7)).toString());
        OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
        return errorBytes7;
      }
      try {
        // The aaid bytes are decoded with the platform default charset before the private-cert
        // check. Only those authenticators get an attestation public key, read again from the TEE
        // and reduced to its raw bytes.
        if (!ASMUtility.isPrivateCertAuthnr(new String(regInfo.getAaid()))) {
          this.attestationPublicKey = null;
        } else {
          byte[] publicKeyBytes = tee.getPublicKey(keyHandle).getEncoded();
          this.attestationPublicKey = RsaKeyUtils.extractPublicKeyBytes(publicKeyBytes);
        }
      } catch (CodedException e2) {
        OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(e2.toString()).toString());
        throw new CodedException(206096, e2.getMessage());
      }
      OnePassLogger.i(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(message)).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return message;
    }
  }

  /**
   * Software-key registration path. It runs the same validation as processRegistration, then
   * generates a key pair for the authenticator's algorithm. It builds the record with the optional
   * transactionId as challenge, and wraps the encoded private key with customizedKey if one is
   * given, otherwise with the authenticator's wrap key. Unlike the TEE path, a wrap failure
   * returns status 1. Private-cert authenticators also get the raw public key signed with the new
   * private key.
   */
  public byte[] processRegistrationWithKey(Context context, byte[] registerCmd, byte[] customizedKey, byte[] transactionId) throws CodedException {
    OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
    OnePassLogger.i(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(registerCmd)).toString());
    RegisterCommand regReq = null;
    try {
      regReq = RegisterCommand.parse(registerCmd);
    } catch (CodedException e) {
      byte[] errorBytes = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes)).toString());
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(e.getMessage()).toString());
      OnePassLogger.d(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), ValidationHelper.unscramble(EMPTY_STRING));
      return errorBytes;
    }
    RegisterCmdResponse regResponse = new RegisterCmdResponse();
    AuthDBHelper authDb = AuthDBHelper.getInstance(context);
    // The lookup uses the same low-byte index rule as processRegistration.
    RegistrationDataHolder regInfo = authDb.findAuthenticatorByIndex(regReq.getVersion().byteValue());
    if (regInfo == null) {
      byte[] errorBytes2 = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, RegisterIn.decryptString(EMPTY_STRING), new StringBuilder().insert(0, ValidationHelper.unscramble(EMPTY_STRING)).append(regReq.getVersion()).append(RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes2)).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return errorBytes2;
    }
    AttestationRecord attestRec = authDb.findConfig(regInfo.getAaid());
    if (attestRec == null) {
      byte[] errorBytes3 = buildErrorResponse((short) 1);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes3)).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return errorBytes3;
    }
    if (!AccessChecker.isAllowed(attestRec, regReq.getAppId())) {
      byte[] accessErrorBytes = buildErrorResponse((short) 2);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(accessErrorBytes)).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return accessErrorBytes;
    }
    if (!isAllowedStatus(regReq.getAuthType().shortValue(), regInfo)) {
      byte[] errorBytes4 = buildErrorResponse((short) 7);
      OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes4)).toString());
      // Same status 7 as the TEE path, but this branch logs no closing debug line.
      return errorBytes4;
    } else {
      KeyPair keyPair = null;
      try {
        // Key generation depends only on the authenticator's stored algorithm, not on anything in
        // the command.
        keyPair = CryptoUtils.generateKeyPair(regInfo.getAlgorithm());
      } catch (CodedException err4) {
        byte[] errorBytes5 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes5)).toString());
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err4.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return errorBytes5;
      }
      byte[][] certs = authDb.loadCerts(regInfo.getAaid());
      SignResponse SignReq = null;
      try {
        // A null transactionId makes buildRegisterRequest generate a 32-byte challenge. That
        // challenge then becomes the keyMeta and the stored authTag below.
        SignReq = buildRegisterRequest(regReq, regInfo, keyPair, certs, transactionId);
      } catch (CodedException err5) {
        byte[] errorBytes6 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes6)).toString());
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err5.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return errorBytes6;
      }
      RawKeyHandle data = new RawKeyHandle();
      data.setKeyHandle(regReq.getChallenge());
      // Unlike the TEE path, which stores a 1-byte placeholder, the full encoded private key goes
      // into the blob. The wrap key chosen below therefore protects the only copy returned to the
      // caller.
      data.setKeyBlob(keyPair.getPrivate().getEncoded());
      data.setAuthTag(regReq.getAuthTag());
      data.setKeyMeta(SignReq.getChallenge());
      byte[] uskh = null;
      try {
        // When customizedKey is non-null it takes precedence, and regInfo.getWrapKey() is used
        // only when no key was passed.
        uskh = customizedKey != null ? data.wrap(customizedKey) : data.wrap(regInfo.getWrapKey());
      } catch (CodedException err6) {
        byte[] errorBytes7 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes7)).toString());
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err6.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return errorBytes7;
      }
      regResponse.setStatus(Short.valueOf((short) 0));
      regResponse.setPublicKey(SignReq);
      regResponse.setExtraData(uskh);
      byte[] message = null;
      try {
        message = regResponse.encode();
      } catch (CodedException err7) {
        byte[] errorBytes8 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes8)).toString());
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(err7.getMessage()).toString());
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return errorBytes8;
      }
      // As in the TEE path, the counter and key record are written only after encoding succeeds.
      // Any failure from here on leaves the generated key pair unused.
      if (!verifyAssertion(authDb, regInfo, regReq.getChallenge(), SignReq.getChallenge())) {
        byte[] errorBytes9 = buildErrorResponse((short) 1);
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(errorBytes9)).toString());
        OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
        return errorBytes9;
      }
      try {
        if (!ASMUtility.isPrivateCertAuthnr(new String(regInfo.getAaid()))) {
          this.attestationPublicKey = null;
        } else {
          // The same key pair signs the registration record (when self-signed) and, here, its own
          // extracted public key bytes.
          byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
          this.attestationPublicKey = RsaKeyUtils.extractPublicKeyBytes(publicKeyBytes);
          // The signature covers the extracted raw bytes, not the full encoding, so a verifier
          // must use the same bytes as attestationPublicKey. A signData failure is caught below
          // and rethrown as 206096.
          this.attestationSignature = signData(this.attestationPublicKey, keyPair.getPrivate());
          OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(OPBase64URLHelper.encodeToString(keyPair.getPublic().getEncoded())).toString());
        }
      } catch (CodedException e2) {
        OnePassLogger.e(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(e2.toString()).toString());
        // Extraction and signing failures both surface as code 206096 with the original message,
        // after the database has already been updated.
        throw new CodedException(206096, e2.getMessage());
      }
      OnePassLogger.i(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), new StringBuilder().insert(0, RegisterIn.decryptString(EMPTY_STRING)).append(ByteArrays.toHex(message)).toString());
      OnePassLogger.d(EMPTY_STRING, ValidationHelper.unscramble(EMPTY_STRING), RegisterIn.decryptString(EMPTY_STRING));
      return message;
    }
  }
}
