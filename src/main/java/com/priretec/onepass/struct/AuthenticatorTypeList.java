/*
 * Groups authenticator entries into per-type buckets and lets callers walk the buckets that exist
 * in a fixed order. Vendor records from the server are first stored by AAID through
 * addServerVendorInfo. addAuthenticator then looks up a device authenticator's AAID there and, on
 * a match, files the pair under the bucket chosen by the vendor record's verificationType. Buckets
 * are created on first add, so a null field means no entry of that type was ever added.
 * getFirstItems and getNextItems share the currentPos cursor, so a walk must start with
 * getFirstItems or setInitPos.
 */
package com.priretec.onepass.struct;

import android.content.Context;

import com.priretec.onepass.fido.uaf.protocol.AuthenticatorInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AuthenticatorTypeList
{
	/**
	 * Type codes are decimal strings of powers of two, matched by exact String equality in the
	 * switches below, so a code written in any other form matches no case.
	 */
	public static final String PRESENCE = "1";
	public static final String FINGER = "2";
	public static final String PASSCODE = "4";
	public static final String VOICE = "8";
	public static final String FACE = "16";
	public static final String LOCATION = "32";
	public static final String EYE = "64";
	public static final String PATTERN = "128";
	public static final String HAND = "256";
	public static final String NONE = "512";
	public static final String ALL = "1024";
	public static final String SPASSFINGER = "2048";
	public static final String SPASSEYE	= "4096";
	public static final String FACE_OEZ = "8192";
	public static final String PASSCODE_BIOCERT = "16384";
	public static final String PASSCODE_PRIVATE_CERTIFICATE = "32768";
	public static final String FINGER_PRIVATE_CERTIFICATE = "";
	public static final String PATTERN_PRIVATE_CERTIFICATE = "65536";
	
	private Context mAppContext;
	/**
	 * Fixed order for counting and walking the buckets. It holds only the primary codes, because
	 * the variant codes share these buckets. PRESENCE and ALL have no bucket at all.
	 */
	private String[] arrType = { FINGER, PASSCODE, VOICE, FACE, LOCATION, EYE, PATTERN, HAND, NONE };
	
	/**
	 * One bucket per primary type, created on first use. Variant codes feed the same objects; for
	 * example, SPASSFINGER entries land in itemsFingerprint.
	 */
	AuthenticatorListItems itemsFingerprint = null;
	AuthenticatorListItems itemsPasscode = null;
	AuthenticatorListItems itemsVoiceprint = null;
	AuthenticatorListItems itemsFaceprint = null;
	AuthenticatorListItems itemsLocation = null;
	AuthenticatorListItems itemsEyeprint = null;
	AuthenticatorListItems itemsPattern = null;
	AuthenticatorListItems itemsHandprint = null;
	AuthenticatorListItems itemsNone = null;
	
	/**
	 * Index into arrType of the next type that getNextItems examines. It reaches arrType.length
	 * once the walk is done.
	 */
	private int currentPos = 0;
	
	/**
	 * Vendor records keyed by AAID. A later put for the same AAID replaces the earlier record.
	 */
	private HashMap<String, AuthenticatorVendorInfo> infoVendorFromServer = new HashMap<String, AuthenticatorVendorInfo>();
	
	public AuthenticatorTypeList(Context app)
	{
		mAppContext = app;
	}
	
	/**
	 * Maps a primary or variant code to its existing bucket without creating one. It returns null
	 * for an unknown code or for a type never added.
	 */
	private AuthenticatorListItems getItemsByType(String type)
	{
		AuthenticatorListItems item = null;
		
		switch(type)
		{
		case FINGER:
		case SPASSFINGER:
		case "131072":
			item = itemsFingerprint;
			break;
		case PASSCODE:
		case PASSCODE_BIOCERT:
		case PASSCODE_PRIVATE_CERTIFICATE:
			item = itemsPasscode;
			break;
		case VOICE:
			item = itemsVoiceprint;
			break;
		case FACE:
		case FACE_OEZ:
			item = itemsFaceprint;
			break;
		case LOCATION:
			item = itemsLocation;
			break;
		case EYE:
		case SPASSEYE:
			item = itemsEyeprint;
			break;
		case PATTERN:
		case PATTERN_PRIVATE_CERTIFICATE: 
			item = itemsPattern;
			break;
		case HAND:
			item = itemsHandprint;
			break;
		case NONE:
			item = itemsNone;
			break;
		}
		
		return item;
	}
	
	/**
	 * A device authenticator with no AAID, or whose AAID has no stored vendor record, is dropped
	 * silently. addServerVendorInfo must therefore run first for the entry to be kept.
	 */
	public void addAuthenticator(AuthenticatorInfo info)
	{
		String aaid = info.getAAID();
		if(aaid == null)
			return;
		
		AuthenticatorVendorInfo vendor = infoVendorFromServer.get(aaid);
		if(vendor != null)
		{
			addAuthenticatorInfo(vendor, info);
		}
	}
	
	/**
	 * Files a vendor record alone under the bucket for its verificationType, creating the bucket
	 * labeled with the primary code on first use. For example, a PASSCODE_BIOCERT record creates
	 * itemsPasscode labeled PASSCODE. Any code outside the listed cases, such as PRESENCE or ALL,
	 * returns without adding anything.
	 */
	public void addAuthenticatorInfo(AuthenticatorVendorInfo info)
	{
		AuthenticatorListItems item = null;
		
		switch(info.verificationType)
		{
		case FINGER:
		case SPASSFINGER:
		case "131072":
			if(itemsFingerprint == null)
			{
				itemsFingerprint = new AuthenticatorListItems(FINGER, mAppContext);
			}			
			item = itemsFingerprint;
			break;
		case PASSCODE:
		case PASSCODE_BIOCERT:
		case PASSCODE_PRIVATE_CERTIFICATE:
			if(itemsPasscode == null)
			{
				itemsPasscode = new AuthenticatorListItems(PASSCODE, mAppContext);
			}
			item = itemsPasscode;
			break;
		case VOICE:
			if(itemsVoiceprint == null)
			{
				itemsVoiceprint = new AuthenticatorListItems(VOICE, mAppContext);
			}
			item = itemsVoiceprint;
			break;
		case FACE:
		case FACE_OEZ:
			if(itemsFaceprint == null)
			{
				itemsFaceprint = new AuthenticatorListItems(FACE, mAppContext);
			}
			item = itemsFaceprint;
			break;
		case LOCATION:
			if(itemsLocation == null)
			{
				itemsLocation = new AuthenticatorListItems(LOCATION, mAppContext);
			}
			item = itemsLocation;
			break;
		case EYE:
		case SPASSEYE:
			if(itemsEyeprint == null)
			{
				itemsEyeprint = new AuthenticatorListItems(EYE, mAppContext);
			}
			item = itemsEyeprint;
			break;
		case PATTERN:
		case PATTERN_PRIVATE_CERTIFICATE:
			if(itemsPattern == null)
			{
				itemsPattern = new AuthenticatorListItems(PATTERN, mAppContext);
			}
			item = itemsPattern;
			break;
		case HAND:
			if(itemsHandprint == null)
			{
				itemsHandprint = new AuthenticatorListItems(HAND, mAppContext);
			}
			item = itemsHandprint;
			break;
		case NONE:
			if(itemsNone == null)
			{
				itemsNone = new AuthenticatorListItems(NONE, mAppContext);
			}
			item = itemsNone;
			break;
		default:
			return;
		}
		
		item.addVendorInfo(info);
	}
	
	/**
	 * Uses the same routing as the one-argument overload, but hands the bucket the device info
	 * together with the vendor record.
	 */
	public void addAuthenticatorInfo(AuthenticatorVendorInfo vendorinfo, AuthenticatorInfo deviceinfo)
	{
		AuthenticatorListItems items = null;

		switch(vendorinfo.verificationType)
		{
		case FINGER:
		case SPASSFINGER:
		case "131072":
			if(itemsFingerprint == null)
			{
				itemsFingerprint = new AuthenticatorListItems(FINGER, mAppContext);
			}
			items = itemsFingerprint;
			break;
		case PASSCODE:
		case PASSCODE_BIOCERT:
		case PASSCODE_PRIVATE_CERTIFICATE:
			if(itemsPasscode == null)
			{
				itemsPasscode = new AuthenticatorListItems(PASSCODE, mAppContext);
			}
			items = itemsPasscode;
			break;
		case VOICE:
			if(itemsVoiceprint == null)
			{
				itemsVoiceprint = new AuthenticatorListItems(VOICE, mAppContext);
			}
			items = itemsVoiceprint;
			break;
		case FACE:
		case FACE_OEZ:
			if(itemsFaceprint == null)
			{
				itemsFaceprint = new AuthenticatorListItems(FACE, mAppContext);
			}
			items = itemsFaceprint;
			break;
		case LOCATION:
			if(itemsLocation == null)
			{
				itemsLocation = new AuthenticatorListItems(LOCATION, mAppContext);
			}
			items = itemsLocation;
			break;
		case EYE:
		case SPASSEYE:
			if(itemsEyeprint == null)
			{
				itemsEyeprint = new AuthenticatorListItems(EYE, mAppContext);
			}
			items = itemsEyeprint;
			break;
		case PATTERN:
		case PATTERN_PRIVATE_CERTIFICATE:
			if(itemsPattern == null)
			{
				itemsPattern = new AuthenticatorListItems(PATTERN, mAppContext);
			}
			items = itemsPattern;
			break;
		case HAND:
			if(itemsHandprint == null)
			{
				itemsHandprint = new AuthenticatorListItems(HAND, mAppContext);
			}
			items = itemsHandprint;
			break;
		case NONE:
			if(itemsNone == null)
			{
				itemsNone = new AuthenticatorListItems(NONE, mAppContext);
			}
			items = itemsNone;
			break;
		default:
			return;
		}
		
		items.addVendorInfo(vendorinfo, deviceinfo);
	}
	
	/**
	 * Keyed by info.aaid, so a record with a duplicate AAID overwrites the earlier one.
	 */
	public void addServerVendorInfo(AuthenticatorVendorInfo info)
	{
		infoVendorFromServer.put(info.aaid, info);
	}
	
	/**
	 * Empties each bucket but keeps the objects, so getAuthTypeCount and the walk still count and
	 * return the emptied buckets. The vendor map is left as it is.
	 */
	public void clearItems()
	{
		if(itemsFingerprint != null)
		{
			itemsFingerprint.clear();
		}
		
		if(itemsPasscode != null)
		{
			itemsPasscode.clear();
		}
		
		if(itemsVoiceprint != null)
		{
			itemsVoiceprint.clear();
		}
		
		if(itemsFaceprint != null)
		{
			itemsFaceprint.clear();
		}
		
		if(itemsLocation != null)
		{
			itemsLocation.clear();
		}
		
		if(itemsEyeprint != null)
		{
			itemsEyeprint.clear();
		}
		
		if(itemsPattern != null)
		{
			itemsPattern.clear();
		}
		
		if(itemsHandprint != null)
		{
			itemsHandprint.clear();
		}
		
		if(itemsNone != null)
		{
			itemsNone.clear();
		}
	}
	
	/**
	 * Returns the vendor map's keys in HashMap order, which is not insertion order. When no
	 * records are stored it returns null rather than an empty array.
	 */
	public String[] getAAIDList()
	{
		// get aaid list
		if(infoVendorFromServer.size() <= 0)
		{
			return null;
		}
		
		String[] strAaid = new String[infoVendorFromServer.size()];
		int index = 0;
		
		Iterator<Map.Entry<String, AuthenticatorVendorInfo>> it = infoVendorFromServer.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry<String, AuthenticatorVendorInfo> entry = it.next();
			strAaid[index++] = entry.getKey();
		}
		
		return strAaid;
	}
	
	/**
	 * Counts buckets that exist, not entries, so a bucket emptied by clearItems still counts.
	 */
	public int getAuthTypeCount()
	{
		int count = 0;
		
		for(int i = 0; i < arrType.length; i++)
		{
			if(getItemsByType(arrType[i]) != null)
			{
				count++;
			}
		}
		
		return count;
	}
	
	public AuthenticatorVendorInfo getAuthenticatorInfo(String aaid)
	{
		return infoVendorFromServer.get(aaid);
	}
	
	/**
	 * Resets the cursor and returns the first existing bucket in arrType order, or null when no
	 * bucket exists.
	 */
	public AuthenticatorListItems getFirstItems()
	{
		currentPos = 0;
		return getNextItems();
	}
	
	/**
	 * Scans forward from currentPos and advances it past every type checked, including the match,
	 * so the next call resumes after the returned bucket. Example: if only itemsPasscode and
	 * itemsFaceprint exist, successive calls return passcode (cursor 2), then face (cursor 4),
	 * then null (cursor 9).
	 */
	public AuthenticatorListItems getNextItems()
	{
		AuthenticatorListItems items = null;
		
		// return items from currPos
		for(int i = currentPos; i < arrType.length; i++)
		{
			items = getItemsByType(arrType[i]);
			currentPos++;
			
			if(items != null)
			{
				// find items
				break;
			}
		}
		
		return items;
	}
	
	/**
	 * Rewinds the cursor without fetching, so the next getNextItems starts again from the first
	 * type.
	 */
	public void setInitPos()
	{
		currentPos = 0;
	}
}
