// Stand-in for the native scan engine behind com.solrelia.smartmedic.core.SmartMedicJni (a per-ABI
// JNI library that is not available here). It does the engine's work in Java from the device's own
// state: the installed packages in the PackageManager are checked against the small signature list
// below (package names and APK SHA-256 digests), files against the same digests, and the device
// for root signs (root-management apps installed, su binaries in the usual paths). Results go back
// through SmartMedicJni's upcalls as the library's did.
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SmartMedicEngine {

	/** Package names the engine lists as threats. */
	static final Map<String, String> PACKAGE_SIGNATURES = new HashMap<>();
	/** SHA-256 digests of files (APKs or others) the engine lists as threats. */
	static final Map<String, String> DIGEST_SIGNATURES = new HashMap<>();
	/** Root-management apps. */
	static final String[] ROOT_PACKAGES = {
		"com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
		"com.noshufou.android.su.elite", "com.koushikdutta.superuser", "com.thirdparty.superuser",
		"com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root", "com.zhiqupk.root.global",
	};
	/** Folders where su binaries are looked for. */
	static final String[] SU_DIRS = {
		"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/system/bin/failsafe/",
		"/data/local/", "/data/local/bin/", "/data/local/xbin/", "/su/bin/", "/vendor/bin/",
	};
	/** Remote-control and screen-sharing apps (SmartMedicJni.getSpecialPkgInfo). */
	static final String[] SPECIAL_PACKAGES = {
		"com.teamviewer.quicksupport.market", "com.teamviewer.host.market", "com.anydesk.anydeskandroid",
	};

	static {
		PACKAGE_SIGNATURES.put("com.chelpus.lackypatch", "HackTool.PatchTool");
		PACKAGE_SIGNATURES.put("com.dimonvideo.luckypatcher", "HackTool.PatchTool");
		PACKAGE_SIGNATURES.put("com.android.vending.billing.InAppBillingService.LUCK", "HackTool.PatchTool");
		PACKAGE_SIGNATURES.put("cc.madkite.freedom", "HackTool.BillingBypass");
		PACKAGE_SIGNATURES.put("org.blackmart.market", "Riskware.Market");
		// The EICAR anti-virus test file.
		DIGEST_SIGNATURES.put("275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f", "EICAR-Test-File");
	}

	static final String SEPARATOR = ",";

	private static final Object lock = new Object();
	private static String[] dbPaths = new String[0];
	private static String dbLog = "";
	private static String[] stringOptions = new String[0];
	private static int checkSuFile;
	private static int delayExit;
	private static int detectOption;
	private static volatile boolean cancelled;
	private static final Set<String> detected = new LinkedHashSet<>();

	private SmartMedicEngine() {
	}

	static void setDbPaths(Context context, String... paths) {
		synchronized (lock) {
			dbPaths = paths.clone();
			dbLog = "db reloaded: " + PACKAGE_SIGNATURES.size() + " package and " + DIGEST_SIGNATURES.size()
					+ " digest signatures; paths " + String.join(SEPARATOR, dbPaths);
		}
	}

	static void reload() {
		setDbPaths(null, dbPaths);
	}

	static String lastDbLog() {
		synchronized (lock) {
			return dbLog;
		}
	}

	static void setStringOptions(String logPath, String mediaPath, String firewall) {
		synchronized (lock) {
			stringOptions = new String[] {logPath, mediaPath, firewall};
		}
	}

	static void setOptions(int checkSu, int delay, int detect) {
		synchronized (lock) {
			checkSuFile = checkSu;
			delayExit = delay;
			detectOption = detect;
		}
	}

	static void cancel() {
		cancelled = true;
	}

	static boolean isWhiteApp(String packageName) {
		// This engine's list whitelists no app.
		return false;
	}

	static int isWhiteEmulator(Context context) {
		// This engine's list whitelists no emulator.
		return 0;
	}

	// ---- packages ----

	static List<PackageInfo> installedPackages(Context context) {
		return context.getPackageManager().getInstalledPackages(0);
	}

	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The threat a package is listed as, by its name or its APK's digest; "" when clean. */
	static String matchPackage(String packageName, String apkPath) {
		String threat = PACKAGE_SIGNATURES.get(packageName);
		if (threat != null) {
			return threat;
		}
		return apkPath != null ? matchFile(apkPath) : "";
	}

	/** The threat a file is listed as by its digest; "" when clean or unreadable. */
	static String matchFile(String path) {
		String digest = sha256(new File(path));
		String threat = digest != null ? DIGEST_SIGNATURES.get(digest) : null;
		return threat != null ? threat : "";
	}

	private static String sourceDir(PackageInfo info) {
		ApplicationInfo app = info.applicationInfo;
		return app != null ? app.sourceDir : null;
	}

	/**
	 * Walks the installed packages: CB_START with the count, then CB_FILE_START with each package
	 * name and CB_FILE_END with its threat ("" when clean), then CB_END with the number found. An
	 * upcall that returns 0 (callbacks suppressed) or a cancel ends the walk. The library's
	 * message suppression and hourly mode make no difference here.
	 */
	static int checkAll(SmartMedicJni jni, Context context, boolean suppress, boolean hourly) {
		cancelled = false;
		List<PackageInfo> packages = installedPackages(context);
		synchronized (lock) {
			detected.clear();
		}
		int found = 0;
		boolean goOn = jni.callbackEvent(SmartMedicJni.CB_START, SmartMedicJni.CB_START, String.valueOf(packages.size())) != 0;
		for (int i = 0; goOn && !cancelled && i < packages.size(); i++) {
			PackageInfo info = packages.get(i);
			if (jni.callbackEvent(SmartMedicJni.CB_FILE_START, SmartMedicJni.CB_FILE_START, info.packageName) == 0) {
				break;
			}
			String threat = matchPackage(info.packageName, sourceDir(info));
			if (threat.length() > 0) {
				found++;
				synchronized (lock) {
					detected.add(info.packageName);
				}
			}
			goOn = jni.callbackEvent(SmartMedicJni.CB_FILE_END, SmartMedicJni.CB_FILE_END, threat) != 0;
		}
		jni.callbackEvent(SmartMedicJni.CB_END, SmartMedicJni.CB_END, String.valueOf(found));
		return found;
	}

	/** The installed packages found by the last walk. */
	static String detectedPackages(Context context) {
		List<String> list = new ArrayList<>();
		synchronized (lock) {
			for (String packageName : detected) {
				if (isInstalled(context, packageName)) {
					list.add(packageName);
				}
			}
		}
		return String.join(SEPARATOR, list);
	}

	/** The installed packages the signature list names: those to remove. */
	static String packagesToRemove(Context context) {
		List<String> list = new ArrayList<>();
		for (PackageInfo info : installedPackages(context)) {
			if (matchPackage(info.packageName, sourceDir(info)).length() > 0) {
				list.add(info.packageName);
			}
		}
		return String.join(SEPARATOR, list);
	}

	/** Files in the app's own storage that the signature list names. */
	static String internalRemnants(Context context) {
		List<String> list = new ArrayList<>();
		collectListedFiles(context.getFilesDir(), list, 4);
		return String.join(SEPARATOR, list);
	}

	private static void collectListedFiles(File dir, List<String> list, int depth) {
		File[] files = dir != null ? dir.listFiles() : null;
		if (files == null || depth < 0) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collectListedFiles(file, list, depth - 1);
			} else if (matchFile(file.getPath()).length() > 0) {
				list.add(file.getPath());
			}
		}
	}

	/** The installed remote-control apps the engine lists. */
	static String specialPackages(Context context) {
		List<String> list = new ArrayList<>();
		for (String packageName : SPECIAL_PACKAGES) {
			if (isInstalled(context, packageName)) {
				list.add(packageName);
			}
		}
		return String.join(SEPARATOR, list);
	}

	/** Hands each installed package's APK digest to pkgHashCallbackEvent; returns the count. */
	static int packageHashes(SmartMedicJni jni, Context context) {
		int count = 0;
		for (PackageInfo info : installedPackages(context)) {
			count += packageHash(jni, context, info.packageName);
		}
		return count;
	}

	/** Hands one package's APK digest to pkgHashCallbackEvent as name + digest; 1 when done. */
	static int packageHash(SmartMedicJni jni, Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			String apk = sourceDir(info);
			String digest = apk != null ? sha256(new File(apk)) : null;
			if (digest == null) {
				return 0;
			}
			jni.pkgHashCallbackEvent(packageName.length(), packageName + digest);
			return 1;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	// ---- root ----

	/** Installed root-management apps. */
	static List<String> installedRootApps(Context context) {
		List<String> list = new ArrayList<>();
		for (String packageName : ROOT_PACKAGES) {
			if (isInstalled(context, packageName)) {
				list.add(packageName);
			}
		}
		return list;
	}

	/** su binaries present in the usual folders; each is reported to callbackElfCheckList. */
	static List<String> suBinaries(SmartMedicJni jni) {
		List<String> list = new ArrayList<>();
		for (String dir : SU_DIRS) {
			File su = new File(dir, "su");
			if (su.exists()) {
				list.add(su.getPath());
				if (jni != null && SmartMedicJni.ElfCheckFile != null) {
					jni.callbackElfCheckList(su.getPath());
				}
			}
		}
		return list;
	}

	/**
	 * Root signs: "0" none, "1" a root-management app installed, "2" an su binary present, "4"
	 * both. With {@code wantMessage} the first sign found goes to {@code details[0]} and the root
	 * app to {@code details[1]}; they are "" otherwise.
	 */
	static String checkRoot(SmartMedicJni jni, Context context, boolean wantMessage, String[] details) {
		List<String> apps = context != null ? installedRootApps(context) : new ArrayList<String>();
		List<String> su = suBinaries(jni);
		if (jni != null && jni.callback != null) {
			for (int i = 0; i < apps.size(); i++) {
				jni.rootCallbackEvent(0, i, apps.get(i));
			}
		}
		if (details != null) {
			for (int i = 0; i < details.length; i++) {
				details[i] = "";
			}
			if (wantMessage && details.length > 0) {
				details[0] = !apps.isEmpty() ? apps.get(0) : (!su.isEmpty() ? su.get(0) : "");
			}
			if (wantMessage && details.length > 1 && !apps.isEmpty()) {
				details[1] = apps.get(0);
			}
		}
		int result = (apps.isEmpty() ? 0 : 1) + (su.isEmpty() ? 0 : 2);
		return String.valueOf(result == 3 ? 4 : result);
	}

	// ---- digests ----

	static String sha256(File file) {
		if (!file.isFile()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[16384];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** HMAC-SHA256 of the data under the key. */
	static byte[] keyedHash(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
