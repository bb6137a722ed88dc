/*
 * Static helpers that collect device and installed-app facts, send them to a server, and handle
 * local storage and service binding. reportAppList posts one JSON entry per app, including an APK
 * digest from getFileDigest. On a 200 response it calls reportInstalledApp for each package the
 * server names. Every report method starts a RequestThread and joins it, so the caller blocks
 * until the response is available. Device identity comes from getDeviceId, which persists a random
 * UUID through PrefsStore, and hashString hashes it before sending. saveAppList and readAppList
 * share one file under getFilesDir in the same layout: an Integer count followed by that many
 * maps.
 */
package app.apps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.util.Log;

import app.display.Logger;
import h1.KeyTable;
import app.remote.AntivirusService;
import z8.ConstantStrings;
import app.update.AppConfig;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils
{
	public static final String TAG = "";

	/**
	 * Posts the hashed device id, channel and version, waits for the response and logs the parsed
	 * code; it never throws to the caller.
	 */
	public static void reportApp(Context context, String baseUrl) {
		String url =  baseUrl + ConstantStrings.get("");
		Logger.log(TAG, KeyTable.get("") + url);
		JSONObject request = new JSONObject();
		JSONObject body = new JSONObject();
		try
		{
			String deviceHash;
			try {
				deviceHash = hashString(getDeviceId(context));
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				// If the digest algorithm is unavailable, the raw UUID is sent so the request
				// still carries an identifier.
				deviceHash = getDeviceId(context);
			}
			body.put( ConstantStrings.get(""), deviceHash);
			body.put( KeyTable.get(""), AppConfig.channel);
			body.put( ConstantStrings.get(""), AppConfig.version);
			request.put( KeyTable.get(""), body);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestThread requestThread = new RequestThread(url, request.toString());
		requestThread.start();
		try
		{
			// join makes the call synchronous, so getResponse below is read only after the thread
			// has finished.
			requestThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		JSONObject response = requestThread.getResponse();
		try
		{
			// Any failure here, including a null response, a missing field or a non-numeric value,
			// is caught and only printed.
			int code = Integer.parseInt(response.getString( ConstantStrings.get("")));
			Logger.log(TAG, KeyTable.get("") + code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String getNativeLibDir(Context context)
	{
		// This is the directory where the platform extracted this app's native libraries.
		String nativeLibraryDir = context.getApplicationContext().getApplicationInfo().nativeLibraryDir;
		return nativeLibraryDir + "";
	}

	public static boolean isProcessRunning(Context context, String processName)
	{
		ActivityManager activityManager = (ActivityManager)context.getSystemService( KeyTable.get(""));
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo processInfo : processes)
		{
			// Importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so a matching process
			// that is running but not foreground gives false; a null process list also gives
			// false.
			if ((processInfo.importance == 100) && (processInfo.processName.equals(processName)))
				return true;
		}
		return false;
	}

	// Tries each candidate location in turn and returns the last one checked.
	public static String getStorageDir(Context context)
	{
		// Each later candidate is tried only when the file under the previous dir is missing. If
		// no file is found, dir ends at the fourth candidate, so a path is always returned whether
		// or not the file exists.
		String dir =  ConstantStrings.get("") + context.getPackageName() + KeyTable.get("");
		File file = new File(dir +  ConstantStrings.get(""));
		Logger.log( KeyTable.get(""), dir +  ConstantStrings.get("") + file.exists());
		if (!file.exists())
		{
			// The second candidate is derived from the files directory path after a replace, so it
			// stays inside this app's own data area.
			dir = context.getFilesDir().getAbsolutePath().replace( KeyTable.get(""), "") +  ConstantStrings.get("");
			file = new File(dir +  KeyTable.get(""));
			Logger.log( ConstantStrings.get(""), dir +  KeyTable.get("") + file.exists());
		}
		if (!file.exists())
		{
			dir = getNativeLibDir(context);
			file = new File(dir +  ConstantStrings.get(""));
			Logger.log( KeyTable.get(""), dir +  ConstantStrings.get("") + file.exists());
		}
		if (!file.exists())
		{
			dir =  KeyTable.get("");
			file = new File(dir +  ConstantStrings.get(""));
			Logger.log( KeyTable.get(""), dir +  ConstantStrings.get("") + file.exists());
		}
		Logger.log( KeyTable.get(""), ConstantStrings.get("") + dir);
		return dir;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService( ConstantStrings.get(""));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			// Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE. An active network
			// of any other type, or none at all, logs and returns false.
			if (networkInfo.getType() == 1)
				return true;
			if (networkInfo.getType() == 0)
				return true;
		}
		Logger.log(TAG, KeyTable.get(""));
		return false;
	}

	public static String getAppLabel(Context context)
	{
		ApplicationInfo applicationInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try
		{
			// Looks up this app's own package again. If that lookup fails, the label stays at its
			// initial value.
			applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		Object label = "";
		if (applicationInfo != null)
			label = packageManager.getApplicationLabel(applicationInfo);
		return (String)label;
	}

	public static String readFileText(File file)
			throws IOException
	{
		FileInputStream fileStream = new FileInputStream(file);
		// Decodes with the platform default charset. readLine strips line terminators, so the
		// lines are concatenated with nothing between them.
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
		StringBuilder builder = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			builder.append(line);
		reader.close();
		return builder.toString();
	}

	public static String getFileDigest(String path)
			throws IOException, NoSuchAlgorithmException
	{
		try
		{
			RandomAccessFile file = new RandomAccessFile(path, KeyTable.get(""));
			MessageDigest messageDigest = MessageDigest.getInstance(ConstantStrings.get(""));
			byte[] buffer = new byte[16384];
			long length = file.length();
			long position = 0L;
			// Reads in 16384-byte chunks, with the last chunk clipped to what remains. For
			// example, a 20000-byte file is read as 16384 and then 3616 bytes.
			while (position < length)
			{
				long remaining = length - position;
				int chunk = 16384;
				if (remaining < chunk)
					chunk = (int)remaining;
				file.read(buffer, 0, chunk);
				messageDigest.update(buffer, 0, chunk);
				position += chunk;
			}
			file.close();
			byte[] digest = new byte[messageDigest.getDigestLength()];
			digest = messageDigest.digest();
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hex.append(Integer.toString((digest[i] & 0xFF) + 256, 16).substring(1));
			return hex.toString();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		// Reached only when the file cannot be opened; other IO errors propagate to the caller.
		return "";
	}

	public static ArrayList readAppList(Context context)
	{
		// Entries read before a failure stay in the list, so a missing or truncated file yields an
		// empty or partial list rather than an exception.
		ArrayList list = new ArrayList();
		FileInputStream fileStream = null;
		BufferedInputStream bufferedStream = null;
		ObjectInputStream objectStream = null;
		try
		{
			String path = context.getFilesDir().getAbsolutePath() +  "";
			File file = new File(path);
			// Creates the files directory if needed before the file under it is opened.
			file.mkdirs();
			path = path +  ConstantStrings.get("");
			file = new File(path);
			if (file.exists() && ToastHelper.paused)
				Log.d(TAG,  KeyTable.get(""));
			fileStream = new FileInputStream(path);
			bufferedStream = new BufferedInputStream(fileStream);
			objectStream = new ObjectInputStream(bufferedStream);
			// The layout matches what saveAppList writes: the Integer count first, then one
			// HashMap per entry.
			int count = (Integer)objectStream.readObject();
			for (int j = 0; j < count; j++)
				list.add((HashMap)objectStream.readObject());
			objectStream.close();
		}
		catch (Exception e)
		{
			if (ToastHelper.paused)
				Log.d(TAG,  ConstantStrings.get(""));
			e.printStackTrace();
		}
		finally
		{
			// Closes whichever streams were opened and ignores errors from closing.
			try
			{
				if (fileStream != null)
					fileStream.close();
				if (bufferedStream != null)
					bufferedStream.close();
				if (objectStream != null)
					objectStream.close();
			}
			catch (Exception e)
			{
			}
		}
		return list;
	}

	public static void bindIsolService(Context context, ServiceConnection serviceConnection)
	{
		// Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running. The
		// caller's connection receives the binder.
		context.bindService(new Intent(context, MvcIsolService.class), serviceConnection, 1);
	}

	public static void reportInstalledApp(Context context, String packageName, String baseUrl) {
		String url;
		String sourceDir;
		String deviceHash;
		String label;
		Logger.log(TAG,  ConstantStrings.get(""));
		JSONObject body = new JSONObject();
		JSONObject request = new JSONObject();
		url =  baseUrl +  KeyTable.get("");
		PackageManager packageManager = context.getPackageManager();
		try
		{
			// Any failure in this block leaves the body partly filled, and the request is then
			// sent without it.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			sourceDir = applicationInfo.publicSourceDir;
			deviceHash = getDeviceId(context);
			deviceHash = hashString(deviceHash);
			label = (String)packageManager.getApplicationLabel(applicationInfo);
			// Digests the package's APK at publicSourceDir.
			String fileDigest = getFileDigest(sourceDir);
			body.put( ConstantStrings.get(""), deviceHash);
			body.put( KeyTable.get(""), packageName);
			body.put( ConstantStrings.get(""), fileDigest);
			request.put( KeyTable.get(""), body);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// This constructor also hands the package name and PackageManager to the thread.
		RequestThread requestThread = new RequestThread(url, request.toString(),packageName,packageManager);
		requestThread.start();
		try
		{
			requestThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		JSONObject response = requestThread.getResponse();
		try
		{
			int code = Integer.parseInt(response.getString( ConstantStrings.get("")));
			Logger.log(TAG, KeyTable.get("") + code);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void reportAppList(Context context, String baseUrl, ArrayList appList)
	{
		Logger.log(TAG,  ConstantStrings.get(""));
		JSONObject request = new JSONObject();
		JSONObject body = new JSONObject();
		JSONArray apps = new JSONArray();
		PackageManager packageManager = context.getPackageManager();
		String url =  baseUrl +  KeyTable.get("");
		// Nothing is built or sent when the list is empty.
		if (appList.size() > 0) {
			try {
				for (int j = 0; j < appList.size(); j++) {
					new HashMap();
					Map entry = (Map)appList.get(j);
					String packageName = (String)entry.get( ConstantStrings.get(""));
					Logger.log(TAG, KeyTable.get("") + packageName);
					String converted = CryptoSession.convert((String)entry.get( ConstantStrings.get("")));
					Logger.log(TAG, KeyTable.get("") + converted);
					ApplicationInfo applicationInfo;
					try {
						// A listed package that is no longer installed is skipped instead of
						// aborting the whole list.
						applicationInfo = packageManager.getApplicationInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					String fileDigest = applicationInfo.publicSourceDir;
					fileDigest = getFileDigest(fileDigest);
					String label = (String)packageManager.getApplicationLabel(applicationInfo);
					String versionName = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0).versionName;
					String installerPackageName = packageManager.getInstallerPackageName(packageName);
					// JSONObject.put with null removes the key, so a null installer is replaced to
					// keep the field present.
					if (installerPackageName == null)
						installerPackageName = "";
					JSONObject app = new JSONObject();
					app.put( ConstantStrings.get(""), converted);
					app.put( KeyTable.get(""), fileDigest);
					app.put( ConstantStrings.get(""), packageName);
					app.put( KeyTable.get(""), label);
					app.put( ConstantStrings.get(""), versionName);
					app.put( KeyTable.get(""), installerPackageName);
					apps.put(app);
				}
				String deviceId = getDeviceId(context);
				String deviceHash = hashString(deviceId);
				String channel = AppConfig.channel;
				String ownPackageName = context.getPackageName();
				body.put( ConstantStrings.get(""), deviceHash);
				body.put( KeyTable.get(""), channel);
				body.put( ConstantStrings.get(""), ownPackageName);
				body.put( KeyTable.get(""), apps);
				request.put( ConstantStrings.get(""), body);
			} catch (Exception e) {
				Logger.log(TAG,  KeyTable.get(""));
				e.printStackTrace();
			}
			RequestThread requestThread = new RequestThread(url, request.toString());
			requestThread.start();
			try {
				requestThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			JSONObject response = requestThread.getResponse();
			try {
				int code = Integer.parseInt(response.getString( ConstantStrings.get("")));
				Logger.log(TAG, KeyTable.get("") + code);
				// Each reportInstalledApp call makes its own blocking request, so this loop costs
				// one round trip per package the server asks for.
				if (code == 200) {
					JSONArray requested = response.getJSONArray( ConstantStrings.get(""));
					for (int k = 0; k < requested.length(); k++) {
						JSONObject item = requested.getJSONObject(k);
						String requestedPackage = item.getString( KeyTable.get(""));
						reportInstalledApp(context, requestedPackage, baseUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Modifies the caller's list in place. When mode equals the fixed value and replace is false,
	 * stored entries are appended after the caller's entries, so the caller's entries are kept in
	 * the duplicate removal below. The file is then rewritten in full.
	 */
	public static void saveAppList(Context context, List list, String mode, boolean replace)
	{
		FileOutputStream fileStream = null;
		try
		{
			String path = context.getFilesDir().getAbsolutePath() +  "";
			File file = new File(path);
			file.mkdirs();
			path = path +  KeyTable.get("");
			file = new File(path);
			if (!file.exists())
				file.createNewFile();
			if (file.exists() && (mode.equals( ConstantStrings.get("")))) {
				ArrayList stored = readAppList(context);
				if (replace == false)
				{
					int index = 0;
					while (index < stored.size())
					{
						list.add(stored.get(index));
						index++;
					}
				}
			}
			fileStream = new FileOutputStream(path);
			OutputStream bufferedStream = new BufferedOutputStream(fileStream);
			ObjectOutputStream objectStream = new ObjectOutputStream(bufferedStream);
			if (ToastHelper.paused)
				Log.d(TAG,  KeyTable.get(""));
			// Drop later entries whose name matches the current one.
			int j = 0;
			while (j < list.size())
			{
				String name = (String)((Map <?,?> )list.get(j)).get( ConstantStrings.get(""));
				j++;
				for (int k = j; k < list.size(); k++) {
					String otherName = (String)((Map <?,?> )list.get(k)).get( KeyTable.get(""));
					if (name.compareToIgnoreCase(otherName) == 0) {
						list.remove(k);
						if (ToastHelper.paused)
							Log.d(TAG,  ConstantStrings.get("") + k +  KeyTable.get("") + otherName);
						// remove(k) shifts the later items left by one, so the inner scan restarts
						// instead of continuing from a stale index.
						k = j;
					}
				}
			}
			if (ToastHelper.paused)
				Log.d(TAG,  ConstantStrings.get("") + list.size());
			// readAppList reads this count first.
			objectStream.writeObject(Integer.valueOf(list.size()));
			for (j = 0; j < list.size(); j++)
			{
				((Map)list.get(j)).remove( KeyTable.get(""));
				objectStream.writeObject(list.get(j));
			}
			objectStream.writeObject(list);
			objectStream.flush();
			objectStream.close();
			bufferedStream.close();
			fileStream.close();
		}
		catch (IOException e)
		{
			if (ToastHelper.paused)
				Log.d(TAG,  KeyTable.get("") + e.getMessage());
			// Returns early on an IO error; the finally block still closes the file stream.
			return;
		}
		finally
		{
			if (fileStream != null)
				try
				{
					fileStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		if (ToastHelper.paused)
			Log.d(TAG,  ConstantStrings.get(""));
	}

	public static boolean isSystemApp(PackageManager packageManager, String packageName)
	{
		boolean isSystem = false;
		try
		{
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// Bit 0x1 is ApplicationInfo.FLAG_SYSTEM. A failed lookup leaves the result false.
			if ((packageInfo.applicationInfo.flags & 0x1) != 0)
				isSystem = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isSystem;
	}

	public static boolean queryRemoteFlag(AntivirusService avService)
	{
		boolean flag = false;
		try
		{
			// A RemoteException from the binder call is printed, and false is returned.
			flag = avService.getRemoteFlag();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		Logger.log(TAG,  ConstantStrings.get("") + flag);
		return flag;
	}

	public static String getDeviceId(Context context)
	{
		// A random UUID is generated and stored only when the stored value matches the literal.
		// The value is then reread from PrefsStore, so later calls return the same persisted id.
		if (PrefsStore.getDeviceUuid(context).equalsIgnoreCase(""))
		{
			String uuid = UUID.randomUUID().toString();
			PrefsStore.setDeviceUuid(context, uuid);
		}
		return PrefsStore.getDeviceUuid(context);
	}

	public static String hashString(String value)
			throws NoSuchAlgorithmException
	{
		// A null input returns null. Otherwise the platform-default bytes are digested and
		// hex-encoded the same way as in getFileDigest.
		if (value == null)
			return null;
		byte[] digest = MessageDigest.getInstance(ConstantStrings.get("")).digest(value.getBytes());
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < digest.length; i++)
			stringBuffer.append(Integer.toString((digest[i] & 0xFF) + 256, 16).substring(1));
		return stringBuffer.toString();
	}
}
