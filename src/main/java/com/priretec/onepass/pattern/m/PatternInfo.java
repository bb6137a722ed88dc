/*
 * Holds one pattern record as mutable fields: a code, a label, a hash, an sr value, a wrong count,
 * a time and three resolve strings. sr and hash are kept in StringBuffers, so their setters clear
 * and refill the same buffer and maskContents can overwrite them in place. toJson writes the
 * record under the PATTERN_* keys declared here. toString builds a description from decoded
 * separator literals and the field values.
 */
package com.priretec.onepass.pattern.m;

import com.priretec.onepass.pattern.core.PatternDbManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternInfo {
    /**
     * Key names used by toJson; the label has no key and is not written to the JSON.
     */
    public static final String srKey = "PATTERN_SR";
    public static final String hashKey = "PATTERN_HASH";
    public static final String wrongKey = "PATTERN_WRONG";
    public static final String timeKey = "PATTERN_TIME";
    public static final String idKey = "PATTERN_ID";
    public static final String indexKey = "PATTERN_INDEX";
    public static final String resolve1Key = "PATTERN_RESOLVE1";
    public static final String resolve2Key = "PATTERN_RESOLVE2";
    public static final String resolve3Key = "PATTERN_RESOLVE3";
    
    /**
     * Copied into a buffer owned by this record; getSr returns a new String, so masking later does
     * not change strings already handed out.
     */
    private StringBuffer sr;
    private StringBuffer hash;
    private int wrong;
    private String time;
    private String label;
    private int code;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    
    public PatternInfo( int code, String label, String hash, String sr, int wrong, String time, String resolve1, String resolve2, String resolve3 ) {
        this.code = code;
        this.sr = new StringBuffer(sr);
        // A null hash or sr makes the StringBuffer constructor throw NullPointerException.
        this.hash = new StringBuffer(hash);
        this.wrong = wrong;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.label = label;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public String getSr() {
        return sr.toString();
    }
    
    public void setSr(String sr) {
        // Clears and reuses the existing buffer instead of replacing it, so maskContents still
        // reaches the current value.
        this.sr.setLength(0);
        this.sr.append(sr);
    }
    
    public String getLabel() {
        return label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getHash() {
        return hash.toString();
    }
    
    public void setHash(String hash) {
        this.hash.setLength(0);
        this.hash.append(hash);
    }
    
    public int getWrong() {
        return wrong;
    }
    
    public void setWrong(int wrong) {
        this.wrong = wrong;
    }
    
    public String getResolve1() {
        return resolve1;
    }
    
    public void setResolve1(String resolve1) {
        this.resolve1 = resolve1;
    }
    
    public String getResolve2() {
        return resolve2;
    }
    
    public void setResolve2(String resolve2) {
        this.resolve2 = resolve2;
    }
    
    public String getResolve3() {
        return resolve3;
    }
    
    public void setResolve3(String resolve3) {
        this.resolve3 = resolve3;
    }
    
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        
        try {
            // The same code is written under both the index and id keys.
            json.put(indexKey, code);
            json.put(idKey, code);
            json.put(hashKey, hash);
            json.put(srKey, sr);
            json.put(wrongKey, wrong);
            json.put(timeKey, time);
            json.put(resolve1Key, resolve1);
            json.put(resolve2Key, resolve2);
            json.put(resolve3Key, resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json;
    }
    
    /**
     * Overwrites the SR and hash buffers with 'A'
     */
    public void maskContents() {
        // Each character becomes 'A', so the buffer lengths stay the same; time, label and the
        // resolve fields are left unchanged.
        for (int i = 0; i < sr.length(); i++) {
            sr.setCharAt(i, 'A');
        }
        for (int i = 0; i < hash.length(); i++) {
            hash.setCharAt(i, 'A');
        }
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Separator literals alternate between PatternDbManager.decodeString and this class's
        // decode, and each field value is appended between them.
        sb.append(PatternDbManager.decodeString("")).append(code).append(decode("")).append(sr)
        .append(PatternDbManager.decodeString("")).append(hash).append(decode("")).append(wrong)
        .append(PatternDbManager.decodeString("")).append(resolve1).append('\'')
        .append(decode("")).append(resolve2).append('\'')
        .append(PatternDbManager.decodeString("")).append(resolve3).append('\'')
        .append(decode("")).append(time).append('\'')
        .append(PatternDbManager.decodeString("")).append(label).append('\'')
        .append('}');
        return sb.toString();
    }
    
    // XOR-decodes the string from the end, alternating between two keys
    public static String decode(String input) {
    	
    	// Runs the same algorithm as PatternProcessor.decode but with a different key pair, so the
    	// output of one cannot be read back with the other.
    	int key1 = 114;
        int key2 = 46;

		char[] array = new char[input.length()];
		int index = array.length-1;
		while(true) {
			if(index<0) {
				break;
			}
			array[index] = (char)(input.charAt(index)^key2);
			index--;
			if(index<0) {
				break;
			}

			array[index] = (char)(input.charAt(index)^key1);
			index--;
		}

		return new String(array);
	}
}
