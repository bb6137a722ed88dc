/*
 * Forwards pattern-lock operations to one BioServerManager, which the constructor builds from the
 * given Context and which every later call on the same processor reuses. Each operation method
 * follows the same path: it logs entry, logs some or all of its arguments, passes them to the
 * matching manager method, and in most cases logs exit. No operation method checks its arguments.
 * setResultHandler hands an Android Handler to the manager and does nothing else. The static
 * decode helper reverses XOR coding with two alternating keys.
 */
package com.priretec.onepass.pattern.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.bioserver.BioServerManager;

public class PatternProcessor
{
    /**
     * Passed through PatternErrorMessages.unmaskString and decode on every log call, where it
     * supplies both the logged method name and the message prefix.
     */
    private final String label = "";
    
    private static final String TAG = "PatternProcessor";
    /**
     * Built once in the constructor and never reassigned afterwards, so all operations on this
     * instance share one manager and whatever state it keeps.
     */
    private BioServerManager serverManager;
    
    public PatternProcessor(Context context)
    {
        OnePassLogger.d(TAG, "PatternProcessor", PatternErrorMessages.unmaskString(label));
        // Logging happens on both sides of this construction, so the log shows whether building
        // the manager returned.
        serverManager = new BioServerManager(context);
        OnePassLogger.d(TAG, "PatternProcessor", this.decode(label));
    }
    
    /**
     * checkLock
     */
    public void checkLock(String serverId, String userId, String deviceId, String pkg, int level)
    {
        // Logs the five arguments one per line, then passes them unchanged to checkLockStatus; a
        // null argument is logged as "null" by string concatenation and still forwarded.
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + serverId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + userId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + deviceId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + pkg);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        serverManager.checkLockStatus(serverId, userId, deviceId, pkg, level);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    
    /**
     * setResultHandler
     */
    public void setResultHandler(Handler handler)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        // Only forwards the Handler; any use the manager makes of it for delivering results
        // happens inside the manager.
        serverManager.setResultHandler(handler);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    /**
     * changeConfirm
     */
    public void changeConfirm(String bioData, int level)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        // bioData and level are logged, then passed to changeConfirm unchanged.
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + bioData);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        serverManager.changeConfirm(bioData, level);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    /**
     * deregister
     * 
     */
    public void deregister(String serverId, String userId, String tId, int level)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + serverId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + userId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + tId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        
        // deregist takes an array, so the single userId is wrapped in a one-element array, for
        // example "u1" becomes {"u1"}; tId is passed separately as its own argument.
        String tids[] = {userId};
        
        serverManager.deregist(serverId, tids, tId, level);
        
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    
    
    /**
     * register
     * 
     */
    public void register(String serverId, String userId, String tId, String secValue, int level)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        // Only level is appended to a log message here; serverId, userId, tId and secValue reach
        // regist without being logged.
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        serverManager.regist(serverId, userId, tId, secValue, level);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    /**
     * authenticate
     * 
     */
    public void authenticate(String serverId, String title, String message, String tId, String secValue,
            int level)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        // title, message, tId and level are logged; serverId and secValue are not appended to any
        // message.
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + title);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + message);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + tId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        // Unlike the other operations, nothing is logged after the manager call returns.
        serverManager.authenticate(serverId, title, message, tId, secValue, level);
    }
    
    
    
    /**
     * changeVerify
     */
    public void changeVerify(String serverId, String userId, String tId, String clientPayload, String serverPayload, String rid, int level)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + serverId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + userId);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + clientPayload);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + serverPayload);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + rid);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        // The argument between rid and level is fixed to a literal here, so callers of this method
        // cannot set it.
        serverManager.changeVerify(serverId, userId, tId, clientPayload, serverPayload, rid, "", level);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    
    /**
     * change
     */
    public void change(String oldTid, String newTid, String secValue, String pinBioMessage, String oldBioMessage,
            String level, String pkg, int lockLevel)
    {
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        // level arrives as a String and lockLevel as an int; both go to change unchanged.
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + oldTid);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + pinBioMessage);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + oldBioMessage);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + level);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + pkg);
        OnePassLogger.i(TAG, PatternErrorMessages.unmaskString(label), this.decode(label) + lockLevel);
        serverManager.change(oldTid, newTid, secValue, pinBioMessage, oldBioMessage, level, pkg, lockLevel);
        OnePassLogger.d(TAG, PatternErrorMessages.unmaskString(label), this.decode(label));
    }
    
    // XOR-decodes the string from the end, alternating between two keys
    public static String decode(String input) {
    	
    	// Keys applied to alternating characters, with key2 taking the last character.
    	int key1 = 77;
        int key2 = 37;

		// The output has the same length as the input; a null input throws NullPointerException at
		// this point.
		char[] array = new char[input.length()];
		// Works from the end, so which key a character gets depends on its distance from the end.
		// With length 4, indexes 3 and 1 use key2 and indexes 2 and 0 use key1; with length 3,
		// indexes 2 and 0 use key2 and index 1 uses key1.
		int index = array.length-1;
		while(true) {
			// An empty input starts at index -1, leaves at once and returns a zero-length string.
			if(index<0) {
				break;
			}
			// XOR is its own inverse, so running decode twice returns the original input; for
			// example 'A' (65) ^ 37 gives 100, which is 'd'.
			array[index] = (char)(input.charAt(index)^key2);
			index--;
			// Checked after each step so that odd-length inputs stop after the key2 step and do
			// not read index -1.
			if(index<0) {
				break;
			}

			array[index] = (char)(input.charAt(index)^key1);
			index--;
		}

		return new String(array);
	}
    
}
