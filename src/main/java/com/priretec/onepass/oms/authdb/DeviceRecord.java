/*
 * Carries one device entry as a mutable bean made of three shorts (kind, major, minor), an int
 * size and a byte payload, each with a plain getter and setter. The payload array is stored and
 * returned by reference, and no code ties size to the payload's length. toString prints every
 * field and casts the shorts to int as it appends them.
 */
package com.priretec.onepass.oms.authdb;

import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;

import java.util.Arrays;

public class DeviceRecord {
    private short kind;
    private short major;
    private short minor;
    private byte[] payload;
    private int size;

    public int getSize() {
        return this.size;
    }

    public short getKind() {
        return this.kind;
    }

    public short getMajor() {
        return this.major;
    }

    public short getMinor() {
        return this.minor;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setKind(short kind) {
        this.kind = kind;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMajor(short major) {
        this.major = major;
    }

    public void setMinor(short minor) {
        this.minor = minor;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // A null payload prints as null through Arrays.toString instead of throwing.
        return DisplayPNGCharacteristicsDescriptor.xorDecode("") + Arrays.toString(this.payload) + CustomChallengeContext.decodeString("") + this.size + DisplayPNGCharacteristicsDescriptor.xorDecode("") + ((int) this.kind) + CustomChallengeContext.decodeString("") + ((int) this.minor) + DisplayPNGCharacteristicsDescriptor.xorDecode("") + ((int) this.major) + CustomChallengeContext.decodeString("");
    }
}
