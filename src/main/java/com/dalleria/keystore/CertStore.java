/*
 * Finds, saves, deletes and uses certificate and private-key files on device storage through one
 * lazily built shared instance. Construction stores the app context in the inherited static, runs
 * a license check and applies default flags. The source flags choose which directories and loaders
 * loadCertificates uses, and the storage flag chooses the root that saves write under. Saving
 * parses the certificate to pick a GPKI class directory or an NPKI directory, and rejects targets
 * whose canonical path leaves the checked directory. Signing, unwrapping and decrypting pass
 * caller bytes through processWithDefaults and zero those buffers in finally blocks.
 */
package com.dalleria.keystore;

import app.asn1.CertificateFinder;
import app.asn1.NativeCipher;
import app.asn1.SignatureVerifier;
import app.asn1.SignedCertificate;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

public class CertStore extends InputCryptoManager {

    private static boolean enabled = true;
    private static CertStore instance = null;
    ArrayList<KeyInfo> certList = null;
    /**
     * After each load the list goes through filterByIssuer with excludePatterns, then
     * filterByLabel with sortKeys, then filterByOwner with includePatterns, in that order. These
     * arrays are handed over unchanged, null included.
     */
    public String[] excludePatterns = null;
    public String[] sortKeys = null;
    public String[] includePatterns = null;
    public boolean distinct = false;
    public boolean useCache = false;
    private int locationFlags = 8;
    private String storageRoot = null;
    /**
     * Bit set read by setSourceFlagsWithPath and loadCertificates: 0x1 runs the NPKI loader, 0x2
     * the GPKI loader, 0x4 adds the app path, 0x8 external storage and 0x10 a caller-given path.
     * The default 11 is 0x1 | 0x2 | 0x8.
     */
    private int sourceFlags = 11;
    private ArrayList<String> searchPaths = null;

    private CertStore(Context paramContext) throws KswException {
        // Must be stored first, because the flag setters below build their paths from appContext.
        InputCryptoManager.appContext = paramContext;
        LicenseManager.getInstance(paramContext);
        int i = LicenseManager.checkFlag(LicenseManager.FLAG_CERT);
        if (i < 0) {
            throw new KswException(i);
        }
        setSourceFlags(11); // NPKI | GPKI | external storage
        setStorageFlags(8);
    }

    /**
     * Gives the private-key file name for an input mode code, with no leading separator. The
     * MULTIAUTHNR code maps to signPri.key, and any other code maps to signPri.key_rs followed by
     * the hex distance from it. A code ten above gives signPri.key_rsa, and one below gives
     * signPri.key_rsffffffff.
     */
    public static String keyFileName(int paramInt)
    {
        int i = InputCryptoManager.InputMode.MULTIAUTHNR.getCode();
        if (paramInt == i)
            return "signPri.key";
        else
            return String.format("signPri.key_rs%x", new Object[] { Integer.valueOf(
                    paramInt - i) });

    }

