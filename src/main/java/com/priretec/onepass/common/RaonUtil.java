/*
 * Static helpers for an authentication client: caller-uid and device-brand checks, reflective
 * calls into classes whose names come from decodeString, JSON-to-Bundle conversion and sorting,
 * ResultReceiver copying, dp-to-pixel and resource lookups, typeface application and a
 * foreground-process check. None of the methods keeps state of its own; shared inputs come from
 * Binder, Build, SessionState and the passed Context. The reflective methods (invokeContextCheck,
 * decodeBytes, initPlugin) follow one pattern: resolve a class and method by decoded name, invoke
 * it, and turn any exception into a logged false, null or no-op. Most methods log entry and exit
 * with OnePassLogger using tag/message pairs taken from decodeString.
 */
package com.priretec.onepass.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPCommonUtil;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for static utilities; the public constructor makes instances possible but no member needs
 * one.
 */
public class RaonUtil {
    private static final String TAG = "RaonUtil";
    public RaonUtil() {
    }

    /**
     * Thin wrapper; the actual timing is done by OPCommonUtil.checkTimeStart with the given type.
     */
    public static void startTiming(String type) {
        OPCommonUtil.checkTimeStart(type);
    }

    /**
     * Thin wrapper around OPCommonUtil.checkTimeEnd with the given type.
     */
    public static void endTiming(String type) {
        OPCommonUtil.checkTimeEnd(type);
    }

    /**
     * Returns true only when the calling uid falls in Android user ids 195 to 199.
     */
    public static boolean isRestrictedUid() {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        boolean baseRet = false;

        // Inside a binder transaction this is the remote caller's uid; outside one it is this
        // process's own uid.
        int uid = Binder.getCallingUid();
        // Android gives each user a block of 100000 uids, so integer division yields the user id,
        // e.g. uid 10123456 gives 101 and uid 19510050 gives 195.
        int baseUid = uid / 100000;
        OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString("") + baseUid);

