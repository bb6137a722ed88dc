package app.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class Downloader {

    public static String empty = "";
	private static final int defBufSize = 16384;
	private static final int bufSize = 8192;
    public String currentName = null;

	// X509-encoded RSA public key used to verify the signed base file (placeholder)
	public final byte[] publicKeyBytes = new byte[0];

	public DownloadLogger logger = null;
	private void log(String message) {
		if(logger != null) {
			logger.log(message);
		}
	}

	private void deleteTempFiles() {
		if(entries != null) {
			for(FileEntry entry : entries) {
				File tempFile = new File(entry.tempPath);
				if(tempFile.exists()) {
					log(PatchUtil.text("") + tempFile.getAbsolutePath());
					if(!tempFile.delete()) {
						log(Docs.text("") + tempFile.getAbsolutePath());
					}
				}
			}
			entries = null;
		}
		if(tempDir != null) {
			log(PatchUtil.text("") + tempDir.getAbsolutePath());
			if(!tempDir.delete()) {
				log(Docs.text("") + tempDir.getAbsolutePath());
			}
		}
		tempDir = null;
	}

    private void writeFile(byte[] bytes, String destPath) throws DownloadException {
        try {
            FileOutputStream out = new FileOutputStream(destPath);
            out.write(bytes);
            out.close();
        }
        catch (FileNotFoundException e) {
            throw new DownloadException(-4, PatchUtil.text("") + destPath + Docs.text("") + e.getMessage());
        }
        catch (IOException e) {
            throw new DownloadException(-4, PatchUtil.text("") + destPath + Docs.text("") + e.getMessage());
        }
    }

    public static MessageDigest newDigest() throws DownloadException {
        try {
            return MessageDigest.getInstance(Docs.text(""));
        }
        catch (NoSuchAlgorithmException e) {
            throw new DownloadException(-9, PatchUtil.text("") + e.getMessage());
        }
    }

    public String computedHash;

    // Decodes base64 text; characters outside the alphabet are skipped
    public static byte[] base64Decode(byte[] encoded) {
        int[] base64Chars = new int[255];
        base64Chars[0] = -1;
        base64Chars[1] = -1;
        base64Chars[2] = -1;
        base64Chars[3] = -1;
        base64Chars[4] = -1;
        base64Chars[5] = -1;
        base64Chars[6] = -1;
        base64Chars[7] = -1;
        base64Chars[8] = -1;
        base64Chars[9] = -1;
        base64Chars[10] = -1;
        base64Chars[11] = -1;
        base64Chars[12] = -1;
        base64Chars[13] = -1;
        base64Chars[14] = -1;
        base64Chars[15] = -1;
        base64Chars[16] = -1;
        base64Chars[17] = -1;
        base64Chars[18] = -1;
        base64Chars[19] = -1;
        base64Chars[20] = -1;
        base64Chars[21] = -1;
        base64Chars[22] = -1;
        base64Chars[23] = -1;
        base64Chars[24] = -1;
        base64Chars[25] = -1;
        base64Chars[26] = -1;
        base64Chars[27] = -1;
        base64Chars[28] = -1;
        base64Chars[29] = -1;
        base64Chars[30] = -1;
        base64Chars[31] = -1;
        base64Chars[32] = -1;
        base64Chars[33] = -1;
        base64Chars[34] = -1;
        base64Chars[35] = -1;
        base64Chars[36] = -1;
        base64Chars[37] = -1;
        base64Chars[38] = -1;
        base64Chars[39] = -1;
        base64Chars[40] = -1;
        base64Chars[41] = -1;
        base64Chars[42] = -1;
        base64Chars[43] = 62;
        base64Chars[44] = -1;
        base64Chars[45] = -1;
        base64Chars[46] = -1;
        base64Chars[47] = 63;
        base64Chars[48] = 52;
        base64Chars[49] = 53;
        base64Chars[50] = 54;
        base64Chars[51] = 55;
        base64Chars[52] = 56;
        base64Chars[53] = 57;
        base64Chars[54] = 58;
        base64Chars[55] = 59;
        base64Chars[56] = 60;
        base64Chars[57] = 61;
        base64Chars[58] = -1;
        base64Chars[59] = -1;
        base64Chars[60] = -1;
        base64Chars[61] = -1;
        base64Chars[62] = -1;
        base64Chars[63] = -1;
        base64Chars[64] = -1;
        base64Chars[66] = 1;
        base64Chars[67] = 2;
        base64Chars[68] = 3;
        base64Chars[69] = 4;
        base64Chars[70] = 5;
        base64Chars[71] = 6;
        base64Chars[72] = 7;
        base64Chars[73] = 8;
        base64Chars[74] = 9;
        base64Chars[75] = 10;
        base64Chars[76] = 11;
        base64Chars[77] = 12;
        base64Chars[78] = 13;
        base64Chars[79] = 14;
        base64Chars[80] = 15;
        base64Chars[81] = 16;
        base64Chars[82] = 17;
        base64Chars[83] = 18;
        base64Chars[84] = 19;
        base64Chars[85] = 20;
        base64Chars[86] = 21;
        base64Chars[87] = 22;
        base64Chars[88] = 23;
        base64Chars[89] = 24;
        base64Chars[90] = 25;
        base64Chars[91] = -1;
        base64Chars[92] = -1;
        base64Chars[93] = -1;
        base64Chars[94] = -1;
        base64Chars[95] = -1;
        base64Chars[96] = -1;
        base64Chars[97] = 26;
        base64Chars[98] = 27;
        base64Chars[99] = 28;
        base64Chars[100] = 29;
        base64Chars[101] = 30;
        base64Chars[102] = 31;
        base64Chars[103] = 32;
        base64Chars[104] = 33;
        base64Chars[105] = 34;
        base64Chars[106] = 35;
        base64Chars[107] = 36;
        base64Chars[108] = 37;
        base64Chars[109] = 38;
        base64Chars[110] = 39;
        base64Chars[111] = 40;
        base64Chars[112] = 41;
        base64Chars[113] = 42;
        base64Chars[114] = 43;
        base64Chars[115] = 44;
        base64Chars[116] = 45;
        base64Chars[117] = 46;
        base64Chars[118] = 47;
        base64Chars[119] = 48;
        base64Chars[120] = 49;
        base64Chars[121] = 50;
        base64Chars[122] = 51;
        base64Chars[123] = -1;
        base64Chars[124] = -1;
        base64Chars[125] = -1;
        base64Chars[126] = -1;
        base64Chars[127] = -1;
        base64Chars[128] = -1;
        base64Chars[129] = -1;
        base64Chars[130] = -1;
        base64Chars[131] = -1;
        base64Chars[132] = -1;
        base64Chars[133] = -1;
        base64Chars[134] = -1;
        base64Chars[135] = -1;
        base64Chars[136] = -1;
        base64Chars[137] = -1;
        base64Chars[138] = -1;
        base64Chars[139] = -1;
        base64Chars[140] = -1;
        base64Chars[141] = -1;
        base64Chars[142] = -1;
        base64Chars[143] = -1;
        base64Chars[144] = -1;
        base64Chars[145] = -1;
        base64Chars[146] = -1;
        base64Chars[147] = -1;
        base64Chars[148] = -1;
        base64Chars[149] = -1;
        base64Chars[150] = -1;
        base64Chars[151] = -1;
        base64Chars[152] = -1;
        base64Chars[153] = -1;
        base64Chars[154] = -1;
        base64Chars[155] = -1;
        base64Chars[156] = -1;
        base64Chars[157] = -1;
        base64Chars[158] = -1;
        base64Chars[159] = -1;
        base64Chars[160] = -1;
        base64Chars[161] = -1;
        base64Chars[162] = -1;
        base64Chars[163] = -1;
        base64Chars[164] = -1;
        base64Chars[165] = -1;
        base64Chars[166] = -1;
        base64Chars[167] = -1;
        base64Chars[168] = -1;
        base64Chars[169] = -1;
        base64Chars[170] = -1;
        base64Chars[171] = -1;
        base64Chars[172] = -1;
        base64Chars[173] = -1;
        base64Chars[174] = -1;
        base64Chars[175] = -1;
        base64Chars[176] = -1;
        base64Chars[177] = -1;
        base64Chars[178] = -1;
        base64Chars[179] = -1;
        base64Chars[180] = -1;
        base64Chars[181] = -1;
        base64Chars[182] = -1;
        base64Chars[183] = -1;
        base64Chars[184] = -1;
        base64Chars[185] = -1;
        base64Chars[186] = -1;
        base64Chars[187] = -1;
        base64Chars[188] = -1;
        base64Chars[189] = -1;
        base64Chars[190] = -1;
        base64Chars[191] = -1;
        base64Chars[192] = -1;
        base64Chars[193] = -1;
        base64Chars[194] = -1;
        base64Chars[195] = -1;
        base64Chars[196] = -1;
        base64Chars[197] = -1;
        base64Chars[198] = -1;
        base64Chars[199] = -1;
        base64Chars[200] = -1;
        base64Chars[201] = -1;
        base64Chars[202] = -1;
        base64Chars[203] = -1;
        base64Chars[204] = -1;
        base64Chars[205] = -1;
        base64Chars[206] = -1;
        base64Chars[207] = -1;
        base64Chars[208] = -1;
        base64Chars[209] = -1;
        base64Chars[210] = -1;
        base64Chars[211] = -1;
        base64Chars[212] = -1;
        base64Chars[213] = -1;
        base64Chars[214] = -1;
        base64Chars[215] = -1;
        base64Chars[216] = -1;
        base64Chars[217] = -1;
        base64Chars[218] = -1;
        base64Chars[219] = -1;
        base64Chars[220] = -1;
        base64Chars[221] = -1;
        base64Chars[222] = -1;
        base64Chars[223] = -1;
        base64Chars[224] = -1;
        base64Chars[225] = -1;
        base64Chars[226] = -1;
        base64Chars[227] = -1;
        base64Chars[228] = -1;
        base64Chars[229] = -1;
        base64Chars[230] = -1;
        base64Chars[231] = -1;
        base64Chars[232] = -1;
        base64Chars[233] = -1;
        base64Chars[234] = -1;
        base64Chars[235] = -1;
        base64Chars[236] = -1;
        base64Chars[237] = -1;
        base64Chars[238] = -1;
        base64Chars[239] = -1;
        base64Chars[240] = -1;
        base64Chars[241] = -1;
        base64Chars[242] = -1;
        base64Chars[243] = -1;
        base64Chars[244] = -1;
        base64Chars[245] = -1;
        base64Chars[246] = -1;
        base64Chars[247] = -1;
        base64Chars[248] = -1;
        base64Chars[249] = -1;
        base64Chars[250] = -1;
        base64Chars[251] = -1;
        base64Chars[252] = -1;
        base64Chars[253] = -1;
        base64Chars[254] = -1;
        ByteArrayOutputStream decodedBytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < encoded.length) {
            int j1 = base64Chars[encoded[i]];
            if (j1 != -1) {
                int b = j1 << 18;
                int count=0;
                if ((i + 1 < encoded.length)&&(j1 = base64Chars[encoded[i + 1]]) != -1) {
                    b = b | (j1 << 12);
                    count++;
                }
                if ((i + 2 < encoded.length)&&(j1 = base64Chars[encoded[i + 2]]) != -1) {
                    b = b | (j1 << 6);
                    count++;
                }
                if ((i + 3 < encoded.length)&&(j1 = base64Chars[encoded[i + 3]]) != -1) {
                    b = b | j1;
                    count++;
                }
                while (count > 0) {
                    decodedBytes.write((char)((b & 16711680) >> 16));
                    b <<= 8;
                    count--;
                }
                i += 4;
            } else {
                i++;
            }
        }
        return decodedBytes.toByteArray();
    }

    private boolean verifyRemoteManifest() throws DownloadException {
        Pattern versionRegex = Pattern.compile(PatchUtil.text(""));
        Pattern manifestHashRegex = Pattern.compile(Docs.text(""));
        Pattern signatureRegex = Pattern.compile(PatchUtil.text(""));
        String baseUrlFile = baseUrl + "";
        String currentVersion = empty;
        File baseFile = new File(destDir + "");
        try {
            RandomAccessFile handle = new RandomAccessFile(baseFile, Docs.text(""));
            byte[] bytes = new byte[(int) handle.length()];
            handle.read(bytes);
            handle.close();
            Matcher matcher = versionRegex.matcher(new String(bytes));
            if (matcher.find()) {
                currentVersion = matcher.group(1);
                log(PatchUtil.text("") + baseFile.getAbsolutePath() + Docs.text("") + currentVersion);
            }
        }
        catch (IOException e) {
        }
        log(PatchUtil.text("") + baseUrlFile);
        try {
            byte[] bytes = fetchBytes(baseUrlFile, false);
            log(Docs.text(""));
            String content = new String(bytes);
            Matcher matcherVersion = versionRegex.matcher(content);
            Matcher matcherHash = manifestHashRegex.matcher(content);
            Matcher matchedSignature = signatureRegex.matcher(content);
            if (!matcherVersion.find() || !matcherHash.find() || !matchedSignature.find()) {
                throw new DownloadException(-10, PatchUtil.text(""));
            }
            String newVersion = matcherVersion.group(1);
            log(Docs.text("") + newVersion);
            if (newVersion.equals(currentVersion)) {
                return true;
            }
            else {
                expectedHash = matcherHash.group(1);
                String signatureBase64 = matchedSignature.group(1);
                try {
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
                    KeyFactory publicKeyFactory = KeyFactory.getInstance(PatchUtil.text(""));
                    PublicKey publicKey = publicKeyFactory.generatePublic(keySpec);
                    Cipher cipher = Cipher.getInstance(Docs.text(""));
                    cipher.init(Cipher.DECRYPT_MODE, publicKey);
                    byte[] decryptedBytes = cipher.doFinal(base64Decode(signatureBase64.getBytes()));
                    String decryptedString = new String(decryptedBytes);
                    Matcher matcherDecryptedVersion = versionRegex.matcher(decryptedString);
                    Matcher matcherDecryptedHash = manifestHashRegex.matcher(decryptedString);
                    if (matcherDecryptedVersion.find() && matcherDecryptedHash.find()) {
                        if (!newVersion.equalsIgnoreCase(matcherDecryptedVersion.group(1)) || !expectedHash.equalsIgnoreCase(matcherDecryptedHash.group(1))) {
                            throw new DownloadException(-10, Docs.text(""));
                        }
                        log(PatchUtil.text(""));
                        parseManifest(baseUrl.substring(0, baseUrl.length() - 1) + Docs.text("") + newVersion + PatchUtil.text(""), true);
                        FileEntry baseEntry = new FileEntry();
                        baseEntry.path = "";
                        baseEntry.checksum = empty;
                        baseEntry.url = null;
                        baseEntry.tempPath = tempDir + File.separator + "";
                        baseEntry.existingPath = baseFile.getAbsolutePath();
                        entries.add(baseEntry);
                        writeFile(bytes, baseEntry.tempPath);
                        return true;
                    }
                    else {
                        throw new DownloadException(-10, PatchUtil.text(""));
                    }
                }
                catch (InvalidKeyException e) {
                    e.printStackTrace();
                    throw new DownloadException(-9, Docs.text("") + e.getMessage());
                }
                catch (BadPaddingException | IllegalBlockSizeException e) {
                    throw new DownloadException(-10, Docs.text(""));
                }
                catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                    throw new DownloadException(-9, Docs.text("") + e.getMessage());
                }
                catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                    throw new DownloadException(-9, Docs.text("") + e.getMessage());
                }
                catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new DownloadException(-9, PatchUtil.text("") + e.getMessage());
                }
            }
        }
        catch (DownloadException e) {
            log(PatchUtil.text("") + baseUrlFile + Docs.text(""));
            throw e;
        }
    }

    private String toHex(byte[] bytes) {
        String result = empty;
        for (byte aByte : bytes) {
            result += String.format(Docs.text(""), aByte & 0xFF);
        }
        return result;
    }

    private byte[] fetchBytes(String urlString, boolean compressed) throws DownloadException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        fetchTo(urlString, outputStream, compressed);
        return outputStream.toByteArray();
    }

    private void fetchTo(String urlString, OutputStream destination, boolean compressed) throws DownloadException {
        log(PatchUtil.text("") + (compressed ? Docs.text("") : empty) + PatchUtil.text("") + urlString);
        try {
            URL url = new URL(urlString);
            if (skipFileUrls && url.getProtocol().equalsIgnoreCase(Docs.text(""))) {
                return;
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(PatchUtil.text(""));
            conn.setRequestProperty(Docs.text(""), PatchUtil.text(""));
            conn.setInstanceFollowRedirects(true);
            if (logLevel > 1) {
                log(Docs.text("") + conn.getRequestMethod() + PatchUtil.text("") + conn.getURL().toString());
                Map<String, List<String>> requestProperties = conn.getRequestProperties();
                for (String key : requestProperties.keySet()) {
                    for (String value : requestProperties.get(key)) {
                        log(Docs.text("") + key + PatchUtil.text("") + value);
                    }
                }
            }
            try {
                conn.connect();
                if (logLevel > 1) {
                    log(Docs.text("") + conn.getResponseCode() + PatchUtil.text("") + conn.getResponseMessage());
                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                    for (String headerName : headerFields.keySet()) {
                        for (String headerValue : headerFields.get(headerName)) {
                            log(Docs.text("") + headerName + PatchUtil.text("") + headerValue);
                        }
                    }
                }
                MessageDigest digest = newDigest();
                bytesDownloaded = 0;
                computedHash = empty;
                InputStream sourceStream;
                if(compressed) {
                    try {
                        sourceStream = new GZIPInputStream(conn.getInputStream());
                    }
                    catch (IOException e) {
                        throw new DownloadException(-8, Docs.text("") + e.getMessage());
                    }
                }
                else sourceStream = conn.getInputStream();
                byte[] buffer = new byte[defBufSize];
                int bytesRead;
                while ((bytesRead = sourceStream.read(buffer)) > 0) {
                    if (currentName != null && progressListener != null) {
                        if ((currentFileBytes += bytesRead) > totalBytes) {
                            currentFileBytes = totalBytes;
                        }
                        if (logLevel > 2) {
                            log(PatchUtil.text("") + currentName + Docs.text("") + currentFileBytes + PatchUtil.text("") + totalBytes);
                        }
                        progressListener.onProgress(currentName, currentFileBytes, totalBytes);
                        if (logLevel > 2) {
                            log(Docs.text(""));
                        }
                    }
                    synchronized (this) {
                        if (cancelled) {
                            log(PatchUtil.text(""));
                            throw new DownloadException(-6, Docs.text(""));
                        }
                    }
                    digest.update(buffer, 0, bytesRead);
                    destination.write(buffer, 0, bytesRead);
                    bytesDownloaded += bytesRead;
                }
                if(bytesRead == -1 && bytesDownloaded == 0) {
                    throw new DownloadException(-8, PatchUtil.text(""));
                }
                computedHash = toHex(digest.digest());
                log(Docs.text("") + bytesDownloaded + PatchUtil.text("") + computedHash);
            }
            catch (IOException e) {
                throw new DownloadException(-8, Docs.text("") + e.getMessage());
            }
        }
        catch (MalformedURLException e) {
            throw new DownloadException(-1, PatchUtil.text("") + e.getMessage());
        }
        catch (IOException e) {
            throw new DownloadException(-8, Docs.text("") + e.getMessage());
        }
    }

    private void copyFile(String sourcePath, String destPath) throws DownloadException {
        byte[] buffer = new byte[bufSize];
        int bytesRead;
        try {
            FileInputStream in = new FileInputStream(sourcePath);
            File destFile = new File(destPath);
            File parent = destFile.getParentFile();
            if(parent != null && !parent.exists()) {
                if(!parent.mkdirs()) {
                    throw new DownloadException(-7, PatchUtil.text("") + parent.getAbsolutePath());
                }
            }
            try {
                FileOutputStream out = new FileOutputStream(destPath);
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.close();
                in.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw new DownloadException(-7, PatchUtil.text("") + destPath + Docs.text("") + e.getMessage());
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(-4, Docs.text("") + sourcePath + PatchUtil.text("") + e.getMessage());
        }
    }

    private void parseManifest(String manifestPath, boolean compressed) throws DownloadException {
        totalBytes = currentFileBytes = 0;
        log(PatchUtil.text("") + manifestPath);
        byte[] bytes = fetchBytes(manifestPath, false);
        MessageDigest digest = newDigest();
        String computedHash = toHex(digest.digest(bytes));
        if(expectedHash != null && !computedHash.equalsIgnoreCase(expectedHash)) {
            log(Docs.text("") + computedHash + PatchUtil.text("") + expectedHash);
            throw new DownloadException(-10, Docs.text(""));
        }
        String content = new String(bytes);
        log(PatchUtil.text(""));
        String[] lines = content.split(Docs.text(""));
        int i = 0;
        String currentLabel;
        for(String line : lines) {
            if(line.length() == 0) {
                continue;
            }
            String[] fields = line.split(PatchUtil.text(""));
            if(fields.length < 4) {
                continue;
            }
            i++;
            String currentPath = fields[2];
            String newHash = fields[1];
            currentLabel = fields[0];
            int newFileSize = Integer.parseInt(fields[3]);
            int percentage;
            if(currentLabel.equals(Docs.text("")))
                continue;
            String sourcePath = currentPath;
            if(sourcePath.equals(PatchUtil.text(""))) {
                sourcePath = Docs.text("");
            }
            File destinationFile = new File(destDir + sourcePath);
            try {
                String destDirPath = new File(destDir).getCanonicalPath();
                if(!destinationFile.getCanonicalPath().startsWith(destDirPath.endsWith(File.separator) ? destDirPath : destDirPath + File.separator)) {
                    throw new DownloadException(-7, Docs.text("") + destinationFile.getAbsolutePath());
                }
            }
            catch (IOException e) {
                throw new DownloadException(-7, Docs.text("") + destinationFile.getAbsolutePath() + PatchUtil.text("") + e.getMessage());
            }
            boolean requiresDownload = false;
            // hash of the file already on disk, null if it does not exist
            String computedFileHash = null;
            if(destinationFile.exists()) {
                synchronized (this) {
                    if (cancelled) {
                        throw new DownloadException(-6, PatchUtil.text(""));
                    }
                }
                try {
                    digest = newDigest();
                    FileInputStream in = new FileInputStream(destinationFile);
                    byte[] buffer = new byte[bufSize];
                    int bytesRead;
                    while ((bytesRead = in.read(buffer)) > 0) {
                        digest.update(buffer, 0, bytesRead);
                    }
                    in.close();
                    computedFileHash = toHex(digest.digest());
                    if (!computedFileHash.equalsIgnoreCase(newHash)) {
                        log(Docs.text("") + sourcePath + PatchUtil.text("") + computedFileHash + Docs.text("") + newHash + PatchUtil.text(""));
                        requiresDownload = true;
                    }
                }
                catch (FileNotFoundException e) {
                    throw new DownloadException(-7, Docs.text("") + destinationFile.getAbsolutePath() + PatchUtil.text("") + e.getMessage());
                }
                catch (IOException e) {
                    e.printStackTrace();
                    throw new DownloadException(-7, Docs.text("") + destinationFile.getAbsolutePath() + PatchUtil.text("") + e.getMessage());
                }
            }
            log(Docs.text("") + destinationFile.getAbsolutePath() + PatchUtil.text("") + (newFileSize/1024) + Docs.text("") + (requiresDownload ? PatchUtil.text("") : Docs.text("")) + PatchUtil.text(""));
            FileEntry entry = new FileEntry();
            entry.path = currentPath;
            entry.checksum = newHash;
            if(compressed) {
                currentLabel = currentPath;
                int slashPosition = currentPath.indexOf('/');
                if(slashPosition != -1) {
                    currentLabel = currentPath.substring(slashPosition + 1);
                }
                try {
                    URL url = new URL(baseUrl);
                    if(useMirrors && computedFileHash != null) {
                        String mirrorUrl = new URL(url.getProtocol(),url.getHost(), url.getPort(), Docs.text("")).toString();
                        for(percentage = 0; percentage < 4; percentage++) {
                            mirrorUrl += newHash.toUpperCase().charAt(percentage) + "";
                        }
                        entry.mirrorUrl = mirrorUrl + computedFileHash.toLowerCase() + PatchUtil.text("") + newHash.toLowerCase() + Docs.text("") + currentLabel + PatchUtil.text("");
                    }
                    entry.url = new URL(url.getProtocol(), url.getHost(), url.getPort(), Docs.text("")).toString();
                    for(percentage = 0; percentage < 4; percentage++)
                        entry.url += newHash.toUpperCase().charAt(percentage) + "";
                    entry.url += currentLabel.toLowerCase() + PatchUtil.text("") + newHash + Docs.text("");
                }
                catch (MalformedURLException e) {
                    throw new DownloadException(-1, PatchUtil.text("") + baseUrl + Docs.text("") + e.getMessage());
                }
            }
            else {
                entry.url = baseUrl + PatchUtil.text("") + currentPath + Docs.text("");
            }
            entry.tempPath = tempDir + File.separator + new File(sourcePath).getName() + PatchUtil.text("") + newHash;
            entry.existingPath = destinationFile.getAbsolutePath();
            entry.size = newFileSize;
            entries.add(entry);
            totalBytes += newFileSize;
        }
        if(i == 0) {
            throw new DownloadException(-8, Docs.text(""));
        }
    }

    public final class FileEntry {
        public String path;
        public int size;
        public String checksum;
        public String tempPath;
        public String url;
        public String mirrorUrl;
        public String existingPath;
    }


    public String baseUrl = null;
    public String destDir = null;
	public String outputDir = null;
	public String expectedHash = null;
	public String username = null;
    public String password = null;
	public ProgressListener progressListener = null;
	public int logLevel = 1;
	public long bytesDownloaded = 0L;
	public int currentFileBytes = 0;
    public List<FileEntry> entries = null;
	public int totalBytes = 0;
	public boolean useMirrors = true;
	public boolean checkManifest = true;
	public boolean skipFileUrls = false;
    public File tempDir = null;
	public boolean cancelled = false;

	public final void setBaseUrl(String baseUrl, String userPassString) throws DownloadException {
        this.baseUrl = baseUrl;
		if(userPassString != null) {
			int colonPos = userPassString.indexOf(':');
			if(colonPos < 1 || colonPos == userPassString.length() - 1) {
				throw new DownloadException(-2, Docs.text(""));
			}
			else {
                this.username = userPassString.substring(0, colonPos);
                this.password = userPassString.substring(colonPos+1);
			}
		}
		else {
			this.username = this.password = null;
		}
	}

	public final void setDestDir(String destDir) {
        this.destDir = destDir;
	}

	public final void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
	}

	public final void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
	}

	public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
	}

	public final void setLogger(DownloadLogger logger) {
        this.logger = logger;
	}

    public final boolean download() throws DownloadException {
		synchronized (this) {
			cancelled = false;
		}
        if(username != null)
            Authenticator.setDefault(new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
            });

        if(baseUrl == null)
            throw new DownloadException(-3, PatchUtil.text(""));

		if(destDir == null)
			throw new DownloadException(-3, Docs.text(""));

		if(outputDir == null)
			throw new DownloadException(-3, PatchUtil.text(""));

		if(!baseUrl.endsWith("")) {
            baseUrl += "";
		}

		if(!destDir.endsWith(File.separator))
            destDir += File.separator;

		if(!outputDir.endsWith(File.separator))
            outputDir += File.separator;

		if(!checkManifest) {
			log(Docs.text(""));
		}

        log(PatchUtil.text("") + baseUrl + Docs.text("") + destDir + PatchUtil.text("") + outputDir + (username != null ? Docs.text("") + username + PatchUtil.text("") + "********" : empty) + (checkManifest ? Docs.text("") : empty) + (skipFileUrls ? PatchUtil.text("") : empty) + (useMirrors ? Docs.text("") : empty));

		String tempFile = outputDir + PatchUtil.text("");
        String tempDirPath = outputDir + Docs.text("") + new Random().nextLong();
        tempDir = new File(tempDirPath);
		if(!tempDir.exists()) {
			log(PatchUtil.text("") + tempDir.getAbsolutePath());
			if(!tempDir.mkdir()) {
				throw new DownloadException(-4, Docs.text("") + tempDirPath + PatchUtil.text("") + outputDir);
			}
		}

		try {
            entries = new ArrayList<>();
			if(!checkManifest || !verifyRemoteManifest()) {
                parseManifest(baseUrl + Docs.text(""), false);
			}
			if(!entries.isEmpty()) {
                for(FileEntry fileEntry : entries) {
					if(fileEntry.url != null) {
                        currentName = fileEntry.path;
						if(fileEntry.mirrorUrl != null) {
							try {
								RandomAccessFile existingHandle;
								existingHandle = new RandomAccessFile(fileEntry.existingPath, PatchUtil.text(""));
								if(!PatchUtil.hasHeader(existingHandle)) {
									log(Docs.text("") + fileEntry.path + PatchUtil.text(""));
								}
								else {
									log(Docs.text("") + fileEntry.path + PatchUtil.text("") + fileEntry.mirrorUrl);
									fetchTo(fileEntry.mirrorUrl, new FileOutputStream(tempFile), true);
									log(Docs.text("") + fileEntry.mirrorUrl + PatchUtil.text("") + tempFile + Docs.text("") + fileEntry.existingPath);
									PatchUtil patchUtil = new PatchUtil();
                                    byte[] patchedHash = patchUtil.applyPatch(existingHandle, new RandomAccessFile(tempFile, PatchUtil.text("")), new FileOutputStream(fileEntry.tempPath));
                                    String computedFileHash = toHex(patchedHash);
									if(!computedFileHash.equalsIgnoreCase(fileEntry.checksum)) {
										log(Docs.text("") + toHex(patchedHash) + PatchUtil.text("") + fileEntry.checksum + Docs.text(""));
										new File(fileEntry.tempPath).delete();
									}
									log(PatchUtil.text("") + fileEntry.path + Docs.text(""));
								}
							}
							catch(Exception e) {
								log(PatchUtil.text("") + e.getMessage());
								new File(fileEntry.tempPath).delete();
                                if(cancelled)
                                    throw new DownloadException(-6);
							}
                            finally {
                                new File(tempFile).delete();
                            }
						}
						if(!new File(fileEntry.tempPath).exists()) {
							log(Docs.text("") + fileEntry.path + PatchUtil.text("") + fileEntry.url);
							fetchTo(fileEntry.url, new FileOutputStream(fileEntry.tempPath), true);
							if(!computedHash.equalsIgnoreCase(fileEntry.checksum)) {
								log(Docs.text("") + fileEntry.path + PatchUtil.text("") + computedHash + Docs.text("") + fileEntry.checksum + PatchUtil.text(""));
								throw new DownloadException(-5, Docs.text(""));
							}
							log(PatchUtil.text("") + fileEntry.path + Docs.text("") + fileEntry.tempPath);
						}
					}
				}
				log(PatchUtil.text("") + destDir);
                for(FileEntry fileEntry : entries) {
					synchronized (this) {
						if(cancelled) {
							throw new DownloadException(-6, Docs.text(""));
						}
					}
					log(PatchUtil.text("") + fileEntry.tempPath + Docs.text("") + fileEntry.existingPath);
					copyFile(fileEntry.tempPath, fileEntry.existingPath);
				}
				log(PatchUtil.text(""));
				return true;
			}
            log(Docs.text("") + destDir + PatchUtil.text(""));
			return false;
		}
		catch (FileNotFoundException e) {
			throw new DownloadException(-4, Docs.text("") + e.getMessage());
		}
		finally {
            deleteTempFiles();
		}
	}

}
