package com.quarira.transkey;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

import com.quarira.transkey.pbkdf.KeyStrings;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.PatternType;
import com.quarira.transkey.util.TransKeyHttpConnection;

/** 
 * The TransKeyUtils class provides static API for the TransKey library.
 */
public class TransKeyUtils {
	
	/**
	 * Retrieve height of a content view  
	 * @param 	view		Content view
	 * @return	int			Height of view
	 */
	public static int getHeightOfView(View view) {
		view.measure(0, 0);
		return view.getMeasuredHeight();
	}
	
	/**
	 * Retrieve width of a content view  
	 * @param 	view		Content view
	 * @return	int			Width of view
	 */
	public static int getWidthOfView(View view) {
		view.measure(0, 0);
		return view.getMeasuredWidth();
	}
	
	/**
	 * Create a new TransKey keypad view implementation
	 * @param 	viewType	keypad view type (0, 1 or 2)
	 * @param 	context		Android application context
	 * @param 	info		Please set {@link TransKeyViewData} 
	 * @param 	reArrange	Randomize the placement of keys
	 * @param 	license		buffer handed to the keypad view
	 * @return	KeypadBase
	 */
	public static KeypadBase getKeypadView(int viewType, Context context,
			TransKeyViewData info, boolean reArrange, StringBuffer license) {
		switch (viewType) {
		case 1:
			return new KeypadViewAlt(context, info, reArrange, license);
		case 2:
			return new KeypadViewCompact(context, info, reArrange, license);
		default:
		case 0:
			return new KeypadView(context, info, reArrange, license);
		}
	}
	
	/**
	 * Get a set of TransKey keypad classes
	 * @param 	viewType	keypad view type (0, 1 or 2)
	 * @return	KeypadBase[]
	 */
	public static KeypadBase[] getKeypadView(int viewType) {
		switch (viewType) {
		case 1:
			KeypadViewAlt[] kva = new KeypadViewAlt[5];	
			return kva;
		case 2:
			KeypadViewCompact[] kvc = new KeypadViewCompact[5];	
			return kvc;
		default:
		case 0:
			KeypadView[] kv = new KeypadView[5];	
			return kv;
		}	
	}
	
	/**
	 * Sets the internal preferences property to re-arrange the keys
	 * @param 	context		Android application context
	 * @param 	bArray		whether the keys should be re-arranged
	 */
	public static void setReArrangeKeypad (Context context, boolean bArray) {
		SharedPreferences settings = context.getSharedPreferences(TransKeyHttpConnection.xorDecode(""), 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(KeyStrings.xorDecode(""), bArray);
		edit.commit();
	}

	/**
	 * Retrieves the internal preferences property to see if the keys have been re-arrange
	 * @param 	context		Android application context
	 * @return	boolean		TRUE if keypad is rearranged
	 */
	public static boolean getReArrangeKeypad  (Context context) {
		SharedPreferences settings = context.getSharedPreferences(TransKeyHttpConnection.xorDecode(""), 0);
		try {
			return settings.getBoolean(KeyStrings.xorDecode(""), true);
		} catch (Exception iex) {
			return true;
		}
	}

	/**
	 * Verifies the license key
	 * @param 	context		Android application context
	 * @param 	key			Software license key
	 * @return	int			verification result
	 */
	public static int checkLicense (Context context, String key) {
		return (new KeyboardProvider(context, key)).verify();
	}
	
	/**
	 * Verifies the license key for the pattern view
	 * @param 	context		Android application context
	 * @param 	key			Software license key
	 * @return	int			verification result
	 */
	public static int checkPatternViewLicense (Context context, String key) {
		return (new KeyboardProvider(context, key)).verify(PatternType.PATTERN);
	}

	/**
	 * Converts a positive Float or Integer to a string with a suffix; Strings are returned as they are
	 */
	public static String toStringSize(Object object) {
		if (object != null) {
			if (object instanceof Float) {
				if ((Float) object > 0) {
					return ((Float) object) + KeyStrings.xorDecode("");
				}		
			} else if (object instanceof Integer) {
				if ((Integer) object > 0) {
					return ((Integer) object) + TransKeyHttpConnection.xorDecode("");
				}		
			} else if (object instanceof String) {
				return ((String) object);	
			}
		}		
		return null;
	}
	
	/**
	 * Converts a hex string to bytes
	 */
	public static byte[] toByteArray(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}
	
	/**
	 * Retrieves the context activity
	 */
	public static Activity unwrapActivity(Context context) {
		while (!(context instanceof Activity) && context instanceof ContextWrapper)
			context = ((ContextWrapper) context).getBaseContext();

		return context instanceof Activity ? (Activity) context : null;
	}
	
	/**
	 * Notifies the Android event for accessability
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void announceForAccessibility(View view, CharSequence text) {
		view.announceForAccessibility(text);
	}
}
