/*
 * Holds one authenticator public key record: a key identifier, the key text, and format and
 * signature algorithm codes, stored as plain fields with no checks.
 */
package com.priretec.onepass.fido.uaf.processor;

public class AuthPubKey {
    private String  keyId;
    private String publicKey;
    private short publicKeyFormat;
    private short signAlgorithm;

    public String getKeyId() {
        return keyId;
    }

    public short getPublicKeyFormat() {
        return publicKeyFormat;
    }

    /**
     * Both int setters narrow the argument to short by casting, so values outside -32768..32767
     * wrap silently; for example, 65537 is stored as 1.
     */
    public  void  setSignAlgorithm(int signAlgorithm){
        this.signAlgorithm = (short)signAlgorithm;
    }

    public void setPublicKey(String publicKey){
        this.publicKey = publicKey;
    }

    public String getPublicKey(){
        return this.publicKey;
    }

    public short getSignAlgorithm(){
        return signAlgorithm;
    }

    public void  setPublicKeyFormat(int publicKeyFormat){
        this.publicKeyFormat = (short)publicKeyFormat;
    }

    public void setKeyId(String keyId){
        this.keyId = keyId;
    }
}
