package com.WellaVik.mVaccine.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.apps.DatabaseHelper;
import app.display.NativeLoader;
import app.display.ZipUtil;
import app.apps.XorDecoder2;
import com.solrelia.smartmedic.core.SmartMedicJni;
import gd.VaccineChecker;

/**
 * The antivirus check as the app runs it: VaccineChecker starts ScanActivity for request 400;
 * ScanActivity's scan drives MalwareScanner and the engine over the installed packages, stores
 * detections in DatabaseHelper and ends with the result code that ScanNotifier sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanActivityTest {

	@Before
	public void resetStore() {
		ScanActivity.database = null;
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void startOpensScanScreenForRequest400AndStopsAtItsHiddenLayout() {
		Activity intro = Robolectric.buildActivity(Activity.class).setup().get();

		VaccineChecker.start(intro);

		ShadowActivity.IntentForResult started = shadowOf(intro).getNextStartedActivityForResult();
		assertEquals(400, started.requestCode);
		assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.getExtras() == null || started.intent.getExtras().isEmpty());

		// onCreate's first call, setContentView, takes a layout looked up by a hidden name: id 0.
		assertThrows(Resources.NotFoundException.class,
				() -> Robolectric.buildActivity(ScanActivity.class, started.intent).create());
	}

	/**
	 * ScanActivity's scan as ScanThread runs it. Its onCreate can't get there (hidden layout), so the
	 * lines of onCreate the scan rests on are done here. NativeLoader.init stops at the engine's
	 * version file, whose name is hidden (onCreate would end with 1000 there). The scan creates the
	 * MalwareScanner with the screen's listener, then stops at the integrity check of the engine
	 * files, whose names, key and digest are hidden: message 92, which ends in 1240. What follows
	 * that check is called directly.
	 */
	private static ScanActivity scanUpToIntegrityCheck() {
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, new Intent()).get();
		ScanActivity.database = DatabaseHelper.getInstance(activity.getApplicationContext(), XorDecoder2.decodeString(""), null, 2);
		ScanActivity.database.clearAll();
		assertThrows(RuntimeException.class, () -> NativeLoader.initialize(activity));
		assertFalse(SmartMedicJni.loaded);

		ScanActivity.runScan(activity);

		assertTrue(activity.handler.hasMessages(92));
		assertNotNull(activity.scanner);
		activity.handler.removeCallbacksAndMessages(null);
		return activity;
	}

	/** The quick scan that scan() starts with the default extras, then the screen's message 97. */
	private static ScanActivity scanToResult() {
		ScanActivity activity = scanUpToIntegrityCheck();
		activity.scanner.startQuickScan();
		assertFalse(activity.scanner.isScanning());
		assertTrue(activity.handler.hasMessages(97));
		// The progress messages update views looked up by hidden names; only the result step runs.
		activity.handler.removeCallbacksAndMessages(null);
		activity.handler.handleMessage(Message.obtain(activity.handler, 97));
		return activity;
	}

	@Test
	public void scanFindsListedAppStoresItAndHandsOverToResultList() {
		install("com.chelpus.lackypatch");

		ScanActivity activity = scanToResult();

		ArrayList threats = ScanActivity.database.getThreatList();
		assertEquals(1, threats.size());
		Map record = (Map) threats.get(0);
		assertEquals("com.chelpus.lackypatch", record.get(DatabaseHelper.FIELD_PACKAGE));
		assertEquals("HackTool.PatchTool", record.get(DatabaseHelper.FIELD_THREAT));
		assertEquals(1, activity.threatCount);
		assertEquals(1001, shadowOf(activity).getResultCode());
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ResultLogActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(777, next.requestCode);
	}

	@Test
	public void scanOfCleanDeviceEndsWith1000() {
		install("org.example.notes");

		ScanActivity activity = scanToResult();

		assertTrue(activity.totalCount >= 2);
		assertEquals(0, ScanActivity.database.getThreatList().size());
		assertEquals(0, activity.threatCount);
		assertEquals(1000, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scanFindsListedApkContentByDigest() throws Exception {
		java.io.File apk = java.io.File.createTempFile("test", ".apk");
		apk.deleteOnExit();
		// The EICAR anti-virus test file, written in two pieces.
		String eicar = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-" + "ANTIVIRUS-TEST-FILE!$H+H*";
		java.nio.file.Files.write(apk.toPath(), eicar.getBytes("US-ASCII"));
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.game";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		ScanActivity activity = scanToResult();

		Map record = (Map) ScanActivity.database.getThreatList().get(0);
		assertEquals("org.example.game", record.get(DatabaseHelper.FIELD_PACKAGE));
		assertEquals("EICAR-Test-File", record.get(DatabaseHelper.FIELD_THREAT));
		assertEquals(1001, shadowOf(activity).getResultCode());
	}

	/** The background scan's thread when the engine can't be loaded: it closes the screen with 1000. */
	@Test
	public void backgroundScanWithoutEngineReleasesTheScanLock() {
		BackgroundScanActivity activity = Robolectric.buildActivity(BackgroundScanActivity.class, new Intent()).get();

		new BackgroundScanThread(activity).run();

		assertFalse(SmartMedicJni.loaded);
		assertEquals(1000, shadowOf(activity).getResultCode());
		assertFalse(BackgroundScanActivity.scanLock.isLocked());
	}

	/**
	 * A row of the result list reused for a listed app that has since been uninstalled. The row's
	 * views are looked up by hidden names (id 0), so the reused row here is the icon alone.
	 */
	@Test
	public void resultRowOfUninstalledAppDropsTheIconOfTheRowsLastApp() {
		ResultLogActivity activity = Robolectric.buildActivity(ResultLogActivity.class, new Intent()).get();
		ImageView row = new ImageView(activity);
		row.setId(0);
		row.setImageDrawable(new ColorDrawable(Color.RED));
		ArrayList items = new ArrayList();
		Map record = new HashMap();
		record.put(XorDecoder2.decodeString(""), "org.example.removed");
		items.add(record);

		new ResultLogAdapter(activity, activity, 0, items).getView(0, row, null);

		assertNull(row.getDrawable());
	}

	/** The engine archive as ZipUtil unpacks it: one named entry, or the whole archive with its folder entries. */
	@Test
	public void zipUtilExtractsNamedEntryAndWholeArchiveWithFolders() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("engine").toFile();
		java.io.File zip = new java.io.File(dir, "engine.zip");
		try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
			for (String name : new String[] {"lib/", "lib/a.txt", "b.txt"}) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.endsWith("/") ? new byte[0] : name.getBytes("US-ASCII"));
			}
		}

		ZipUtil.unzipEntry(zip.getPath(), dir + "/one", "lib/a.txt");
		assertEquals("lib/a.txt", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "one/lib/a.txt").toPath()), "US-ASCII"));
		ZipUtil.unzip(zip.getPath(), dir + "/all");
		assertEquals("lib/a.txt", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "all/lib/a.txt").toPath()), "US-ASCII"));
		assertEquals("b.txt", new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "all/b.txt").toPath()), "US-ASCII"));
	}

	@Test
	public void rootCheckReportsInstalledRootManager() {
		install("com.topjohnwu.magisk");
		ScanActivity activity = scanUpToIntegrityCheck();

		// What scan() does behind the integrity check when the root check is on (the default).
		String[] details = new String[2];
		String result = activity.scanner.checkRooting(true, details);

		assertTrue(Integer.parseInt(result) > 0);
		assertEquals("com.topjohnwu.magisk", details[0]);
	}
}
