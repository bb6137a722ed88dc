/*
 * Shared helpers for the keypad screens. describeKey turns a keypad type and key index into a key
 * name by looking the key up in TransKeyActivity's per-type word tables, decoding it to a
 * character and choosing a prefix plus number from that character's class. getDeviceSeed builds a
 * hex seed from the SIM serial and device id read from the telephony service.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.sha.SSCrypto_SeedCBC;
import com.quarira.transkey.util.Dlog;

public class ITranskeyCommon {

    private static final String _STRING_EMPTY = "";

    @SuppressWarnings("unused")
    static String keyNamePrefix=_STRING_EMPTY;

    /**
     * Indexed by describeKey: 0 for lowercase, 1 for uppercase, 2 for digits and indices 10 to 20,
     * 3 for the remaining keys.
     */
    static String [] keyNamePrefixes = {
            Dlog.xorDecode(""),
            AlgorithmStrings.decode(""),
            Dlog.xorDecode(""),
            AlgorithmStrings.decode(""),
            Dlog.xorDecode("")
    };

    /**
     * i picks the keypad type table and j the key index within it; j must be in range for that
     * table or the array read throws.
     */
    public static String describeKey(int i, int j) {
        if (j == -4)
            return AlgorithmStrings.decode("");
        // A type other than 4 to 9 leaves k at 0, so DEC_WORD(0) decides the character.
        int k = 0;
        if (i == 4)
            k = TransKeyActivity.keyWordsType4[j];

        if (i == 5)
            k = TransKeyActivity.keyWordsType5[j];


        if (i == 6)
            k = TransKeyActivity.keyWordsType6[j];

        if (i == 7)
            k = TransKeyActivity.keyWordsType7[j];

        if (i == 8)
            k = TransKeyActivity.keyWordsType8[j];


        if (i == 9)
            k = TransKeyActivity.keyWordsType9[j];


        // the decoded key character selects the name prefix
        char word=(char)HexUtils.DEC_WORD(k);

        // The number is the letter's offset from 'a', so 'c' gives prefix 0 plus 2; uppercase uses
        // the offset from 'A' the same way.
        if (Character.isLowerCase(word))
            return keyNamePrefixes[0] + (word - 97);

        if (Character.isUpperCase(word))
            return keyNamePrefixes[1] + (word - 65);

        // Digits are named by key index j, not by digit value.
        if (Character.isDigit(word))
            return keyNamePrefixes[2] + j;
        if (Character.isSpace(word))
            return Dlog.xorDecode("");

        // Keys whose character is not a letter, digit or space but whose index is 10 to 20 share
        // the digit prefix.
        if (j >= 10 && j < 21) {
            return keyNamePrefixes[2] + j;
        }

        // Indices from 21 up are shifted down by 11, so j = 25 becomes prefix 3 plus 14; indices
        // below 10 keep their value.
        if (j >= 21) {
            j -=11;
        }
        return keyNamePrefixes[3] + j ;
    }

    // XOR of the SIM serial and device id bytes, as hex
    public static String getDeviceSeed(Context activity) {
        TelephonyManager telephonymanager = (TelephonyManager) activity.getSystemService(AlgorithmStrings.decode(""));
        String deviceSimNumber = telephonymanager.getSimSerialNumber();
        String deviceIMEI = telephonymanager.getDeviceId();
        // Either value missing, for example without a SIM, yields an empty seed rather than an
        // exception.
        if (deviceSimNumber == null) return _STRING_EMPTY;
        if (deviceIMEI == null) return _STRING_EMPTY;

        byte[] result=new byte[0x14];
        // Each buffer is at least 20 bytes and zero-filled, so identifiers shorter than 20
        // characters are padded with zero bytes before combining.
        byte[] deviceSimByte = new byte[(deviceSimNumber.length() < 0x14) ? 0x14 : deviceSimNumber.length()];
        byte[] deviceIMEIByte = new byte[(deviceIMEI.length() < 0x14) ? 0x14 : deviceIMEI.length()];
        System.arraycopy(deviceSimNumber.getBytes(),0,deviceSimByte,0, deviceSimNumber.length());
        System.arraycopy(deviceIMEI.getBytes(),0,deviceIMEIByte,0, deviceIMEI.length());

        // result.length is passed as the count, so the seed is always 20 bytes wide regardless of
        // how long the identifiers are.
        SSCrypto_SeedCBC.SEEDXor(result,deviceSimByte, deviceIMEIByte,result.length);
        return HexUtils.asHexString(result);
    }

}
