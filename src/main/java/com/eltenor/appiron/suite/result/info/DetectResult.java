/*
 * Turns a JSON detection report into per-category lists, counts and flags, then answers whether
 * anything was found. Both constructors hand a JSONObject to parseFields, which reads each
 * category in its own try block, so a missing or mistyped entry affects only that category. A
 * category's Authority flag becomes true only when its data was read in full. Otherwise the flag
 * stays false and the value falls back to an empty list, 0 or false. isDetected then combines the
 * parsed values and ignores the Authority flags.
 */
package com.eltenor.appiron.suite.result.info;

import android.os.Build;

import java.util.ArrayList;

import util.DebugLog2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectResult
{
    private ArrayList<String> blackAppList;
    private boolean blackAppAuthority;
    private ArrayList<String> osList;
    private boolean osAuthority;
    private ArrayList<String> stubAppList;
    private boolean stubAuthority;
    private ArrayList<String> remoteList;
    private boolean remoteAuthority;
    private ArrayList<String> emulatorList;
    private boolean emulatorAuthority;
    private int appIntegrity;
    private boolean appIntegrityAuthority;
    private ArrayList<String> hookedClassList;
    private boolean hookedClassAuthority;
    private int hookedNativeCount;
    private ArrayList<String> hookedNativeList;
    private boolean hookedNativeAuthority;
    private ArrayList<String> detectedNativeLibList;
    private boolean detectedNativeLibAuthority;
    private boolean fakeLocation;
    private JSONObject hookedClassInfo;
    private JSONObject hookedNativeInfo;
    private JSONObject nativeLibInfo;
    public String rawJson;
    private JSONObject unusedInfo;
    private JSONObject unusedInfo2;

    /**
     * Only malformed JSON makes this constructor throw, wrapped in a RuntimeException; parseFields
     * tolerates absent keys.
     */
    public DetectResult(String jsonString)
    {
        this.rawJson = jsonString;
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        parseFields(json);
    }

    public DetectResult(JSONObject json) {
        this.rawJson = json.toString();
        parseFields(json);
    }

    /**
     * Copies the array's elements as strings, in order. On the first element that getString
     * rejects, the loop stops and the elements gathered so far are returned, so a partly bad array
     * yields a shorter list rather than an exception. An empty array yields an empty list.
     */
    private ArrayList<String> parseStringList(JSONArray arr)
    {
        ArrayList<String> list = new ArrayList(arr.length());
        for (int i = 0; i < arr.length(); i++)
        {
            try
            {
                list.add(arr.getString(i));
            }
            catch (JSONException e)
            {
                break;
            }
        }
        return list;
    }

    /**
     * After this method every list field is non-null, whichever branch ran; isDetected relies on
     * this when it calls size() without null checks.
     */
    private void parseFields(JSONObject json)
    {
        try
        {
            this.blackAppList = parseStringList(json.getJSONArray(DebugLog2.decode("")));
            this.blackAppAuthority = true;
        }
        catch (JSONException e)
        {
            this.blackAppList = new ArrayList(0);
        }
        try
        {
            this.osList = parseStringList(json.getJSONArray(DebugLog2.decode("")));
            this.osAuthority = true;
        }
        catch (JSONException e)
        {
            this.osList = new ArrayList(0);
        }
        try
        {
            this.stubAppList = parseStringList(json.getJSONArray(DebugLog2.decode("")));
            this.stubAuthority = true;
        }
        catch (JSONException e)
        {
            this.stubAppList = new ArrayList(0);
        }
        try
        {
            this.remoteList = parseStringList(json.getJSONArray(DebugLog2.decode("")));
            this.remoteAuthority = true;
        }
        catch (JSONException e)
        {
            this.remoteList = new ArrayList(0);
        }
        try
        {
            this.emulatorList = parseStringList(json.getJSONArray(DebugLog2.decode("")));
            this.emulatorAuthority = true;
        }
        catch (JSONException e)
        {
            this.emulatorList = new ArrayList(0);
        }
        try
        {
            // A non-zero appIntegrity on its own makes isDetected return true; a missing key
            // leaves it 0 and the authority flag false.
            this.appIntegrity = json.getInt(DebugLog2.decode(""));
            this.appIntegrityAuthority = true;
        }
        catch (JSONException e)
        {
            this.appIntegrity = 0;
        }
        try
        {
            this.hookedClassInfo = json.getJSONObject(DebugLog2.decode(""));
            this.hookedClassList = parseStringList(this.hookedClassInfo.getJSONArray(DebugLog2.decode("")));
            this.hookedClassAuthority = true;
        }
        catch (JSONException e)
        {
            this.hookedClassList = new ArrayList(0);
        }
        try
        {
            this.hookedNativeInfo = json.getJSONObject(DebugLog2.decode(""));
            // The array is fetched and the count is read before the list is built. So if the count
            // key is missing, the catch empties the list too: an object with a three-element array
            // but no count gives an empty list, a count of 0 and authority false.
            JSONArray jArr = this.hookedNativeInfo.getJSONArray(DebugLog2.decode(""));
            this.hookedNativeCount = this.hookedNativeInfo.getInt(DebugLog2.decode(""));
            this.hookedNativeList = parseStringList(jArr);
            this.hookedNativeAuthority = true;
        }
        catch (JSONException e)
        {
            this.hookedNativeList = new ArrayList(0);
            this.hookedNativeCount = 0;
        }
        try
        {
            // Only the exact value 1 sets fakeLocation. Values such as 0 or 2 leave it false, as
            // does a missing key.
            if (json.getInt(DebugLog2.decode("")) == 1) {
                this.fakeLocation = true;
            }
        }
        catch (JSONException e)
        {
            this.fakeLocation = false;
        }
        try
        {
            // When the object has no array under the primary ABI's key, the list is empty and the
            // authority flag false, whatever the other ABI entries hold.
            this.nativeLibInfo = json.getJSONObject(DebugLog2.decode(""));
            // libraries are listed per ABI; only the device's primary ABI is checked
            this.detectedNativeLibList = parseStringList(this.nativeLibInfo.getJSONArray(Build.SUPPORTED_ABIS[0]));
            this.detectedNativeLibAuthority = true;
        }
        catch (JSONException e)
        {
            this.detectedNativeLibList = new ArrayList(0);
        }
    }

    public int getAppIntegrity()
    {
        return this.appIntegrity;
    }

    /**
     * Returns the internal list itself, so changes a caller makes also change what isDetected
     * sees.
     */
    public ArrayList<String> getBlackAppList()
    {
        return this.blackAppList;
    }

    public ArrayList<String> getDetectedNativeLibList()
    {
        return this.detectedNativeLibList;
    }

    public ArrayList<String> getEmulatorList()
    {
        return this.emulatorList;
    }

    public ArrayList<String> getHookedClassList()
    {
        return this.hookedClassList;
    }

    public ArrayList<String> getHookedNativeList()
    {
        return this.hookedNativeList;
    }

    public ArrayList<String> getOsList()
    {
        return this.osList;
    }

    public ArrayList<String> getRemoteList()
    {
        return this.remoteList;
    }

    public ArrayList<String> getStubAppList()
    {
        return this.stubAppList;
    }

    public boolean isAppIntegrityAuthority()
    {
        return this.appIntegrityAuthority;
    }

    public boolean isBlackAppAuthority()
    {
        return this.blackAppAuthority;
    }

    /**
     * Returns true as soon as any list is non-empty, appIntegrity or hookedNativeCount is
     * non-zero, or fakeLocation is set. The order of checks only decides which test ends the scan.
     * A report with every key missing returns false.
     */
    public boolean isDetected()
    {
        if (this.osList.size() > 0) {
            return true;
        }
        if (this.blackAppList.size() > 0) {
            return true;
        }
        if (this.remoteList.size() > 0) {
            return true;
        }
        if (this.stubAppList.size() > 0) {
            return true;
        }
        if (this.emulatorList.size() > 0) {
            return true;
        }
        if (this.appIntegrity != 0) {
            return true;
        }
        // The count is checked separately from the list. A count of 2 with an array that getString
        // stops on at its first element still counts as detected, even though the list is empty.
        if (this.hookedNativeCount != 0) {
            return true;
        }
        if (this.hookedClassList.size() > 0) {
            return true;
        }
        if (this.hookedNativeList.size() > 0) {
            return true;
        }
        if (this.detectedNativeLibList.size() > 0) {
            return true;
        }
        if (this.fakeLocation) {
            return true;
        }
        return false;
    }

    public boolean isDetectedNativeLibAuthority()
    {
        return this.detectedNativeLibAuthority;
    }

    public boolean isEmulatorAuthority()
    {
        return this.emulatorAuthority;
    }

    public boolean isFakeLocation()
    {
        return this.fakeLocation;
    }

    public boolean isHookedClassAuthority()
    {
        return this.hookedClassAuthority;
    }

    public boolean isHookedNativeAuthority()
    {
        return this.hookedNativeAuthority;
    }

    public boolean isOsAuthority()
    {
        return this.osAuthority;
    }

    public boolean isRemoteAuthority()
    {
        return this.remoteAuthority;
    }

    public boolean isStubAuthority()
    {
        return this.stubAuthority;
    }
}
