/*
 * Stages the native engine's files in the app's private files directory and loads a library named
 * after the app version through SmartMedicJni. There are two ways to set up the files. When
 * hasPackageFlag is true, files are copied from the directory that
 * SdkConfigUtils.resolveStorageDir returns. Otherwise a bundled resource is extracted by
 * extractResource and unpacked by installLibrary. Version and build numbers read from property
 * files are compared with those from UpdateSession to decide when to force a fresh copy. Public
 * static flags such as initialized, filesVerified, useNewLayout and verifyEnabled are shared by
 * every method, and loadNative, initialize, verifyLocked and verifyWithRepair serialise on one
 * static ReentrantLock.
 */
package app.display;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.strings.StringDecoderA;
import app.strings.StringDecoderB;
import app.update.AppConfig;
import app.update.UpdateSession;
import app.update.SdkConfigUtils;

import com.solrelia.smartmedic.core.MalwareScanner;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class NativeLoader {
    /**
     * When false, loadNative, checkLoadStatus and verifyInstalledFiles treat the files as verified
     * and skip FileVerifier.verifyPackageFiles. verifyWithRepair ignores this flag and uses its
     * own parameter instead.
     */
    public static boolean verifyEnabled = true;
    /**
     * Picks the route in syncFiles: prepareLibrary when true, copyLegacyFiles when false. It is
     * also passed to every FileVerifier.verifyPackageFiles call.
     */
    public static boolean useNewLayout = true;
    /**
     * Appended straight after the files-directory path in extractResource, with no separator
     * added, to form the directory that resources are written into.
     */
    public static String baseDir = "";
    public static String packageDir2 = "";
    public static boolean ready = false;
    /**
     * Set true only at the end of a successful loadNative or initialize and reset to false when
     * either throws. While it is true, initialize returns at once.
     */
    public static boolean initialized = false;
    /**
     * Holds the result of the last verification recorded by checkLoadStatus or
     * verifyInstalledFiles. While it is true, initialize skips verifyInstalledFiles.
     */
    public static boolean filesVerified = false;
    /**
     * Every unlock is guarded by isHeldByCurrentThread, so a finally block never calls unlock on a
     * lock it does not hold, which would throw IllegalMonitorStateException.
     */
    public static ReentrantLock lock = new ReentrantLock();
    /**
     * Prefix placed before a file name when reading the bundled copy, both for
     * MalwareScanner.class.getResourceAsStream and for SdkConfigUtils.readResourceProperty.
     */
    public static String assetOffset = "";
    /** Path of the engine library last loaded (SmartMedicJni.loadLibrary). */
    public static String extraPath = "";

    /**
     * Unzips an archive from the files directory into a temporary subdirectory and copies two
     * extracted entries into the files directory. It then removes the temporary files, the
     * subdirectory and the archive. Any Throwable is rethrown unchecked through sneakyThrow, so a
     * checked exception reaches callers such as verifyWithRepair without a throws clause.
     */
    public static void migrateLibraries(Context context) {
        try {
            // Unlike tempDirPath below, no File.separator is added here, so each name appended to
            // basePath forms the rest of the path by itself.
            String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
            File file = new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString());
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(basePath).append(StringDecoderA.decode("")).toString());
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(file.exists()).toString());
            String tempDirPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoderA.decode("")).toString();
            File tempDir = new File(tempDirPath);
            // mkdir creates a single level, which is enough because Context.getFilesDir creates
            // the files directory itself when it is missing.
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            new ZipUtil();
            FileInputStream fileInputStream = null;
            try {
                // The stream is never read. Opening it makes a missing archive throw
                // FileNotFoundException before unzip, which skips the copies and cleanup, and the
                // finally block closes it.
                fileInputStream = new FileInputStream(file);
                ZipUtil.unzip(file.getAbsolutePath(), tempDir.getAbsolutePath());
                // copyFile deletes each target before writing, so the files directory ends up
                // holding fresh copies of the extracted entries.
                copyFile(new StringBuilder().insert(0, tempDirPath).append(File.separator).append(StringDecoderB.decode("")).toString(), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoderA.decode("")).toString());
                copyFile(new StringBuilder().insert(0, tempDirPath).append(File.separator).append(StringDecoderB.decode("")).toString(), new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoderA.decode("")).toString());
                // Only direct children are deleted. tempDir.delete below succeeds only when that
                // leaves the directory empty.
                File[] listFiles = tempDir.listFiles();
                for (File extracted : listFiles) {
                    extracted.delete();
                }
                tempDir.delete();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                SdkConfigUtils.closeQuietly(fileInputStream);
            }
            // This runs after the inner catch blocks, so the archive is deleted whether or not
            // extraction and copying succeeded.
            file.delete();
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString()).exists()).toString());
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString()).exists()).toString());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Makes sure the engine files are present by one of two routes, then loads the library for the
     * current version if it exists. forceCopy reaches only copyFromNativeDir; ensureFiles makes
     * its own decision through isUpdateNeeded and file checks.
     */
    public static void prepareLibrary(Context context, boolean forceCopy) {
        if (hasPackageFlag(context)) {
            copyFromNativeDir(context, forceCopy);
        } else {
            ensureFiles(context);
        }
        // The version name from UpdateSession is part of the library's file name, so each app
        // version looks for its own copy of the library.
        File file = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(StringDecoderA.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderB.decode("")).toString());
        if (file.exists()) {
            // The boolean result is ignored here. Callers such as checkLoadStatus learn the
            // outcome through SmartMedicJni.loaded or isLibraryValid.
            SmartMedicJni.loadLibrary(file.getAbsolutePath());
        }
    }

    /**
     * Returns false only when both stored property files exist and the stored version and build
     * numbers are each no greater than the current ones. A missing file, an unparsable number or a
     * newer stored value all give true. For example, stored 12/5 against current 12/7 gives false,
     * while stored 12/8 against current 12/7 gives true.
     */
    public static boolean isUpdateNeeded(Context context) {
        // The bundled resource is refreshed first, when it is missing or outdated, so the
        // comparison below reads the newest copy.
        extractResource(context, StringDecoderA.decode(""));
        String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        if (new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).toString()).exists()) {
            Logger.log("", StringDecoderA.decode(""));
            // Two separately named files must both exist; if either is missing the method falls
            // through to return true.
            if (new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).toString()).exists()) {
                // replaceAll removes every match of a decoded pattern so that only the digits are
                // left for Integer.parseInt below.
                String currentVersion = getVersionInfo(context).getVersionName().replaceAll(StringDecoderA.decode(""), "");
                String currentBuild = getVersionInfo(context).getVersionCode().replaceAll(StringDecoderB.decode(""), "");
                try {
                    String storedVersionRaw = SdkConfigUtils.readPropertyFromFile(context, new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode(""));
                    String storedBuildRaw = SdkConfigUtils.readPropertyFromFile(context, new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode(""));
                    String storedVersion = storedVersionRaw.replaceAll(StringDecoderA.decode(""), "");
                    String storedBuild = storedBuildRaw.replaceAll(StringDecoderB.decode(""), "");
                    Logger.log("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(storedVersion).append(StringDecoderB.decode("")).append(currentVersion).toString());
                    Logger.log("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(storedBuild).append(StringDecoderB.decode("")).append(currentBuild).toString());
                    // These nested conditions amount to this: no update is needed when
                    // storedVersion <= currentVersion and storedBuild <= currentBuild; any other
                    // case falls to return true.
                    if (Integer.parseInt(storedVersion) <= Integer.parseInt(currentVersion)) {
                        if (!(Integer.parseInt(storedBuild) > Integer.parseInt(currentBuild))) {
                            return false;
                        }
                    }
                    return true;
                } catch (RuntimeException e) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Holds the lock for the whole sequence. It refreshes the files if isUpdateNeeded says so,
     * verifies them and loads the versioned library. If verification failed or nothing was loaded,
     * it reinstalls and verifies again, throwing if that still fails. Finally it marks the loader
     * initialized and loads a second library by name.
     */
    public static void loadNative(Context context) throws Exception {
        boolean verified;
        lock.lock();
        try {
            if (AppConfig.IS_DEBUG) {
                Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(useNewLayout).toString());
            }
            if (isUpdateNeeded(context)) {
                if (AppConfig.IS_DEBUG) {
                    Log.d("", StringDecoderB.decode(""));
                }
                extractResource(context, StringDecoderA.decode(""));
                installLibrary(context);
            }
            if (verifyEnabled) {
                if (AppConfig.IS_DEBUG) {
                    Log.d("", StringDecoderB.decode(""));
                }
                // Both the version name and the layout flag take part in verification, so
                // switching useNewLayout changes which files are checked.
                verified = FileVerifier.verifyPackageFiles(context, getVersionInfo(context).getVersionName(), useNewLayout);
                if (AppConfig.IS_DEBUG) {
                    Log.d("", StringDecoderA.decode(""));
                }
            } else {
                verified = true;
            }
            File file = new File(new StringBuilder().insert(0, String.valueOf(context.getFilesDir().getAbsolutePath())).append(File.separator).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).toString());
            if (file.exists()) {
                SmartMedicJni.loadLibrary(file.getAbsolutePath());
            }
            // SmartMedicJni.loaded is read after the load attempt, so a missing library file and a
            // failed load both lead into the reinstall branch.
            if (!verified || !SmartMedicJni.loaded) {
                if (AppConfig.IS_DEBUG) {
                    Log.d("", StringDecoderB.decode(""));
                }
                extractResource(context, StringDecoderA.decode(""));
                installLibrary(context);
                // With verifyEnabled, verification is run again after the reinstall and its
                // failure throws. With it off, verified is already true, so this never throws. The
                // versioned library is not loaded again in this branch.
                if (verifyEnabled ? !FileVerifier.verifyPackageFiles(context, getVersionInfo(context).getVersionName(), useNewLayout) : !verified) {
                    throw new Exception(StringDecoderB.decode(""));
                }
            }
            if (AppConfig.IS_DEBUG) {
                Log.d("", StringDecoderA.decode(""));
            }
            // initialized is set before the last library load; if that load throws, the catch
            // below resets it to false.
            initialized = true;
            // The name suffix is chosen only when Build.CPU_ABI contains the decoded marker, and
            // this match is case-sensitive.
            String abi = Build.CPU_ABI.contains(StringDecoderB.decode("")) ? StringDecoderA.decode("") : "";
            SmartMedicJni.loadLibrary(new StringBuilder().insert(0, StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString());
        } catch (Exception e) {
            initialized = false;
            e.printStackTrace();
            throw e;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Returns true when hasPackageFlag holds and a marker file exists in the storage directory.
     * Otherwise the answer comes only from Build.CPU_ABI.
     */
    public static boolean isX86Device(Context context) {
        if (hasPackageFlag(context)) {
            File file = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderA.decode("")).toString());
            if (file.exists()) {
                // exists() is known to be true on this line, so the method returns true here.
                return file.exists();
            }
        }
        // Build.CPU_ABI is lowercased only in this method, so this match ignores case while the
        // other CPU_ABI checks in the class do not.
        return Build.CPU_ABI.toLowerCase().contains(StringDecoderB.decode(""));
    }

    /**
     * Returns 0 when the native library is usable, otherwise 1 or 2 depending on
     * whether the library file was still considered valid when loading failed.
     */
    public static int checkLoadStatus(Context context) {
        // Boxed Booleans are auto-unboxed in the conditions below. verified starts TRUE and stays
        // TRUE when verifyEnabled is off.
        Boolean verified = Boolean.TRUE;
        Boolean libraryValid = Boolean.TRUE;
        if (AppConfig.IS_DEBUG) {
            Log.d("", StringDecoderA.decode(""));
        }
        try {
            // When the library is already loaded, every check is skipped, filesVerified is set to
            // true and 0 is returned.
            if (!SmartMedicJni.loaded) {
                // isLibraryValid actually tries to load the library, so a true result also means
                // it is now loaded.
                libraryValid = isLibraryValid(context);
                if (!libraryValid) {
                    // verified is still TRUE here, so syncFiles runs with forceCopy true:
                    // copyFromNativeDir or copyLegacyFiles delete the existing targets before
                    // copying them again.
                    syncFiles(context, verified);
                    if (verifyEnabled) {
                        verified = FileVerifier.verifyPackageFiles(context, getVersionInfo(context).getVersionName(), useNewLayout);
                    }
                    // The library is checked again only when verification passed, which leaves
                    // libraryValid false otherwise.
                    if (verified) {
                        libraryValid = isLibraryValid(context);
                    }
                }
                // Second tier: a full extract and install, reached when the sync did not give both
                // a verified set of files and a usable library.
                if (!verified || !libraryValid) {
                    Logger.log("", StringDecoderB.decode(""));
                    Logger.log("", StringDecoderA.decode(""));
                    extractResource(context, StringDecoderB.decode(""));
                    installLibrary(context);
                    if (verifyEnabled) {
                        verified = FileVerifier.verifyPackageFiles(context, getVersionInfo(context).getVersionName(), useNewLayout);
                    }
                    libraryValid = isLibraryValid(context);
                    // Only a verification failure throws here. If verification passes but the
                    // library is still not valid, the method goes on to return 0.
                    if (!verified) {
                        throw new Exception(StringDecoderA.decode(""));
                    }
                }
            }
        } catch (Exception e) {
            // Only Exceptions are caught, so an Error rethrown by installLibrary escapes. The
            // return value uses libraryValid from the last isLibraryValid call: true gives 1,
            // false gives 2.
            filesVerified = verified;
            return libraryValid ? 1 : 2;
        }
        filesVerified = verified;
        return 0;
    }

    /**
     * A new UpdateSession is built on every call, so each caller reads the version afresh rather
     * than sharing one instance.
     */
    public static UpdateSession getVersionInfo(Context context) {
        return new UpdateSession(context);
    }

    /**
     * Returns whether seven named files and the versioned library exist in the files directory and
     * whether a stored version in the storage directory is no newer than the current one. The
     * FileVerifier outcome is written only to filesVerified and does not change the return value.
     */
    public static Boolean verifyInstalledFiles(Context context) {
        Boolean valid = Boolean.TRUE;
        String abi = Build.CPU_ABI.contains(StringDecoderB.decode("")) ? StringDecoderA.decode("") : "";
        String[] fileNames = new String[]{StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), new StringBuilder().insert(0, StringDecoderA.decode("")).append(abi).append(StringDecoderB.decode("")).toString(), StringDecoderA.decode("")};
        String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            valid = Boolean.FALSE;
        }
        if (valid) {
            // The bound 7 matches the length of fileNames, and the loop stops at the first missing
            // file.
            for (int i = 0; i < 7; i++) {
                if (!new File(new StringBuilder().insert(0, basePath).append(fileNames[i]).toString()).exists()) {
                    valid = Boolean.FALSE;
                    break;
                }
            }
            // insert(0, file) uses File.toString, which is the files-directory path, with no
            // separator added before the decoded prefix.
            if (valid && !new File(new StringBuilder().insert(0, file).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).toString()).exists()) {
                valid = Boolean.FALSE;
            }
            // The version check runs only when the version file exists. Integer.parseInt is not
            // guarded here, so a non-numeric stored value throws NumberFormatException to the
            // caller. For example, stored 13 against current 12 makes valid FALSE.
            if (valid && new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderB.decode("")).toString()).exists()) {
                String versionName = getVersionInfo(context).getVersionName();
                String storedVersion = SdkConfigUtils.readPropertyFromFile(context, new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode(""));
                String currentVersion = versionName.replaceAll(StringDecoderA.decode(""), "");
                if (Integer.parseInt(storedVersion.replaceAll(StringDecoderB.decode(""), "")) > Integer.parseInt(currentVersion)) {
                    valid = Boolean.FALSE;
                }
            }
        }
        // Even when verifyPackageFiles fails, valid is still returned as TRUE, and the failure
        // shows only in filesVerified.
        if (valid) {
            if (verifyEnabled) {
                filesVerified = FileVerifier.verifyPackageFiles(context, getVersionInfo(context).getVersionName(), useNewLayout);
                return valid;
            }
            filesVerified = true;
            return valid;
        }
        filesVerified = false;
        return valid;
    }

    /**
     * Unzips an archive into the files directory, deletes the archive, and copies an ABI-specific
     * library into the version-named file. On the branch where CPU_ABI lacks the decoded marker
     * and isX86Device is true, it also replaces a helper file with its ABI copy. Throwables are
     * rethrown unchecked through sneakyThrow.
     */
    public static void installLibrary(Context context) {
        try {
            Logger.log("", StringDecoderA.decode(""));
            String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
            String abi;
            if (Build.CPU_ABI.contains(StringDecoderB.decode(""))) {
                abi = StringDecoderA.decode("");
            } else {
                abi = "";
            }
            // isX86Device takes precedence over the choice made from CPU_ABI above and sets the
            // suffix used for both abiLibrary and abiHelper.
            if (isX86Device(context)) {
                abi = StringDecoderB.decode("");
            }
            File archive = new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString());
            if (AppConfig.IS_DEBUG) {
                Log.d("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(basePath).append(StringDecoderA.decode("")).toString());
            }
            if (AppConfig.IS_DEBUG) {
                Log.d("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(archive.exists()).toString());
            }
            Logger.log("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(archive.exists()).toString());
            File targetDir = new File(context.getFilesDir().getAbsolutePath());
            new ZipUtil();
            FileOutputStream fileOutputStream = null;
            FileInputStream fileInputStream = null;
            try {
                // The stream is opened only so that a missing archive throws FileNotFoundException
                // and skips unzip. Any other exception from unzip reaches the outer catch and is
                // rethrown.
                fileInputStream = new FileInputStream(archive);
                ZipUtil.unzip(archive.getAbsolutePath(), targetDir.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                SdkConfigUtils.closeQuietly(fileInputStream);
            }
            // The archive is removed on every path that reaches this line. File.delete simply
            // returns false when the archive is absent.
            archive.delete();
            getVersionInfo(context).getVersionName();
            File abiLibrary = new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString());
            File versionLibrary = new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).toString());
            // The old version-named library is always deleted first, so it is copied again from
            // abiLibrary. If abiLibrary is missing, the version-named library is left absent.
            if (versionLibrary.exists()) {
                versionLibrary.delete();
            }
            if (!versionLibrary.exists() && abiLibrary.exists()) {
                FileInputStream libraryInput = null;
                FileOutputStream libraryOutput = null;
                try {
                    libraryInput = new FileInputStream(abiLibrary);
                    // Passing false truncates the target, although it was just deleted anyway.
                    libraryOutput = new FileOutputStream(versionLibrary, false);
                } catch (IOException e) {
                }
                try {
                    // copyStream closes both streams when it reaches the end. The quiet closes in
                    // finally cover the case where it throws partway through.
                    copyStream(libraryInput, libraryOutput);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtil.closeInputQuietly(libraryInput);
                    ZipUtil.closeOutputQuietly(libraryOutput);
                }
                if (AppConfig.IS_DEBUG) {
                    Log.d("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(basePath).append(StringDecoderA.decode("")).append(abi).append(StringDecoderB.decode("")).append(abiLibrary.exists()).toString());
                }
            }
            File abiHelper = new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).append(abi).append(StringDecoderB.decode("")).toString());
            // The check is case-sensitive here, while isX86Device lowercases CPU_ABI, so both
            // conditions can hold together only when the marker appears in a different case or the
            // flag-file route in isX86Device applies.
            if (!Build.CPU_ABI.contains(StringDecoderA.decode("")) && isX86Device(context)) {
                File helper = new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).toString());
                if (AppConfig.IS_DEBUG) {
                    Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(basePath).append(StringDecoderB.decode("")).append(helper.exists()).toString());
                }
                if (helper.exists()) {
                    helper.delete();
                }
                if (AppConfig.IS_DEBUG) {
                    Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(basePath).append(StringDecoderB.decode("")).append(helper.exists()).toString());
                }
                if (AppConfig.IS_DEBUG) {
                    Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(basePath).append(StringDecoderB.decode("")).append(abiHelper.exists()).toString());
                }
                if (!helper.exists() && abiHelper.exists()) {
                    FileInputStream helperInput = null;
                    try {
                        helperInput = new FileInputStream(abiHelper);
                        // This reuses the method-level fileOutputStream variable, which is closed
                        // in the finally block below.
                        fileOutputStream = new FileOutputStream(helper, false);
                    } catch (IOException e) {
                    }
                    try {
                        copyStream(helperInput, fileOutputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        ZipUtil.closeInputQuietly(helperInput);
                        ZipUtil.closeOutputQuietly(fileOutputStream);
                    }
                    if (AppConfig.IS_DEBUG) {
                        Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(basePath).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).append(helper.exists()).toString());
                    }
                }
                Logger.log("", StringDecoderB.decode(""));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The Boolean is unboxed for both routes, so a null argument throws NullPointerException.
     */
    public static void syncFiles(Context context, Boolean forceCopy) {
        if (useNewLayout) {
            prepareLibrary(context, forceCopy);
        } else {
            copyLegacyFiles(context, forceCopy);
        }
    }

    /**
     * Copies seven files and an ABI-specific library from the storage directory into the files
     * directory. Copies are forced when the stored version is newer than the current one or the
     * version name is null. If any file is missing from both places, or the library is, it runs a
     * full extract and install.
     */
    public static void copyFromNativeDir(Context context, boolean forceCopy) {
        Logger.log("", StringDecoderB.decode(""));
        String abi;
        if (Build.CPU_ABI.contains(StringDecoderA.decode(""))) {
            abi = StringDecoderB.decode("");
        } else {
            abi = "";
        }
        // sourceNames and targetNames are built in parallel, so index i maps each source to its
        // target in the loop below.
        String[] sourceNames = new String[]{StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), new StringBuilder().insert(0, StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode("")};
        String[] targetNames = new String[]{StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), new StringBuilder().insert(0, StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode("")};
        String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        boolean needsInstall = true;
        File firstTarget = new File(new StringBuilder().insert(0, basePath).append(targetNames[0]).toString());
        File versionFile = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderA.decode("")).toString());
        // The version comparison runs only when the first target and the version file both exist;
        // otherwise forceCopy keeps the caller's value.
        if (firstTarget.exists() && versionFile.exists()) {
            Logger.log("", StringDecoderB.decode(""));
            String versionName = getVersionInfo(context).getVersionName();
            if (versionName != null) {
                String currentVersion = versionName.replaceAll(StringDecoderA.decode(""), "");
                try {
                    String storedVersion = SdkConfigUtils.readPropertyFromFile(context, new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderB.decode("")).toString(), StringDecoderA.decode("")).replaceAll(StringDecoderB.decode(""), "");
                    Logger.log("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(storedVersion).append(StringDecoderB.decode("")).append(currentVersion).toString());
                    if (Integer.parseInt(storedVersion) <= Integer.parseInt(currentVersion)) {
                        Logger.log("", StringDecoderB.decode(""));
                    } else {
                        Logger.log("", StringDecoderA.decode(""));
                        forceCopy = true;
                    }
                } catch (RuntimeException e) {
                    ensureFiles(context);
                }
            } else {
                forceCopy = true;
            }
        }
        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        boolean missing = false;
        for (int i = 0; i < 7; i++) {
            File source = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(sourceNames[i]).toString());
            File target = new File(new StringBuilder().insert(0, basePath).append(targetNames[i]).toString());
            // With forceCopy, the target is deleted before the existence checks, so it is copied
            // again whenever its source exists and counts as missing when the source does not.
            if (forceCopy) {
                target.delete();
            }
            if (!target.exists() && source.exists()) {
                // The log uses a 1-based file index, so the first file is reported as 1.
                Logger.log("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(i + 1).toString());
                // The target does not exist at this point, so appendFile writes into a new file.
                SdkConfigUtils.appendFile(source, target);
            } else if (!target.exists() && !source.exists()) {
                Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(i + 1).append(StringDecoderA.decode("")).toString());
                missing = true;
            }
        }
        File sourceLibrary = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString());
        File targetLibrary = new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).toString());
        Logger.log("", new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).append(targetLibrary.exists()).toString());
        if (forceCopy) {
            targetLibrary.delete();
        }
        // Example: if the library copies but file 3 is missing from both directories, needsInstall
        // becomes true through missing. If every file is present, it becomes false. If the library
        // is absent from both places, needsInstall stays true.
        if (!targetLibrary.exists() && sourceLibrary.exists()) {
            SdkConfigUtils.appendFile(sourceLibrary, targetLibrary);
            needsInstall = missing;
        } else if (!targetLibrary.exists() && !sourceLibrary.exists()) {
            Logger.log("", StringDecoderB.decode(""));
        } else {
            needsInstall = missing;
        }
        if (needsInstall) {
            extractResource(context, StringDecoderA.decode(""));
            installLibrary(context);
        }
        Logger.log("", StringDecoderB.decode(""));
    }

    /**
     * Copies with a 40960-byte buffer and closes both streams itself once the input ends, so
     * callers must not use either stream afterwards. If an IOException is thrown, the streams are
     * left open for the caller's finally block.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bArr = new byte[40960];
        while (true) {
            int read = inputStream.read(bArr);
            // read returns -1 only at end of stream. With a non-empty buffer it does not return 0,
            // so the loop ends only at the end of the input.
            if (read == -1) {
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return;
            }
            outputStream.write(bArr, 0, read);
        }
    }

    /**
     * The target is deleted before the source is opened, so a missing source still removes the old
     * target. IOExceptions are printed rather than thrown, so the caller cannot tell that the copy
     * failed.
     */
    public static void copyFile(String sourcePath, String targetPath) {
        File file = new File(sourcePath);
        File file2 = new File(targetPath);
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            file2.delete();
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(file2, false);
            copyStream(fileInputStream, fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ZipUtil.closeInputQuietly(fileInputStream);
            ZipUtil.closeOutputQuietly(fileOutputStream);
        }
    }

    /**
     * Reads this package's application flags and tests one bit. If the package lookup throws, it
     * returns true, which sends prepareLibrary down the copyFromNativeDir route.
     */
    public static boolean hasPackageFlag(Context context) {
        int i;
        Logger.log("", StringDecoderA.decode(""));
        try {
            i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.flags;
            // 0x10000000 is ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS
            if ((i & 0x10000000) != 0) {
                Logger.log("", StringDecoderA.decode(""));
                return true;
            } else {
                Logger.log("", StringDecoderB.decode(""));
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return true;
    }

    /**
     * Runs FileVerifier.verifyBundle under the shared lock so that it cannot overlap loadNative,
     * initialize or verifyWithRepair, and turns any Exception into false.
     */
    public static boolean verifyLocked(Context context, String path, String expected, boolean strict) {
        boolean verified;
        lock.lock();
        try {
            verified = FileVerifier.verifyBundle(context, path, expected, strict);
        } catch (Exception e) {
            verified = false;
        } finally {
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
        return verified;
    }

    /**
     * Calls isUpdateNeeded first, which also refreshes the bundled resource, and then checks eight
     * files in the files directory, the versioned library among them. Any missing file, or an
     * update being needed, leads to cleanOldFiles, extraction and installLibrary.
     */
    public static void ensureFiles(Context context) {
        Logger.log("", StringDecoderA.decode(""));
        boolean needsInstall = isUpdateNeeded(context);
        if (needsInstall) {
            Logger.log("", StringDecoderB.decode(""));
        }
        String abi = Build.CPU_ABI.contains(StringDecoderA.decode("")) ? StringDecoderB.decode("") : "";
        String libraryName = new StringBuilder().insert(0, StringDecoderA.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderB.decode("")).toString();
        String[] strArr = new String[]{StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), new StringBuilder().insert(0, StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode(""), libraryName};
        // The bound 8 matches the length of strArr, whose last entry is the version-named library.
        for (int i = 0; i < 8; i++) {
            String name = strArr[i];
            if (!new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(File.separator).append(name).toString()).exists()) {
                Logger.log("", new StringBuilder().insert(0, name).append(StringDecoderA.decode("")).toString());
                needsInstall = true;
            }
        }
        Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(needsInstall).toString());
        if (needsInstall) {
            SdkConfigUtils.cleanOldFiles(context);
            extractResource(context, StringDecoderA.decode(""));
            installLibrary(context);
        }
    }

    /**
     * Writes the named bundled resource into the files directory plus baseDir, unless the target
     * exists and is not outdated. It is outdated when the bundled version or build is greater than
     * the installed one, or when parsing fails. For example, installed 12/5 against bundled 12/6
     * counts as outdated and is overwritten.
     */
    public static void extractResource(Context context, String fileName) {
        Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(fileName).toString());
        String targetDirPath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(baseDir).toString();
        File targetDir = new File(targetDirPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        if (AppConfig.IS_DEBUG) {
            Log.d("", new StringBuilder().insert(0, StringDecoderA.decode("")).append(context.getFilesDir().getAbsolutePath()).append(baseDir).append(StringDecoderB.decode("")).append(targetDir.exists()).toString());
        }
        String targetPath = new StringBuilder().insert(0, targetDirPath).append(fileName).toString();
        File targetFile = new File(targetPath);
        Log.d("", new StringBuilder().insert(0, fileName).append(StringDecoderA.decode("")).append(targetFile.exists()).toString());
        Log.d("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(assetOffset).append(fileName).toString());
        boolean outdated;
        // A missing target sets outdated to false, but the check below still goes on to copy it
        // because the file does not exist.
        if (targetFile.exists()) {
            try {
                String installedVersion = SdkConfigUtils.readPropertyFromFile(context, targetPath, StringDecoderA.decode("")).replaceAll(StringDecoderB.decode(""), "");
                String installedBuild = SdkConfigUtils.readPropertyFromFile(context, targetPath, StringDecoderA.decode("")).replaceAll(StringDecoderB.decode(""), "");
                String bundledVersion = SdkConfigUtils.readResourceProperty(context, new StringBuilder().insert(0, assetOffset).append(fileName).toString(), StringDecoderA.decode("")).replaceAll(StringDecoderB.decode(""), "");
                String bundledBuild = SdkConfigUtils.readResourceProperty(context, new StringBuilder().insert(0, assetOffset).append(fileName).toString(), StringDecoderA.decode("")).replaceAll(StringDecoderB.decode(""), "");
                // Unlike isUpdateNeeded, either number being greater is enough, because the build
                // comparison can only set outdated to true.
                outdated = Integer.parseInt(bundledVersion) > Integer.parseInt(installedVersion);
                if (Integer.parseInt(bundledBuild) > Integer.parseInt(installedBuild)) {
                    outdated = true;
                }
            } catch (RuntimeException e) {
                outdated = true;
            }
        } else {
            outdated = false;
        }
        if (targetFile.exists() && !outdated) {
            return;
        }
        // The path is resolved by Class.getResourceAsStream against MalwareScanner's class and
        // package, so assetOffset decides whether the lookup is absolute or relative to that
        // package.
        InputStream resourceAsStream = MalwareScanner.class.getResourceAsStream(new StringBuilder().insert(0, assetOffset).append(fileName).toString());
        // When the resource is absent, the method returns without touching any existing target
        // file.
        if (resourceAsStream == null) {
            Log.d("", StringDecoderA.decode(""));
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(fileName).toString());
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream truncates any existing file. If the copy fails partway, the bytes
            // already written stay in the target.
            fileOutputStream = new FileOutputStream(targetFile);
            byte[] bArr = new byte[4096];
            while (true) {
                int read = resourceAsStream.read(bArr, 0, 4096);
                // The loop stops on -1 at the end of the input; 0 is also treated as the end.
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            Log.d("", StringDecoderA.decode(""));
            e.printStackTrace();
        } finally {
            try {
                resourceAsStream.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                Log.d("", new StringBuilder().insert(0, fileName).append(StringDecoderA.decode("")).append(targetFile.exists()).toString());
                Log.d("", new StringBuilder().insert(0, fileName).append(StringDecoderB.decode("")).append(targetFile.length()).toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("", StringDecoderA.decode(""));
            }
            Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(fileName).toString());
        }
    }

    /**
     * Works like copyFromNativeDir, with four differences. The version check needs only the first
     * target to exist, a parse failure forces a copy, files are copied with copyStream, and at the
     * end the versioned library is loaded if nothing is loaded yet.
     */
    public static void copyLegacyFiles(Context context, boolean forceCopy) {
        String abi;
        if (Build.CPU_ABI.contains(StringDecoderB.decode(""))) {
            abi = StringDecoderA.decode("");
        } else {
            abi = "";
        }
        String[] sourceNames = new String[]{StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), new StringBuilder().insert(0, StringDecoderA.decode("")).append(abi).append(StringDecoderB.decode("")).toString(), StringDecoderA.decode("")};
        String[] targetNames = new String[]{StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), StringDecoderA.decode(""), StringDecoderB.decode(""), new StringBuilder().insert(0, StringDecoderA.decode("")).append(abi).append(StringDecoderB.decode("")).toString(), StringDecoderA.decode("")};
        String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
        boolean needsInstall = true;
        if (new File(new StringBuilder().insert(0, basePath).append(targetNames[0]).toString()).exists()) {
            Logger.log("", StringDecoderB.decode(""));
            String currentVersion = getVersionInfo(context).getVersionName().replaceAll(StringDecoderA.decode(""), "");
            if (new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderB.decode("")).toString()).exists()) {
                try {
                    String storedVersion = SdkConfigUtils.readPropertyFromFile(context, new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderA.decode("")).toString(), StringDecoderB.decode("")).replaceAll(StringDecoderA.decode(""), "");
                    Logger.log("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(storedVersion).append(StringDecoderA.decode("")).append(currentVersion).toString());
                    // A stored version greater than the current one, or one that does not parse,
                    // forces every target to be deleted and copied again.
                    if (Integer.parseInt(storedVersion) > Integer.parseInt(currentVersion)) {
                        forceCopy = true;
                    }
                } catch (RuntimeException e) {
                    forceCopy = true;
                }
            }
        }
        File file = new File(context.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        boolean missing = false;
        FileOutputStream fileOutputStream;
        // fileOutputStream is reset to null at the start of each pass, before the bound check,
        // which ends the loop after seven files.
        for (int i = 0; ; i++) {
            fileOutputStream = null;
            if (i >= 7) {
                break;
            }
            File source = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(sourceNames[i]).toString());
            File target = new File(new StringBuilder().insert(0, basePath).append(targetNames[i]).toString());
            if (forceCopy) {
                target.delete();
            }
            if (!target.exists() && source.exists()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(source);
                    // Append mode is used, but the target was checked to be absent just above, so
                    // the file is written from empty.
                    fileOutputStream = new FileOutputStream(target, true);
                } catch (IOException e) {
                }
                try {
                    copyStream(fileInputStream, fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtil.closeInputQuietly(fileInputStream);
                    ZipUtil.closeOutputQuietly(fileOutputStream);
                }
            } else if (!target.exists() && !source.exists()) {
                missing = true;
            }
        }
        File sourceLibrary = new File(new StringBuilder().insert(0, SdkConfigUtils.resolveStorageDir(context)).append(StringDecoderB.decode("")).append(abi).append(StringDecoderA.decode("")).toString());
        File targetLibrary = new File(new StringBuilder().insert(0, basePath).append(StringDecoderB.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderA.decode("")).toString());
        if (forceCopy) {
            targetLibrary.delete();
        }
        if (!targetLibrary.exists() && sourceLibrary.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(sourceLibrary);
                fileOutputStream = new FileOutputStream(targetLibrary, false);
            } catch (IOException e) {
            }
            try {
                copyStream(fileInputStream, fileOutputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ZipUtil.closeInputQuietly(fileInputStream);
                ZipUtil.closeOutputQuietly(fileOutputStream);
            }
            needsInstall = missing;
        } else if (targetLibrary.exists() || sourceLibrary.exists()) {
            needsInstall = missing;
        }
        if (needsInstall) {
            extractResource(context, StringDecoderB.decode(""));
            installLibrary(context);
        }
        // Loads the library only when nothing is loaded yet, so a library that is already loaded
        // is not loaded a second time.
        if (!SmartMedicJni.loaded && targetLibrary.exists()) {
            SmartMedicJni.loadLibrary(targetLibrary.getAbsolutePath());
        }
    }

    /**
     * Returns the result of SmartMedicJni.loadLibrary, or false when the file is missing. Unlike
     * loadNative and prepareLibrary, no File.separator is inserted before the decoded prefix.
     */
    public static boolean isLibraryValid(Context context) {
        Boolean valueOf = Boolean.FALSE;
        File file = new File(new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(StringDecoderA.decode("")).append(getVersionInfo(context).getVersionName()).append(StringDecoderB.decode("")).toString());
        if (file.exists()) {
            return SmartMedicJni.loadLibrary(file.getAbsolutePath());
        }
        return valueOf.booleanValue();
    }

    /**
     * Returns true at once, without taking the lock, when enabled is false. Otherwise, under the
     * lock, it runs FileVerifier.verifyInstalledFiles. On failure it makes one file writable,
     * extracts a resource, runs migrateLibraries and verifies again.
     */
    public static boolean verifyWithRepair(Context context, boolean enabled) {
        boolean verified;
        if (enabled) {
            lock.lock();
            try {
                verified = FileVerifier.verifyInstalledFiles(context, enabled);
                Logger.log(StringDecoderA.decode(""), new StringBuilder().insert(0, StringDecoderB.decode("")).append(verified).toString());
                if (!verified) {
                    Logger.log(StringDecoderA.decode(""), StringDecoderB.decode(""));
                    String basePath = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
                    File file = new File(new StringBuilder().insert(0, basePath).append(StringDecoderA.decode("")).toString());
                    if (file.exists() && !file.canWrite()) {
                        // setWritable(true, true) grants write permission to the owner only, which
                        // lets the extract and migrate steps overwrite a read-only file.
                        file.setWritable(true, true);
                    }
                    extractResource(context, StringDecoderB.decode(""));
                    migrateLibraries(context);
                    verified = FileVerifier.verifyInstalledFiles(context, enabled);
                    Logger.log(StringDecoderA.decode(""), new StringBuilder().insert(0, StringDecoderB.decode("")).append(verified).toString());
                }
            } catch (Exception e) {
                // A checked exception rethrown by migrateLibraries is still an Exception at
                // runtime and is caught here. An Error is not caught and propagates after the lock
                // is released.
                verified = false;
            } finally {
                if (lock.isHeldByCurrentThread()) {
                    lock.unlock();
                }
            }
            return verified;
        }
        verified = true;
        return verified;
    }

    public static void initialize(Context context) throws Exception {
        // Returns at once when already initialized. With AppConfig.directLoad set, all the work
        // goes to loadNative, which takes the lock itself.
        if (!initialized) {
            if (AppConfig.directLoad) {
                loadNative(context);
            } else {
                try {
                    lock.lock();
                    if (AppConfig.IS_DEBUG) {
                        Log.d("", new StringBuilder().insert(0, StringDecoderB.decode("")).append(useNewLayout).append(StringDecoderA.decode("")).toString());
                    }
                    // Short-circuit evaluation runs verifyInstalledFiles only while filesVerified
                    // is false, and that call updates filesVerified itself.
                    if (!filesVerified && !verifyInstalledFiles(context)) {
                        syncFiles(context, Boolean.FALSE);
                    }
                    // checkLoadStatus can itself sync, reinstall and load the library. Any result
                    // other than 0, whether 1 or 2, becomes an exception here.
                    if (!SmartMedicJni.loaded && checkLoadStatus(context) != 0) {
                        throw new Exception(StringDecoderB.decode(""));
                    }
                    if (AppConfig.IS_DEBUG) {
                        Log.d("", StringDecoderA.decode(""));
                    }
                    initialized = true;
                } catch (Exception e) {
                    initialized = false;
                    e.printStackTrace();
                    throw e;
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                }
                // This line is reached only on success, because the catch above rethrows.
                Log.d("", StringDecoderB.decode(""));
            }
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t) so the compiler
        // sees the path end. The cast to T is erased at runtime, so it never fails and the method
        // never returns normally.
        throw (T) throwable;
    }
}
