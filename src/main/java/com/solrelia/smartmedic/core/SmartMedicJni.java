/*
 * Serializes calls into a scanning engine behind one JVM-wide ReentrantLock, so root checks,
 * package and file lookups, database reloads and cancellation made through this wrapper run one at
 * a time across all instances. The constructor that takes a callback points the engine at database
 * paths under the app's files directory once per process, tracked by the static dbLoaded flag. If
 * linking fails, it reloads the library from NativeLoader.extraPath and retries. Most public
 * methods take the lock, push string or numeric options where needed, call one native-named method
 * that forwards to SmartMedicEngine, and unlock in finally. The callback methods pass engine
 * events to EventCallback unless callbacksSuppressed is set.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.util.Log;

import crypto.DigestStrings;
import crypto.TextDecryptor;

import app.display.Logger;
import app.display.NativeLoader;

import app.update.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
	
	/**
	 * callbackEvent tests len against the literal 2, which equals CB_FILE_END, so changing these
	 * values does not change that test.
	 */
	public static int CB_START		 	= 0;
	public static int CB_FILE_START 	= 1;
	public static int CB_FILE_END 		= 2;
	public static int CB_END 			= 3;

  public static int RT_EXIT_PROC = 1;

  /**
   * Static and shared by every instance. The callback constructor replaces it, and
   * callbackElfCheckList appends to it.
   */
  public static StringBuilder ElfCheckFile;

  public static SmartMedicJni smartMedicJni = null;

  /**
   * Being static, one lock covers every instance. Being reentrant, a thread that already holds it
   * can take it again without blocking itself.
   */
  public static ReentrantLock jniLock = new ReentrantLock();

  public static boolean loaded = false;
  /**
   * Makes the database paths get set once per process. It is cleared on a link failure so that a
   * later construction sets them again.
   */
  public static boolean dbLoaded = false;


  /**
   * Static, so one setting applies to every instance. checkRootAndReturnPackage passes both values
   * to nativeOptionSetup on each call.
   */
  public static int checkSUFile        = 0;
  public static int rooting_DelayExit  = 0;


  public Context context;
  public EventCallback callback;
  /**
   * Set by suppressCallbacks and cleared only at the start of checkAll(boolean, boolean).
   */
  public boolean callbacksSuppressed;
  public boolean pending;
  public ScanOptions scanOptions;
  public ProtectionOptions protectionOptions;


    public static byte[] getMasterKey() { return null; } // the library's key is not part of this build

    public static byte[] getKeyedHash(byte[] key, byte[] data) { return SmartMedicEngine.keyedHash(key, data); }

  /**
   * System.load needs an absolute path. On success the path is stored in NativeLoader.extraPath so
   * the constructor can load it again after an UnsatisfiedLinkError. That error is an Error, not
   * an Exception, so it needs its own catch.
   */
  public static boolean loadLibrary(String path)
  {
    try
    {
      System.load(path);
      loaded = true;
      NativeLoader.extraPath = path;
      Logger.log(TextDecryptor.decrypt(""), DigestStrings.decode(""));
      return true;
    }
    catch(Exception e)
    {
      Logger.log(TextDecryptor.decrypt(""), e.getMessage());
      return false;
    }
    catch(UnsatisfiedLinkError e)
    {
      Logger.log(DigestStrings.decode(""), e.getMessage());
      return false;
    }
  }

  /**
   * Only the context is stored; callback and the options field keep their default values with this
   * constructor.
   */
  public SmartMedicJni(Context context, EventCallback callback, ProtectionOptions protectionOptions)
  {
    this.context = context;
  }

  public SmartMedicJni(Context context, EventCallback callback, ScanOptions scanOptions)
  {
    this.context = context;
  }

  public SmartMedicJni(Context context, EventCallback callback)
  {
    this.context = context;
    this.callback = callback;
    ElfCheckFile = new StringBuilder(TextDecryptor.decrypt(""));

    // Each path is the files directory's absolute path plus a suffix. NativeLoader.useNewLayout
    // chooses which suffixes dbPath and dbPathAlt get, while dbPathAlt2 is the same either way.
    String dbPath = NativeLoader.useNewLayout ? new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(DigestStrings.decode(""))
        .toString() : new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("").toString();
    String dbPathAlt = NativeLoader.useNewLayout ? new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(TextDecryptor.decrypt(""))
        .toString() : new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append(DigestStrings.decode("")).toString();
    String dbPathAlt2 = new StringBuilder().insert(0, context.getFilesDir().getAbsolutePath()).append("")
        .toString();

    // The flag is checked and set under the lock, so two instances built at the same time cannot
    // both set the paths.
    jniLock.lock();
    try
    {
      Log.d(TextDecryptor.decrypt(""), new StringBuilder().insert(0, DigestStrings.decode("")).append(dbLoaded).toString());
      if(!dbLoaded)
      {
        nativeSetDbPathReload(context, dbPath, dbPathAlt2, dbPathAlt);
        dbLoaded = true;
      }
    }
    catch(UnsatisfiedLinkError e)
    {
      Logger.log(null, e.getMessage());
      loaded = false;
      dbLoaded = false;
      // Expects extraPath to be non-null; an empty string skips the reload.
      if(NativeLoader.extraPath.length() > 0)
      {
        loadLibrary(NativeLoader.extraPath);
      }

      try
      {
        nativeSetDbPathReload(context, dbPath, dbPathAlt2, dbPathAlt);
      }
      catch(UnsatisfiedLinkError e2)
      {
        Logger.log(null, e.getMessage());
        loaded = false;
        dbLoaded = false;
      }
    }
    finally
    {
      jniLock.unlock();
    }
  }
	
	public void reload()
	{
		jniLock.lock();
		try
		{
			nativeReload();
		}
		catch(UnsatisfiedLinkError e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
	}

    /**
     * String options are engine state, so they are set from AppConfig before each query. A result
     * that matches the marker, ignoring case, is swapped for another fixed string. A link error
     * leaves the result as "".
     */
    public String getDetectedPkgInfo()
    {
        String app_info = "";
        jniLock.lock();
        try
        {
            nativeStrOptionSetup(context, AppConfig.logPath, AppConfig.mediaPath, "");
            app_info = nativeGetDetectedPkgInfo(context);
        }
        catch(UnsatisfiedLinkError e)
        {

        }
        finally
        {
            jniLock.unlock();
        }
        if(null != app_info && app_info.equalsIgnoreCase(DigestStrings.decode("")))
        {
            return TextDecryptor.decrypt("");
        }
        return app_info;
    }
	
	public String getSpecialPkgInfo()
	{
		String app_info = "";
		jniLock.lock();
		try
		{
			nativeStrOptionSetup(context, AppConfig.logPath, AppConfig.mediaPath, "");
			app_info = nativeGetSpecialPkgInfo(context);
		}
		catch(UnsatisfiedLinkError e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
		if(null != app_info && app_info.equalsIgnoreCase(DigestStrings.decode("")))
		{
			return TextDecryptor.decrypt("");
		}
		return app_info;
	}

    /**
     * The only query here that runs without the lock.
     */
    public boolean isWhiteApp(String app)
    {
        return nativeIsWhiteApp(app);
    }
	
	/**
	 * Only Exception is caught, so an UnsatisfiedLinkError still reaches the caller after finally
	 * releases the lock.
	 */
	public String checkInternalRemnants()
	{
		String app_info = "";
		jniLock.lock();
		try
		{
			nativeStrOptionSetup(context, AppConfig.logPath, AppConfig.mediaPath, "");
			app_info = nativeCheckRmInternal(context);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
		return app_info;
	}
	
	/**
	 * Does the same as cancelCheck.
	 */
	public void cancelScan()
	{
		jniLock.lock();
		try
		{
      nativeCheckCancel(context);
		}
		catch(UnsatisfiedLinkError e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
	}
	
	public void cancelCheck()
	{
		jniLock.lock();
		try
		{
			nativeCheckCancel(context);
		}
		catch(UnsatisfiedLinkError e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
	}
	
	public String getInstalledRootApps()
	{
		String apps = "";
		jniLock.lock();
		try
		{
			apps = nativeGetInstRtApps(context);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			jniLock.unlock();
		}
		return apps;
	}

  /**
   * Waits at most 60 seconds for the lock. On timeout or interrupt it returns the default string
   * without calling the engine.
   */
  public String checkRootAndReturnPackage(Context context, boolean wantRootMsg, String[] root_Packages)
  {
    String result = TextDecryptor.decrypt("");
    try
    {
      if(!this.jniLock.tryLock(60000L, TimeUnit.MILLISECONDS))
      {
        return result;
      }
    }
    catch(InterruptedException e)
    {
      return result;
    }
    try
    {
      // detectOption is always 0 here.
      this.nativeOptionSetup(context, SmartMedicJni.checkSUFile, SmartMedicJni.rooting_DelayExit, 0);
      result = this.nativeCheckRootAndReturnPackage(context, wantRootMsg, root_Packages);
    }
    catch(Exception e)
    {
      try
      {
        result = this.nativeCheckRoot1(context, wantRootMsg);
      }
      catch(Exception f1)
      {}
    }
    finally
    {
      jniLock.unlock();
    }
    return result;
  }

  /**
   * Uses the caller's paths rather than AppConfig's. A marker result is logged and turned into "".
   */
  public String removeAllPackages(String log_path, String mediapath)
  {
    String result = "";
    this.jniLock.lock();
    try
    {
      this.nativeStrOptionSetup(context, log_path, mediapath, "");
      result = nativeCheckRmAllPkg(context);
    }
    catch(Exception e) {}
    finally
    {
      this.jniLock.unlock();
    }
    if(result != null && result.equalsIgnoreCase(TextDecryptor.decrypt("")))
    {
      Logger.log(DigestStrings.decode(""), TextDecryptor.decrypt(""));
      return "";
    }
    return result;
  }

  /**
   * Uses the same 60-second tryLock pattern as checkRootAndReturnPackage, with no fallback.
   */
  public String checkRoot(Context context, boolean wantRootMsg)
  {
    String result = DigestStrings.decode("");
    try
    {
      if(!this.jniLock.tryLock(60000L, TimeUnit.MILLISECONDS))
      {
        return result;
      }
    }
    catch(InterruptedException e)
    {
      return result;
    }
    try
    {
      result =nativeCheckRoot1(context, wantRootMsg);
    }
    catch(Exception e) {}
    finally
    {
      jniLock.unlock();
    }
    return result;
  }

  /**
   * Passes a null context and false to the engine through nativeCheckRoot.
   */
  public String checkRoot()
  {
    String result = DigestStrings.decode("");
    try
    {
      if(!this.jniLock.tryLock(60000L, TimeUnit.MILLISECONDS))
      {
        return result;
      }
    }
    catch(InterruptedException e)
    {
      return result;
    }
    try
    {
      result =nativeCheckRoot();
    }
    catch(Exception e) {}
    finally
    {
      jniLock.unlock();
    }
    return result;
  }

  /**
   * Returns 0 while suppressed. Otherwise throw null raises a NullPointerException.
   */
  public int pkgHashCallbackEvent(int pkg_len, String pkg_hash)
  {
    if (callbacksSuppressed) {
      return 0;
    }
    throw null;
  }

  /**
   * state is ignored, and len is passed on as the event code. Returns 1 when the event is
   * forwarded and 0 when it is dropped.
   */
  public int rootCallbackEvent(int state, int len, String apk_path)
  {
    if (callbacksSuppressed) {
      return 0;
    }
    this.callback.onRootEvent(len, apk_path);
    return 1;
  }
	
	public int parseList(String list)
	{
		@SuppressWarnings("unused")
		List<String> path_list = new ArrayList<String>();
		
		// String.split treats the decoded separator as a regular expression and drops trailing
		// empty strings.
		String[] paths = list.split(DigestStrings.decode(""));
		
		for(int i = 0; i < paths.length; i++)
		{
			path_list.add(paths[i]);
		}
		throw null;
	}
	
	/**
	 * While suppressed, only events with len 2 and a non-empty path are still forwarded, and the
	 * method returns 0 either way. For example, len 2 with path "a" is forwarded and returns 0,
	 * while len 1 is dropped.
	 */
	public int callbackEvent(int state, int len, String path)
	{
		if(callbacksSuppressed)
		{
			if(len == 2 && path.length() > 0)
			{
				callback.onEvent(len, path);
			}
			return 0;
		}
		callback.onEvent(len, path);
		return 1;
	}

  public void suppressCallbacks() {
    callbacksSuppressed = true;
  }

  /**
   * A link error leaves result at 0. Only a result of exactly 1 counts as true.
   */
  public boolean isWhiteEmDevice() {
    int result = 0;
    jniLock.lock();
    try
    {
      result = nativeIsWhiteEmDevice(context);
    }
    catch(UnsatisfiedLinkError e)
    {
    }
    finally
    {
      jniLock.unlock();
    }
    return (result == 1);
  }

  public void checkAll() {
    checkAll(false);
  }

  public void checkAll(boolean suppress_Msg) {
    checkAll(suppress_Msg, false);
  }

  public void checkAll(boolean suppress_Msg, final boolean hourlyMalwareCheck) {
    // Cleared before the scan so that the engine's callbacks reach EventCallback again.
    callbacksSuppressed = false;
    jniLock.lock();
    try
    {
      nativeCheckAll(context, suppress_Msg, hourlyMalwareCheck);
    }
    catch(Exception e)
    {
    }
    finally
    {
      jniLock.unlock();
    }
  }

  /**
   * Any Exception gives ""; an UnsatisfiedLinkError is not caught here.
   */
  public String checkFile(String path) {
    jniLock.lock();
    try {
      return nativeCheckFile(context, path);
    } catch (Exception e) {
      return "";
    } finally {
      jniLock.unlock();
    }
  }

  /**
   * Tracing the call: checkFilePath(P, S) binds source=P and path=S in nativeCheckFilePath, so
   * matchPackage receives (S, P).
   */
  public String checkFilePath(String path, String source) {
    jniLock.lock();
    try {
      return nativeCheckFilePath(context, path, source);
    } catch (Exception e) {
      return "";
    } finally {
      jniLock.unlock();
    }
  }

  /**
   * Only link errors are mapped to "" here.
   */
  public String lastDbLog() {
    jniLock.lock();
    try {
      return nativeLastDbLog();
    } catch (UnsatisfiedLinkError e) {
      return "";
    } finally {
      jniLock.unlock();
    }
  }

  /**
   * The int that nativeGetPkgInfo returns is discarded.
   */
  public void callNatvieGetPkgInfo() {
    jniLock.lock();
    try {
      nativeGetPkgInfo(context);
    } catch (Exception e) {

    } finally {
      jniLock.unlock();
    }
  }

  public void callNativeGetPkgHash(String pkg_name) {
    jniLock.lock();
    try {
      nativeGetPkgHash(context, pkg_name);
    } catch (Exception e) {

    } finally {
      jniLock.unlock();
    }
  }

  /**
   * The constructor passes dbPath, dbPathAlt2 and dbPathAlt in that order, so b is the main path
   * and e is dbPathAlt.
   */
  public void nativeSetDbPathReload(Context context, String b, String d, String e) { SmartMedicEngine.setDbPaths(context, b, d, e); }

  public void nativeReload() { SmartMedicEngine.reload(); }

  public String nativeCheckRmInternal(Context context) { return SmartMedicEngine.internalRemnants(context); }

  /**
   * context is ignored; the cancel applies to the engine as a whole.
   */
  public void nativeCheckCancel(Context context) { SmartMedicEngine.cancel(); }

  /**
   * Joins the engine's list with SmartMedicEngine.SEPARATOR into a single string.
   */
  public String nativeGetInstRtApps(Context context) { return String.join(SmartMedicEngine.SEPARATOR, SmartMedicEngine.installedRootApps(context)); }

  public void nativeStrOptionSetup(Context context, String log_path, String mediapath, String firewall) { SmartMedicEngine.setStringOptions(log_path, mediapath, firewall); }

  public int nativeGetPkgInfo(Context context) { return SmartMedicEngine.packageHashes(this, context); }

  public int nativeGetPkgHash(Context context, String pkgname) { return SmartMedicEngine.packageHash(this, context, pkgname); }

  /**
   * context is ignored; only the three ints reach the engine.
   */
  public void nativeOptionSetup(Context context, int checkSUFile, int delayProc, int detectOption) { SmartMedicEngine.setOptions(checkSUFile, delayProc, detectOption); }

  public String nativeCheckRootAndReturnPackage(Context context, boolean entry_Result, String[] root_Packages) { return SmartMedicEngine.checkRoot(this, context, entry_Result, root_Packages); }

  public String nativeCheckFile(Context context, String path) { return SmartMedicEngine.matchFile(path); }

  public String nativeCheckFilePath(Context context, String source, String path) { return SmartMedicEngine.matchPackage(path, source); } // checkFilePath passes the file first

  public boolean nativeIsWhiteApp(String package_name) { return SmartMedicEngine.isWhiteApp(package_name); }

  public String nativeCheckRoot1(Context context, boolean entry_Result) { return SmartMedicEngine.checkRoot(this, context, entry_Result, null); }

  public String nativeCheckRoot() { return SmartMedicEngine.checkRoot(this, null, false, null); }

  public int nativeCheckAll(Context context, boolean suppress_Result, boolean hourlyMalwareCheck) { return SmartMedicEngine.checkAll(this, context, suppress_Result, hourlyMalwareCheck); }

  public String nativeGetDetectedPkgInfo(Context context) { return SmartMedicEngine.detectedPackages(context); }

  public int nativeIsWhiteEmDevice(Context context) { return SmartMedicEngine.isWhiteEmulator(context); }

  public String nativeLastDbLog() { return SmartMedicEngine.lastDbLog(); }

  public String nativeCheckRmAllPkg(Context context) { return SmartMedicEngine.packagesToRemove(context); }

  public String nativeGetSpecialPkgInfo(Context context) { return SmartMedicEngine.specialPackages(context); }

  public interface ScanOptions {}

  public interface ProtectionOptions {}

  /**
   * onEvent receives len from callbackEvent, and onRootEvent receives len from rootCallbackEvent.
   */
  public interface EventCallback 
  {
    public abstract void onEvent(int eventCode, String info);
    public abstract void onRootEvent(int eventCode, String info);
  }

  /**
   * Needs the constructor that takes only a context and a callback to have run first, because only
   * it creates ElfCheckFile. Entries build up until the next such construction resets it.
   */
  public int callbackElfCheckList(String elf_check_info) {
	ElfCheckFile.append(new StringBuilder().insert(0, TextDecryptor.decrypt("")).append(elf_check_info).toString());
	return 1;
  }
  
}
