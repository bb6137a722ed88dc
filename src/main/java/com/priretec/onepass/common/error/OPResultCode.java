/*
 * Holds the integer result codes shared across the library, classifies a code by numeric range,
 * and provides the string decoder that KSX509Util calls for its labels. The classifiers are
 * independent checks: 200–299 is OMS, 10000–29999 SPASS, 100000–199999 server, 200000–299999
 * Android, and negatives other. Most error constants sit in the 200xxx, 206xxx, 208xxx and 209xxx
 * blocks, so isAndroid returns true for them. RESULT_OK and SERVER_RESULTCODE_SUCCESS, both
 * 101200, count as server codes.
 */
package com.priretec.onepass.common.error;

public class OPResultCode {

    /**
     * Uses the same bounds as isServer, from 100000 up to but not including BASED_CODE; being
     * package-private, it can only be called from classes in this package.
     */
    static boolean isServerRange(int resultValue){
        return (resultValue >= SERVER_RESULT_CODE_OK && resultValue < BASED_CODE);
    }

    /**
     * Equals SERVER_RESULTCODE_SUCCESS, and 101200 falls in the server range.
     */
    public static final int RESULT_OK = 101200; //common success value

    /**
     * SPASS SERVER
     */
    public static boolean isSpass(int resultValue){
        // The lower bound is inclusive and the upper exclusive: 10000 and 29999 pass, and 30000
        // does not.
        if (resultValue >= 10000 && resultValue < 30000) {
            return true;
        }
        return false;
    }

    /** 서버 결과 코드 **/
    public static final int SERVER_RESULT_CODE_OK = 100000;

    public static final int SERVER_RESULTCODE_SUCCESS = 101200;

    public static final int ERROR_ACTIVITYRESULT_CANCEL = 206000;
    /**
     * UAF RESULT CODE
     * */
    public static final int BASED_CODE = 200000;
    /**
     * BASED_CODE is the inclusive floor of this range and the exclusive ceiling of the server
     * range, so changing it moves both boundaries.
     */
    public static boolean isAndroid(int resultValue) {return (resultValue >= BASED_CODE && resultValue < 300000); }

    /**
     * The error codes below are neither in numeric order nor checked for uniqueness by any code
     * here, so a new value has to be checked against the existing ones by hand.
     */
    public static final int ERROR_TRANSACTION_NULL 				= 206079;
    public final static int ERROR_NO_AAIDINFO 			= 206012;
    public static final int ERROR_RETURNUAFREQUEST_NULL 		= 206004;
    public static final int ERROR_REQ_RESPONSE_NULL 			= 206005;
    public static final int ERROR_RES_RESPONSE_NULL 			= 206006;
    public static final int ERROR_UAFREQUEST_DECODING 			= 206003;
    public final static int ERROR_REQRESVALUE_AUTH 		= 206008;
    public final static int ERROR_REQRESVALUE_REG 		= 206009;
    public final static int ERROR_REQRESVALUE_DEREG 		= 206010;
    public static final int ERROR_ALLOWEDLIST_NULL 		= 206082;
    public final static int ERROR_DISCOVERY_FAIL 		= 206027;
    public final static int ERROR_NOTSUPPORTED 			= 206026;
    public static final int ERROR_AAIDLIST_NULL 			= 206029;
    public static final int ERROR_BIOTOKEN_LOCALTOKEN_NULL	= 206072;
    public static final int ERROR_PUBKEY_NULL 			= 206089;
    public static final int ERROR_JSONPARSING 			= 206020;
    public static final int ERROR_EXCUTEJOB_FAIL 		= 206017;
    public static final int ERROR_EXCUTEJOB_NULL 		= 206018;
    public static final int ERROR_PROTOCOL_NORECVDATA 	= 206021;
    public static final int ERROR_UAFCLIENT_DISCFAIL 	= 206046;
    public static final int ERROR_TOKEN_LOCALTOKEN 		= 206053;
    public final static int ERROR_TOKEN_LOCALTOKEN_NULL 	= 206056;
    /**
     * Derived as ERROR_TOKEN_LOCALTOKEN + 1 = 206054, so it moves if that base changes.
     */
    public final static int ERROR_TOKEN_SERVERTOKEN 		= ERROR_TOKEN_LOCALTOKEN + 1;
    public final static int ERROR_TOKEN_ENCDATA_NULL 		= 206051;
    public final static int ERROR_TOKEN_ENCKEY_NULL 		= 206052;
    public final static int ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND = 206055;
    public final static int ERROR_TOKEN_COMBINE 			= 206044;
    public final static int ERROR_TOKEN_STATUSFAIL 		= 206043;
    public final static int ERROR_TOKEN_NOTEXISTS 		= 206042;
    public final static int ERROR_TOKEN_ALREADYEXISTS		= 206041;
    public final static int ERROR_SECURETOKEN_NULL		= 206035;
    public final static int ERROR_SECURETOKEN_MAC			= 206040;
    public final static int ERROR_NAMENOTFOUNDEXCEPTION 	= 206024;
    public static final int ERROR_SQLITEDB_GETFAIL 		= 206071;
    public static final int ERROR_KEYSTORE_DECRYPTION 	= 206074;
    public static final int ERROR_KEYSTORE_ENCRYPTION 	= 206075;
    public static final int ERROR_KEYSTORE_DELETE 		= 206076;
    public static final int ERROR_KEYSTORE_GETPRIKEY 	= 206077;
    public static final int ERROR_KEYSTORE_GETPUBKEY 	= 206078;
    public static final int ERROR_PARAM_INVALID 			= 206028;
    public static final int ERROR_NETWORK 				= 206019;