        // User ids below 100 or at or above 200 take the else branch and leave the result false;
        // 101 enters this branch but fails the 195 test, 195 passes it.
        if (100 <= baseUid && baseUid < 200) {
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
            if (baseUid >= 195) {
                OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                baseRet = true;
            }
        } else {
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        }

        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        return baseRet;
    }

    /**
     * Case-insensitive match of Build.BRAND or Build.MANUFACTURER against decoded names; one match
     * is enough.
     */
    public static boolean isBrandOrManufacturerMatch() {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        boolean isEqual = false;

        String brand = Build.BRAND;
        String mdro = Build.MANUFACTURER;

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + brand);
        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + mdro);

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        // Both fields must be non-null before either is compared, so a null in one field gives
        // false even if the other would match.
        if(brand != null && mdro != null) {
            if(brand.compareToIgnoreCase(ReturnUAFRequest.decodeString("")) == 0 || mdro.compareToIgnoreCase(OPBioAuthKeyManager.decodeString("")) == 0) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    /**
     * Loads a class by decoded name, creates it with its public no-argument constructor, and calls
     * its public method that takes a Context, returning that method's Boolean result.
     */
    public static boolean invokeContextCheck(Context c)
    {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));

        final java.lang.String CHECK_CONTEXT = OPBioAuthKeyManager.decodeString("");
        final java.lang.String CONTEXT_CHECK = ReturnUAFRequest.decodeString("");

        try
        {
            // Class.forName throws ClassNotFoundException when the class is absent, which the
            // catch below turns into false.
            Class klass = Class.forName(CHECK_CONTEXT);
            Object context_object;

            //객체 생성
            context_object = klass.newInstance();

            //객체 검증
            if(context_object == null)
            {
                OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                return false;
            }

            // getMethod finds only public methods, including inherited ones, whose single
            // parameter type is exactly Context.
            Method method = context_object.getClass().getMethod(CONTEXT_CHECK, Context.class);

            if(method == null)
            {
                OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                return false;
            }

            // The cast fails with ClassCastException if the method returns another type, and a
            // null return throws on unboxing; both end in the catch and yield false.
            Boolean boolResult = (Boolean) method.invoke(context_object,c);

            if (boolResult.booleanValue()) {
                OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
            }

            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));

            return boolResult.booleanValue();
        }
        catch(Exception e)
        {
            // Every reflective failure (missing class, no accessible constructor, missing method,
            // exception inside the call) is logged here and the method returns false.
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        return false;
    }
    /**
     * Maps a code string to a result code: default 25858, indexes 2 and 3 give 25865, index 4
     * gives 25866. A null strCode throws at hashCode.
     */
    public static int mapCodeToValue(String strCode) {

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + strCode);

        // 코드 문자열을 hashCode 와 equals 로 구분한다
        int codeIndex = -1;
        // The switch on hashCode only narrows candidates; the equals check in each case settles
        // the match, so a different string that shares a hash still leaves codeIndex at -1.
        switch(strCode.hashCode()) {
            case 50:
                if (strCode.equals("")) {
                    codeIndex = 0;
                }
                break;
            case 1537346:
                if (strCode.equals("")) {
                    codeIndex = 1;
                }
                break;
            case 52:
                if (strCode.equals("")) {
                    codeIndex = 2;
                }
                break;
            case 46912042:
                if (strCode.equals("")) {
                    codeIndex = 3;
                }
                break;
            case 48695:
                if (strCode.equals("")) {
                    codeIndex = 4;
                }
                break;
        }

        int resultCode = 25858;
        // Indexes 0 and 1 keep the default 25858 without logging; only an unmatched code (-1)
        // reaches the default branch and its log line.
        switch(codeIndex) {
            case 0:
            case 1:
                break;
            case 2:
            case 3:
                resultCode = 25865;
                break;
            case 4:
                resultCode = 25866;
                break;
            default:
                OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                break;
        }

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + resultCode);
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        return resultCode;
    }


    /**
     * Scales dp by the display density and truncates toward zero, e.g. 16 dp at density 2.0 gives
     * 32, and 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }


    /**
     * finderId is the resource type and layoutName the entry name, looked up in the app's own
     * package; getIdentifier returns 0 when no such resource exists.
     */
    public static int getResourceId(String finderId, String layoutName, Context context) {
        return context.getResources().getIdentifier(layoutName, finderId, context.getPackageName());
    }

    /**
     * Converts a flat JSON object into a Bundle, choosing each entry's type from its value;
     * returns null if the text is not a valid JSON object.
     */
    private static Bundle jsonToBundle(String jsonString) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        JSONObject object = null;
        try {
            object = new JSONObject(jsonString);
        } catch (JSONException e) {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            return null;
        }

        Bundle bundle = new Bundle();
        // Keys are visited in the JSONObject's own iteration order, and each key gets exactly one
        // Bundle entry from the first branch that applies.
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            JSONArray jsonArray = object.optJSONArray(key);
            String value = object.optString(key);
            // An empty array becomes an empty String array, since no element is there to tell
            // numbers from strings.
            if (jsonArray != null && jsonArray.length() <= 0) {
                bundle.putStringArray(key, new String[0]);
            } else if (jsonArray != null && !Double.isNaN(jsonArray.optDouble(0))) {
                double[] nums = new double[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    nums[i] = jsonArray.optDouble(i);
                }
                bundle.putDoubleArray(key, nums);
            } else if (jsonArray != null && jsonArray.optString(0) != null) {
                String[] strings = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); ++i) {
                    strings[i] = jsonArray.optString(i);
                }
                bundle.putStringArray(key, strings);
            } else if (value != null) {
                bundle.putString(key, value);
            } else {
                bundle = null;
            }
        }

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        return bundle;
    }

    /***
     * 파라메터의 targetResultReceiver 를 복사 한다.
     * (Parcel의 writeToParcel, createFromParcel 사용)
     *
     * @param targetResultReceiver 복사할 ResultReceiver
     * @return 복사된 android.os.ResultReceiver
     */
    public static ResultReceiver copyResultReceiver(ResultReceiver targetResultReceiver) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        // Parcel.obtain takes a parcel from the shared pool, which is why it is recycled once the
        // copy exists.
        Parcel parcel = Parcel.obtain();
        // A ResultReceiver writes its binder to the parcel, so the copy rebuilt from it sends
        // results back to the original receiver's handler.
        targetResultReceiver.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read what
        // was just written.
        parcel.setDataPosition(0);
        ResultReceiver copyResultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
        // Recycling must come after createFromParcel, since the copy is built from the parcel's
        // contents.
        parcel.recycle();

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
        return copyResultReceiver;
    }

    /**
     * Reflectively creates a decoded-name class and calls its public method taking a byte array
     * and an int, passing the bytes with the flag 4 and returning the resulting String.
     */
    public static String decodeBytes(byte[] bytes) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));

        final java.lang.String CONTEXT_CHECK = OPBioAuthKeyManager.decodeString("");
        final java.lang.String METHOD_NAME = ReturnUAFRequest.decodeString("");
        Object context_object;
        String ret_value = null;

        try {
            Class klass = Class.forName(CONTEXT_CHECK);

            //객체 생성
            context_object = klass.newInstance();

            //객체 검증
            if(context_object == null)
            {
                OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                OnePassLogger.d(TAG,ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                return null;
            }

            Method method = context_object.getClass().getMethod(METHOD_NAME, byte[].class, int.class);

            if(method == null)
            {
                OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                return null;
            }

            // The flag 4 is passed through unchanged to the reflected method; a non-String return
            // throws ClassCastException and ends in the catch.
            ret_value = (String) method.invoke(context_object, bytes, 4);

            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));

            return ret_value;
        }
        catch(Exception e)
        {
            // Any reflective failure is logged and the method falls through to return null.
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        return null;
    }


    /**
     * Returns a new JSONArray holding the same objects ordered by JsonObjectComparator for
     * keyName; the input array itself is not reordered.
     */
    public static JSONArray sortJsonArray(JSONArray array, final String keyName) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + array);

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + keyName);

        JSONArray jsonArray = array;
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        // Every element must be a JSONObject; a single other element, such as a number or nested
        // array, makes the whole method return null.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonValues.add(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + e.getMessage());
                OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                return null;
            }
        }
        JSONArray sortedJSonArray = null;
        JsonObjectComparator jsonObjectComparator = new JsonObjectComparator(keyName);
        // Collections.sort is stable, so objects the comparator ranks equal keep their original
        // relative order.
        Collections.sort(jsonValues, jsonObjectComparator);
        sortedJSonArray = new JSONArray(jsonValues);

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
        return sortedJSonArray;
    }

    /***
     * 리플렉션으로 Plugin 객체를 얻어 context check 를 수행하고, 결과가 0 이면 초기화 메쏘드를 호출한다.
     *
     */
    public static void initPlugin(Context context) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        try {
            final java.lang.String CLASS_NAME = ReturnUAFRequest.decodeString("");
            final java.lang.String CLASS_METHOD_NAME = OPBioAuthKeyManager.decodeString("");

            // The first decoded method is called with no arguments and no instance, so it must be
            // static to succeed; its return value is the object checked next.
            Class classObject = Class.forName(CLASS_NAME);
            Method classMethod = classObject.getMethod(CLASS_METHOD_NAME);
            Object methodObject;

            //메쏘드 검증
            if(classMethod == null){
                OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                return;
            }

            //메쏘드 호출
            methodObject = classMethod.invoke(classObject);

            //객체 검증
            if(methodObject == null)
            {
                OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                return;
            }

            final java.lang.String METHOD_NAME_CONTEXT_CHECK = ReturnUAFRequest.decodeString("");

            Method method = methodObject.getClass().getMethod(METHOD_NAME_CONTEXT_CHECK, Context.class);

            if(method == null)
            {
                OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                return;
            }

            // The check result is unboxed from Integer; a null return throws and is caught below,
            // skipping initialisation.
            int boolRet = (Integer)method.invoke(methodObject,context);

            // Only a result of exactly 0 leads on to initialisation; any other value is logged and
            // the method ends.
            if (boolRet == 0  )
            {
                // A second decoded-name class is instantiated only to look up its Context-taking
                // method through getClass.
                Class klass = Class.forName(OPBioAuthKeyManager.decodeString(""));
                Object context_object;

                //객체 생성
                context_object = klass.newInstance();

                //객체 검증
                if(context_object == null)
                {
                    OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                    OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
                    return;
                }

                Method method2 = context_object.getClass().getMethod(ReturnUAFRequest.decodeString(""), Context.class);

                if(method2 == null)
                {
                    OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                    OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
                    return;
                }

                // The method is invoked with the Class object as receiver, which reflection
                // ignores when the method is static.
                method2.invoke(klass,context);
            }
            else
            {
                OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString("") + boolRet);
                OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""),  ReturnUAFRequest.decodeString(""));
            }
        } catch(Exception e)
        {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString("") + e.getMessage());
        }
        finally
        {
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        }
    }

    /**
     * Sets the typeface on every TextView under v at any depth, falling back to the session's bold
     * typeface when none is given.
     */
    public static void applyTypefaceRecursive(final Context objContext, ViewGroup v, Typeface typeface) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        if(v == null)
        {
            OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            return;
        }

        try{
            // The fallback is resolved once here and passed down in the recursion, so nested
            // groups reuse it instead of looking it up again.
            if(typeface == null)
            {
                typeface = SessionState.getBoldTypeface();
            }
        } catch(Exception e)
        {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + e.getMessage());
        }

        // If both the argument and the session fallback are null the tree is left untouched.
        if(typeface == null)
        {
            OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            return;
        }

        for (int i = 0; i < v.getChildCount(); i++) {
            final View child = v.getChildAt(i);

            // TextView subclasses such as buttons and edit fields also match this test; views that
            // are neither a TextView nor a ViewGroup are skipped.
            if (child instanceof TextView) {

                ((TextView) child).setTypeface(typeface);

            } else if (child instanceof ViewGroup) {
                applyTypefaceRecursive(objContext, (ViewGroup) child, typeface);
            }
        }

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
    }

    /**
     * Applies the session's bold or regular typeface to one TextView; when no typeface is
     * available, only a warning is logged.
     */
    public static void setTextViewTypeface(final Context objContext, TextView v, boolean bold) {
        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        Typeface typeface = null;

        try{
            if(bold)
            {
                typeface = SessionState.getBoldTypeface();
            }
            else
            {
                typeface = SessionState.getTypeface();
            }
        } catch(Exception e)
        {
            OnePassLogger.e(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + e.getMessage());
        }

        if(typeface == null)
        {
            OnePassLogger.w(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
        }
        else
        {
            // The instanceof test also filters out a null v, since instanceof is false for null.
            if (v instanceof TextView) {

                ((TextView) v).setTypeface(typeface);
            }
        }

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));
    }

    /**
     * Returns false once any running process with foreground importance lists this app's package;
     * otherwise it returns true.
     */
    public static boolean isAppInBackground(Context context) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), ReturnUAFRequest.decodeString(""));
        // The default is true, so an empty process list or no foreground match reports the app as
        // in the background.
        boolean isInBackground = true;

        // The decoded service name must resolve to the ActivityManager service, or the cast throws
        // ClassCastException.
        ActivityManager am = (ActivityManager) context.getSystemService(OPBioAuthKeyManager.decodeString(""));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // A process can host several packages, so every entry in pkgList is compared
                // against this app's package name.
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        OnePassLogger.i(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString("") + isInBackground);

        OnePassLogger.d(TAG, ReturnUAFRequest.decodeString(""), OPBioAuthKeyManager.decodeString(""));

        return isInBackground;
    }
}
