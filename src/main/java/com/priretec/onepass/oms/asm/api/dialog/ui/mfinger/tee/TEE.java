/*
 * Declares key operations addressed by a byte-array key id: create, prepare for signing, read the
 * public or private key, and remove. It also declares signing a message and returning the last key
 * id.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.onepass.fido.common2.CodedException;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface TEE {
    void createKey(byte[] keyId) throws CodedException;
    void readyToSign(byte[] keyId) throws CodedException;
    PublicKey getPublicKey(byte[] keyId) throws CodedException;
    byte[] Sign(byte[] message) throws CodedException;
    void removeKey(byte[] keyId);
    byte[] getLastKey();
    PrivateKey getPrivateKey(byte[] keyId) throws CodedException;
}