    private static String buildNpkiPath(String basePath, String subDir, String subSubDir)
    {
        String str = CertificateFinder.findUserDirectory(basePath + "/" + subDir);
        return str + "/" + subSubDir;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The base gets a trailing separator so that /data/ab is not counted as inside /data/a.
     * Canonicalization can throw IOException, which the save methods catch and turn into false.
     */
    private static boolean isWithin(File dir, String path) throws IOException {
        String base = dir.getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private static boolean saveKeyPair(String paramString, byte[] paramArrayOfByte1,
                                       byte[] paramArrayOfByte2, Context paramContext) {
        return saveKeyPairWithBio(paramString, paramArrayOfByte1, paramArrayOfByte2, null, 0, paramContext);
    }

    /**
     * Returns true when the pair was written, or when an equal-or-newer certificate already sits
     * at the target in the listed input modes. Returns false on a null root, on a target outside
     * its directory, or on any exception while parsing or writing.
     */
    private static boolean saveKeyPairWithBio(String storagePath, byte[] certData, byte[] keyData, byte[] bioData, int bioAlgo, Context paramContext) {
        if (storagePath == null)
        {
            return false;
        }
        try {
            File _basePath = new File(storagePath);

            if(!_basePath.exists()) {
                _basePath.mkdirs();
            }

            if(!storagePath.endsWith("/"))
                storagePath += "/";
            SignedCertificate r = new SignedCertificate(certData);
            String certPath;
            String keyPath;
            File dir;
            //저장 경로.
            if (r.isGovernmentCertificate())
            {
                String gpkiPath;
                if (new String(r.getPolicyOid()).startsWith("1.2.410.100001.2.1")) {
                    gpkiPath = storagePath + "/GPKI/Certificate/class1/";
                } else
                {
                    gpkiPath = storagePath + "/GPKI/Certificate/class2/";
                }
                // The subject common name becomes the file stem, so a name holding separators or
                // ".." is caught by the isWithin check below.
                String cKey = new String(r.subjectTlv.commonName);
                dir = new File(gpkiPath);
                certPath = gpkiPath + cKey + "_sig.cer";
                keyPath = gpkiPath + cKey + "_sig.key";
                if (!isWithin(dir, certPath) || !isWithin(dir, keyPath))
                    return false;
            } else {
                String OID = new String(r.subjectTlv.organization);
                String CN = r.getIssuerDn();
                CertificateFinder.createDirectories(storagePath, paramContext);
                File root = new File(storagePath);
                storagePath = buildNpkiPath(storagePath + "NPKI", OID, CN);
                if (!isWithin(root, storagePath))
                    return false;
                certPath = storagePath + "/signCert.der";
                keyPath = storagePath + "/signPri.key";
                dir = new File(storagePath);
            }

            // Only in these five modes, the stored certificate's getSignAlgorithm value (KeyInfo
            // takes it from its parser's serial number) is compared case-insensitively with the
            // new serial string. When the stored one sorts equal or higher, nothing is written and
            // true is returned.
            if ((new File(certPath).exists()) && ((mode == InputCryptoManager.InputMode.DEFAULT) || (mode == InputCryptoManager.InputMode.MTRANSKEY) || (mode == InputCryptoManager.InputMode.RSSECUREDATA) || (mode == InputCryptoManager.InputMode.SECUREKEYPAD) || (mode == InputCryptoManager.InputMode.NFILTER))) {
                byte[] arrayOfByte = CryptoUtils.readFileBytes(certPath);
                KeyInfo info = new KeyInfo(arrayOfByte, null);
                if (info.getSignAlgorithm().compareToIgnoreCase(r.getSerialNumber()) >= 0)
                    return true;
            }

            dir.mkdirs();
            // The certificate is written before the key; if the key write throws, the certificate
            // stays on disk and false is returned.
            CryptoUtils.writeFileBytes(certPath, certData, false);
            CryptoUtils.writeFileBytes(keyPath, keyData, false);
            if (bioData != null) {
                String str3 = storagePath + "/signBio";
                // bioAlgo 25865 gives signBio.dat; any other value gives signBio plus the hex of
                // bioAlgo minus 25856, so 25866 gives signBioa.dat.
                String filename = bioAlgo == 25865 ? str3 + ".dat" : str3 + String.format("%x.dat", new Object[] {Integer.valueOf(bioAlgo - 25856) });

                KswLog.info("raon", (bioAlgo & 0xff) + " e1 save path : " + filename);
                CryptoUtils.writeFileBytes(filename, bioData, false);
            }
        } catch (Exception e) {
            KswLog.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Writes the envelope pair as <CN>_env.cer and <CN>_env.key in the GPKI class directory, or as
     * kmCert.der and kmPri.key in the NPKI directory. Unlike the signing save, it has no
     * existing-certificate check and no bio blob. It returns false on a null root, an escaped path
     * or any exception.
     */
    private static boolean saveEnvelopeFiles(String storagePath, byte[] certData, byte[] keyData, Context paramContext) {
        if (storagePath == null)
        {
            return false;
        }
        try {

            if(!storagePath.endsWith("/"))
                storagePath += "/";
            SignedCertificate r = new SignedCertificate(certData);
            String certPath;
            String keyPath;
            //저장 경로.
            if (r.isGovernmentCertificate())
            {
                if (new String(r.getPolicyOid()).startsWith("1.2.410.100001.2.1")) {
                    storagePath = storagePath + "/GPKI/Certificate/class1/";
                } else
                {
                    storagePath = storagePath + "/GPKI/Certificate/class2/";
                }
                String CN = new String(r.subjectTlv.commonName);
                File dir = new File(storagePath);
                dir.mkdirs();
                certPath = storagePath + CN + "_env.cer";
                keyPath = storagePath + CN + "_env.key";
                if (!isWithin(dir, certPath) || !isWithin(dir, keyPath))
                    return false;
                CryptoUtils.writeFileBytes(certPath, certData, false);
                CryptoUtils.writeFileBytes(keyPath, keyData, false);
            } else {
                String OID = new String(r.subjectTlv.organization);
                String CN = r.getIssuerDn();
                CertificateFinder.createDirectories(storagePath, paramContext);
                String path = buildNpkiPath(storagePath + "NPKI", OID, CN);
                if (!isWithin(new File(storagePath), path))
                    return false;
                certPath = path + "/kmCert.der";
                keyPath = path + "/kmPri.key";
                File dir = new File(path);
                dir.mkdirs();
                CryptoUtils.writeFileBytes(certPath, certData, false);
                CryptoUtils.writeFileBytes(keyPath, keyData, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Accepts a certificate directory or a path ending in signCert.der or signPri.key. Status
     * starts at -8052, becomes 0 once the certificate file is deleted, and is overwritten with
     * -8053 if the key delete fails. So a deleted certificate with a missing key gives -8053, and
     * deleting both gives 0.
     */
    private int deleteCertFiles(String path) {
        int status = -8052;

        if ((path == null) || (path.equals("")))
            return -8052;
        String filePath = path;
        if(path.contains("/signCert.der")) {
            filePath = path.replace("/signCert.der","");
        }else if(path.contains("/signPri.key")){
            filePath = path.replace("/signPri.key","");
        }

        String certPath = CryptoUtils.resolveCertPath(path);
        String keyPath = CryptoUtils.resolveKeyPath(path);

        if(new File(certPath).delete()){
            status = 0;
        }

        if(!new File(keyPath).delete()){
            status = -8053;
        }

        //Kmcert, kmpri 파일 삭제
        File f = new File(filePath + "/kmCert.der");
        if(f.exists())
            f.delete();

        f = new File(filePath + "/kmPri.key");
        if(f.exists())
            f.delete();

        // Only non-GPKI directories are removed, and File.delete removes a directory only once it
        // is empty.
        if(!path.contains("GPKI")) {
            f = new File(filePath);
            if (f.exists()) {
                f.delete();
            }
        }

        return status;
    }

    /**
     * Deletes each path that is a regular file and skips the rest. The result of each delete is
     * not checked, so false comes only from an exception escaping the loop.
     */
    private boolean deleteFiles(List<String> files){

        try{
            for(String name : files){
                File f = new File(name);

                if(f.isFile()) {
                    f.delete();
                }
            }
            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * Removes every regular file below path at any depth; the directories themselves stay, for the
     * caller to delete.
     */
    private boolean deleteDirectory(File path){
        List<String> files = new LinkedList<String>();

        files = listFilesRecursive(path, files);

        return deleteFiles(files);
    }

    /**
     * Synchronized so that concurrent first calls build one instance. The context from the first
     * successful call is kept and later contexts are ignored; a failed license check returns null.
     */
    public static synchronized CertStore getInstance(Context context) {
        if (instance == null)
            try {
                instance = new CertStore(context);
            } catch (KswException e) {
                KswLog.logException(e);
                instance = null;
            }
        return instance;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Depth-first walk adding absolute paths: a directory's contents come before the directory
     * itself, and unreadable directories are added but not entered. When listFiles returns null,
     * the list comes back unchanged.
     */
    private List<String> listFilesRecursive(File directory, List<String> fileNames) {
        // get all the files from a directory
        File[] fList = directory.listFiles();
        if(fList != null){
            for (File file : fList) {
                if (file.isDirectory() && file.canRead()) {
                    listFilesRecursive(file, fileNames);
                }
                fileNames.add(file.getAbsolutePath());
            }
        }

        return fileNames;
    }

    public int signData(KeyInfo paramKeyInfo, byte[] paramArrayOfByte1,
        byte[] paramArrayOfByte2) {
        return signDataWithPrefix(paramKeyInfo, null, paramArrayOfByte1, paramArrayOfByte2);
    }

    /**
     * Arguments are prefix, content and key input, and both content and key input go through
     * processWithDefaults. The signed input is the prefix followed by the processed content, the
     * processed content alone, or the prefix alone when content is null. Both null returns -8002.
     * Otherwise the verifier's int result is returned, or the code of a thrown KswException.
     */
    public int signDataWithPrefix(KeyInfo paramKeyInfo, byte[] paramArrayOfByte1,
                                  byte[] paramArrayOfByte2, byte[] paramArrayOfByte3) {
        byte[] contentData = null;
        byte[] signInput = null;

        SignatureVerifier sig     = new SignatureVerifier();
        byte[] keyData      = null;
        String signCert     = paramKeyInfo.getCertPath();
        String signKey      = paramKeyInfo.getPrivateKeyPath();

        try{
            keyData = processWithDefaults(paramKeyInfo, paramArrayOfByte3);

            if (paramArrayOfByte2 != null) {
                contentData = processWithDefaults(paramKeyInfo, paramArrayOfByte2);
                if (paramArrayOfByte1 != null) {
                    // With a 3-byte prefix and 5 bytes of processed content, the buffer is 8
                    // bytes: the prefix at 0..2 and the content at 3..7.
                    byte[] tmp = new byte[paramArrayOfByte1.length + contentData.length];
                    System.arraycopy(paramArrayOfByte1, 0, tmp, 0, paramArrayOfByte1.length);
                    System.arraycopy(contentData, 0, tmp, paramArrayOfByte1.length, contentData.length);
                    paramArrayOfByte1 = tmp;
                } else {
                    paramArrayOfByte1 = contentData;
                }
            }else{
                if(paramArrayOfByte1 == null){
                    return -8002;
                }
            }

            // the signed input is wiped afterwards, also when it is the caller's prefix
            signInput = paramArrayOfByte1;
            int verify_ret = sig.verify(signCert, signKey,
                                        paramArrayOfByte1, keyData);

            return verify_ret;
        }catch (KswException e) {
            return e.code;
        }finally{

            if(contentData != null)
                Arrays.fill(contentData, (byte)0x00);

            if(signInput != null)
                Arrays.fill(signInput, (byte)0x00);

            if(keyData != null)
                Arrays.fill(keyData,(byte)0x00);
        }
    }

    public void setSourceFlags(int paramInt) {
        try {
            setSourceFlagsWithPath(paramInt, null);
        }catch(KswException e){
        }
    }

    /**
     * Paths are added in a fixed order: app, external storage, caller path. If 0x10 is set with a
     * null or empty path, -8002 is thrown after sourceFlags and the earlier paths are already
     * stored.
     */
    public void setSourceFlagsWithPath(int paramInt, String paramString) throws KswException {
        this.sourceFlags = paramInt;
        this.searchPaths = new ArrayList<String>();
        if ((this.sourceFlags & 0x4) > 0) {
            this.searchPaths.add(CertificateFinder.getStoragePath("app", appContext));
        }
        if ((this.sourceFlags & 0x8) > 0) {
            this.searchPaths.add(CertificateFinder.buildStoragePath(Environment.getExternalStorageState(), "/", appContext));
        }
        if ((this.sourceFlags & 0x10) > 0) {
            if ((paramString == null) || (paramString.length() == 0)) {
                throw new KswException(-8002);
            }
            this.searchPaths.add(CertificateFinder.buildStoragePath("app", paramString, appContext));
        }
    }

    public void setStorageFlags(int paramInt) {
        try {
            setStorageFlagsWithPath(paramInt, null);
        }catch(KswException e){
        }
    }

    /**
     * The values are exact, not bits: 4 picks the app path, 8 external storage and 16 the caller
     * path. For 16 with a null or empty path, -8002 is thrown before either field changes, while
     * other values keep storageRoot but still update locationFlags.
     */
    public void setStorageFlagsWithPath(int paramInt, String paramString) throws KswException {
        if (paramInt == 4) {
            this.storageRoot = CertificateFinder.getStoragePath("app", appContext);
        } else if (paramInt == 8) {
            this.storageRoot = CertificateFinder.buildStoragePath(Environment.getExternalStorageState(), "/", appContext);
        } else if (paramInt == 16) {
            if ((paramString == null) || (paramString.length() == 0)) {
                throw new KswException(-8002);
            }
            this.storageRoot = CertificateFinder.buildStoragePath("app", paramString, appContext);
        }
        this.locationFlags = paramInt;
    }

    /**
     * A null or empty second buffer throws KswException -8501, passed on unchecked through
     * SneakyThrows. Otherwise the processed copy goes to NativeCipher.process with the first
     * buffer and is zeroed afterwards, even on exception.
     */
    @SneakyThrows
    public byte[] unwrapData(KeyInfo paramKeyInfo, byte[] paramArrayOfByte1,
        byte[] paramArrayOfByte2) {
        byte[] arrayOfByte2 = null;
        try {
            if ((paramArrayOfByte2 == null) || (paramArrayOfByte2.length == 0))
                throw new KswException(-8501);
            arrayOfByte2 = processWithDefaults(paramKeyInfo, paramArrayOfByte2);
            return NativeCipher.process(paramKeyInfo, paramArrayOfByte1, arrayOfByte2);
        } finally {
            if (arrayOfByte2 != null)
                Arrays.fill(arrayOfByte2, (byte) 0);
        }
    }

    /**
     * Under a GPKI base path: a failed certificate delete returns -8052, a failed key delete
     * returns -8053, and the _env pair is removed only if both envelope files could be read. Other
     * paths fall back to deleteCertFiles when the certificate or key path is a directory.
     * Otherwise every file below the base is deleted, then the base itself, and any failure gives
     * -8053.
     */
    public int removeCertFiles(KeyInfo paramKeyInfo) {
        int removeResult = 0;
        String basePath = paramKeyInfo.getBasePath();
        if (basePath.contains("GPKI")) {
            File certFile = new File(paramKeyInfo.getCertPath());
            if (!certFile.delete())
                return -8052;
            File keyFile = new File(paramKeyInfo.getPrivateKeyPath());
            if (!keyFile.delete())
                return -8053;
            if ((paramKeyInfo.getEnvCertBytes() != null) && (paramKeyInfo.getEnvKeyBytes() != null)) {
                new File(basePath + "/" + paramKeyInfo.loadCertId() + "_env.cer").delete();
                new File(basePath + "/" + paramKeyInfo.loadCertId() + "_env.key").delete();
            }
        } else {
            File certFile = new File(paramKeyInfo.getCertPath());
            File keyFile = new File(paramKeyInfo.getPrivateKeyPath());
            File keyInfoFile = new File(paramKeyInfo.getBasePath());

            if(certFile.isDirectory() || keyFile.isDirectory()){
                return deleteCertFiles(basePath);
            }

            if(deleteDirectory(keyInfoFile)){
                if(keyInfoFile.delete()){
                    removeResult = 0;
                }else{
                    removeResult = -8053;
                }
            } else{
                removeResult = -8053;
            }
        }

        return removeResult;
    }

    public ArrayList<KeyInfo> getCertList() throws KswException {
        loadCertificates();
        return this.certList;
    }

    /**
     * Processes the input, then has the verifier extract content using the key bytes from
     * getKeyBytes. The processed input is zeroed in finally, and KswException escapes unchecked.
     */
    @SneakyThrows
    public byte[] decryptData(KeyInfo paramKeyInfo, byte[] paramArrayOfByte) {
        SignatureVerifier sig = new SignatureVerifier();
        byte[] encrypted = null;

        try {
            encrypted = processWithDefaults(paramKeyInfo, paramArrayOfByte);
            return sig.tryExtractContent(paramKeyInfo.getKeyBytes(), encrypted);
        } finally {
            if (encrypted != null)
                Arrays.fill(encrypted, (byte) 0);
        }
    }

    /**
     * Loads NPKI certificates under bit 0x1 and GPKI under 0x2, optionally keeps only usable
     * entries, then applies the three pattern filters. Any exception is logged and rethrown as
     * -8062, leaving certList in whatever state it had reached.
     */
    public void loadCertificates()
            throws KswException
    {
        try
        {
            this.certList = new ArrayList<KeyInfo>();

            if ((this.sourceFlags & 0x1) != 0) {
                List localObject = CertificateFinder.loadNpkiCertificates(appContext, this.searchPaths);
                if ((localObject != null) && (localObject.size() > 0))
                    this.certList.addAll(localObject);
            }
            List<KeyInfo> localObject;
            if ((this.sourceFlags & 0x2) != 0) {
                localObject = CertificateFinder.loadGpkiCertificates(appContext, this.searchPaths);
                if ((localObject != null) && (localObject.size() > 0)) {
                    this.certList.addAll(localObject);
                }
            }

            if (this.distinct) {
                this.certList = CertificateFinder.filterUsable(this.certList);
            }

            this.certList = CertificateFinder.filterByIssuer(this.certList, this.excludePatterns);
            this.certList = CertificateFinder.filterByLabel(this.certList, this.sortKeys);
            this.certList = CertificateFinder.filterByOwner(this.certList, this.includePatterns);
        } catch (Exception e) {
            KswLog.logException(e);
            throw new KswException(-8062);
        }
    }

    public boolean saveCertKeyPair(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        return saveKeyPair(this.storageRoot, paramArrayOfByte1, paramArrayOfByte2, appContext);
    }

    public boolean saveCertAndEnvelope(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4)
    {
        // The envelope pair is saved only when the signing pair save returned true. If the
        // envelope save then fails, the signing pair stays on disk.
        if ((saveKeyPair(this.storageRoot, paramArrayOfByte1, paramArrayOfByte2, appContext)) && (saveEnvelopeFiles(this.storageRoot, paramArrayOfByte3, paramArrayOfByte4, appContext)))
            return true;
        return false;
    }

}
