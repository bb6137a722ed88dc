package app.apps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store of the scan's detections, shared by the scan screens, the result list and the install
 * check: one record per package, kept in memory for the life of the process. Each record is a Map
 * with the fields below; a threat name of "" marks a package that was scanned and found clean.
 */
public final class DatabaseHelper {

	public static final String FIELD_CODE = "code";
	public static final String FIELD_PACKAGE = "package";
	public static final String FIELD_THREAT = "threat";
	public static final String FIELD_TYPE = "type";

	/**
	 * One store per name for the whole process: the same name from any screen gives the same
	 * records.
	 */
	private static final Map<String, DatabaseHelper> instances = new HashMap<>();

	private final String name;
	/**
	 * Insertion order is kept, so lists come back in scan order; re-inserting a package keeps its
	 * first position.
	 */
	private final LinkedHashMap<String, Map<String, String>> records = new LinkedHashMap<>();

	private DatabaseHelper(String name) {
		this.name = name;
	}

	/** The store of the given name; the factory and version of a database file do not apply. */
	public static synchronized DatabaseHelper getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		DatabaseHelper helper = instances.get(name);
		if (helper == null) {
			helper = new DatabaseHelper(name);
			instances.put(name, helper);
		}
		return helper;
	}

	public synchronized void insertRecord(String code, String packageName, String threat, String type) {
		Map<String, String> record = new HashMap<>();
		// A missing code falls back to the package name, so deleteRecord finds the record by
		// either.
		record.put(FIELD_CODE, code == null || code.isEmpty() ? packageName : code);
		record.put(FIELD_PACKAGE, packageName);
		// A null threat is stored as "", which marks the package as clean and keeps
		// loadFromSecondary free of null checks.
		record.put(FIELD_THREAT, threat == null ? "" : threat);
		record.put(FIELD_TYPE, type);
		// Keyed by package: a second insert for the same package replaces the first.
		records.put(packageName, record);
	}

	public synchronized boolean contains(String packageName) {
		return records.containsKey(packageName);
	}

	/** Deletes the record with the given code or package name. */
	public synchronized void deleteRecord(String code) {
		// The package key is tried first, then the codes.
		if (records.remove(code) != null) {
			return;
		}
		for (Map.Entry<String, Map<String, String>> entry : records.entrySet()) {
			if (code != null && code.equals(entry.getValue().get(FIELD_CODE))) {
				// Removing inside the loop is fine only because the method returns straight after.
				records.remove(entry.getKey());
				return;
			}
		}
	}

	public synchronized void clearAll() {
		records.clear();
	}

	/** Every record: the packages scanned. */
	public synchronized ArrayList getScannedList() {
		// Integer.MAX_VALUE means no limit.
		return loadFrom(Integer.MAX_VALUE);
	}

	/** The records that name a threat. */
	public synchronized ArrayList getThreatList() {
		return loadFromSecondary(Integer.MAX_VALUE);
	}

	public ArrayList loadAll() {
		return getScannedList();
	}

	public ArrayList loadRecords() {
		return getThreatList();
	}

	public ArrayList getDetectedItems() {
		return getThreatList();
	}

	/** At most {@code limit} records. */
	public synchronized ArrayList loadFrom(int limit) {
		ArrayList list = new ArrayList();
		for (Map<String, String> record : records.values()) {
			if (list.size() >= limit) {
				break;
			}
			// Copies, so callers can change the maps without touching the store.
			list.add(new HashMap<>(record));
		}
		return list;
	}

	/** At most {@code limit} records that name a threat. */
	public synchronized ArrayList loadFromSecondary(int limit) {
		ArrayList list = new ArrayList();
		for (Map<String, String> record : records.values()) {
			if (list.size() >= limit) {
				break;
			}
			if (!record.get(FIELD_THREAT).isEmpty()) {
				list.add(new HashMap<>(record));
			}
		}
		return list;
	}

	/** The given records less those whose package is no longer installed; their records go too. */
	public ArrayList removeUninstalled(PackageManager pm, List list) {
		ArrayList installed = new ArrayList();
		if (list == null) {
			return installed;
		}
		for (Object item : list) {
			String packageName = ((Map<String, String>) item).get(FIELD_PACKAGE);
			if (packageName == null) {
				continue;
			}
			try {
				pm.getPackageInfo(packageName, 0);
				installed.add(item);
			} catch (PackageManager.NameNotFoundException e) {
				deleteRecord(packageName);
			}
		}
		return installed;
	}

	/** Nothing to re-read: the records live in memory. */
	public void reload() {
	}

	/** Nothing to close: the records live in memory and stay for the other screens. */
	public void release() {
	}
}
