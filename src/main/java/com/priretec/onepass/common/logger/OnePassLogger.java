/*
 * Routes the app's log messages to two sinks: Android's logcat, and a log4j logger named by
 * CLASS_NAME when OPLoggerManager reports that collection is on. Each level method checks
 * OPLoggerManager before writing to logcat. It cuts long messages into chunks of 4000 characters
 * and prefixes each chunk with the object and method name through buildLogMsg. The printHex family
 * writes a hex and character dump of byte arrays, 16 bytes per line. SetLogger must run before any
 * call that reaches a collection branch, because mLogger stays null until then.
 */
package com.priretec.onepass.common.logger;

import android.util.Log;

import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.util.OPByteUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * All members are static, so every caller shares the one log4j logger and the same OPLoggerManager
 * switches.
 */
public class OnePassLogger {

	///////////////////////////////////////////////////////////////////////////////////
	// Constants .
	///////////////////////////////////////////////////////////////////////////////////
	private static final String CLASS_NAME= "OnePassLogger";
	
	/**
	 * Default logcat tag, used by every overload that takes no tag argument.
	 */
	static final String TAG ="OnePass";
	
	///////////////////////////////////////////////////////////////////////////////////
	// Fields.
	///////////////////////////////////////////////////////////////////////////////////
	private static org.apache.log4j.Logger mLogger = null;
	
	private static HashMap<String, Long> mapTimeStamp;
	
	
	/**
	 * Binds mLogger to the log4j logger named by CLASS_NAME; calling it again just looks up that
	 * name again.
	 */
	public static void SetLogger(){	
	    mLogger = Logger.getLogger( CLASS_NAME );
	}
	
