/*
 * Static helpers for the keypad: hex and byte conversion, dp and pixel scaling, flattening a map
 * into rows, vibration, text sizing, and storage of integer index lists in SharedPreferences.
 * saveIntListPrefs stores a list as one delimited string under a key, and readIntArrayPrefs splits
 * it back, giving an empty list when the key is absent. Saving the symbol list also stores an int
 * position, and loadDummySymbolIndexList reads a list only when a stored int equals the position
 * it is given. Preference file names, keys and delimiters all come from decoder calls.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.TypedValue;
import android.widget.EditText;

import com.quarira.transkey.util.TransKeyHttpConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Utils {

	public static String byteArrayToHex(byte[] ba) {
		// Null or empty input returns null, not an empty string.
		if (ba == null || ba.length == 0) {
	        return null;
	    }

	    StringBuffer sb = new StringBuffer(ba.length * 2);
	    String hexNumber;
	    for (int x = 0; x < ba.length; x++) {
	        // Masking with 0xff turns a negative byte into 0..255, so -1 becomes 255 and yields
	        // "ff"; keeping the last two characters gives exactly two per byte.
	        hexNumber = StringDecoder.decode("") + Integer.toHexString(0xff & ba[x]);
	        sb.append(hexNumber.substring(hexNumber.length() - 2));
	    }
	    return sb.toString();
	}

	public static float convertDpToPixel(float paramFloat, Context paramContext)
	{ 
		// densityDpi / 160 is the scale against the 160 dpi baseline: 10 dp at 320 dpi is 10 × 2 =
		// 20 px.
		return paramFloat * (paramContext.getResources().getDisplayMetrics().densityDpi / 160.0F);
	}

	public static int[][] convertMapToArray(LinkedHashMap<Integer, Integer> paramLinkedHashMap)
	{
		// Null input gives an empty array rather than null.
		if (paramLinkedHashMap == null) {
			return new int[0][0];
		}
		// Rows follow the map's insertion order as {key, value}; a null key or value throws
		// NullPointerException on unboxing.
		int[][] arrayOfInt = new int[paramLinkedHashMap.size()][2];
		int i = 0;
		Iterator<Map.Entry<Integer, Integer>> localIterator = paramLinkedHashMap.entrySet().iterator();
		for (;;)
		{
			if (!localIterator.hasNext()) {
				return arrayOfInt;
			}
			Map.Entry<Integer, Integer> localEntry = (Map.Entry<Integer, Integer>)localIterator.next();
			arrayOfInt[i][0] = ((Integer)localEntry.getKey()).intValue();
			arrayOfInt[i][1] = ((Integer)localEntry.getValue()).intValue();
			i++;
		}
	}

	public static float convertPixelsToDp(float paramFloat, Context paramContext)
	{
		// Inverse of convertDpToPixel: 20 px at 320 dpi is 20 / 2 = 10 dp.
		return paramFloat / (paramContext.getResources().getDisplayMetrics().densityDpi / 160.0F);
	}

	public static byte[] copyOfRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
	{
		// The end index is exclusive, so (src, 2, 5) copies indexes 2, 3 and 4 into a 3-byte
		// array. An end before the start throws NegativeArraySizeException, and a range past the
		// source makes arraycopy throw IndexOutOfBoundsException.
		int i = paramInt2 - paramInt1;
		byte[] arrayOfByte = new byte[i];
		System.arraycopy(paramArrayOfByte, paramInt1, arrayOfByte, 0, i);
		return arrayOfByte;
	}

	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0) {
	        return null;
	    }

	    // Integer division drops the last character of an odd-length string. Each pair is parsed
	    // in base 16 and then narrowed, so "ff" gives 255 and then -1, and a non-hex pair throws
	    // NumberFormatException.
	    byte[] ba = new byte[hex.length() / 2];
	    for (int i = 0; i < ba.length; i++) {
	        ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	    }
	    return ba;
	}

	private static int loadIntPref(String key, Context context) {
		// -1 is returned when the key was never stored.
		int value = -1;

		SharedPreferences prefs = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
		value = prefs.getInt(key, value);

		return value;
	}

	public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
		ArrayList<Integer> loadData = null;

		loadData = readIntArrayPrefs(StringDecoder.decode(""), context);
		if(loadData == null)
			loadData = new ArrayList<Integer>();

		return loadData;
	}

	/**
	 * Returns the saved symbol index list only when the stored position matches radixPos.
	 */
	public static ArrayList<Integer> loadDummySymbolIndexList(Context context, int radixPos) {
		ArrayList<Integer> loadData = null;

		int chkPos = loadIntPref(StringDecoder.decode(""), context);	// Symbol position
		// An absent position reads as -1, so when nothing is saved only a radixPos of -1 passes
		// this check.
		if(radixPos == chkPos) {
			loadData = readIntArrayPrefs(TransKeyHttpConnection.xorDecode(""), context);
		}
		if(loadData == null)
			loadData = new ArrayList<Integer>();

		return loadData;
	}

	public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
		ArrayList<Integer> loadData = null;

		loadData = readIntArrayPrefs(TransKeyHttpConnection.xorDecode(""), context);
		if(loadData == null)
			loadData = new ArrayList<Integer>();

		return loadData;
	}


	public static ArrayList<Integer> readIntArrayPrefs(String key, Context context) {
		SharedPreferences sp = context.getSharedPreferences(TransKeyHttpConnection.xorDecode(""), 0);
		// A missing key yields "", which has no tokens, so the result is an empty list and never
		// null.
		String dataString = sp.getString(key, "");

		// StringTokenizer yields no empty tokens, so repeated or trailing delimiters add no
		// entries; a token that is not an int throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(dataString, StringDecoder.decode(""));
		ArrayList<Integer> result = new ArrayList<Integer>();
		while(st.hasMoreTokens()) {
			result.add(Integer.parseInt(st.nextToken()));
		}
		return result;
	}

	

	 
	
	public static void saveDummyNumberIndexList(Context context, List<Integer> dataList) {
		saveIntListPrefs(StringDecoder.decode(""), context, dataList);
	}


	/**
	 * 특수문자 키패드 Radix position과 함께 저장
	 */
	public static void saveDummySymbolIndexList(Context context, List<Integer> dataList, int radixPos) {
		// List and position are written by two separate commits.
		saveIntListPrefs(StringDecoder.decode(""), context, dataList);
		saveIntPrefs(TransKeyHttpConnection.xorDecode(""), context, radixPos);
	}

	public static void saveDummyTextIndexList(Context context, List<Integer> dataList) {


		saveIntListPrefs(TransKeyHttpConnection.xorDecode(""), context, dataList);
	}

	public static void saveIntListPrefs(String key, Context context, List<Integer> dataList) {
		SharedPreferences sp = context.getSharedPreferences(StringDecoder.decode(""), 0);

		String dataString = "";
		// Each number is followed by the separator; an empty list stores "", and a null list
		// throws NullPointerException.
		for(Integer num : dataList) {
			dataString += num + TransKeyHttpConnection.xorDecode("");
		}
		SharedPreferences.Editor editor = sp.edit();
		editor = sp.edit();
		editor.putString(key, dataString);
		// commit writes to storage before returning, so a following read sees the new string.
		editor.commit();
	}

	public static void saveIntPrefs(String key, Context context, int radixPos) {
		SharedPreferences prefs = context.getSharedPreferences(TransKeyHttpConnection.xorDecode(""), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, radixPos);
		editor.commit();
	}

	

	
	/**
	 * Sets the text size of the field from a size string ending in a unit suffix.
	 */
	public static void setTextSizeFromString(EditText edit, String textSize) 
	{
		// Either argument null leaves the field unchanged.
		if(edit == null || textSize == null)
		{
			return;
		}

		// Lowercasing makes suffix matching ignore case; text with none of the three suffixes is
		// parsed as a number in sp units.
		String tempTextSize = textSize.toLowerCase();
		float value = 0f;
		int unit = TypedValue.COMPLEX_UNIT_SP;

		if(tempTextSize.endsWith(StringDecoder.decode("")))
		{
			unit = TypedValue.COMPLEX_UNIT_PX;
			// Cuts at the first occurrence of the marker, dropping it and everything after it.
			tempTextSize = tempTextSize.substring(0, tempTextSize.indexOf(TransKeyHttpConnection.xorDecode("")));
		}
		else if(tempTextSize.endsWith(StringDecoder.decode("")))
		{
			unit = TypedValue.COMPLEX_UNIT_DIP;
			tempTextSize = tempTextSize.substring(0, tempTextSize.indexOf(TransKeyHttpConnection.xorDecode("")));
		}
		else if(tempTextSize.endsWith(StringDecoder.decode("")))
		{
			unit = TypedValue.COMPLEX_UNIT_SP;
			tempTextSize = tempTextSize.substring(0, tempTextSize.indexOf(TransKeyHttpConnection.xorDecode("")));
		}

		// Leftover text that is not a number throws NumberFormatException; zero or a negative size
		// leaves the field unchanged.
		value = Float.parseFloat(tempTextSize.substring(0, tempTextSize.length()));
		if(value > 0f)
		{
			edit.setTextSize(unit, value);
		}
	}

	/**
	 * Callers still need the VIBRATE permission declared in the manifest.
	 */
	@SuppressLint("MissingPermission")
	public static void vibrate(final Context context, final int level, final int delay) {
		int duration = delay;

		// Clamps the level to -1..255, where -1 equals VibrationEffect.DEFAULT_AMPLITUDE: level
		// 300 becomes 255 and -7 becomes -1.
		int checkedLevel = -1;
		if (level < -1) {
			checkedLevel = -1;
		} else if (level > 255) {
			checkedLevel = 255;
		} else {
			checkedLevel = level;
		}

		// A negative delay becomes 0 and is used as the duration in milliseconds.
		if (duration < 0) duration = 0;

		Vibrator vibrator = (Vibrator) context.getSystemService(TransKeyHttpConnection.xorDecode(""));
		if (vibrator == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= 26) {
			// createOneShot throws IllegalArgumentException for a zero duration or an amplitude of
			// 0, so those cases skip vibration: level 0 with delay 50 does nothing here.
			if (duration > 0 && checkedLevel != 0) {
				vibrator.vibrate(VibrationEffect.createOneShot(duration, checkedLevel));
			}
		} else {
			// Before API 26 the level is ignored and the device vibrates for the duration, even
			// when it is 0.
			vibrator.vibrate(duration);
		}
	}
}
