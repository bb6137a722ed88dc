/*
 * Keeps one process-wide DatabaseHelper reference and a shared ReentrantLock in static fields;
 * getInstance returns whatever reference is currently stored.
 */
package app.apps;

import java.util.concurrent.locks.ReentrantLock;

public final class InstanceHolder {
	public static DatabaseHelper vaccineApi;
	public static ReentrantLock lock = new ReentrantLock();

	public static void setInstance(InstanceHolder holder) {
		throw null;
	}

	public static void releaseInstance(InstanceHolder holder) {
		throw null;
	}

	public static DatabaseHelper getInstance() {
		return InstanceHolder.vaccineApi;
	}

}
