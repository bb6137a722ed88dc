/*
 * Collects the device checks behind capture protection: securing an activity window, watching for
 * presentation displays, taking one accelerometer reading, probing fixed file paths and asking for
 * overlay permission. Its static fields are shared state that DisplayEventForwarder and
 * SensorEventForwarder read when events arrive. monitorDisplays must store callback and appContext
 * before any display event, and startSensorCheck must store sensorManager and sensorListener
 * before the first sensor event.
 */
package com.dalleria.wellavik_anticapture.a;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;
import com.dalleria.wellavik_anticapture.manager.ICallbackListener;

import java.io.File;

public class ScreenCaptureGuard {
	private static final String logTag = "";
	static ICallbackListener callback;
	static SensorManager sensorManager;
	/**
	 * One shared instance, so unregistering removes the same object that was registered.
	 */
	public static DisplayManager.DisplayListener displayListener = new DisplayEventForwarder();
	static Context appContext;
	static SensorEventListener sensorListener;
	static double lastSensorValue;
	
	public static boolean isSecondaryDisplayConnected(Context context) {
		DisplayManager mDisplayManager = (DisplayManager)context.getSystemService(AntiCaptureResultCode.decodeString(""));
		Display[] displays = mDisplayManager.getDisplays(SecurityPrefs.decodeString(""));
		// Only the first returned display is inspected: a matching name gives false and any other
		// name gives true; an empty array gives false.
		if(displays.length>0) {
			Display defaultDisplay = displays[0];
			Log.d(logTag, AntiCaptureResultCode.decodeString("")+defaultDisplay.getDisplayId()+SecurityPrefs.decodeString("")+Display.DEFAULT_DISPLAY);
			Log.d(logTag, AntiCaptureResultCode.decodeString("")+defaultDisplay.toString());
			if(defaultDisplay.getName().equals(SecurityPrefs.decodeString(""))) {
				return false;
            }
			return true;
		}

		
		return false;
	}
	
	public static void setSecureFlag(Activity act, boolean isIgnoreCheckTypes) {
		Window w = act.getWindow();
	    // False sets FLAG_SECURE, which keeps the window out of screenshots and non-secure
	    // displays; true clears it.
	    if(!isIgnoreCheckTypes) {
	    	w.setFlags(WindowManager.LayoutParams.FLAG_SECURE, 
	                WindowManager.LayoutParams.FLAG_SECURE);
	    }else{
	    	w.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	    }
	}
	
	public static void startSensorCheck(Context context, ICallbackListener callback) {
		sensorManager = (SensorManager) context.getSystemService(SecurityPrefs.decodeString(""));
		// The callback goes to the forwarder, not to the static callback field, so sensor and
		// display results may reach different listeners.
		sensorListener = new SensorEventForwarder(callback);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public static void monitorDisplays(Context context, boolean isshowoverlay, ICallbackListener cb) {
		callback = cb;
		appContext = context;
		try {
			DisplayManager mDisplayManager = (DisplayManager)context.getSystemService(AntiCaptureResultCode.decodeString(""));
			// False unregisters, yet callback and appContext are still overwritten; exceptions
			// from the lookup or the registration are swallowed.
			if(isshowoverlay) {
				mDisplayManager.registerDisplayListener(displayListener, null);
			}else{
				mDisplayManager.unregisterDisplayListener(displayListener);
			}
		}catch(Exception e) {}
	}
	
	public static boolean hasRootFiles() {
		String[] paths = {
			SecurityPrefs.decodeString(""), 
			AntiCaptureResultCode.decodeString(""), 
			SecurityPrefs.decodeString(""),
			AntiCaptureResultCode.decodeString("") 
		};
		for (String path : paths) {
			// The first existing path returns true; if none exists the result is false.
			if (new File(path).exists()) return true;
		}
		return false;
	}
	
	public static boolean canDrawOverlay(Context context) {
		return Settings.canDrawOverlays(context);
	}

	public static boolean hasPresentationDisplay(Context context) {
		boolean isPresentationDisplay = false; 
		try {
			DisplayManager mDisplayManager = (DisplayManager)context.getSystemService(SecurityPrefs.decodeString(""));       
			Display[] displays = mDisplayManager.getDisplays();
			for (Display display : displays) {
				// Any display flagged FLAG_PRESENTATION ends the scan with true; no match or an
				// exception leaves false.
				if ((display.getFlags() & Display.FLAG_PRESENTATION) != 0) {
					return true;
				}
			}
		} catch (Exception e) {}

		return isPresentationDisplay;
	}
	

	
}
