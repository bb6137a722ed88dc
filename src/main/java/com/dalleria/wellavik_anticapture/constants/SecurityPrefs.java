/*
 * Stores per-check settings in SharedPreferences. Rooting, mirroring, emulator and remote control
 * each have a status flag and a block flag; the basic group has only a block flag. Each group uses
 * its own private preferences file, and every setter saves with commit(). Status reads default to
 * false and block reads default to true, so an unset check counts as not detected but blocked.
 * decodeString is a character-wise XOR transform that other classes call on their string literals.
 */
package com.dalleria.wellavik_anticapture.constants;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SecurityPrefs {
	/**
	 * One private preferences file per check group; a group's status and block keys share that
	 * file.
	 */
	private static final String ROOTING_PREFS = "PREF_ROOTING";
	private static final String BASIC_PREFS = "PREF_BASIC";
	private static final String MIRRORING_PREFS = "PREF_MIRRORING";
	private static final String EMULATOR_PREFS = "PREF_EMULATOR";
	private static final String REMOTECONTROL_PREFS = "PREF_REMOTECONTROL";
	
	/**
	 * Status keys hold the last recorded detection result; the basic group has none.
	 */
	private static final String ROOTING_STATUS_KEY = "PREF_KEY_ROOTING_STATUS";
	private static final String MIRRORING_STATUS_KEY = "PREF_KEY_MIRRORING_STATUS";
	private static final String EMULATOR_STATUS_KEY = "PREF_KEY_EMULATOR_STATUS";
	private static final String REMOTECONTROL_STATUS_KEY = "PREF_KEY_REMOTECONTROL_STATUS";
	
	/**
	 * Block keys hold whether a detection should be blocked.
	 */
	private static final String ROOTING_BLOCK_KEY = "PREF_KEY_WHEN_ROOTING_BLOCK";
	private static final String BASIC_BLOCK_KEY = "PREF_KEY_WHEN_BASIC_BLOCK";
	private static final String MIRRORING_BLOCK_KEY = "PREF_KEY_WHEN_MIRRORING_BLOCK";
	private static final String EMULATOR_BLOCK_KEY = "PREF_KEY_WHEN_EMULATOR_BLOCK";
	private static final String REMOTECONTROL_BLOCK_KEY = "PREF_KEY_WHEN_REMOTECONTROL_BLOCK";
	

	public static void setRootingStatus(Context context, boolean isRooting) {
		SharedPreferences settings = context.getSharedPreferences(ROOTING_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(ROOTING_STATUS_KEY, isRooting);
	    // commit() blocks until the write reaches storage.
	    editor.commit();
	}
	
	public static boolean getRootingStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ROOTING_PREFS, Activity.MODE_PRIVATE);
        // Defaults to false when nothing has been stored yet.
        return settings.getBoolean(ROOTING_STATUS_KEY, false);
    }
	
	public static void setMirroringStatus(Context context, boolean isMirroring) {
		SharedPreferences settings = context.getSharedPreferences(MIRRORING_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(MIRRORING_STATUS_KEY, isMirroring);
	    editor.commit();
	}
	
	public static boolean getMirroringStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(MIRRORING_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(MIRRORING_STATUS_KEY, false);
    }
	
	public static void setMirroringBlock(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(MIRRORING_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(MIRRORING_BLOCK_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean isMirroringBlocked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(MIRRORING_PREFS, Activity.MODE_PRIVATE);
        // Block flags default to true, so blocking stays on until setMirroringBlock(context,
        // false) is called.
        return settings.getBoolean(MIRRORING_BLOCK_KEY, true);
    }
	
	public static void setBasicBlock(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(BASIC_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(BASIC_BLOCK_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean isBasicBlocked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(BASIC_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(BASIC_BLOCK_KEY, true);
    }
	
	public static void setEmulatorBlock(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(EMULATOR_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(EMULATOR_BLOCK_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean isEmulatorBlocked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(EMULATOR_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(EMULATOR_BLOCK_KEY, true);
    }
	
	/**
	 * Despite its parameter name, this writes the status flag that getEmulatorStatus reads.
	 */
	public static void setEmulatorStatus(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(EMULATOR_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(EMULATOR_STATUS_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean getEmulatorStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(EMULATOR_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(EMULATOR_STATUS_KEY, false);
    }
	
	public static void setRemoteControlBlock(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(REMOTECONTROL_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(REMOTECONTROL_BLOCK_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean isRemoteControlBlocked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(REMOTECONTROL_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(REMOTECONTROL_BLOCK_KEY, true);
    }
	
	/**
	 * Writes the status flag that getRemoteControlStatus reads.
	 */
	public static void setRemoteControlStatus(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(REMOTECONTROL_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(REMOTECONTROL_STATUS_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean getRemoteControlStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences(REMOTECONTROL_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(REMOTECONTROL_STATUS_KEY, false);
    }
	
	public static void setRootingBlock(Context context, boolean isBlock) {
		SharedPreferences settings = context.getSharedPreferences(ROOTING_PREFS, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(ROOTING_BLOCK_KEY, isBlock);
	    editor.commit();
	}
	
	public static boolean isRootingBlocked(Context context) {
        SharedPreferences settings = context.getSharedPreferences(ROOTING_PREFS, Activity.MODE_PRIVATE);
        return settings.getBoolean(ROOTING_BLOCK_KEY, true);
    }

	/**
	 * Works backwards from the last character. The highest index is XORed with 63, the one before
	 * it with 116, and the keys keep alternating, so each character's distance from the end picks
	 * its key. For length 3, indices 2 and 0 use 63 and index 1 uses 116. For length 4, indices 3
	 * and 1 use 63, and indices 2 and 0 use 116. Because XOR undoes itself, applying the method
	 * twice returns the input.
	 */
	public static String decodeString(String str) { 
		char[] s = new char[str.length()];
        // The loop's i-- and the inner --i together move two positions per pass.
        for(int i=s.length-1;i>=0;i--) {
			s[i]=(char)(str.charAt(i)^63);
			--i;
			// For odd lengths, stops the loop after index 0 instead of reading index -1.
			if(i<0) {
				break;
			}
			s[i]=(char)(str.charAt(i)^116);
		}
        return new String(s); 
	}
}