    public static final String SERVER_RESULTCODE_OK = "";
    /**
     * USER_CANCELLED, 209003, sits in the same 209 block as the UAF errors, so isAndroid returns
     * true for it.
     */
    public static final int USER_CANCELLED = 209003;
    public static final int ERROR_NORMAL_EXCEPTION 					= 206039;
    public static final int ERROR_LOADINGFAIL_LIB 					= 206058;
    public static final int ERROR_DISMATCH_PLAIN  					= 206057;
    public static final int ERROR_P7SIGN_CERTIFICATE_NULL   		= 206067;
    public static final int ERROR_PDFSIGN_CERTIFICATE_NULL 			= 206086;
    public static final int ERROR_PDFSIGN_NULL 						= 206083;
    public static final int ERROR_PDFSIGN_TOKENDATA_NULL 			= 206084;
    public static final int ERROR_UPDATECERT_CMP 					= 206070;
    public static final int ERROR_P7SIGN_VIEWPLAIN 					= 206069;
    public static final int ERROR_P7SIGN_PUREKEY_NULL 				= 206066;
    public static final int ERROR_P7SIGN_TOKENDATA_NULL 			= 206065;
    public static final int ERROR_P7SIGN_RESPONSE 					= 206064;
    public static final int ERROR_P7SIGN_EXCEPTION 					= 206063;
    public static final int ERROR_P7SIGN_NULL 							= 206062;
    public static final int ERROR_CMP_ISSUE 							= 206061;
    public static final int ERROR_CMP_PKCS8 							= 206060;
    public static final int ERROR_CMP_EXCEPTION 						= 206059;
    public static final int ERROR_PLAIN_NULL  							= 206081;
    public static final int ERROR_NOTFOUND_AUTHINFO					= 206087;
    public static final int ERROR_NOTFOUND_OID 						= 206088;
    public static final int ERROR_MISSMATCH_ISSUTYPE					= 206091;
    public static final int ERROR_ISSUED_CERTIFICATE_NULL			= 206092;
    public static final int ERROR_NOTDEFINED_JOBTYPE 				= 206045;
    public static final int ERROR_ISSUEINFO_NULL					= 206090;
    public static final int ERROR_UNSUPPORTEDENCODING				= 206095;
    public static final int ERROR_DISALLOWED_ISSUEPRICERT			= 206097;
    public static final int ERROR_NOTDEFINE_CACODE 					= 206080;
    public static final int ERROR_PDFSIGN_PUREKEY_NULL				= 206085;
    public static final int ERROR_SIGNDATA_NULL        				= 206098;
    public static final int ERROR_AES_ENCRYPTION       				= 206094;
    public static final int ERROR_AES_DECRYPTION       				= 206093;
    public static final int ERROR_UPDATE_CERTIFICATE_NULL			= 206104;
    public static final int ERROR_ADDITIONALINFO_NULL  				= 206099;
    public static final int ERROR_ALREADY_PROCESSING                = 206073;
    public static final int ERROR_PUBKEY_PUREKEYPARSING             = 206096;
    public static final int ERROR_CRYPTO_PBKDF2                     = 206200;

    /**
     * Zero is not negative, so isOther rejects it, and it is below every other range, so no
     * classifier accepts it.
     */
    public static final int ERROR_UAF_NO_ERROR              			= 0;

