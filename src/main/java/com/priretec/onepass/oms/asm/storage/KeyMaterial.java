package com.priretec.onepass.oms.asm.storage;

import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;

import java.util.Arrays;

/**
 * Key material class
 */
public class KeyMaterial {
    
	/**
	 * Key alias
	 */
    private String alias;
    
    /**
     * Public Key
     */
    private byte[] publicKey;
    
    /**
     * Private Key
     */
    private byte[] privateKey;

    /**
     * Returns alias
     * 
     * @return <b>alias</b>
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets alias
     * 
     * @param alias alias of keystore
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Sets private key
     * 
     * @param privateKey private key
     */
    public void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Returns public key
     * 
     * @return <b>public key</b>
     */
    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * Sets public key
     * 
     * @param publicKey public key
     */
    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Returns private key
     * 
     * @return <b>private key</b>
     */
    public byte[] getPrivateKey() {
        return privateKey;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(ExtensionContext.unscrambleExtensionText("")).append(alias).append(RandomKeyGenerator.decodeString(""))
            .append(Arrays.toString(publicKey))
            .append(RandomKeyGenerator.decodeString(""));
        return builder.toString();
    }
}
