/*
 * Body of the MonitorService thread. While the service's running flag is set it sleeps one second
 * and then logs. Clearing the flag ends the loop after at most one more sleep and log.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.os.SystemClock;
import android.util.Log;

import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

class MonitorRunnable implements Runnable {
    final MonitorService service;

    MonitorRunnable(MonitorService service) {
        super();
        this.service = service;
    }

    public void run() {
        while(this.service.running) {
            SystemClock.sleep(1000);
            Log.e(MonitorService.logTag, SecurityPrefs.decodeString(""));
        }
    }
}
