package com.priretec.onepass.common.crypto.ks;

import java.security.SecureRandom;

public class KSRand {
    /**
     * DEBUG Mode 설정. true일 경우 rand() 대신 '0' 문자를 넣어준다.
     */
    static public boolean bDEBUG = false;
    public int RANDOMNUMBER = 20;
    public byte[] _rand_key = {};
    public byte[] _rand_value = new byte[RANDOMNUMBER];
    //이 시드가 변화되면서 다른 랜덤을 처리해줌
    public short _rand_seq;

    public KSRand() {
        this._rand_seq = 0;
    }
    public KSRand(short rand_seq) {
        this._rand_seq = rand_seq;
    }

    void generateRandBlock() {
        byte[] full_seq = new byte[10];

        // 4 bytes seq id를 16진수 문자로 저장하고, 뒤에 고정 바이트를 붙여 SHA1 으로 20bytes를 만든다.
        full_seq[0] = (byte) ((short) (_rand_seq >> 12) & 0x0f);
        full_seq[1] = (byte) ((short) (_rand_seq >> 8) & 0x0f);
        full_seq[2] = (byte) ((short) (_rand_seq >> 4) & 0x0f);
        full_seq[3] = (byte) ((short) (_rand_seq) & 0x0f);
        full_seq[0] += full_seq[0] < 10 ? '0' : 'A' - 10;
        full_seq[1] += full_seq[1] < 10 ? '0' : 'A' - 10;
        full_seq[2] += full_seq[2] < 10 ? '0' : 'A' - 10;
        full_seq[3] += full_seq[3] < 10 ? '0' : 'A' - 10;
        full_seq[4] = 14;
        full_seq[5] = 2;
        full_seq[6] = 5;
        full_seq[7] = 10;
        full_seq[8] = 12;
        full_seq[9] = 13;

        KSSha1 sha = new KSSha1();
        sha.update(full_seq, 0, 10);
        sha.update(_rand_key, 0, _rand_key.length);
        sha.doFinal(_rand_value, 0);
    }

    public byte[] getRandByte(int size) {
        byte[] dest = new byte[size];
        if (bDEBUG) {
            for (int i = 0; i < size; i++) dest[i] = '0';
            return dest;
        }

        // 요청한 크기만큼 난수를 채운다.
        new SecureRandom().nextBytes(dest);
        return dest;
    }
}