	/**
	 * Logs at ASSERT priority with the default tag and no object or method prefix; an empty
	 * message logs nothing to either sink.
	 */
	public static void a( String msg )
	{	
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{
				// Splits in 4000-character chunks: a 9000-character message prints as 4000, 4000
				// and 1000 characters, and the loop ends on the break of the last chunk.
				if( msg.length() > 4000 ){
					Log.println( Log.ASSERT, TAG, msg.substring( 0, 4000 ) );
					msg = msg.substring( 4000 );
					if ( OPLoggerManager.getIsCollectLog() ) {
						mLogger.fatal(msg);
					}
				}	
				else
				{
					Log.println( Log.ASSERT, TAG, msg );
					if ( OPLoggerManager.getIsCollectLog() ) {
						mLogger.fatal(msg);
					}
					break;
				}
			}
		}
		
	}
	
	/**
	 * ASSERT-priority variant that puts the object and method prefix on every chunk; the
	 * collection check sits outside the logcat gate, so it runs even when logcat output is off.
	 */
	public static void a( String objName, String methodName, String msg )
	{	
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{
				if( msg.length() > 4000 ){
					Log.println( Log.ASSERT, TAG, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 ) ) );
					msg = msg.substring( 4000 );
				}
				else
				{
					Log.println( Log.ASSERT, TAG, buildLogMsg( objName, methodName, msg ) );
					break;
				}
			}
		}
		
		// Runs after the loop, so it sees whatever value msg holds once chunking is done, without
		// the buildLogMsg prefix.
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.fatal(msg);
		}
		
	}
	
	/**
	 * Same as the three-argument form, but both the logcat gate and the logcat tag come from the
	 * caller's tag.
	 */
	public static void a( String tag, String objName, String methodName, String msg )
	{	
		if( OPLoggerManager.GetIsWritableLog(tag) )
		{
			while ( msg.length() > 0 )
			{
				if( msg.length() > 4000 ){
					Log.println( Log.ASSERT, tag, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 ) ) );
					msg = msg.substring( 4000 );
				}
				else
				{
					Log.println( Log.ASSERT, tag, buildLogMsg( objName, methodName, msg ) );
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.fatal(msg);
		}
		
	}
	
	/**
	 * Joins objName, three decoded fragments from OPByteUtils and KSCms, and msg in that fixed
	 * order; null arguments are appended as the text "null" by StringBuilder.
	 */
	public static String buildLogMsg( String objName, String methodName, String msg )
	{
		StringBuilder sb = new StringBuilder();
	    
		sb.append( objName );
		sb.append( OPByteUtils.xorDecode(""));
	    sb.append( methodName );
	    sb.append( KSCms.decodeXor("") );
		sb.append( OPByteUtils.xorDecode("") );
	    sb.append( msg );
	    
	    return sb.toString();		
	}

	
	/**
	 * Debug level: logcat gets one prefixed line per 4000-character chunk, and the log4j logger
	 * gets the whole message as a single prefixed entry.
	 */
	public static void d( String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.d(TAG, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.d(TAG, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		// Still runs when msg is empty or logcat output is off, so log4j can record a line that
		// logcat never showed.
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.debug(buildLogMsg( objName, methodName, msg ));
		}
		
	}
	
	/**
	 * Tag-specific debug variant; the tag picks both the OPLoggerManager gate and the logcat tag,
	 * while log4j ignores it.
	 */
	public static void d( String tag, String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog( tag ) )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.d(tag, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.d(tag, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.debug(buildLogMsg( objName, methodName, msg ));
		}		
	}
	
	
	
	
	/**
	 * Error level with the default tag; chunking and the separate log4j entry follow the debug
	 * methods.
	 */
	public static void e( String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.e(TAG, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.e(TAG, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.error(buildLogMsg( objName, methodName, msg ));
		}
	}
	

	/**
	 * Error level under a caller-supplied tag, gated per tag for logcat only.
	 */
	public static void e( String tag, String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog( tag ) )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.e(tag, buildLogMsg( objName, methodName, msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.e(tag, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.error(buildLogMsg( objName, methodName, msg ));
		}
		
	}
	
	/**
	 * Info level with the default tag, logged through Log.i and mLogger.info.
	 */
	public static void i( String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.i(TAG, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.i(TAG, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.info(buildLogMsg( objName, methodName, msg ));
		}
		
	}
	
	/**
	 * Info level under a caller-supplied tag.
	 */
	public static void i( String tag, String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog( tag ) )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.i(tag, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.i(tag, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.info(buildLogMsg( objName, methodName, msg ));
		}
		
	}
	
	/**
	 * Verbose level writes the message whole, with no chunking or prefix, so logcat may truncate
	 * very long text.
	 */
	public static void v( String msg )
	{
		if( OPLoggerManager.GetIsWritableLog() )
		   Log.v( TAG, msg );	
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.trace(msg);
		}
	}
	
	/**
	 * Verbose variant whose tag affects only the logcat gate and tag; log4j gets the bare message.
	 */
	public static void v( String tag, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog( tag ) )
		   Log.v( tag, msg );
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.trace(msg);
		}
	}
	
	
	/**
	 * Warning level with the default tag and chunked, prefixed logcat output.
	 */
	public static void w( String objName, String methodName, String msg )
	{
		if( OPLoggerManager.GetIsWritableLog() )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.w(TAG, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.w(TAG, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.warn(buildLogMsg( objName, methodName, msg ));
		}
	}

	
	/**
	 * Warning level under a caller-supplied tag.
	 */
	public static void w( String tag, String objName, String methodName, String msg )
	{

		if( OPLoggerManager.GetIsWritableLog( tag ) )
		{
			while ( msg.length() > 0 )
			{					
				if( msg.length() > 4000 ){
					Log.w(tag, buildLogMsg( objName, methodName,  msg.substring( 0, 4000 )));
					msg = msg.substring( 4000 );
				}				
				else
				{
					Log.w(tag, buildLogMsg( objName, methodName, msg ));
					break;
				}
			}
		}
		
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.warn(buildLogMsg( objName, methodName, msg ));
		}
	}

    /**
     * Writes a header line made of the message and src.length, then the dump; everything,
     * including the log4j header, is skipped when the tag's gate is closed. A null src throws when
     * its length is read.
     */
    public static void printHex(String tag, String objName,String methodName, String msg, byte[] src){

       if( OPLoggerManager.GetIsWritableLog(tag) )
       {   	   
    	   String tempMsg = buildLogMsg( objName, methodName, KSCms.decodeXor("")+msg+OPByteUtils.xorDecode("")+ src.length+ KSCms.decodeXor("")); 
    	   Log.i( tag, tempMsg);
    	    if ( OPLoggerManager.getIsCollectLog() ) {
    	    	mLogger.info(tempMsg);    	    
    	    }

          // The dump goes through printHex(byte[]), which logs under TAG rather than the tag
          // passed here.
          printHex( src);
       }
    }
        
    /**
     * Default-tag version of the header-plus-dump method above.
     */
    public static void printHex( String objName, String methodName, String msg, byte[] src){

        if( OPLoggerManager.GetIsWritableLog() )
        {            
        	String tempMsg = buildLogMsg( objName, methodName, KSCms.decodeXor("")+msg+OPByteUtils.xorDecode("")+ src.length+KSCms.decodeXor(""));        		
            Log.i( TAG, tempMsg);
     	    if ( OPLoggerManager.getIsCollectLog() ) {
     	    	mLogger.info(tempMsg);    	    
     	    }

           printHex( src);
        }
     }

    /**
     * Dumps raw under the given tag; unlike the other printHex overloads, it does not check
     * GetIsWritableLog first.
     */
    public static void printHex(String tag, byte[] raw)
	{
		int buflen = raw.length;

		Log.i( tag, OPByteUtils.xorDecode("") );
		Log.i( tag, KSCms.decodeXor("") );
		if ( OPLoggerManager.getIsCollectLog() ) {
			mLogger.info( OPByteUtils.xorDecode("") );
			mLogger.info( KSCms.decodeXor("") );
		}

		// Runs buflen / 16 + 1 passes: 20 bytes give limits 16 and 4, while 32 bytes give 16, 16
		// and a final pass with limit 0 that logs only padding. An empty array logs one such line.
		for (int offset = 0; offset <= buflen / 0x10; offset++) {
			StringBuffer line = new StringBuffer(83);
			int pos = offset * 0x10;
			// Caps each line at 16 bytes, so the last pass takes only what is left.
			int limit = Math.min(0x10, buflen - pos);

			for (int index = 0; index < limit; index++) {
				char hex1 = forDigit((raw[pos + index] >> 4) & 0x0F, 16);
				char hex2 = forDigit(raw[pos + index] & 0x0F, 16);
				line.append(Character.toUpperCase(hex1));
				line.append(Character.toUpperCase(hex2));
				line.append(':');
			}

			// Appends the decoded fragment 16 - limit + 1 times: 13 times for a 4-byte line and
			// once for a full one.
			for (int col = 0x10 - limit; col >= 0; col--)
				line.append(OPByteUtils.xorDecode(""));

			// Shows each byte as a char, with ISO control characters replaced by '.'; a negative
			// byte sign-extends to a char above 0x9f and prints as is.
			for (int col = 0; col < limit; col++) {
				char ch = (char) raw[pos + col];
				line.append(isISOControl(ch) ? '.' : ch);
			}

			Log.i( tag, KSCms.decodeXor("") + line.toString() );
			if ( OPLoggerManager.getIsCollectLog() ) {
				mLogger.info( OPByteUtils.xorDecode("") + line.toString() );
			}
		}
	}
    
	/**
	 * Default-tag dump that works like printHex(String, byte[]), with the forDigit logic written
	 * inline.
	 */
	public static void printHex( byte[] buffer ) 
	{
		int limit, radix, value;
	      int pos, index, col, offset, buflen, to;

	      buflen = buffer.length;

	      Log.i(TAG, OPByteUtils.xorDecode(""));
	      Log.i(TAG, KSCms.decodeXor(""));
	      if ( OPLoggerManager.getIsCollectLog() ) {
	    	  mLogger.info(OPByteUtils.xorDecode(""));
	    	  mLogger.info(KSCms.decodeXor(""));
	      }

	      for (offset = 0; offset <= buflen / 0x10; offset++) {
	         StringBuffer  line = new StringBuffer(83);

	         pos = offset * 0x10;
	         // Works out the same per-line byte count as the Math.min form.
	         limit = (buflen - pos > 0x10) ? 0x10 : buflen - pos;

	         for (index = 0; index < limit; index++) {
	            pos = offset * 0x10 + index;	            
	            // The shift and mask keep the high nibble in 0..15, so a negative byte such as -1
	            // still gives 15.
	            value = (buffer[pos] >> 4) & 0x0F;
	            radix = 16;

	            // same conversion as forDigit()
	            if (value < radix && value >= 0 && radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX)  
	               value = (value < 10) ? value + '0' : value + 'W'; 
	            else
	               value = 0;

	            char hex1 =(char) value;	              
	            
	            value = buffer[pos] & 0x0F;
	            radix = 16;

	           
	            if (value < radix && value >= 0 && radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX)  
	               value = (value < 10) ? value + '0' : value + 'W';
	            else
	               value = 0;	            

	            char hex2 =(char) value;	              
	            line.append(Character.toUpperCase(hex1));

	            line.append(Character.toUpperCase(hex2));
	            
					line.append(':'); 
	         }

	         // Pads short lines the same way as the tag-taking overload.
	         for (col = (0x10 - limit); col >= 0; col--)
	         line.append(OPByteUtils.xorDecode(""));

				for (col = 0; col < limit; col++) { 
					to = offset*0x10 + col; 
			        char ch = (char) buffer[to];
			        if (isISOControl(ch))  
			        	ch ='.';
					line.append(ch); 
				}

	         Log.i(TAG, KSCms.decodeXor("") + line.toString());
	         if ( OPLoggerManager.getIsCollectLog() ) {
	        	mLogger.info(OPByteUtils.xorDecode("") + line.toString());
		     }
	      }
	}
    
    /**
     * Returns '\0' for a digit or radix out of range; otherwise it maps 0..9 to '0'..'9' and 10
     * and up to lowercase letters.
     */
    public static char forDigit(int digit, int radix) {

        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }

        if (digit < 10) {
            return (char)('0' + digit);
        }
        // 'W' is 87, so a digit of 10 gives 97, which is 'a'; callers then upper-case it.
        return (char)('W' + digit);
    }
    /**
	 * Tests whether a char is an ISO control character
	 * (0x00-0x1f or 0x7f-0x9f).
	 * @param c - the character to test
	 * @return true if the character is a control character, else false
	 */
	public static boolean isISOControl(char c) {
		// This test comes first, so the later c >= 0x7f test only matches 0x7f through 0x9f.
		if (c > 0x9f) 
			return false; 
		else if (c <= 0x1f || c >= 0x7f)
			return true; 
		return false; 
	}
}
