package com.priretec.onepass.fido.uaf.metadata;

public class Registry {
    public static final int User_Verify_Presence = 0x001;             //  If this authenticator supports user presence test
    public static final int User_Verify_Fingerprint = 0x002;          //  If this authenticator supports fingerprint-based user verification
    public static final int User_Verify_Passcode = 0x004;             //  If this authenticator supports passcode-based user verification
    public static final int User_Verify_Voiceprint = 0x008;           //  If this authenticator supports voice-based user verification
    public static final int User_Verify_Faceprint = 0x010;            //  If this authenticator supports face-based user verification
    public static final int User_Verify_Location = 0x020;             //  If this authenticator supports location-based user verification
    public static final int User_Verify_Eyeprint = 0x040;             //  If this authenticator supports eye-based user verification
    public static final int User_Verify_Pattern = 0x080;              //  If this authenticator supports pattern-based user verification
    public static final int User_Verify_Handprint = 0x100;            //  If this authenticator supports hand-based user verification
    public static final int User_Verify_None = 0x200;                 //  If this authenticator doesn't support any way to test user verification
    public static final int User_Verify_All = 0x400;                  //  If the combination of all test methods is used collectively to verify the user (multifactor)

    // Values for Key_Protection and/or Matcher_Protection
    public static final short Key_Protection_Software = 0x0001;
    public static final short Key_Protection_Hardware = 0x0002;
    public static final short Key_Protection_TEE = 0x0004;
    public static final short Key_Protection_Secure_Element = 0x0008;
    public static final short Key_Protection_Remote_Handle = 0x0010;
    public static final short Matcher_Protection_Software = 0x0001;
    public static final short Matcher_Protection_TEE = 0x0002;
    public static final short Matcher_Protection_On_Chip = 0x0004;

    // Values for Attachment_Hint
    public static final int Attachment_Hint_Internal = 0x00000001;           //  Authenticator is attached to the client
    public static final int Attachment_Hint_External = 0x00000002;
    public static final int Attachment_Hint_Wired = 0x00000004;
    public static final int Attachment_Hint_Wireless = 0x00000008;           //  Authenticator is attached to the client by a wireless connection
    public static final int Attachment_Hint_NFC = 0x00000010;           //  Authenticator is attached to the client by NFC
    public static final int Attachment_Hint_Bluetooth = 0x00000020;           //  Authenticator is attached to the client by Bluetooth
    public static final int Attachment_Hint_Network = 0x00000040;           //  Authenticator is reachable over the network
    public static final int Attachment_Hint_Ready = 0x00000080;           //  Authenticator is in a "ready" state
    public static final int Attachment_Hint_Wifi_Direct = 0x00000100;           //  Authenticator is Wi-Fi Direct-connected

    // Values for Transaction_Confirmation_Display
    public static final short Transaction_Confirmation_Display_Any = 0x0001;           //  If any type of display is available
    public static final short Transaction_Confirmation_Display_Privileged_Software = 0x0002;
    public static final short Transaction_Confirmation_Display_TEE = 0x0004;           //  If there is a TEE-based confirmation display available
    public static final short Transaction_Confirmation_Display_Hardware = 0x0008;           //  If there is a dedicated hardware display available
    public static final short Transaction_Confirmation_Display_Remote = 0x0010;           //  If there is a remote display available

    public static final short UAF_Alg_Key_ECC_X962_Raw = 0x0100;                        //  Raw ANSI X9.62 formatted Elliptic Curve public key
    public static final short UAF_Alg_Key_ECC_X962_DER = 0x0101;                        //  DER-encoded ANSI X9.62 formatted Elliptic Curve public key
    public static final short UAF_Alg_Key_RSA_2048_PSS_Raw = 0x0102;
    public static final short UAF_Alg_Key_RSA_2048_PSS_DER = 0x0103;

    public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw = 0x0001;
    public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER = 0x0002;
    public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw = 0x0003;                        //  RSA Signature algorithm using PKCS#1 ver 2.1 with SHA-256
    public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_DER = 0x0004;                        //  DER-encoded PKCS#1 ver 2.1 with SHA-256
    public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw = 0x0005;
    public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER = 0x0006;

    public static final short Tag_UAFV1_Reg_Assertion = 0x3E01;
    public static final short Tag_UAFV1_Auth_Assertion = 0x3E02;
    public static final short Tag_UAFV1_KRD = 0x3E03;
    public static final short Tag_UAFV1_Signed_Data = 0x3E04;
    public static final short Tag_Attestation_Basic_Full = 0x3E07;
    public static final short Tag_Attestation_Basic_Surrogate = 0x3E08;
    public static final short Tag_AAID = 0x2E0B;
    public static final short Tag_KeyId = 0x2E09;
    public static final short Tag_Final_Challenge = 0x2E0A;
    public static final short Tag_Transaction_Content_Hash = 0x2E10;
    public static final short Tag_Extension_Id = 0x2E13;
    public static final short Tag_Extension_Data = 0x2E14;

    public static final short Tag_Unkwon1 = 0x0104;

    public static final short Tag_Signature = 0x2E06;
    public static final short Tag_Authenticator_Nonce = 0x2E0F;
    public static final short Tag_Attestation_Cert = 0x2E05;
    public static final short Tag_Assertion_Info = 0x2E0E;
    public static final short Tag_Pub_Key = 0x2E0C;
    public static final short Tag_Counters = 0x2E0D;
    public static final short Tag_Critical_Extension = 0x3E11;
    public static final short Tag_Non_Critical_Extension = 0x3E12;
    public static final String UAF_TLV_Based_Assertion_Scheme = "";

    public static final short SEC_EXT_AST_RES_VI_NUM = 0x01A4;
    public static final short SEC_EXT_AST_RES_VI = 0x01A5;

    public static final short SEC_EXT_AST_RES_VI_INFO = 0x11A4;

    // Decodes a string by XOR-ing alternating characters with two keys, from the end
    public static String decodeXor(String src) {
        final char key1 = 0x63, key2 = 0x5F;
        final char chars[] = new char[src.length()];
        for (int i = src.length() - 1; i >= 0; i -= 1) {
            chars[i] = (char) (src.charAt(i) ^ key1);
            if (i - 1 < 0)
                break;
            chars[i - 1] = (char) (src.charAt(i - 1) ^ key2);
            i -= 1;
        }
        return new String(chars);
    }
    
    public static String decode(final String s) {
        return s;
    }
}
