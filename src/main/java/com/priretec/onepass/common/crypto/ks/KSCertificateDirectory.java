/*
 * Path constants for certificate storage under the NPKI folder on the sdcard, in four groups:
 * paths relative to the storage root, absolute authority folders, bare authority folder names, and
 * absolute USER subfolders. Every literal is written out in full rather than built from the
 * others, so renaming a folder means editing each constant that contains it.
 */
package com.priretec.onepass.common.crypto.ks;

public interface KSCertificateDirectory {
    // Sdcard Path for app
    public static final String ROOT_SDCARD_DIR = "/sdcard/NPKI";

    // CERTIFICATE Directory
    
    public static final String ROOT_CERTIFICATE_CROSSCERT = "NPKI/CrossCert";

    public static final String ROOT_CERTIFICATE_KISA = "";

    public static final String ROOT_CERTIFICATE_YESSIGN = "NPKI/yessign";

    public static final String ROOT_CERTIFICATE_NCASIGN = "";

    public static final String ROOT_CERTIFICATE_SIGNKOREA = "NPKI/SignKorea";

    public static final String ROOT_CERTIFICATE_TRADESIGN = "NPKI/TradeSign";

    public static final String ROOT_CERTIFICATE_KICA = "";

    public static final String ROOT_DIR = "";

    // CERTIFICATE FILE Directory
    public static final String SDCARD_CERTIFICATE_CROSSCERT =  "/sdcard/NPKI/CrossCert";

    /**
     * These absolute paths spell out ROOT_SDCARD_DIR, a '/', and the authority folder name that is
     * also kept in the CERTIFICATE_DIR_ constants.
     */
    public static final String SDCARD_CERTIFICATE_KISA = "/sdcard/NPKI/KISA";

    public static final String SDCARD_CERTIFICATE_YESSIGN =  "/sdcard/NPKI/yessign";

    public static final String SDCARD_CERTIFICATE_NCASIGN =  "";

    public static final String SDCARD_CERTIFICATE_SIGNKOREA =  "/sdcard/NPKI/SignKorea";

    public static final String SDCARD_CERTIFICATE_TRADESIGN = "/sdcard/NPKI/TradeSign";

    public static final String SDCARD_CERTIFICATE_KICA = "/sdcard/NPKI/KICA";
    
    // CERTIFICATE DIR
    public static final String CERTIFICATE_DIR_CROSSCERT = "CrossCert";

    /**
     * Bare folder names with no parent path.
     */
    public static final String CERTIFICATE_DIR_KISA = "KISA";

    public static final String CERTIFICATE_DIR_YESSIGN =  "yessign";
    
    public static final String CERTIFICATE_DIR_NCASIGN =  "";

    public static final String CERTIFICATE_DIR_SIGNKOREA =  "SignKorea";

    public static final String CERTIFICATE_DIR_TRADESIGN =  "TradeSign";

    public static final String CERTIFICATE_DIR_KICA =  "KICA";
    
    // CERTIFICATE USER DIR
    public static final String SDCARD_CERTIFICATE_CROSSCERT_USER = "/sdcard/NPKI/CrossCert/USER";

    /**
     * Each USER path is an authority's absolute folder with '/' and the value of
     * CERTIFICATE_DIR_USER appended.
     */
    public static final String SDCARD_CERTIFICATE_KICA_USER = "/sdcard/NPKI/KICA/USER";
    
    public static final String SDCARD_CERTIFICATE_YESSIGN_USER =  "/sdcard/NPKI/yessign/USER";

    public static final String SDCARD_CERTIFICATE_NCASIGN_USER =  "/sdcard/NPKI/NCASign/USER";

    public static final String SDCARD_CERTIFICATE_SIGNKOREA_USER =  "/sdcard/NPKI/SignKorea/USER";

    public static final String SDCARD_CERTIFICATE_TRADESIGN_USER =  "/sdcard/NPKI/TradeSign/USER";

    /**
     * Name of the per-authority subfolder that every USER path ends in.
     */
    public static final String CERTIFICATE_DIR_USER =  "USER";
}
