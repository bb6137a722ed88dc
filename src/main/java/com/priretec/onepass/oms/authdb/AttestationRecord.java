/*
 * Holds one attestation entry as a plain mutable bean made of three byte arrays, two ints and a
 * long, each with its own getter and setter and no checks. The setters keep the caller's arrays by
 * reference and the getters return those same arrays, so a change made through either side shows
 * in the record. toString joins every field into one line of text and prints each array element by
 * element.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;

import java.util.Arrays;

public class AttestationRecord {
    private byte[] attestation;
    private int attempts;
    private byte[] challenge;
    private int flags;
    private byte[] publicKey;
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setChallenge(byte[] challenge) {
        this.challenge = challenge;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public void setAttestation(byte[] attestation) {
        this.attestation = attestation;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public byte[] getChallenge() {
        return this.challenge;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public byte[] getAttestation() {
        return this.attestation;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each byte array as a bracketed list of signed values and prints
        // an unset array as null, so a record whose arrays were never set still prints without
        // throwing.
        return ASMAccessDlgHelper.decodeString("") + Arrays.toString(this.publicKey) + TokenInfoReader.xorDecode("") + this.attempts + ASMAccessDlgHelper.decodeString("") + this.flags + TokenInfoReader.xorDecode("") + Arrays.toString(this.challenge) + ASMAccessDlgHelper.decodeString("") + this.timestamp + TokenInfoReader.xorDecode("") + Arrays.toString(this.attestation) + ASMAccessDlgHelper.decodeString("");
    }
}
