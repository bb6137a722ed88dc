/*
 * Checks app files under the app's files directory against RSA signatures stored in separate
 * files. Each static entry point builds a FileVerifier holding parallel arrays of data paths and
 * signature paths. It first compares one fixed file's whole-file digest with an expected string,
 * then calls computeDigests to hash every data file with the sampled digest, and checks each hash
 * with checkSignature. Signature files are decoded by CodecUtils and must have exact sizes for the
 * chosen mode; the first failing file makes the whole check return false. Algorithm names, key
 * values and file names all come from ConfigStrings and DigestStrings.
 */
package app.display;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.update.AppConfig;

import crypto.CodecUtils;
import crypto.ConfigStrings;
import crypto.DigestStrings;
import crypto.SignatureDecryptor;
import crypto.SignatureFormatException;
import crypto.SignedData;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class FileVerifier {
    /**
     * filePaths and sigPaths are parallel: sigPaths[i] is the signature file for filePaths[i]. The
     * verify loops read sigPaths[x] for every x in digests, so sigPaths must be at least as long
     * as filePaths.
     */
    public String[] filePaths;
    /**
     * Filled by computeDigests with one entry per filePaths entry, in the same order. It is null
     * until then, so the verify loops must call computeDigests before reading it.
     */
    public String[] digests;
    public String[] sigPaths;

    /**
     * Stores the arrays as given; digests stays null until computeDigests runs.
     */
    public FileVerifier(String[] filePaths, String[] sigPaths) {
        super();
        this.filePaths = filePaths;
        this.sigPaths = sigPaths;
    }

    /**
     * Grows filePaths by one slot and appends path at the end, so a 2-entry array becomes 3
     * entries with path at index 2. It is always called together with addSigPath so a file and its
     * signature keep the same index.
     */
    private void addFilePath(String path) {
        String[] newPaths = new String[this.filePaths.length+1];
        for(int i = 0; i < this.filePaths.length; i++)
            newPaths[i] = this.filePaths[i];
        newPaths[this.filePaths.length] = path;
        this.filePaths = newPaths;
    }

    /**
     * Same growth as addFilePath, applied to sigPaths; calling only one of the two would misalign
     * the index pairing the verify loops depend on.
     */
    private void addSigPath(String path) {
        String[] newPaths = new String[this.sigPaths.length+1];
        for(int i = 0; i < this.sigPaths.length; i++)
            newPaths[i] = this.sigPaths[i];
        newPaths[this.sigPaths.length] = path;
        this.sigPaths = newPaths;
    }

    /**
     * Stores computeSampledDigest of each file in digests[b]. A missing or unreadable file yields
     * an empty string rather than an error, and the method returns true in every case. Such
     * failures only surface later, when the signature check runs over that empty digest.
     */
    public boolean computeDigests() {
        this.digests = new String[this.filePaths.length];
        for(int b = 0; b < this.filePaths.length; b++) {
            String digest = computeSampledDigest(this.filePaths[b]);
            this.digests[b] = new String(digest);
        }
        return true;
    }

    // Small files are hashed whole; larger ones from 40 KB samples at the start, middle and end.
    public String computeSampledDigest(String path) {
        new CodecUtils();
        File file = new File(path);
        // A missing file gives an empty digest instead of throwing.
        if(!file.exists())
            return "";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(fis == null)
            return "";
        int numRead = 0;
        byte[] buf = new byte[40 * 1024];
        MessageDigest instance = null;
        try {
            // The algorithm name comes from ConfigStrings; an unknown name lands in the
            // NoSuchAlgorithmException branch and the method returns an empty string.
            instance = MessageDigest.getInstance(ConfigStrings.get(""))
            ;
            // The threshold is 122,880 bytes (120 KB). Files up to that size are read in 40 KB
            // chunks until end of stream, and every chunk is fed to the digest.
            if(file.length() <= 60*2*1024) {
                while((numRead = fis.read(buf)) != -1) {
                    instance.update(buf, 0, numRead);
                }
            }
            else {
                int totalRead = 0;
                int toRead = 40 * 1024;
                // When one read fills the buffer, the full 40 KB goes into the digest and the loop
                // stops, so each sample contributes 40 KB.
                while((numRead = fis.read(buf, 0, toRead)) != -1) {
                    totalRead += numRead;
                    if(totalRead == (40*1024))
                        instance.update(buf, 0, numRead);
                    if(totalRead == (40*1024))
                        break;
                    toRead = -totalRead;
                }
                // skip is relative to the current position, which is already 40 KB in. Example
                // with a 1,000,000-byte file and full reads: middleSkip is 500,000 - 20,480 =
                // 479,520, so the middle sample covers bytes 520,480 to 561,439.
                int middleSkip = ((int)(file.length())/2)-(20*1024);
                fis.skip(middleSkip);
                totalRead = 0;
                toRead = 40 * 1024;
                while((numRead = fis.read(buf, 0, toRead)) != -1) {
                    totalRead += numRead;
                    if(totalRead == (40*1024))
                        instance.update(buf, 0, numRead);
                    if(totalRead == (40*1024))
                        break;
                    toRead = -totalRead;
                }
                // After the middle sample the position is middleSkip + 81,920, and adding endSkip
                // gives length - 40,960, so the last sample ends at end of file. Continuing the
                // 1,000,000-byte example, endSkip is 397,600 and the final sample covers bytes
                // 959,040 to 999,999.
                int endSkip = (int)(file.length() - (middleSkip + (40*1024)) - (80*1024));
                fis.skip(endSkip);
                totalRead = 0;
                toRead = 40 * 1024;
                while((numRead = fis.read(buf, 0, toRead)) != -1) {
                    totalRead += numRead;
                    if(totalRead == (40*1024))
                        instance.update(buf, 0, numRead);
                    if(totalRead == (40*1024))
                        break;
                    toRead = -totalRead;
                }
            }
            byte[] digest = instance.digest();
            // The digest is returned as a hex string via CodecUtils; this is the string
            // checkSignature later receives as fileDigest.
            return CodecUtils.toHex(digest);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(NoSuchAlgorithmException nsa) {
            nsa.printStackTrace();
        }
        finally {
            // Runs on every exit from the try, including the return of the hex digest, so the
            // stream is closed whether hashing succeeds or fails.
            ZipUtil.closeInputQuietly(fis);
        }
        return "";
    }

    /**
     * Hashes the whole file in memory with the algorithm named by DigestStrings, unlike the
     * sampled digest. Each verify method uses it for its gate-file check. A missing file or an
     * unknown algorithm gives an empty string.
     */
    public String computeFileDigest(String path) {
        byte[] data = readFileBytes(path);
        if(data == null)
            return "";
        byte[] digest = null;
        try {
            MessageDigest instance = MessageDigest.getInstance(DigestStrings.get(""));
            instance.update(data);
            digest = instance.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(digest == null)
            return "";
        return CodecUtils.toHex(digest);
    }

    /**
     * Returns null only when the file does not exist or cannot be opened. The buffer is sized from
     * file.length(). If an IOException occurs during the read, it is printed and the buffer is
     * still returned.
     */
    public byte[] readFileBytes(String path) {
        File file = new File(path);
        if(!file.exists())
            return null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(fis == null)
            return null;
        int length = (int)file.length();
        byte[] data = new byte[length];
        try {
            fis.read(data, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ZipUtil.closeInputQuietly(fis);
        }
        return data;
    }

    // Returns 0 when the signature is accepted.
    public int checkSignature(String fileDigest, byte[] signature, Context context) {
        // Starts at -1, so any exception or unmet condition below leaves the result non-zero and
        // sends control to the fallback path.
        int verified = -1;
        String basePath = context.getFilesDir().getAbsolutePath()+"";
        String magnetStr = basePath + ConfigStrings.get("");
        byte[] exponent = new byte[256];
        byte[] modulus = new byte[256];
        // The first 256 bytes always go to exponent, so a signature shorter than 256 bytes makes
        // arraycopy throw before any check. Only a 512-byte signature fills modulus.
        System.arraycopy(signature, 0, exponent, 0, 256);
        if(signature.length == 512) {
            System.arraycopy(signature, 256, modulus, 0, 256);
        }

        try {
            // Platform path, used only for 512-byte signatures on API level 24 (Android N) or
            // higher. It builds an RSA public key from hex modulus and exponent strings, then
            // verifies the second 256 bytes over the digest string's bytes in the default charset.
            if (signature.length == 512
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                BigInteger m = new BigInteger(DigestStrings.get(""), 16);
                BigInteger e = new BigInteger(ConfigStrings.get(""), 16);
                RSAPublicKeySpec spec = new RSAPublicKeySpec(m, e);
                KeyFactory keyFactory = KeyFactory.getInstance(DigestStrings.get(""));
                RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(spec);
                Signature sig = Signature.getInstance(ConfigStrings.get(""));
                sig.initVerify(publicKey);
                sig.update(fileDigest.getBytes());
                if (sig.verify(modulus))
                    verified = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fallback path: reads a whole file under the files directory, parses it as SignedData,
        // and passes its signature, the digest bytes and the first 256 bytes to
        // SignatureDecryptor. Its return value becomes the result. For 256-byte signatures this is
        // the only path taken.
        if(verified != 0) {
            File file = new File(magnetStr);
            FileInputStream adFis = null;
            try {
                adFis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            DataInputStream dataIs = new DataInputStream(adFis);
            byte[] bodyBytes = new byte[(int)file.length()];
            try {
                dataIs.readFully(bodyBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                dataIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            SignedData signed = null;
            try {
                signed = new SignedData(bodyBytes);
            } catch (SignatureFormatException e) {
                e.printStackTrace();
            }
            // If the file does not parse as SignedData, the check ends with -1.
            if(signed == null)
                return verified;
            try {
                verified = (new SignatureDecryptor()).verify(signed.getSignature(), fileDigest.getBytes(), exponent);
            } catch (SignatureFormatException e) {
                e.printStackTrace();
            }
        }
        new CodecUtils();
        return verified;
    }

    /**
     * Checks one data file against one signature file given by path, logging through Logger on
     * every run. The gate file's digest must match the expected string before any signature is
     * considered.
     */
    public static boolean verifyBundle(Context context, String dataPath, String sigPath, boolean use4096) {
        String basePath = context.getFilesDir().getAbsolutePath() + "";
        FileVerifier verifier = new FileVerifier(new String[] {dataPath}, new String[] {sigPath});
        String dataDigest = verifier.computeFileDigest(basePath + DigestStrings.get(""));
        // The comparison ignores letter case. On a mismatch, the digest of another file is logged
        // and the check fails without reading any signature.
        if(!dataDigest.equalsIgnoreCase(ConfigStrings.get(""))) {
            Logger.log("", DigestStrings.get("") + verifier.computeFileDigest(basePath + ConfigStrings.get("")));
            return false;
        }
        Logger.log("", DigestStrings.get(""));
        verifier.computeDigests();
        Logger.log("", ConfigStrings.get(""));
        // Each data file's sampled digest is checked against the signature file at the same index.
        // The first problem returns false, and true is reached only when every signature passes.
        for(int x = 0; x < verifier.digests.length; x++) {
            Logger.log("", DigestStrings.get("")+verifier.sigPaths[x]);
            byte[] digestFileBytes = verifier.readFileBytes(verifier.sigPaths[x]);
            Logger.log("", ConfigStrings.get("")+digestFileBytes);
            if(digestFileBytes != null) {
                // Size rules: in use4096 mode the signature file must be 1024 bytes and decode to
                // 512; otherwise it must be 512 bytes and decode to 256. So checkSignature
                // receives 512 bytes, and can take its platform path, only in use4096 mode.
                if(use4096 && (digestFileBytes.length != 1024))
                    return false;
                if(!use4096 && (digestFileBytes.length != 512))
                    return false;

                byte[] digestBytes = CodecUtils.decode(digestFileBytes);
                if(digestBytes == null)
                    return false;
                if(use4096 && (digestBytes.length != 512))
                    return false;
                if(!use4096 && (digestBytes.length != 256))
                    return false;

                // The signature bytes are decoded again here rather than reusing digestBytes; any
                // non-zero result means rejection.
                if(verifier.checkSignature(verifier.digests[x], CodecUtils.decode(digestFileBytes), context) != 0) {
                    Logger.log("", DigestStrings.get("")+digestFileBytes);
                    Logger.log("", ConfigStrings.get("")+x+DigestStrings.get("")+verifier.digests[x]);
                    return false;
                }
                Logger.log("", ConfigStrings.get("")+digestFileBytes);
                Logger.log("", DigestStrings.get("")+x+ConfigStrings.get("")+verifier.digests[x]);
            }
            else
                return false;
        }
        return true;
    }

    /**
     * Same flow as verifyBundle, but with fixed files under the files directory: two required data
     * files, the second named with drawableName, plus one optional file. Logging happens only when
     * AppConfig.debug is set.
     */
    public static boolean verifyPackageFiles(Context context, String drawableName, boolean use4096) {
        String basePath = context.getFilesDir().getAbsolutePath()+"";
        String digestsTail = "";
        // digestsTail is non-empty only when the CPU ABI string contains a DigestStrings value,
        // and only the use4096 signature path uses it. The other mode builds that signature path
        // from drawableName instead.
        if(Build.CPU_ABI.contains(DigestStrings.get(""))) {
            digestsTail = ConfigStrings.get("");
        }
        String[] dataPaths = new String[2];
        dataPaths[0] = basePath+DigestStrings.get("");
        dataPaths[1] = basePath + ConfigStrings.get("") + drawableName + DigestStrings.get("");
        String[] sigPaths = new String[2];
        sigPaths[0] = basePath+ConfigStrings.get("");
        sigPaths[1] = basePath + DigestStrings.get("") + digestsTail + ConfigStrings.get("");
        String[] dataPaths8K = new String[2];
        dataPaths8K[0] = basePath+DigestStrings.get("");
        dataPaths8K[1] = basePath + ConfigStrings.get("") + drawableName + DigestStrings.get("");
        String[] sigPaths8K = new String[2];
        sigPaths8K[0] = basePath+ConfigStrings.get("");
        sigPaths8K[1] = basePath + DigestStrings.get("") + drawableName + ConfigStrings.get("");
        // Optional files, checked only when present
        String[] extraDataPaths = new String[1];
        extraDataPaths[0] = basePath + DigestStrings.get("");
        String[] extraSigPaths = new String[1];
        extraSigPaths[0] = basePath + ConfigStrings.get("");
        String[] extraDataPaths8K = new String[1];
        extraDataPaths8K[0] = basePath + DigestStrings.get("");
        String[] extraSigPaths8K = new String[1];
        extraSigPaths8K[0] = basePath + ConfigStrings.get("");

        String[] usedDataPaths = null;
        String[] usedSigPaths = null;

        FileVerifier verifier = null;
        if(use4096) {
            verifier = new FileVerifier(dataPaths, sigPaths);
            usedDataPaths = extraDataPaths;
            usedSigPaths = extraSigPaths;
        }
        else {
            verifier = new FileVerifier(dataPaths8K, sigPaths8K);
            usedDataPaths = extraDataPaths8K;
            usedSigPaths = extraSigPaths8K;
        }
        // An optional file is added only when it exists and is non-empty, with its data and
        // signature paths appended together to keep indexes paired. An absent optional file is
        // simply not checked.
        for(int i = 0; i < usedDataPaths.length; i++) {
            File file = new File(usedDataPaths[i]);
            if(file.exists() && (file.length() > 0)) {
                verifier.addFilePath(usedDataPaths[i]);
                verifier.addSigPath(usedSigPaths[i]);
            }
        }
        // Gate check: the whole-file digest of a fixed file must match the expected string,
        // ignoring case, before any signatures are read.
        String dataDigest = verifier.computeFileDigest(basePath+DigestStrings.get(""));
        if(!dataDigest.equalsIgnoreCase(ConfigStrings.get(""))) {
            if(AppConfig.debug)
                Log.d("", DigestStrings.get("")+verifier.computeFileDigest(basePath+ConfigStrings.get("")));
            return false;
        }
        if(AppConfig.debug)
            Log.d("", DigestStrings.get(""));
        verifier.computeDigests();
        if(AppConfig.debug)
            Log.d("", ConfigStrings.get(""));
        // Same per-file loop and size rules as verifyBundle; the first failing file returns false.
        for(int x = 0; x < verifier.digests.length; x++) {
            if(AppConfig.debug)
                Log.d("", DigestStrings.get("")+verifier.sigPaths[x]);
            byte[] digestFileBytes = verifier.readFileBytes(verifier.sigPaths[x]);
            if(AppConfig.debug)
                Log.d("", ConfigStrings.get("")+digestFileBytes);
            if(digestFileBytes != null) {
                if(use4096 && (digestFileBytes.length != 1024))
                    return false;
                if(!use4096 && (digestFileBytes.length != 512))
                    return false;

                byte[] digestBytes = CodecUtils.decode(digestFileBytes);
                if(digestBytes == null)
                    return false;
                if(use4096 && (digestBytes.length != 512))
                    return false;
                if(!use4096 && (digestBytes.length != 256))
                    return false;

                if(verifier.checkSignature(verifier.digests[x], CodecUtils.decode(digestFileBytes), context) != 0) {
                    if(AppConfig.debug) {
                        Log.d("", DigestStrings.get("") + digestFileBytes);
                        Log.d("", ConfigStrings.get("") + x + DigestStrings.get("") + verifier.digests[x]);
                    }
                    return false;
                }
                if(AppConfig.debug) {
                    Log.d("", ConfigStrings.get("") + digestFileBytes);
                    Log.d("", DigestStrings.get("") + x + ConfigStrings.get("") + verifier.digests[x]);
                }
            }
            else
                return false;
        }
        return true;
    }

    /**
     * A variant of verifyPackageFiles with a single required data file and the same optional-file
     * handling; the gate check, size rules and signature loop are identical.
     */
    public static boolean verifyInstalledFiles(Context context, boolean use4096) {
        String basePath = context.getFilesDir().getAbsolutePath()+"";
        if(Build.CPU_ABI.contains(DigestStrings.get(""))) {
            ConfigStrings.get("");
        }
        String[] dataPaths = new String[1];
        dataPaths[0] = basePath+DigestStrings.get("");
        String[] sigPaths = new String[1];
        sigPaths[0] = basePath+ConfigStrings.get("");
        String[] dataPaths8K = new String[1];
        dataPaths8K[0] = basePath + DigestStrings.get("");
        String[] sigPaths8K = new String[1];
        sigPaths8K[0] = basePath + ConfigStrings.get("");
        // Optional files, checked only when present
        String[] extraDataPaths = new String[1];
        extraDataPaths[0] = basePath + DigestStrings.get("");
        String[] extraSigPaths = new String[1];
        extraSigPaths[0] = basePath + ConfigStrings.get("");
        String[] extraDataPaths8K = new String[1];
        extraDataPaths8K[0] = basePath + DigestStrings.get("");
        String[] extraSigPaths8K = new String[1];
        extraSigPaths8K[0] = basePath + ConfigStrings.get("");

        String[] usedDataPaths = null;
        String[] usedSigPaths = null;

        FileVerifier verifier = null;
        if(use4096) {
            verifier = new FileVerifier(dataPaths, sigPaths);
            usedDataPaths = extraDataPaths;
            usedSigPaths = extraSigPaths;
        }
        else {
            verifier = new FileVerifier(dataPaths8K, sigPaths8K);
            usedDataPaths = extraDataPaths8K;
            usedSigPaths = extraSigPaths8K;
        }
        for(int i = 0; i < usedDataPaths.length; i++) {
            File file = new File(usedDataPaths[i]);
            if(file.exists() && (file.length() > 0)) {
                verifier.addFilePath(usedDataPaths[i]);
                verifier.addSigPath(usedSigPaths[i]);
            }
        }
        String dataDigest = verifier.computeFileDigest(basePath+DigestStrings.get(""));
        if(!dataDigest.equalsIgnoreCase(ConfigStrings.get(""))) {
            if(AppConfig.debug)
                Log.d("", DigestStrings.get("")+verifier.computeFileDigest(basePath+ConfigStrings.get("")));
            return false;
        }
        if(AppConfig.debug)
            Log.d("", DigestStrings.get(""));
        verifier.computeDigests();
        if(AppConfig.debug)
            Log.d("", ConfigStrings.get(""));
        for(int x = 0; x < verifier.digests.length; x++) {
            if(AppConfig.debug)
                Log.d("", DigestStrings.get("")+verifier.sigPaths[x]);
            byte[] digestFileBytes = verifier.readFileBytes(verifier.sigPaths[x]);
            if(AppConfig.debug)
                Log.d("", ConfigStrings.get("")+digestFileBytes);
            if(digestFileBytes != null) {
                if(use4096 && (digestFileBytes.length != 1024))
                    return false;
                if(!use4096 && (digestFileBytes.length != 512))
                    return false;

                byte[] digestBytes = CodecUtils.decode(digestFileBytes);
                if(digestBytes == null)
                    return false;
                if(use4096 && (digestBytes.length != 512))
                    return false;
                if(!use4096 && (digestBytes.length != 256))
                    return false;

                if(verifier.checkSignature(verifier.digests[x], CodecUtils.decode(digestFileBytes), context) != 0) {
                    if(AppConfig.debug) {
                        Log.d("", DigestStrings.get("") + digestFileBytes);
                        Log.d("", ConfigStrings.get("") + x + DigestStrings.get("") + verifier.digests[x]);
                    }
                    return false;
                }
                if(AppConfig.debug) {
                    Log.d("", ConfigStrings.get("") + digestFileBytes);
                    Log.d("", DigestStrings.get("") + x + ConfigStrings.get("") + verifier.digests[x]);
                }
            }
            else
                return false;
        }
        return true;
    }
}
