/*
 * Prepares the files, version settings and downloads that an offline antivirus engine needs before
 * it starts. fetchRemoteConfig downloads a properties list from an address built on
 * ScanTask.updateUrl, fills missing keys with ScanTask's built-in versions, and hands both
 * versions to writePropertiesFile. loadDecodedProperty later reads the engine value back, turns
 * its hex text into bytes and XORs them with xorKey, and initAntivirus passes the result to
 * BDOfflineAVSDK. downloadFile saves a URL's body under the app's files directory and records the
 * response code and server date in static fields that the getters expose. Timeouts and the debug
 * and progress flags come from static fields of ScanTask, and many I/O failures are printed and
 * swallowed rather than thrown.
 */
package app.update;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVSDK;

import app.display.Logger;
import app.display.NativeLoader;
import app.display.ZipUtil;
import app.download.SdkInitException;
import crypto.DigestStrings;
import app.strings.StringDecryptorB;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class SdkConfigUtils {

	/**
	 * Written only by setServerDate, which downloadFile calls after formatting the server's date
	 * header; it is static, so it holds the value from the most recent download.
	 */
	public static String serverDate;
	/**
	 * Set by downloadFile to the decimal text of the HTTP status, for example "200", once a body
	 * has been read without a timeout or protocol error.
	 */
	public static String lastResponseCode;
	/**
	 * Key bytes for xorBytes when loadDecodedProperty turns the stored hex value back into text;
	 * it must be assigned before initAntivirus is called.
	 */
	public static String xorKey = "";
	
	/**
	 * Tries up to four base paths in turn: a path built from the package name, the files directory
	 * after a text replacement, the native library directory, and a fixed path. Each one is tested
	 * by appending a suffix and checking that the result exists. The first base whose test passes
	 * is returned, and the fixed fourth path is returned even when its test fails.
	 */
	public static String resolveStorageDir(Context context) {
		
		String path = DigestStrings.a("") + context.getPackageName() + StringDecryptorB.a("");
		File dir = new File(path + DigestStrings.a(""));
		
		Logger.log(StringDecryptorB.a(""), path + DigestStrings.a("") + dir.exists());
		// Only reached when the package-name candidate is missing; each later block likewise runs
		// only if every earlier candidate failed.
		if (!dir.exists()) {
			path = context.getFilesDir().getAbsolutePath().replace(StringDecryptorB.a(""), "") + DigestStrings.a("");
			dir = new File(path + StringDecryptorB.a(""));
			Logger.log(DigestStrings.a(""), path + StringDecryptorB.a("") + dir.exists());
		}
		if (!dir.exists()) {
			path = getNativeLibraryDir(context);
			dir = new File(path + DigestStrings.a(""));
			Logger.log(StringDecryptorB.a(""), path + DigestStrings.a("") + dir.exists());
		}
		if (!dir.exists()) {
			path = StringDecryptorB.a("");
			dir = new File(path + DigestStrings.a(""));
			Logger.log(StringDecryptorB.a(""), path + DigestStrings.a("") + dir.exists());
		}
		Logger.log(StringDecryptorB.a(""), DigestStrings.a("") + path);
		return path;
	}
	
	public static String getNativeLibraryDir(Context context) {
		// Appending "" turns a null nativeLibraryDir into the text "null" instead of returning
		// null.
		return context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "";
	}
	
	/**
	 * Removes only the plain files directly inside dirPath; subdirectories and their contents are
	 * left in place.
	 */
	public static void deleteDirectory(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return;
		}
		try {
			// listFiles returns null if the directory cannot be read; the NullPointerException
			// that follows is swallowed by the catch below.
			for (File file : dir.listFiles()) {
				if (!file.isDirectory()) {
					file.delete();
				}
			}
		} catch (Exception e) {
		}
		// File.delete only removes an empty directory, so this returns false and leaves dirPath in
		// place whenever a subdirectory or an undeleted file remains.
		dir.delete();
	}
	
	/**
	 * Creates the files directory if it is missing, deletes six fixed file names from it, then
	 * deletes any plain file whose name contains a given substring.
	 */
	public static void cleanOldFiles(Context context) {
		File dataDir = new File(context.getFilesDir().getAbsolutePath());
		if (!dataDir.exists()) {
			dataDir.mkdirs();
		}
		String[] toDeleteRoot = { StringDecryptorB.a(""),
				DigestStrings.a(""),
				StringDecryptorB.a(""), 
				DigestStrings.a(""),															 
				StringDecryptorB.a(""),
				DigestStrings.a("")};
		for (String name : toDeleteRoot) {
			File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + name);
			if (file.exists()) {
				Logger.log(StringDecryptorB.a(""), DigestStrings.a("") + name);
				file.delete();
			}
		}
		// A second pass so that files with varying names are also removed; directories are skipped
		// even when their names match.
		for (File file : dataDir.listFiles()) {
			if (!file.isDirectory() && file.getName().contains(StringDecryptorB.a("")) ) {
				Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + file.getName());
				file.delete();
			}
		}
	
	}
	
	public static String getCurrentTimestamp() {
		// Uses the default locale and time zone, so the same instant can produce different text on
		// different devices.
		SimpleDateFormat sdf = new SimpleDateFormat(DigestStrings.a(""));
		return sdf.format(new Date());
	}

	/**
	 * The NativeLoader x86 check is tried first, so it wins over any ABI text. Otherwise
	 * Build.CPU_ABI is tested for two substrings in order, the first match decides, and a third
	 * value is the fallback.
	 */
	public static String getCpuArchitecture(Context context) {
		String architecture;
		if (NativeLoader.isX86Device(context)) {
			architecture = DigestStrings.a("");
		} else {
			String systemAbi = Build.CPU_ABI;
			if (systemAbi.contains(StringDecryptorB.a(""))) {
				architecture = DigestStrings.a("");
			} else if (systemAbi.contains(StringDecryptorB.a(""))) {
				architecture = DigestStrings.a("");
			} else {
				architecture = StringDecryptorB.a("");
			}
		}
		return architecture;
	}
	
	/**
	 * Stores the engine and database versions as two properties in a file named by dirPath plus a
	 * suffix, creating dirPath first.
	 */
	public static void writePropertiesFile(String dirPath, String engineVers, String databaseVers) {
		new File(dirPath).mkdirs();
		String configPath = dirPath + StringDecryptorB.a("");
		Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + configPath);
		Properties prop = new Properties();
		FileOutputStream fileOut = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(DigestStrings.a(""), engineVers);
			map.put(StringDecryptorB.a(""), databaseVers);
			// HashMap order is unspecified, so the keys may be written in either order; the file
			// is reopened and rewritten after each key is set, and the second write holds both
			// keys.
			Object[] arrayKeys = map.keySet().toArray();
			for (int index = 0; index < map.size(); index++) {
				prop.setProperty(arrayKeys[index].toString(), map.get(arrayKeys[index].toString()));
				fileOut = new FileOutputStream(configPath);
				try {
					prop.store(fileOut, "");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					ZipUtil.closeOutputQuietly(fileOut);
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception e) {
					// unexpected error...
				}
			}
		}
		Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + (new File(configPath)).exists());
	}
	
	/**
	 * Downloads a properties list, reads the engine and database versions from it and saves them
	 * with writePropertiesFile under filesPath. On any failure the stack trace is printed and
	 * nothing is written.
	 */
	public static void fetchRemoteConfig(String filesPath) {	
		
		
		// For an update URL containing a certain marker, a host is resolved first with
		// isHostReachable, and the method returns silently if that does not finish in time.
		if (ScanTask.updateUrl.contains(StringDecryptorB.a(""))) {
			if (!isHostReachable(DigestStrings.a(""))) {
				return;
			}
		}
		
		String strURL = ScanTask.updateUrl + StringDecryptorB.a("");
		BufferedInputStream input = null;
		Properties downloadedProps = new Properties();
		try {

			HttpURLConnection conn = (HttpURLConnection) new URL(strURL).openConnection();
			conn.setRequestMethod(DigestStrings.a(""));
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Only the connect timeout is set here; no read timeout is set.
			conn.setConnectTimeout(3000); // 3 seconds, connection timeout

			// For HTTPS URLs containing a certain marker, an SSLContext for one named protocol is
			// used, with a second name tried if the first is unavailable.
			if (conn instanceof HttpsURLConnection && strURL.contains(StringDecryptorB.a(""))) {
				SSLContext context;
				try {
					context = SSLContext.getInstance(DigestStrings.a(""));
				} catch (Exception ex) {
					context = SSLContext.getInstance(StringDecryptorB.a(""));
				}
				// Null key managers, trust managers and random source make the context use the
				// platform defaults.
				context.init(null, null, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
			}

			input = new BufferedInputStream(conn.getInputStream());
			downloadedProps.load(input);
			String engineVers = downloadedProps.getProperty(DigestStrings.a(""));
			Logger.log(StringDecryptorB.a(""), DigestStrings.a("") + engineVers);
			String databaseVers = downloadedProps.getProperty(StringDecryptorB.a(""));
			Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + databaseVers);
			// A key missing from the download falls back to the version built into ScanTask, so
			// the file written below always gets a value for both keys.
			if (engineVers == null) {
				engineVers = ScanTask.engineVersion;
			}
			if (databaseVers == null) {
				databaseVers = ScanTask.databaseVersion;
			}
			Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + engineVers);
			Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + databaseVers);
			writePropertiesFile(filesPath, engineVers, databaseVers);
			input.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
					if (ScanTask.debug) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Reads the decoded engine value from a file under filesPath and passes it with the context
	 * and both paths to BDOfflineAVSDK.d, whose SdkInitException reaches the caller. The instance
	 * returned is the one built on the first line.
	 */
	public static BDOfflineAVSDK initAntivirus(Context context, String filesPath, String dbPath) throws SdkInitException {
		BDOfflineAVSDK sdk = new BDOfflineAVSDK();
		BDOfflineAVSDK.d(context, filesPath, dbPath, loadDecodedProperty(filesPath + DigestStrings.a("")));
		return sdk;
	}
	
	/**
	 * Despite its name, filesPath here is only a prefix: the file actually read is filesPath plus
	 * a suffix, and the value comes from ScanTask.engineVersion when the file or key is missing.
	 */
	public static String loadDecodedProperty(String filesPath) {
		String propertyValue = "";
		File configFile = new File(filesPath + StringDecryptorB.a(""));
		Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + configFile.exists());
		try {

			if (configFile.exists()) {
				Properties prop = new Properties();
				// This FileInputStream is never closed in this method.
				prop.load(new FileInputStream(filesPath + StringDecryptorB.a("")));
				propertyValue = prop.getProperty(DigestStrings.a(""));
				Logger.log(StringDecryptorB.a(""), DigestStrings.a("") + propertyValue);
				if (propertyValue == null) {
					propertyValue = ScanTask.engineVersion;
				}
			} else {
				propertyValue = ScanTask.engineVersion;
			}

			// The value is parsed as base-16. BigInteger.toByteArray adds a leading zero byte when
			// the top bit is set, so "ff" becomes the bytes 0x00 0xFF before XOR. trim then strips
			// leading and trailing characters at or below a space, including any such byte.
			return (new String((xorBytes((new BigInteger(propertyValue, 16)).toByteArray(), xorKey.getBytes())))).trim();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Read errors give "", but a value that is not valid hex throws a
			// NumberFormatException, which reaches the caller.
			return "";
		} catch (IOException e2) {
			e2.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Reads the file with the platform default charset and joins its lines without separators, so
	 * a file holding "a", a line break and "b" gives "ab".
	 */
	public static String readFileAsString(File fl) throws IOException {
		FileInputStream fin = new FileInputStream(fl);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
	
	/**
	 * Here filesPath is the full path of the properties file. Any read failure is turned into a
	 * RuntimeException without a cause, and null is returned when the key is absent.
	 */
	public static String readPropertyFromFile(Context context, String filesPath, String property) {		
		
		Properties prop = null;
		FileInputStream fileIn = null;
		try {			
			new File(context.getFilesDir().getAbsolutePath()).mkdirs();
			new File(filesPath);
			prop = new Properties();            
			fileIn = new FileInputStream(filesPath);
			prop.load(fileIn);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			throw new RuntimeException();
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
			throw new RuntimeException();
		} catch (IOException e4) {
			e4.printStackTrace();
			throw new RuntimeException();
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception ex) {
				} // ignore exception, nothing else we could do here really.
			}
		}
		return prop.getProperty(property);
	}
	
	/**
	 * Returns the properties from the file at the files directory plus sdkDatabasePath plus a
	 * suffix, as a raw Map. A missing file is only logged, so the caller gets an empty map.
	 */
	public static Map loadPropertiesFile(Context context, String sdkDatabasePath) {
		Properties prop = null;
		FileInputStream fileIn = null;
		try {			
			String filesPath = context.getFilesDir().getAbsolutePath() + "";
			new File(filesPath).mkdirs();
			String configPath = filesPath + sdkDatabasePath + DigestStrings.a("");
			File propFile = new File(configPath);
			prop = new Properties();            
			if (!propFile.exists()) {
				Logger.log(StringDecryptorB.a(""), configPath + DigestStrings.a(""));
			} else {
				fileIn = new FileInputStream(configPath);
				// If load fails partway, the exception is printed and the partly filled map is
				// still returned.
				prop.load(fileIn);
			}
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e3) {
			e3.printStackTrace();
		} catch (IOException e4) {
			e4.printStackTrace();
		} finally {
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception ex) {
				} // ignore exception, nothing else we could do here really.
			}
		}
		return prop;
	}
	
	/**
	 * Merges fieldsToUpdate into the existing properties file at the files directory plus
	 * sdkDatabasePath plus a suffix. A missing file raises FileNotFoundException, which is caught,
	 * so nothing is written or deleted.
	 */
	public static void updatePropertiesFile(Context context, String sdkDatabasePath, Map fieldsToUpdate) {
		String filesPath = context.getFilesDir().getAbsolutePath() + "";
		new File(filesPath).mkdirs();
		String configPath = filesPath + sdkDatabasePath + DigestStrings.a("");
		new File(configPath);
		Properties prop = null;
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			prop = new Properties();
			input = new FileInputStream(configPath);
			prop.load(input);
			Object[] arrayKeys = fieldsToUpdate.keySet().toArray();
			for (int index = 0; index < fieldsToUpdate.size(); index++) {
				// Each value is cast to String, so a non-String value throws ClassCastException
				// out of this method. The file is rewritten after every key, and the last write
				// holds all the merged keys.
				prop.setProperty(arrayKeys[index].toString(), (String) fieldsToUpdate.get(arrayKeys[index].toString()));
				output = new FileOutputStream(configPath);
				try {
					prop.store(output, "");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					ZipUtil.closeOutputQuietly(output);
				}
			}
			// After a successful merge, a file named from ScanTask.fileName plus a suffix is
			// deleted from the files directory.
			File oldFile = new File(filesPath + getStoredFileName() + StringDecryptorB.a(""));
			if (oldFile.exists()) {
				oldFile.delete();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception ex) {
			}
		}
	}
	
	public static String getStoredFileName() {
		return ScanTask.fileName;
	}
	
	/**
	 * Appends the bytes of source to the end of dest by opening dest in append mode. copyStream
	 * closes both streams, and the quiet closes below then close them again.
	 */
	public static void appendFile(File source, File dest) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest, true);
		} catch (IOException e) {
			
		}
		try {
			copyStream(in, out);
		} catch  (IOException ex) {
			ex.printStackTrace();
		} finally {
			ZipUtil.closeInputQuietly(in);
			ZipUtil.closeOutputQuietly(out);
		}
	}
	
	/**
	 * Runs a DNS lookup on its own thread so that isHostReachable can stop waiting after a timeout
	 * while the lookup goes on.
	 */
	public static final class HostResolver implements Runnable {
		public String _hostName;
		public InetAddress _address = null;
		
		public HostResolver(String hostName) {
			_hostName = hostName;
		}
		
		/**
		 * Both accessors are synchronized, so the waiting thread sees an address written by the
		 * resolver thread; the address stays null until a lookup succeeds.
		 */
		public synchronized InetAddress getAddress() {
			return _address;
		}
		
		public synchronized void setAddress(InetAddress address) {
			_address = address;
		}

		@Override
		public void run() {
			try {
				// An UnknownHostException leaves the address null, and isHostReachable reads that
				// as unreachable.
				setAddress(InetAddress.getByName(_hostName));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static String getLastResponseCode() {
		return lastResponseCode;
	}

	public static void setLastResponseCode(String response) {
		lastResponseCode = response;
	}
	
	public static String getServerDate() {
		return serverDate;
	}
	
	public static void setServerDate(String date) {
		serverDate = date;
	}
	
	/**
	 * This will copy data from the input stream to the output stream entirely.
	 * The streams will then be closed.
	 * 
	 * @param in
	 *            The input stream. Will be closed after this call
	 * @param out
	 *            The output stream. Will be closed after this call
	 * @throws IOException
	 *             Thrown if there's a problem reading from the input or writing
	 *             to the output stream
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// A 40960-byte buffer (4096 × 10); each read writes only the bytesRead bytes actually
		// filled.
		byte[] b = new byte[4096 * 10];
		int bytesRead;

		while ((bytesRead = in.read(b)) != -1) {
			out.write(b, 0, bytesRead);
		}
		out.flush();
		out.close();
		in.close();
	}

	/**
	 * Closes a stream safely, printing any exceptions that may occur.
	 */
	public static void closeQuietly(FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The output has the same length as data. Each byte is XORed with a key byte chosen by index
	 * j.
	 */
	public static byte[] xorBytes(byte[] data, byte[] key) {
        int l_data = data.length;
        int l_key = key.length;

        byte[] encData = new byte[l_data];

        // With a three-byte key, j takes the values 0, 1, 2, 1, 2, 1, …, so key[0] is used only
        // for the first data byte.
        int j = 0;
        for (int i = 0; i < l_data; i++) {
            encData[i] = (byte) (data[i] ^ key[j]);
            // after wrapping, the key index continues at 1
            if (j >= l_key - 1) {
                j = 0;
            }
            j++;
        }

        return encData;
    }
	
	/**
	 * Fetches serverUrl plus input into the files directory under the name in output. It returns
	 * the file only when the body length matches the Content-Length header and the status is not
	 * 404; otherwise it returns null.
	 */
	public static File downloadFile(Context context, String serverUrl, String input, String output) {
		String filesPath = context.getFilesDir().getAbsolutePath() + "";
		new File(filesPath).mkdirs();
		String outputFileName = filesPath + output;
		HttpURLConnection con = null;
		BufferedInputStream input2 = null;
		FileOutputStream output2 = null;
		try {
			con = (HttpURLConnection) new URL(serverUrl + input).openConnection();
			con.setRequestMethod(StringDecryptorB.a(""));
			con.setDoInput(true);
			con.setConnectTimeout(3000);
			// 60 seconds read timeout unless a timeout in seconds is configured
			int seconds;
			// ScanTask.readTimeout is in seconds, so 30 becomes 30000 ms; zero or a negative value
			// selects 60000 ms.
			if ((seconds = ScanTask.readTimeout) > 0) {
				con.setReadTimeout(Long.valueOf(seconds * 1000L).intValue());
			} else {
				con.setReadTimeout(60000);
			}
			if (con instanceof HttpsURLConnection && serverUrl.contains(DigestStrings.a(""))) {
				SSLContext context2;
				try {
					context2 = SSLContext.getInstance(StringDecryptorB.a(""));
				} catch (Exception ex) {
					context2 = SSLContext.getInstance(DigestStrings.a(""));
				}
				context2.init(null, null, null);
				((HttpsURLConnection) con).setSSLSocketFactory(context2.getSocketFactory());
			}
			// Error statuses are only logged with their response body, and reading continues;
			// getInputStream then throws for such statuses, and the outer catch returns null.
			if (con.getResponseCode() >= 400) {
				Log.d(StringDecryptorB.a(""), DigestStrings.a("") + con.getResponseCode());
				if (con.getErrorStream() != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getErrorStream(), StringDecryptorB.a("")));
					String line;
					while ((line = reader.readLine()) != null) {
						Log.d(DigestStrings.a(""), StringDecryptorB.a("") + line);
					}
				} else {
					Log.d(DigestStrings.a(""), StringDecryptorB.a(""));
				}
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat(StringDecryptorB.a(""));
			// new Date(String) parses the header text; a missing or unparseable header throws,
			// which sends control to the outer catch and returns null before anything is written.
			String strReceived = con.getHeaderField(DigestStrings.a(""));
			setServerDate(sdf.format(new Date(strReceived)));
			File result = new File(outputFileName);
			output2 = new FileOutputStream(result);
			input2 = new BufferedInputStream(con.getInputStream());
			final int FILE_MAX_BUFFER_SIZE = 1024;
			byte[] temp = new byte[FILE_MAX_BUFFER_SIZE];
			int bytesRead = 0;
			long nowprv = System.currentTimeMillis();
			int totalRead = 0;
			try {
				while ((bytesRead = input2.read(temp)) > 0) {
					output2.write(temp, 0, bytesRead);
					output2.flush();
					totalRead += bytesRead;
					// Progress is reported only when ScanTask.reportProgress is set and the URL
					// contains one of two markers; the total passed is Content-Length, which is -1
					// when the server does not send it.
					if (ScanTask.reportProgress && (serverUrl.contains(DigestStrings.a("")) || serverUrl.contains(StringDecryptorB.a("")))) {
						DebugLog.logProgress("", totalRead, con.getContentLength());
					}
				}
			} catch (SocketTimeoutException ste) {
				Logger.log(DigestStrings.a(""), StringDecryptorB.a("") + (System.currentTimeMillis() - nowprv));
				try {
					output2.close();
					input2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			} catch (ProtocolException pe) {
				Logger.log(DigestStrings.a(""), StringDecryptorB.a(""));
				try {
					output2.close();
					input2.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			if (ScanTask.debug) {
				Log.d(DigestStrings.a(""), StringDecryptorB.a("") + con.getResponseCode());
			}
			setLastResponseCode(Integer.toString(con.getResponseCode()));
			output2.close();
			input2.close();
			// getContentLength is -1 when the length is unknown, so such a download always yields
			// null even when the body was read in full.
			if (totalRead != con.getContentLength() || con.getResponseCode() == 404) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			
			ex.printStackTrace();
		} finally {
			
			try {
				if (output2 != null) {
					output2.close();
				}
				if (input2 != null) {
					input2.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Resolves hostName on a background thread and waits at most ScanTask.resolveTimeout
	 * milliseconds, or without limit when that value is below 1. It returns true only if an
	 * address arrived within the wait.
	 */
	public static boolean isHostReachable(String hostName) {
		try {
			HostResolver hostResolver = new HostResolver(hostName);
			Thread t = new Thread(hostResolver);
			t.start();
			int timeout = ScanTask.resolveTimeout;
			if (timeout < 1) {
				t.join();
			} else {
				t.join(timeout);
			}
			if (hostResolver.getAddress() != null) {
				return true;
			}
		} catch (Exception | OutOfMemoryError ex) { }
		return false;
	}
	
	/**
	 * Loads properties from a class-path resource and returns the value for property, or null if
	 * the key is absent.
	 */
	public static String readResourceProperty(Context context, String resourceName, String property) {		
		InputStream in = null;
		Properties props = null;
		try {			
			props = new Properties();
			in = SdkConfigUtils.class.getResourceAsStream(resourceName);
			props.load(in);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			throw new RuntimeException();
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new RuntimeException();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				} // ignore exception, nothing else we could do here really.
			}
		}
		return props.getProperty(property);
	}
	
}