    /**
     * The UAF codes run from 209005 to 209021, plus 209255, and all fall inside isAndroid's range.
     */
    public static final int ERROR_UAF_UNKNOWN               			= 209255;
    public static final int ERROR_UAF_UNTRUSTED_FACET_ID    	= 209007;
    public static final int ERROR_UAF_NO_ADDITIONAL_AUTHNR  	= 209008;
    public static final int ERROR_UAF_NO_SUITABLE_AUTHNR    	= 209005;
    public static final int ERROR_UAF_PROTOCOL_ERROR        	= 209006;
    public static final int ERROR_UAF_ERROR_CONTENT_TYPE    	= 209010;
    public static final int ERROR_UAF_FAIL_REDIRECT         	= 209011;
    public static final int ERROR_UAF_NULL_RECVDATA         	= 209013;

    /**
     * The base of a consecutive run: the next six constants are 208009 to 208014, so any new code
     * must avoid that whole span.
     */
    public static final int ERROR_UAF_EMPTY_VALUE           	= 208008;
    public static final int ERROR_UAF_NULL_VALUE            	= ERROR_UAF_EMPTY_VALUE + 1;
    public static final int ERROR_UAF_MISSING_VALUE         	= ERROR_UAF_EMPTY_VALUE + 2;
    public static final int ERROR_UAF_BUFFER_SIZE_OUT       	= ERROR_UAF_EMPTY_VALUE + 3;
    public static final int ERROR_UAF_INVALID_VALUE         	= ERROR_UAF_EMPTY_VALUE + 4;
    public static final int ERROR_UAF_INVALID_JSON          	= ERROR_UAF_EMPTY_VALUE + 5;
    public static final int ERROR_UAF_INVALID_FACETID       	= ERROR_UAF_EMPTY_VALUE + 6;
    public static final int ERROR_UAF_NULL_USERNAME_FC      	= 209019;
    public static final int ERROR_UAF_NULL_FCP              	= 209017;
    public static final int ERROR_UAF_NULL_ASMMSG           	= 209016;
    public static final int ERROR_UAF_INVALID_UAFTYPE    	= 209020;
    public static final int ERROR_UAF_INVALID_REQUESTCODE   	= 209021;

    /**
     * The ASM keystore codes span 200233 to 200250 and are not declared in numeric order; for
     * example, 200249 is declared before 200248.
     */
    public static final int ERROR_UAF_ASM_KeystoreSignatureException = 200233;
    public static final int ERROR_UAF_ASM_KeystoreKeyGenFail = 200244;
    public final static int ERROR_UAF_ASM_KeystoreNoSuchAlgorithm = 200245;
    public final static int ERROR_UAF_ASM_KeystoreInvalidKey = 200246;
    public final static int ERROR_UAF_ASM_KeystoreKeyPermanentlyInvalidated = 200247;
    public final static int ERROR_UAF_ASM_KeystoreUnrecoverableKey = 200249;
    public final static int ERROR_UAF_ASM_KeystoreKeyNotFoundPrivateKey = 200248;
    public final static int ERROR_UAF_ASM_KeystoreException = 200250;

    public static final int ERROR_UAF_ASM_NOTFOUND_PRIVATEKEY = 200239;
    public static final int ERROR_UAF_ASM_WRAPKEY                   = 200240;
    public static final int ERROR_UAF_ASM_LICENSE                   = 200242;
    public static final int ERROR_UAF_ASM_TRYOVERED                 = 200241;
    public static final int ERROR_UAF_ASM_LOCKOUT                  = 200243;
    public static final int ERROR_UAF_TIMEOVER = 200253;

    /**
     * Each range helper uses an inclusive lower and exclusive upper bound: isOMS(200) is true and
     * isOMS(300) is false.
     */
    public static boolean isOMS(int resultValue) {return (resultValue>= 200 && resultValue < 300); }
    public static boolean isServer(int resultValue) {return (resultValue>= 100000 && resultValue < BASED_CODE); }
    /**
     * Any negative value counts as other, whatever its magnitude.
     */
    public static boolean isOther(int resultValue) {return (resultValue < 0); }

    // Decodes from the end, alternating XOR keys 0x5b and 0xc
    public static String decryptString(String str){
        int len = str.length();
        char[] accum = new char[len];
        int n = len-1;
        while (n >= 0) {
            accum[n] = (char) (str.charAt(n--) ^ 0x5b); // XOR
            // Stops after the first character when the length is odd, so the loop never reads
            // index -1.
            if (n < 0) {
                break;
            }
            accum[n] = (char) (str.charAt(n--) ^ 0xc); // XOR
        }
        // The result always has the same length as the input.
        return new String(accum);
    }
    
    /**
     * Returns its argument unchanged, null included.
     */
    public static String decodeString(final String s) {
        return s;
    }
    
    /**
     * Also returns its argument unchanged, so it gives the same result as decodeString.
     */
    public static String decodeText(final String s) {
        return s;
    }
}
