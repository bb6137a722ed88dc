/*
 * Installs the native suite files packed inside the app's own APK into a private directory and
 * keeps them current. Each file type is copied out of the APK zip to a name carrying a version
 * suffix, and a symlink at the plain name points to it. The installed version of each type is
 * stored in shared preferences under that type's key, which is how later runs decide whether to
 * extract again. A shared instance from getInstance(Context) runs initSuiteModules: it builds a
 * separate per-type SuiteFile for each type, extracts the ones not ready, then runs one native
 * validation over the directory. writeNewFile swaps in a downloaded file only when its digest
 * matches the given hash.
 */
package com.eltenor.appiron.suite.service.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.eltenor.appiron.suite.result.info.ModuleInfo;
import com.eltenor.appiron.suite.SuiteNative;
import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuiteFile {
    /**
     * Shared instance set only by getInstance(Context); the no-argument getInstance returns null
     * until that has run.
     */
    private static SuiteFile instance = null;
    private final String logTag = "SuiteFile";
    private Context context;
    private String filesDir;
    /**
     * Null on the shared instance, so the path and readiness methods that read it work only on
     * per-type instances.
     */
    private SuiteFileType fileType;
    /**
     * Version recorded in preferences for fileType, or "" when none is stored; it also forms the
     * suffix of the versioned file name.
     */
    private String version;
    private String sourceDir;
    private SharedPreferences prefs;
    private boolean initialized = false;
    /**
     * Per-instance lock; on the shared instance it serializes initSuiteModules against
     * writeNewFile.
     */
    private final ReentrantLock lock;
    /**
     * Lookup table indexed by a nibble value 0..15; filled in the static block.
     */
    private final static byte [] hexChars;
    /**
     * Same directory the constructors store in filesDir: the app files dir plus
     * "appiron_suite_files".
     */
    public static String getSuiteDirPath(Context context){
        return new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append("appiron_suite_files").toString();
    }

    /**
     * Each byte becomes two characters, high nibble first, so the output is twice the input length
     * and an empty array gives "". For byte 0xA3, b is 163, giving hexChars[10] then hexChars[3].
     */
    public static String toHex(byte[] buffer) {
        byte[] s = new byte[buffer.length*2];
        int k = 0;
        for (int i=0; i<buffer.length; i++) {
            // Masking turns negative bytes into 0..255, so the shifts below always yield indexes
            // 0..15.
            int b = buffer[i] & 0xff;
            s[k++] = hexChars[b >>> 4];
            s[k++] = hexChars[b & 0xf];
        }
        return new String(s, StandardCharsets.UTF_8);
    }

    /**
     * Constructor for the shared instance; fileType stays null until setFileType is called.
     */
    private SuiteFile(Context context){
        this.context = context;
        this.filesDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append("appiron_suite_files").toString();
        this.sourceDir = context.getApplicationInfo().sourceDir;
        this.prefs = this.context.getSharedPreferences("appiron_suite_pref", Context.MODE_PRIVATE);
        this.fileType = null;
        this.version = null;
        File dir = new File(this.filesDir);
        // Creates the directory so later file writes and symlinks have a parent.
        if (!dir.exists()){
            dir.mkdirs();
        }
        lock = new ReentrantLock();
    }
    /**
     * Per-type constructor; it loads the recorded version so isReady and getVersionedFilePath
     * reflect what is already installed.
     */
    private SuiteFile(Context context, SuiteFileType type) {
        this.context = context;
        this.filesDir = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append("appiron_suite_files").toString();
        this.sourceDir = context.getApplicationInfo().sourceDir;
        this.fileType = type;
        this.prefs = context.getSharedPreferences("appiron_suite_pref", Context.MODE_PRIVATE);
        this.version = prefs.getString(type.getPrefKey(), "");
        File dir = new File(this.filesDir);
        if (!dir.exists()){
            dir.mkdirs();
        }
        lock = new ReentrantLock();
    }
    private void setFileType(SuiteFileType type){
        this.fileType = type;
        this.version = prefs.getString(fileType.getPrefKey(), "");
    }
    /**
     * The native check returns 0 on success; any other code is appended to the exception message.
     */
    private void validateFile(String suiteLibraryPath, String modulePath) throws SuiteServiceException {
        int ret = n2643d(suiteLibraryPath, modulePath);
        if (ret != 0) {
            throw new SuiteServiceException(new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(ret).toString());
        }
    }

    /**
     * Copies the stream to the file suffixed with the new version while digesting it, then
     * compares the hex digest with hash. On a mismatch it deletes the new file and leaves the link
     * and preferences unchanged. On a match it repoints the link and records the version. It then
     * deletes the file for this.version, which still holds the version read at construction, so
     * the previously installed copy is removed.
     */
    private void writeVerifiedStream(String version, String hash, InputStream inputStream) {

        final int bufSz = 8 * 1024;
        byte[] buf = new byte[bufSz];
        final File curFile = new File(this.getFilePath());
        final File newFile = new File(this.getFilePathWithSuffix(version));

        try {
            // Compute digestFile
            MessageDigest md = MessageDigest.getInstance(ModuleInfo.decryptString(""));
            // The digest is updated as bytes pass through the read loop, so the file is hashed
            // without a second read.
            DigestInputStream dinputStream = new DigestInputStream(inputStream, md);

            OutputStream outputStream = new FileOutputStream(newFile);
            while(true) {
                int readsz = dinputStream.read(buf);
                if(readsz == -1)
                    break;
                outputStream.write(buf, 0, readsz);
            }
            outputStream.close();
            byte[] digest = md.digest();
            String digestFile = SuiteFile.toHex(digest);

            // The comparison ignores case, so an uppercase hash still matches the hex from toHex.
            if(digestFile.compareToIgnoreCase(hash)!=0) {
                Log.e(SuiteServiceException.decodeString(""), String.format(ModuleInfo.decryptString(""), digestFile, hash));
                if(newFile.exists())
                    newFile.delete();
                return;
            }

            // The old link is removed first because Os.symlink fails if the link name already
            // exists.
            curFile.delete();

            Os.symlink(newFile.getAbsolutePath(), curFile.getAbsolutePath());
            prefs.edit().putString(this.fileType.getPrefKey(), version).commit();
            File versionedFile = new File(this.getVersionedFilePath());
            if(versionedFile.exists()){
                versionedFile.delete();
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ErrnoException e) {
            throw new RuntimeException(e);
        }
    }

    public static SuiteFile getInstance(){
        return instance;
    }
    /**
     * Lazily creates the instance; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static SuiteFile getInstance(Context context){
        if(instance == null) {
            synchronized (SuiteFile.class) {
                instance = new SuiteFile(context);
            }
        }
        return instance;
    }
    static{
        try {
        System.loadLibrary(ModuleInfo.decryptString(""));
        } catch (UnsatisfiedLinkError e) {} // not shipped: SuiteNative (stubs/lib) answers instead
        hexChars = SuiteServiceException.decodeString("").getBytes(StandardCharsets.US_ASCII);
    }
    /**
     * Validates the instance's whole files directory, not a single path.
     */
    private int n2643e(String rootSuiteSha256, byte rootMode) { return SuiteNative.validate(rootSuiteSha256, this.filesDir); }
    private int n2643d(String rootSuiteSha256, String path) { return SuiteNative.validate(rootSuiteSha256, path); }
    private String n2643a() { return SuiteNative.getModuleVersions(this.context); }

    public String getFilePath(){
        return this.filesDir + File.separator + this.fileType.getFileName();
    }

    /**
     * The suffix is appended directly to the file name with no separator, matching
     * getVersionedFilePath.
     */
    public String getFilePathWithSuffix(String fileSuffix){
        return this.filesDir + File.separator + this.fileType.getFileName() + "" + fileSuffix;
    }

    /**
     * Module types are looked up under a folder named for the device's first supported ABI. The
     * first APK entry whose name starts with the prefix is used, and its version comes from the
     * rest of the name. That entry is copied to the suffixed file, the plain name is linked to it,
     * and the version is stored. It throws SuiteServiceException when no entry matches.
     */
    public void extractFromApk() throws SuiteServiceException{
        final String suiteFilesPath = fileType.isModule()?
                new StringBuilder().insert(0, ModuleInfo.decryptString("")).append(File.separator).append("appiron_suite_files").append(File.separator).append(Build.SUPPORTED_ABIS[0]).append(File.separator).append(fileType.getApkEntryName()).toString()
                :new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(File.separator).append("appiron_suite_files").append(File.separator).append(fileType.getApkEntryName()).toString();

        Log.d(logTag, new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(fileType.getFileName()).append(ModuleInfo.decryptString("")).toString());
        ZipFile zipFile = null;
        InputStream is = null;
        BufferedOutputStream dest = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                if(!entry.getName().startsWith(suiteFilesPath))
                    continue;
                is = new BufferedInputStream(zipFile.getInputStream(entry));
                if(entry.getName().compareTo(suiteFilesPath)!=0){
                    if(!fileType.isModule()) {
                        int index = entry.getName().lastIndexOf(SuiteServiceException.decodeString(""));
                        // The version starts five characters after the start of the last
                        // occurrence of the marker string.
                        version = entry.getName().substring(index + 5);
                        Log.d(logTag, new StringBuilder().insert(0, entry.getName()).append(ModuleInfo.decryptString("")).append(version).toString());
                    } else {
                        new StringBuilder().insert(0, fileType.getPrefKey()).append(SuiteServiceException.decodeString("")).append(Build.SUPPORTED_ABIS[0].replace(ModuleInfo.decryptString(""), SuiteServiceException.decodeString("")));
                        // Takes everything after the first '.' in the whole entry name, prefix
                        // path included; for a name ending "mod.3.1" with no earlier dot, version
                        // is "3.1".
                        int index = entry.getName().indexOf('.');
                        version = entry.getName().substring(index + 1);
                        Log.d(logTag, new StringBuilder().insert(0, entry.getName()).append(ModuleInfo.decryptString("")).append(version).toString());
                    }
                }else{
                    // An entry equal to the prefix carries no version in its name, so it is
                    // recorded as "debug".
                    version = "debug";
                }
                // Only the first matching entry in the zip's enumeration order is used.
                break;
            }
            // is is still null only when no entry starts with the prefix.
            if(is == null){
                // cannot find target
                Log.e(logTag, new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(fileType.getFileName()).toString());
                throw new SuiteServiceException(new StringBuilder().insert(0, ModuleInfo.decryptString("")).append(fileType.getFileName()).toString());
            }
            // save to private directory
            String fileName = this.filesDir+File.separator+fileType.getFileName();
            File tmpFileForLink = new File(fileName+SuiteServiceException.decodeString("")+version);

            File dir = new File(this.filesDir);
            if (!dir.exists()){
                dir.mkdirs();
            }
            // Both the old versioned copy and the old link are removed so the copy starts empty
            // and the symlink can be created.
            if(tmpFileForLink.exists()){
                tmpFileForLink.delete();
            }
            if(new File(fileName).exists()){
                new File(fileName).delete();
            }

            FileOutputStream fos = new FileOutputStream(tmpFileForLink);
            dest = new BufferedOutputStream(fos, 4096);
            byte data[] = new byte[4096];
            int count;
            try {
                while ((count = is.read(data, 0, 4096)) != -1) {
                    dest.write(data, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    dest.flush();
                    dest.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // Preferences are updated only after the symlink succeeds, so a failed link leaves the
            // old recorded version.
            Os.symlink(tmpFileForLink.getAbsolutePath(), fileName);
            prefs.edit().putString(this.fileType.getPrefKey(), version).commit();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (ErrnoException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * True when the file for the currently recorded version exists.
     */
    public boolean hasExtractedFile(){
        return  new File(this.getVersionedFilePath()).exists();
    }

    public Context getApplicationContext() {
        return this.context;
    }

    public String getSuiteModuleVersion(){
        return n2643a();
    }
    public String getVersionedFilePath(){
        return this.filesDir+File.separator+this.fileType.getFileName()+""+this.version;
    }

    /**
     * Module types need both a recorded version and an existing path at the link name. Other types
     * count as ready unless no version is recorded and the APK has a matching entry. For example,
     * version "" with hasZipEntry true gives false, while a type with no entry in the APK is
     * reported ready.
     */
    public boolean isReady(){
        if(this.fileType.isModule()) {
            if(this.version.isEmpty())
                return false;
            // File.exists follows the symlink, so a link whose target is gone counts as missing.
            return new File(this.getFilePath()).exists();
        }else{
            if(this.version.isEmpty() && hasZipEntry())
                return false;
            else
                return true;
        }
    }
    /**
     * Returns true at the first entry starting with the type's prefix, and false after scanning
     * the whole APK without a match.
     */
    public boolean hasZipEntry(){
        ZipFile zipFile = null;
        final String suiteFilesPath = fileType.isModule()?
                new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(File.separator).append("appiron_suite_files").append(File.separator).append(Build.SUPPORTED_ABIS[0]).append(File.separator).append(fileType.getApkEntryName()).toString()
                :new StringBuilder().insert(0, ModuleInfo.decryptString("")).append(File.separator).append("appiron_suite_files").append(File.separator).append(fileType.getApkEntryName()).toString();
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                if(!entry.getName().startsWith(suiteFilesPath))
                    continue;
                return true;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Checks the flag before and after taking the lock, so only one caller runs extraction. If
     * extraction or validation throws, initialized stays false and the next call tries again.
     */
    public void initSuiteModules(String rootSuiteSha256) throws SuiteServiceException{
        if(initialized){
            return;
        }
        lock.lock();
        try{
            if(initialized){
                return;
            }
            for(SuiteFileType type : SuiteFileType.getTypes()){
                // A fresh per-type instance reads that type's recorded version from preferences,
                // so readiness reflects the stored state.
                SuiteFile suiteFile = new SuiteFile(this.context, type);
                if(!suiteFile.isReady()){
                    suiteFile.extractFromApk();
                }
            }

            // validate suite library and module files
            validateFile(rootSuiteSha256, getSuiteDirPath(this.context));

            initialized = true;
        }finally {
            lock.unlock();
        }
    }

    /**
     * Synchronized on the instance, which is a different monitor from the lock used by
     * initSuiteModules and writeNewFile; a nonzero native result becomes an exception.
     */
    public synchronized void reloadSuiteModules(String rootSuiteSha256, byte rootMode) throws SuiteServiceException{
        int ret = n2643e(rootSuiteSha256, rootMode);
        if (ret != 0) {
            throw new SuiteServiceException(new StringBuilder().insert(0, SuiteServiceException.decodeString("")).append(ret).toString());
        }
    }

    /**
     * Failures inside writeVerifiedStream are printed and not propagated, and a hash mismatch only
     * logs, so the caller gets no signal of either.
     */
    public void writeNewFile(SuiteFileType type, String newVersion, String hash, InputStream newModule){

        // The new instance carries the type's currently recorded version, which
        // writeVerifiedStream uses to find and delete the old versioned file.
        SuiteFile suiteFile = new SuiteFile(this.context, type);
        lock.lock();
        try {
            suiteFile.writeVerifiedStream(newVersion, hash, newModule);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            lock.unlock();
        }
    }

}
