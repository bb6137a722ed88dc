package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

/**
 * Reader class for authenticator data
 */
public class AuthenticatorInfoReader {
    
	/**
	 * Empty column
	 */
    public static final String COLUMN_EMPTY = "";
    
    /**
     * AAID column
     */
    public static final String COLUMN_AAID = "aaid";
    
    /**
     * Authenticator index column
     */
    public static final String COLUMN_AUTHENTICATOR_INDEX = "authenticatorindex";
    
    /**
     * Authenticator type column
     */
    public static final String COLUMN_AUTHENTICATOR_TYPE = "authenticatortype";
    
    /**
     * User enrolled column
     */
    public static final String COLUMN_IS_USER_ENROLLED = "isuserenrolled";
    
    /**
     * Title column
     */
    public static final String COLUMN_TITLE = "title";
    
    /**
     * Description column
     */
    public static final String COLUMN_DESCRIPTION = "description";
    
    /**
     * Authentication algorithm column
     */
    public static final String COLUMN_AUTHENTICATION_ALG = "authenticationalg";
    
    /**
     * Key protection column
     */
    public static final String COLUMN_KEY_PROTECTION = "keyprotection";
    
    /**
     * Attestation types column
     */
    public static final String COLUMN_ATTESTATION_TYPES = "attestationtypes";
    
    /**
     * User verification column
     */
    public static final String COLUMN_USER_VERIFICATION = "userverification";
    
    /**
     * Matcher protection column
     */
    public static final String COLUMN_MATCHER_PROTECTION = "matcherprotection";
    
    /**
     * Is roaming authenticator column
     */
    public static final String COLUMN_IS_ROAMING_AUTHENTICATOR = "isroamingauthenticator";
    
    /**
     * Attachment hint column
     */
    public static final String COLUMN_ATTACHMENT_HINT = "attachmenthint";
    
    /**
     * Has settings column
     */
    public static final String COLUMN_HAS_SETTINGS = "hassettings";
    
    /**
     * Assertion scheme column
     */
    public static final String COLUMN_ASSERTION_SCHEME = "assertionscheme";
    
    /**
     * Icon column
     */
    public static final String COLUMN_ICON = "icon";
    
    /**
     * ASM versions column
     */
    public static final String COLUMN_ASM_VERSIONS = "asmversions";
    
    /**
     * Content type column
     */
    public static final String COLUMN_TC_CONTENT_TYPE = "tccontenttype";
    
    /**
     * Is second factor only column
     */
    public static final String COLUMN_IS_SECOND_FACTOR_ONLY = "issecondfactoronly";
    
    /**
     * TC display column
     */
    public static final String COLUMN_TC_DISPLAY = "tcdisplay";
    
    /**
     * Supported extension IDs column
     */
    public static final String COLUMN_SUPPORTED_EXTENSION_IDS = "supportedextensionids";
    
    /**
     * Table name
     */
    public static final String TABLE_NAME = "authenticatorinfotbl";

    /**
     * Read user verification option
     * 
     * @param cursor cursor for access DB
     * @return user verification 
     */
    public static int readUserVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_USER_VERIFICATION));
    }
    
    /**
     * Returns manager tag
     * 
     * @return manager tag
     */
    public static String getManagerTag() {
        return OMSManager.decodeString("");
    }

    /**
     * Read supported extension IDs
     * 
     * @param cursor cursor for access DB
     * @return supported extension ids
     */
    public static String readSupportedExtensionIds(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_SUPPORTED_EXTENSION_IDS));
    }

    /**
     * Read attachment hint
     * 
     * @param cursor cursor for access DB
     * @return attachment hint
     */
    public static short readAttachmentHint(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_ATTACHMENT_HINT));
    }

    /**
     * Read second factor only flag
     * 
     * @param cursor cursor for access DB
     * @return second factor only flag
     */
    public static boolean readIsSecondFactorOnly(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_IS_SECOND_FACTOR_ONLY)) == 1;
    }

    /**
     * Read authenticator title
     * 
     * @param cursor cursor for access DB
     * @return authenticator title
     */
    public static String readTitle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
    }

    /**
     * Read attestation types
     * 
     * @param cursor cursor for access DB
     * @return attestation types of authenticator
     */
    public static String readAttestationTypes(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_ATTESTATION_TYPES));
    }

    /**
     * Read authentication algorithm
     * 
     * @param cursor cursor for access DB
     * @return authentication algorithm of authenticator
     */
    public static short readAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_AUTHENTICATION_ALG));
    }

    /**
     * Read AAID
     * 
     * @param cursor cursor for access DB
     * @return AAID
     */
    public static String readAaid(Cursor cursor) {
        cursor.getBlob(cursor.getColumnIndex(COLUMN_AAID));
        return cursor.getString(cursor.getColumnIndex(COLUMN_AAID));
    }

    /**
     * Returns request tag
     * 
     * @return request tag
     */
    public static String getRequestTag() {
        return RequestServiceContext.decrypt("");
    }

    /**
     * Read authenticator description
     * 
     * @param cursor cursor for access DB
     * @return authenticator description
     */
    public static String readDescription(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
    }

    /**
     * Read authenticator index
     * 
     * @param cursor cursor for access DB
     * @return authenticator index
     */
    public static short readAuthenticatorIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_AUTHENTICATOR_INDEX));
    }

    /**
     * Read user enrolled flag
     * 
     * @param cursor cursor for access DB
     * @return user enrolled flag
     */
    public static boolean readIsUserEnrolled(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_IS_USER_ENROLLED)) == 1;
    }

    /**
     * Read icon
     * 
     * @param cursor cursor for access DB
     * @return icon
     */
    public static String readIcon(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_ICON));
    }

    /**
     * Read key protection
     * 
     * @param cursor cursor for access DB
     * @return key protection
     */
    public static short readKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_KEY_PROTECTION));
    }

    /**
     * Read has-settings flag
     * 
     * @param cursor cursor for access DB
     * @return has-settings flag
     */
    public static boolean readHasSettings(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_HAS_SETTINGS)) == 1;
    }

    /**
     * Read authenticator type
     * 
     * @param cursor cursor for access DB
     * @return authenticator type
     */
    public static String readAuthenticatorType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_AUTHENTICATOR_TYPE));
    }

    /**
     * Read ASM versions
     * 
     * @param cursor cursor for access DB
     * @return supported ASM versions string
     */
    public static String readAsmVersions(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_ASM_VERSIONS));
    }

    /**
     * Read TC display
     * 
     * @param cursor cursor for access DB
     * @return TC display
     */
    public static short readTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_TC_DISPLAY));
    }

    /**
     * Read roaming authenticator flag
     * 
     * @param cursor cursor for access DB
     * @return roaming authenticator flag
     */
    public static boolean readIsRoamingAuthenticator(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(COLUMN_IS_ROAMING_AUTHENTICATOR)) == 1;
    }

    /**
     * Read assertion scheme
     * 
     * @param cursor cursor for access DB
     * @return assertion scheme
     */
    public static String readAssertionScheme(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_ASSERTION_SCHEME));
    }

    /**
     * Read TC content type
     * 
     * @param cursor cursor for access DB
     * @return tc content type
     */
    public static String readTcContentType(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_TC_CONTENT_TYPE));
    }

    /**
     * Read value of empty column
     * 
     * @param cursor cursor for access DB
     * @return value of the column
     */
    public static String readEmptyColumn(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_EMPTY));
    }

    /**
     * Read matcher protection
     * 
     * @param cursor cursor for access DB
     * @return matcher protection
     */
    public static short readMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_MATCHER_PROTECTION));
    }
}
