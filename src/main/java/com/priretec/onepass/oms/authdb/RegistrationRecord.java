/*
 * Holds one registration entry as a mutable bean made of a nonce, a signature and an int sequence,
 * with plain accessors that store and return the arrays by reference. toString prints the
 * signature, then the sequence, then the nonce, showing each array element by element and an unset
 * array as null.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;

import java.util.Arrays;

public class RegistrationRecord {
    private byte[] nonce;
    private byte[] signature;
    private int sequence;

    public int getSequence() {
        return this.sequence;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    public byte[] getNonce() {
        return this.nonce;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return RandomKeyGenerator.decodeString("") + Arrays.toString(this.signature) + RegisterIn.decryptString("") + this.sequence + RandomKeyGenerator.decodeString("") + Arrays.toString(this.nonce) + RegisterIn.decryptString("");
    }
}
