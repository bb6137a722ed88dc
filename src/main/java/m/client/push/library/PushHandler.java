/*
 * Loads the push configuration from an XML asset into a static PushConfig and saves many parsed
 * values through PushUtils; it then routes registration, unregistration, badge and confirmation
 * requests to push services as intents. The asset is res/Manifest.xml unless the stored
 * KEY_MANIFEST_FILE value names another. Most public calls first load the configuration when it is
 * null, then branch on the property push type ("MULTI", "ALL") and the push type ("GCM" or another
 * type). Each request becomes an intent whose action is a package name plus a suffix, with a
 * "BUNDLE" extra naming the operation, handed to PushUtils.dispatchIntent. Firebase token work
 * runs on AsyncTask's thread pool. The static config, the initialized flag, pushMode and the last
 * register time are shared by the whole process.
 */
package m.client.push.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import app.client.push.library.service.GcmPushService;
import app.client.push.library.service.LogSender;
import app.client.push.library.service.UPNSJobService;

import app.push.ReceiverLookup;

import app.push.util.PushUtils;
import app.push.util.PackageNameResolver;
import app.push.util.PushServiceControl;
import app.push.util.SecureStorage;

import firebase.FirebaseInit;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import common.DebugLogger;
import common.Logger;
import common.PushConfig;
import common.PushSettings;
import common.PushInfo;
import common.ReadMessageInfo;

/**
 * Service 를 호출 하기 위한 클래스.
 */
@SuppressLint("NewApi")
public class PushHandler 
{
	/**
	 * Set by initPushConfigInfo after the library info banner is logged, so the banner appears
	 * once per process, even across repeated init calls.
	 */
	static boolean versionLogged = false;
	
	/**
	 * Created on the first getInstance call and reused after that; every field the methods read is
	 * static, so all instances share the same state.
	 */
	private static PushHandler instance;
	
	/**
	 * Null until initPushConfigInfo has parsed the manifest asset. Most public methods call init
	 * when it is null, and reset() sets it back to null.
	 */
	private static PushConfig config;	
	
	/**
	 * Set to true only at the end of a parse that produced a config. Once it is set,
	 * initPushConfigInfo returns right after applying the server info JSON.
	 */
	public static boolean initialized = false;
	
	/**
	 * Bit values for pushMode; in this class only register changes pushMode, setting it to
	 * modeMulti on its GCM-only path.
	 */
	public static int modeSingle = 0x01;
	
	public static int modeMulti = 0x02;
	
	public static int pushMode = modeSingle;
	
	/**
	 * Log tag for the version banner in initPushConfigInfo; other logging goes through Logger and
	 * DebugLogger.
	 */
	String logTag = "UPNS";
	
	/**
	 * Private, so code outside the class gets the object through getInstance.
	 */
	private PushHandler()
	{
	}
	
	/**
	 * Rejects a cuid only when the loaded config disallows guests and the cuid is empty or equals
	 * "guest" in any case. For example, "GUEST" with allow-guest "n" is rejected, and the same
	 * cuid with allow-guest absent (default true) is accepted. Loads the config first when it is
	 * null.
	 */
	private boolean isValidCuid(Context context, String cuid)
	{
		if(config == null)
		{
			init(context);
		}
		
		// guest 허용이 아니고 cuid 가 없거나 guest 인 경우 체크
		if( !config.isAllowGuest() 
				&&
				(  TextUtils.isEmpty(cuid)
					||
				   cuid.toLowerCase().equals("guest")
				 )
			)
		{
			// not call push register 
			Logger.info("CUID IS Empty : " + cuid);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 기존 shared preference 에 있던  데이터를 secure preference로 이관 한다.
	 * @param context
	 */
	private void migrateLegacyPreferences(Context context)
	{
		// Runs the copy only while KEY_IS_MIGRATION is false. Each String, Boolean, Integer or
		// Long entry of the old "<package>.PUSH_CONFIG_40" preferences is written through
		// PushUtils; entries of other types are skipped. String entries with an empty key are
		// skipped as well.
		boolean isMigration = PushUtils.getUserConfigBoolean("KEY_IS_MIGRATION", context, false);
		
		if(!isMigration)
		{
			try
			{
				// read prev data 
				SharedPreferences sp = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
				
				Map<String, ?> prevValues = sp.getAll();
				
				// migration securestorage.
				if(prevValues != null)
				{
					for(String key : prevValues.keySet())
					{
						Object value = prevValues.get(key);
						
						try
						{
							// Each entry has its own try block, so one entry that fails is logged
							// and the loop goes on to the next key.
							SecureStorage ss = SecureStorage.getInstance(context);
							
							 if (value instanceof String) 
							 {
								 String newKey = key;
								 // The value is read again with the typed getter, not cast from
								 // the map, and defaults to "" if the key has disappeared in
								 // between.
								 String newValue = sp.getString(key, "");
								 
								 if(!TextUtils.isEmpty(newKey))
								 {
									 try
									 {
										 // The value is decoded before the key. If decoding the
										 // key then throws, the catch stores the already-decoded
										 // value under the raw key; if the value fails, both are
										 // stored raw.
										 newValue = ss.decode(newValue);
										 newKey = ss.decode(newKey);
										 
										 PushUtils.putUserConfigString(newKey, newValue, context);
									 }
									 catch(Exception e)
									 {
										 // 인코딩 에러 발생할 경우 처리.
										 PushUtils.putUserConfigString(newKey, newValue, context);
									 }
								 }
					        }						
							 else if (value instanceof Boolean) 
							 {
								 String newKey = key;
								 boolean newValue = sp.getBoolean(key, false);
								 
								 PushUtils.setUserConfigBoolean(newKey, newValue, context);
					        }
							 else if (value instanceof Integer) 
							 {
								 String newKey = key;
								 int newValue = sp.getInt(key, 0);
								 
								 PushUtils.setUserConfigInt(newKey, newValue, context);
					        }
							 else if(value instanceof Long)
							 {
								 String newKey = key;
								 long newValue = sp.getLong(key, 0);
								 
								 PushUtils.setUserConfigLong(newKey, newValue, context);
							 }
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
							         
					}

				}
				
				// Set after the loop even when some entries failed, so those entries are not
				// retried. It is not reached if reading the old preferences throws, so the whole
				// migration runs again on the next init.
				PushUtils.setUserConfigBoolean("KEY_IS_MIGRATION", true, context);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Lazily creates the single handler; the constructor does nothing, so all state comes from the
	 * static fields.
	 */
	public static PushHandler getInstance()
	{
		if(instance == null)
		{
			instance = new PushHandler();
		}	
		
		return instance;
	}
	
	/**
	 * Only registerServiceAndUser uses this prefix. When the agent service type is "agent",
	 * registration intents carry the agent package name in place of the app package name, while
	 * badge, confirm and unregister intents always use the app package.
	 */
	private String getActionPrefix(Context context)
	{
		String packageName = context.getPackageName();
		
		if(getConfig(context).getAgentServiceType().equals("agent"))
			packageName = getConfig(context).getAgentPackageName();
		return packageName;
	}
	
	/**
	 * Sends nothing when PushUtils reports GCM as not registered.
	 */
	private void sendBadgeNoGcm(Context context, String badgeNo)
	{
		if(!PushUtils.isPushRegistered(context, "GCM"))
		{
			Logger.debug("[initBadgeNoUPNS] unregister service");
			return;
		}
		
		Intent intent  = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_INITBADGENO");
		
		// For badgeNo "3" the extra holds {"PNSID":"GCM","BADGENO":"3"}; with a null badgeNo,
		// org.json drops the BADGENO key and only PNSID remains.
		JSONObject badge = new JSONObject();
		
		try
		{
			badge.put("PNSID", "GCM");
			badge.put("BADGENO", badgeNo);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
				
		intent.putExtra("badge_info", badge.toString());
		PushUtils.dispatchIntent(context, intent);
	}
	
	/**
	 * Same as sendBadgeNoGcm but for UPNS: it checks UPNS registration and dispatches
	 * ".UPNS_INITBADGENO" on the ".ACTION_UPNS" action.
	 */
	private void sendBadgeNoUpns(Context context, String badgeNo)
	{
		if(!PushUtils.isPushRegistered(context, "UPNS"))
		{
			Logger.debug("[initBadgeNoUPNS] unregister service");
			return;
		}
		
		Intent intent  = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_INITBADGENO");
		
		JSONObject badge = new JSONObject();
		
		try
		{
			badge.put("PNSID", "UPNS");
			badge.put("BADGENO", badgeNo);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
				
		intent.putExtra("badge_info", badge.toString());
		PushUtils.dispatchIntent(context, intent);
	}
	
	/**
	 * Starts at 0, so the first registerServiceAndUser call in a process passes the throttle.
	 */
	private static long lastRegisterTime;
	
	/**
	 * Validates the cuid, applies the shared throttle, and in "inapp" mode may start the push
	 * service. It then stores CNAME, builds a PushInfo from the stored device data and the parsed
	 * config, and dispatches ".UPNS_REG_SERVICE_AND_USER". It does not store CUID itself.
	 */
	private void registerServiceAndUser(Context context,  String cuid, String cname)
	{
		if(!isValidCuid(context, cuid))
			return ;
		
		long currentTime = System.currentTimeMillis();
		
		// Calls within PushSettings.registerInterval ms of the previous accepted call are dropped;
		// the timestamp is static, so the throttle is shared by all callers in the process.
		if(currentTime - lastRegisterTime <= PushSettings.registerInterval)
		{
			Logger.warn("not yet time to regServiceAndUser.");
			return ;
		}
		
		// Recorded before any dispatch, so a call that passes the throttle counts even if nothing
		// is sent afterwards.
		lastRegisterTime = currentTime;
		
		if(getConfig(context).getAgentServiceType().equals("inapp"))
		{ 
			// In "inapp" mode, startPushService is called only when a UPNS_SERVER_URL value is
			// already stored; without one, the service is left stopped and registration still
			// proceeds.
			if(!PushUtils.isPushServiceRunning(context))
			{
				// 이전 설정값이 없으면 push service 를 시작 하지 않는다. 
				if(PushUtils.getStoredString("UPNS_SERVER_URL", context,  null) != null)
				{
					// 설정 되어 있으면 push service 를 시작 한다.
					startPushService(context);
				}
				DebugLogger.debug("PushHandler", "[registerUpnsServiceAndUser] start pushservice!!");
			}
		}	
		
		PushUtils.setStringValue("CNAME", cname, context);	
		
		PushInfo pi = new PushInfo();
		pi.setPackageName(PushUtils.getAppPackageName(context));
		
		pi.setCuid(cuid);        
		pi.setDeviceId(PushUtils.getDeviceId(context));
		pi.setPhoneNumber(PushUtils.getPhoneNumber(context));
		pi.setPsid(PushUtils.getConfigString("UPNS_PSID", context));
		// The PNS id starts as the parsed push type. A non-"GCM" type becomes "UPNC" when data
		// encryption is on: for example "UPNS" with data-encryption "y" is sent as "UPNC", and
		// "GCM" is always sent unchanged.
		String apiType = config.getPushType();
		
		if(config.getPushType().equals("GCM"))
		{
			
		}
		else if(config.isDataEncryption())
		{
			apiType = "UPNC";
		}
		
		pi.setPnsId(apiType);
		
		// The receiver URL, restart interval, timeout and version come from the parsed config, so
		// the manifest must have been loaded for these to be set.
		pi.setReceiverServerUrl(config.getReceiverServerUrl());
		pi.setRestartInterval(config.getRestartInterval());
		pi.setTimeout(config.getTimeout());
		pi.setVersion(config.getVersion());
		pi.setCname(cname);
		String action = getActionPrefix(context);
		Intent i  = new Intent(action + ".ACTION_UPNS");
		i.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
		i.putExtra("regist_push_info", pi);
		
		DebugLogger.debug("PushHandler", "[registerUpnsServiceAndUser] sendBroadcast!!");
		PushUtils.dispatchIntent(context, i);
	}
	
	/**
	 * Does its work in doInBackground on the thread pool because deleting the Firebase instance id
	 * blocks on network I/O. After the deletion it calls GcmPushService.onServiceStopped, whose
	 * callback dispatches ".ACTION_COMPLETED" with BUNDLE ".UNREG_PUSHSERVICE" and the result map
	 * as text.
	 */
	private void unregisterGcmServiceAndUser(final Context context )
	{
		new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected String doInBackground(Void... params) 
			{					
				try
				{
					if(config == null)
						init(context);
					
					FirebaseInit.initialize(context);
					
					FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
					// Invalidates the current Firebase token; a later registration has to obtain a
					// new one through PushUtils.getGcmToken.
					instanceID.deleteInstanceId();
					
					String regId = PushUtils.getConfigString("GCM_PSID", context);
					
					PushInfo pi = new PushInfo();
					
					// With policy "user" the stored CUID is used, defaulting to "GUEST"; any other
					// policy always uses "GUEST", matching register's choice for the "ALL" type.
					if(config.getPolicy().equals("user"))
						pi.setCuid(PushUtils.getStoredString("CUID", context, "GUEST"));
					else
					{
						pi.setCuid("GUEST");
						Logger.verbose("UnRegister GCM [ GUEST ]");
					}
				
					pi.setCname(PushUtils.getStoredString("CNAME", context, "GUEST"));
					pi.setPackageName(PushUtils.getAppPackageName(context));
					pi.setDeviceId(PushUtils.getDeviceId(context));
					pi.setPhoneNumber(PushUtils.getPhoneNumber(context));
					pi.setPnsId("GCM");
					pi.setPsid(regId);
					
					new GcmPushService(){
						@Override
						public void onRegistrationResult(Map<String, String> resultMap) {
							
							DebugLogger.debug("unregisterGcmService", "[unregisterGcmService] task Completed! resultCode : " + resultMap.toString());
							
							// Runs whenever GcmPushService reports a result, and sends the map's
							// toString form, so listeners receive plain text rather than
							// structured extras.
							Intent i  = new Intent( context.getPackageName()+ ".ACTION_COMPLETED");
							i.putExtra("API_TYPE", "GCM");
							i.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
							i.putExtra("RESULT", resultMap.toString());
							
							PushUtils.dispatchIntent(context, i);
						}
					}.onServiceStopped(context);
					
					return null;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				
				return null;
			}

			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Only dispatches ".UPNS_UNREG_PUSHSERVICE" to the app's own ".ACTION_UPNS" action; any result
	 * is left to whatever service handles that intent.
	 */
	private void unregisterUpnsService(Context context )
	{
				
		Intent i  = new Intent( context.getPackageName()+ ".ACTION_UPNS");
		i.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE");
		
		PushUtils.dispatchIntent(context, i);
	}
	
	/**
	 * Loads the config on first use; callers then see the shared static instance built by the last
	 * successful parse.
	 */
	public PushConfig getConfig(Context context)
	{
		if(config == null)
		{
			init(context);
		}
		
		return config;
	}
	
	/**
	 * Reads the stored CUID directly and does not load the config.
	 */
	public String getCuid(Context context)
	{
		return PushUtils.getConfigString("CUID", context);	
	}
	
	public String getCurrentCallback(Context context)
	{
		return PushUtils.getConfigString("CALLBACK", context);	
	}
	
	/**
	 * Picks the stored token that matches the push type: "GCM" reads GCM_PSID, and every other
	 * type, including "UPNC", reads UPNS_PSID.
	 */
	public String getPsid(Context context)
	{
		String psId;
		
		// Initializes config first, like the other getters.
		if(config == null)
		{
			init(context);
		}
		
		if(config.getPushType().equals("GCM"))
		{
			psId = PushUtils.getConfigString("GCM_PSID", context);
		}
		else
		{
			psId = PushUtils.getConfigString("UPNS_PSID", context);
		}
		
		return psId;	
	}
	
	/**
	 * The property type chooses the target. "MULTI" sends to UPNS only. "ALL" sends to UPNS at
	 * once and to GCM 50 ms later. Otherwise, push type "UPNS" goes to UPNS and any other type
	 * goes to the GCM path.
	 */
	public void sendBadgeNo(final Context context, final String badgeNo)
	{
		if(config == null)
		{
			init(context);
		}
		
		if(config.getPropertyPushType().equals("MULTI"))
		{
			sendBadgeNoUpns(context, badgeNo);
		}
		else if(config.getPropertyPushType().equals("ALL"))
		{
			sendBadgeNoUpns(context, badgeNo);
			
			// The delayed GCM send runs on the context's main looper, so it needs that looper to
			// be running and happens after this method returns.
			Handler handler = new Handler(context.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendBadgeNoGcm(context, badgeNo);
				}
			}, 50);
		}
		else if(config.getPushType().equals("UPNS"))
		{
			sendBadgeNoUpns(context, badgeNo);
		}
		else 
		{
			sendBadgeNoGcm(context, badgeNo);
		}
		
	}
	
	
	/**
	 * Same as initPushConfigInfo with no server info; a no-op once initialized is true.
	 */
	public void init(Context ctx)
	{
		initPushConfigInfo(ctx, null);
	}

	/**
	 * 초기화 메소드.
	 * @param context
	 * @param serverInfoJSON
	 */
	@SuppressWarnings("deprecation")
	public void initPushConfigInfo(final Context context, JSONObject serverInfoJSON)
	{
		// Starts as the default asset path and is replaced when a non-empty KEY_MANIFEST_FILE
		// value is stored.
		String mainfestXmlPath = "res/Manifest.xml";
		
		if(!versionLogged)
		{
			Log.i(logTag, "============================ Push Library Info ============================");
			Log.i(logTag, "Push Library Release Version : 5.2.0.3");
			Log.i(logTag, "Push Library Release Date : 2022.05.16");
			Log.i(logTag, "Push Library Release TYPE : FCM");
		    Log.i(logTag, "===========================================================================");
		    versionLogged = true;
		}
		
		// ServerInfo
		if( serverInfoJSON != null )
		{
			try
			{			
				// Both keys default to "", and that "" is stored too. This clears any earlier
				// override, because the readers further down treat an empty stored value as no
				// override.
				String receiverUrl = "";
				String upnsUrl = "";
				
				if( serverInfoJSON.has("CUSTOM_RECEIVER_SERVER_URL") )
				{
					receiverUrl = serverInfoJSON.getString("CUSTOM_RECEIVER_SERVER_URL");
				}
				
				if( serverInfoJSON.has("CUSTOM_UPNS_SERVER_URL"))
				{
					upnsUrl = serverInfoJSON.getString("CUSTOM_UPNS_SERVER_URL");
				}
				
				PushUtils.setStringValue("CUSTOM_RECEIVER_SERVER_URL", receiverUrl, context);
				PushUtils.setStringValue("CUSTOM_UPNS_SERVER_URL", upnsUrl, context);

				// Applied at once only when a config already exists. On the first call config is
				// null, and the receiver parse further down picks up the stored
				// CUSTOM_RECEIVER_SERVER_URL instead. A URL like "a/b" is stored as "a/b/".
				if(  config != null && !TextUtils.isEmpty( receiverUrl )  )
				{
					if( receiverUrl.endsWith("/") == false  )
					{
						receiverUrl += "/";
					}
					config.setReceiverServerUrl( receiverUrl );
					
					PushUtils.setStringValue("RECEIVER_SERVER_URL", receiverUrl, context);
				}
				
				Log.i("Push", "CUSTOM URL SETTIING["+receiverUrl+"]");
			}
			catch(JSONException jse)
			{
				DebugLogger.error(	"PushHandler" ,"[initPushConfigInfo] Check user settings." );
			}
		}
		
		// The server info block above runs on every call; everything below runs at most until one
		// parse succeeds.
		if(initialized)
			return ;
		
		UPNSJobService.getInstance().initialize();

		// 수신 action 별 receiver 조회
		{
			// For each action, receivers are looked up once and cached in PushUtils' local paths.
			// An action that already has a cached entry is not looked up again, even by a new
			// handler.
			String[] targetActions = new String[]
			{
				".UPNS_MESSAGE_ARRIVED",
				".GCM_MESSAGE_ARRIVED",
				".ACTION_COMPLETED",
				".ACTION_GCM",
				".ACTION_UPNS",
			};
			
			ReceiverLookup receiverParser = new ReceiverLookup(context);
			
			for(String action : targetActions)
			{
				if(PushUtils.getLocalPaths(action) == null)
				{
					PushUtils.putLocalPaths(action, (ArrayList)  receiverParser.findReceivers(new String[]{action}));
				}
			}
		}

		InputStream bs = null;
		
		try 
		{
		    // Default "res/Manifest.xml"; an empty stored value also falls back to that path.
		    String assetXmlFile = PushUtils.getUserConfigString("KEY_MANIFEST_FILE", context, "res/Manifest.xml");
		    
		    if(!TextUtils.isEmpty(assetXmlFile))
		    {
		    	mainfestXmlPath = assetXmlFile;
		    }
		    
		    // If the asset is missing, the IOException goes to the outer catch before config is
		    // assigned, so no configuration is built by this call.
		    bs = context.getAssets().open(mainfestXmlPath);
		    
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    InputSource inputSource = new InputSource(bs);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    Document doc = db.parse(inputSource);
		    
		    // Merges adjacent text nodes, so the repeated item(0).getNodeValue() reads below get
		    // each tag's whole text rather than a fragment.
		    doc.getDocumentElement().normalize();
			
			// Assigned before the tags are read, so a failure later in the parse leaves this
			// partly filled object as the shared config. Both types start as "UPNS" and are
			// overwritten per receiver element.
			config = new PushConfig();
			
			config.setPushType("UPNS");
			
			config.setPropertyPushType("UPNS");
			
			try
			{
				// Missing tags, empty text or any other error in this chain lands in the catch,
				// which stores the built-in index string and turns security off in both config and
				// KEY_IS_SECURITY.
				String sec = doc.getElementsByTagName("security-indexes").item(0).getChildNodes().item(0).getNodeValue();
				config.setSecurityIndexes(sec);
				
				config.setSecurity(true);
				
			}
			catch(Exception e)
			{
				DebugLogger.debug("init", "security-indexes defalut setting.");
				config.setSecurityIndexes("0x4ba 0x36e 0x72f 0x7ab 0x243 0x276 0x4fa 0x77d 0x598 0x72e 0x21b 0x5de 0x267 0x296 0x5f2 0x694");
				config.setSecurity(false);
				PushUtils.setBooleanValue("KEY_IS_SECURITY", false, context);
			}
			
			// isAssets records whether a project-id tag exists. When it does, it forces push type
			// "GCM" further down and skips the migration step.
			boolean isAssets = false;
			String packageName = null;
			
			try
			{
				//project-id 
				NodeList proNode = doc.getElementsByTagName("project-id");
				
				// Without project-id, the package name comes from PackageNameResolver; it is also
				// used if reading the tag's text throws.
				if(proNode == null || proNode.item(0) == null)
				{
					//project-id 가 없을경우 package name 을 사용 함.
					packageName = PackageNameResolver.resolve(context);			
				}
				else
				{
					packageName = proNode.item(0).getChildNodes().item(0).getNodeValue();
					isAssets = true;
					Logger.info("project code :: " + packageName );
				}
				
			}
			catch(Exception ee)
			{
				packageName = PackageNameResolver.resolve(context);
			}
			
			// debug option 설정 
			NodeList l = doc.getElementsByTagName("log");
			
			// Document.getElementsByTagName matches at any depth, so this reads the first "log"
			// element anywhere in the file, possibly one inside a receiver; the receiver loop
			// reads its own "log" again.
			if(l != null)
			{
				if(l.item(0) != null)
				{
					String nodeValue = l.item(0).getChildNodes().item(0).getNodeValue();
					
					boolean debug = nodeValue.equalsIgnoreCase("y");
					
					DebugLogger.setDebugMode(debug);
					
					if(debug)
					{
						DebugLogger.setLogMode("Y", context);
						// The Logger level is copied only when debug is on; with "n" it keeps
						// whatever level it had.
						Logger.logLevel = DebugLogger.logLevel;
					}
					else
					{
						DebugLogger.setLogMode("N", context);
					}
				}
			}
			
			// option 
			NodeList opNode = doc.getElementsByTagName("option");	
			// With no option element the loop below does not run, so encryption defaults to true.
			// With several option elements, each one overwrites the same keys and the last one
			// wins.
			if(opNode == null || opNode.getLength() == 0)
			{
				PushUtils.setUserConfigBoolean("KEY_IS_ENCRYPTION", true, context);
			}
			
			for(int i = 0; i < opNode.getLength(); i++)
			{
				Element e = (Element)opNode.item(i);
				
				try
				{
					// An empty, missing or unreadable storage-encrypt value means encryption on;
					// only a value other than "y" in any case turns it off.
					String encryption = e.getElementsByTagName("storage-encrypt").item(0).getChildNodes().item(0).getNodeValue();
					
					boolean setEncryption = false;
					
					if(TextUtils.isEmpty(encryption))
					{
						setEncryption = true;
					}
					else
					{
						setEncryption = encryption.equalsIgnoreCase("y");
					}
					
					
					PushUtils.setUserConfigBoolean("KEY_IS_ENCRYPTION", setEncryption, context);
				}
				catch(Exception ex)
				{
					PushUtils.setUserConfigBoolean("KEY_IS_ENCRYPTION", true, context);
				}
				
				
				try
				{
					// A missing or empty openssl-hostname stores "", so an earlier hostname does
					// not persist across parses.
					String sslHost = e.getElementsByTagName("openssl-hostname").item(0).getChildNodes().item(0).getNodeValue();
					
					if(TextUtils.isEmpty(sslHost))
					{
						PushUtils.setStringValue("KEY_OPENSSL_HOSTNAME", "", context);
					}
					else
					{
						PushUtils.setStringValue("KEY_OPENSSL_HOSTNAME", sslHost, context);
					}
				}
				catch(Exception ex)
				{
					PushUtils.setStringValue("KEY_OPENSSL_HOSTNAME", "", context);
				}
				
				try
				{
					// Trimmed and lower-cased first, so " Y " enables the refresh; any other
					// value, empty text or a missing tag disables it. registerGcmServiceAndUser
					// reads this flag to decide whether to delete the old token.
					String hasRefreshToken = e.getElementsByTagName("refresh-token").item(0).getChildNodes().item(0).getNodeValue();
					
					// 값이 없으면 false.
					// 값은 y 일때만 true , 나머지는 false 
					if(TextUtils.isEmpty(hasRefreshToken))
					{
						PushUtils.setRefreshTokenRegistered(context, false);
					}
					else
					{
						// Y 일경우만  true 
						if(hasRefreshToken.trim().toLowerCase().equals("y"))
						{
							PushUtils.setRefreshTokenRegistered(context, true);
						}
						else
						{
							PushUtils.setRefreshTokenRegistered(context, false);
						}
					}
				}
				catch(Exception exx)
				{
					PushUtils.setRefreshTokenRegistered(context, false);
				}
				
				try
				{
					// Same rule as refresh-token: only a trimmed, case-insensitive "y" enables the
					// broadcast-fcm flag.
					String isBroadcast = e.getElementsByTagName("broadcast-fcm").item(0).getChildNodes().item(0).getNodeValue();
					
					// 값이 없으면 false.
					// 값은 y 일때만 true , 나머지는 false 
					if(TextUtils.isEmpty(isBroadcast))
					{
						PushUtils.setBroadcastFcm(context, false);
					}
					else
					{
						// Y 일경우만  true 
						if(isBroadcast.trim().toLowerCase().equals("y"))
						{
							PushUtils.setBroadcastFcm(context, true);
						}
						else
						{
							PushUtils.setBroadcastFcm(context, false);
						}
					}
				}
				catch(Exception exx)
				{
					PushUtils.setBroadcastFcm(context, false);
				}
			}
			
			// project-id 가 없을 경우 암호화 설정에 따라 이관 여부 결정
			if(!isAssets)
			{
				// The migration check runs only without project-id. With encryption off the old
				// preferences are migrated. With encryption on, the migration flag is reset to
				// false, so a later switch to encryption off migrates again.
				if(!PushUtils.getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true))
				{
					migrateLegacyPreferences(context);
				}
				else
				{
					PushUtils.setUserConfigBoolean("KEY_IS_MIGRATION", false, context);
				}
			}
			
			// Each receiver element overwrites the same config fields and stored keys, so with
			// several receivers the last one's values win.
			NodeList nodeLst = doc.getElementsByTagName("receiver");
			
			for(int s =0; s<nodeLst.getLength() ; s++)
			{
				Element fstElmnt = (Element)nodeLst.item(s);
				
				try
				{
					// A missing file-log tag only sets the flag to false; it does not call
					// stopFileLog.
					String fileLog = fstElmnt.getElementsByTagName("file-log").item(0).getChildNodes().item(0).getNodeValue();
					config.setFileLog(fileLog.toLowerCase().equals("y"));
					
					DebugLogger.debug("init", "file log :"+ config.isFileLog());
					if(config.isFileLog())
					{
						DebugLogger.startFileLog(context, "Y", true);
					}
					else
					{
						DebugLogger.stopFileLog();
					}
				}
				catch(Exception ee)
				{
					DebugLogger.debug("init", "allow-guest defalut setting : true");
					config.setFileLog(false);
				}
				
				try
				{
					// Only "y" in any case disallows nothing... rather: only "y" in any case
					// allows guests; other text disallows them, and a missing tag allows them,
					// which makes isValidCuid accept every cuid.
					String allowGuest = fstElmnt.getElementsByTagName("allow-guest").item(0).getChildNodes().item(0).getNodeValue();
					config.setAllowGuest(allowGuest.toLowerCase().equals("y"));
					
					DebugLogger.debug("init", "allow-guest :"+ config.isAllowGuest());
				}
				catch(Exception ee)
				{
					DebugLogger.debug("init", "allow-guest defalut setting : true");
					config.setAllowGuest(true);
				}
				
				
				// pushtype.
				// 설정 tool 에 등록 값 있음 설정 tool에 등록된 값 적용 
				String pushType = PushUtils.getConfigString("EDIT_PUSH_TYPE", context);
				
				// project-id 가 있으면 GCM 사용
				if(isAssets)
				{
					// Push type precedence: a project-id always forces "GCM", then a stored
					// EDIT_PUSH_TYPE value, then the android-push-type tag.
					pushType = "GCM";
				}

				if (!TextUtils.isEmpty(pushType)) {
					DebugLogger.debug("android - push - type  EDIT_PUSH_TYPE", "pushtype ["
							+ pushType + "]");
				} else {
					// If neither source above gives a value and this tag is missing, the exception
					// leaves the receiver loop and skips the rest of the parse through the outer
					// catch.
					pushType = fstElmnt
							.getElementsByTagName(
									"android-push-type").item(0)
							.getChildNodes().item(0)
							.getNodeValue();

					DebugLogger.debug("android - push - type ", "pushtype ["
							+ pushType + "]");
				}
				
				// UPNS, GCM, MULTI
				if( pushType.equals("FCM") ) 
					pushType = "GCM";
				
				// "FCM" is first renamed to "GCM". "ALL" and "MULTI" run on the "UPNS" type while
				// the property type keeps the raw value; for example "MULTI" gives type "UPNS" and
				// property "MULTI", and "FCM" gives "GCM" for both.
				if( pushType.equals("ALL") )
				{
					config.setPushType("UPNS");
				}
				else if(pushType.equals("MULTI") )
				{
					config.setPushType("UPNS");
				}
				else
				{
					config.setPushType(pushType);
				}
				
				config.setPropertyPushType(pushType);
				DebugLogger.debug("android - push - type  ", "setpushtype ["
						+ config.getPushType() + "]");
				DebugLogger.debug("android - push - type  ", "propertyPushType ["
						+ config.getPropertyPushType() + "]");
				
				// Defaults to "n", so a missing data-encryption tag leaves the type chosen above
				// unchanged.
				String encryption = "n";
				// read encryption
				try
				{
					encryption = fstElmnt.getElementsByTagName("data-encryption").item(0).getChildNodes().item(0).getNodeValue();
				}
				catch(Exception ex)
				{
					
				}
				
				// 설정되어 있으면 적용
				// upnc 를 쓰려면 data-encryption 을 y 로 셋팅 해야 함.
				if( !TextUtils.isEmpty(encryption) )
				{
					// A trimmed, case-insensitive "y" sets the type to "UPNC" and replaces
					// whatever was chosen above, including a "GCM" forced by project-id.
					if( encryption.toLowerCase().trim().equals("y") )
					{
						// data-encryption 이 설정되어 있을 경우. UPNC
						config.setPushType("UPNC");
						config.setDataEncryption(true);
					}
				}
				
				// Saves the final type after any "UPNC" override, so the stored API_TYPE can
				// differ from the property push type.
				PushUtils.setStringValue("API_TYPE", config.getPushType(), context);
				
				DebugLogger.debug("init", "data-encryption : "+ encryption);
				
				// read page
				try
				{
					// One leading slash is removed: "/index.html" becomes "index.html", and "//x"
					// becomes "/x".
					String page = fstElmnt.getElementsByTagName("page").item(0).getChildNodes().item(0).getNodeValue();
					
					if(page.startsWith("/"))
					{
						// "/"로 시작할 경우 "/" 를 삭제 
						page = page.substring(1, page.length());
					}
					
					config.setPage(page);
				}
				catch(Exception ex)
				{
					DebugLogger.warn("PushHandler", "page tag default setting.");
					config.setPage("");
				}
				
				
				// read receiver url
				String server_url = "";
				
				try
				{
					// A missing server tag leaves the URL as "", which the slash rule turns into
					// "/".
					server_url = fstElmnt.getElementsByTagName("server").item(0).getChildNodes().item(0).getNodeValue();
				}
				catch(Exception e)
				{
					DebugLogger.error("PushHandler", "Not exist upmc server tag.");
				}
				
				// SET Overrid Receiver Server URL
				if( !PushUtils.getStoredString( "CUSTOM_RECEIVER_SERVER_URL", context, "").equals("") )	// Custom Receiver Server URL
					server_url = PushUtils.getConfigString("CUSTOM_RECEIVER_SERVER_URL", context);
				
				// Normalized after any override, so a custom URL without a trailing slash also
				// gets one: "a/b" becomes "a/b/".
				if( server_url.endsWith("/") == false )
					server_url += "/";
				
				config.setReceiverServerUrl(server_url);
					
				PushUtils.setStringValue("RECEIVER_SERVER_URL", server_url, context);
				
				String log_url = "";
				
				try
				{
					// A non-empty stored CUSTOM_LOG_SERVER_URL replaces the tag value, as with the
					// receiver URL.
					log_url = fstElmnt.getElementsByTagName("log-server").item(0).getChildNodes().item(0).getNodeValue();
				}
				catch(Exception ex)
				{
					DebugLogger.info("PushHandler", "Not exist log server tag.");
				}
				
				// SET Overrid Log Server URL
				if( !PushUtils.getStoredString( "CUSTOM_LOG_SERVER_URL", context, "").equals("") )	// Custom Log Server URL
					log_url = PushUtils.getConfigString("CUSTOM_LOG_SERVER_URL", context);
				
				
				// A non-empty log URL is slash-normalized and stored in config and LOG_SERVER_URL;
				// with an empty one, neither is changed.
				if(TextUtils.isEmpty(log_url))
				{
					PushUtils.setStringValue("", log_url, context);
				}
				else
				{
					if( log_url.endsWith("/") == false )
						log_url += "/";
					
					config.setLogServerUrl(log_url);
					PushUtils.setStringValue("LOG_SERVER_URL", log_url, context);
				}
				
		
				// read upmc timeout
				NodeList timeoutList = fstElmnt.getElementsByTagName("timeout");

				// A non-numeric timeout makes parseInt throw, which ends the whole parse through
				// the outer catch. The raw string goes to config and the parsed int to
				// KEY_RECEIVER_SERVER_TIMEOUT.
				if (timeoutList != null) 
				{
					if (timeoutList.item(0) != null) 
					{
						String time = timeoutList.item(0).getChildNodes()
								.item(0).getNodeValue();
						config.setTimeout(time);
						PushUtils.setIntValue("KEY_RECEIVER_SERVER_TIMEOUT",
								Integer.parseInt(time), context);
					}
				}
				
				// read log
				NodeList receiverLog = fstElmnt.getElementsByTagName("log");
				
				// Reads the receiver's own log tag; it runs after the document-level read, so when
				// both exist the receiver's value takes effect.
				if(receiverLog.item(0) != null)
				{
					String nodeValue = receiverLog.item(0).getChildNodes().item(0).getNodeValue();
					
					boolean debug = nodeValue.equalsIgnoreCase("y");
					
					DebugLogger.setDebugMode(debug);
					
					if(debug)
					{
						DebugLogger.setLogMode("Y", context);
						Logger.logLevel = DebugLogger.logLevel;
					}
					else
					{
						DebugLogger.setLogMode("N", context);
					}
				}
				
				// read device-type
				try
				{
					// Defaults to "mobile" when the tag is missing or empty.
					String devType = fstElmnt.getElementsByTagName("device-type").item(0).getChildNodes().item(0).getNodeValue();
					config.setDeviceType(devType);
				}
				catch(Exception ee)
				{
					DebugLogger.error("PushHandler", "device-type tag default setting.");
					config.setDeviceType("mobile");
				}
				
				// read server version
				try
				{
					// The server version is sent in every PushInfo; it defaults to "4.0" when the
					// tag cannot be read.
					String serverVersion = fstElmnt.getElementsByTagName("version").item(0).getChildNodes().item(0).getNodeValue();
					config.setVersion(serverVersion);
				}
				catch(Exception ee)
				{
					DebugLogger.error("PushHandler", "version tag default setting.");
					config.setVersion("4.0");
				}
				
				// read customer code
				try
				{
					String customCode = fstElmnt.getElementsByTagName("customer-code").item(0).getChildNodes().item(0).getNodeValue();
					config.setCustomerCode(customCode);
				}
				catch(Exception ee)
				{
					DebugLogger.info("PushHandler", "customer-code tag default setting.");
					config.setCustomerCode("");
				}
				
				// read policy
				try
				{
					// Defaults to "user". Any other policy makes register and unregister use
					// "GUEST" in place of the cuid for GCM when the type is "ALL".
					String policy = fstElmnt.getElementsByTagName("policy").item(0).getChildNodes().item(0).getNodeValue();
					config.setPolicy(policy);
				}
				catch(Exception ee)
				{
					DebugLogger.error("PushHandler", "policy tag default setting.");
					config.setPolicy("user");
				}

				// 오류 상황일 경우 push token acquire 정보를 보여 줌 .
				try
				{
					// Only "y" in any case turns on the token-acquire failure info used by
					// PushUtils.showTokenAcquireFailure; missing or other values store false.
					boolean showTokenInfo = fstElmnt.getElementsByTagName("show-fail-acquire-token").item(0).getChildNodes().item(0).getNodeValue().toLowerCase().equals("y") ;
					PushUtils.setBooleanValue("KEY_IS_TOKEN_ACQUIRE_INFO", showTokenInfo, context);
					
					DebugLogger.info("PushHandler", "show token info : " + showTokenInfo);
				}
				catch( Exception ee )
				{
					PushUtils.setBooleanValue("KEY_IS_TOKEN_ACQUIRE_INFO", false, context);
				}
				
				// GCM or MULTI 설정된 경우 발신자 정보 필요.
				if( config.getPushType().equals("GCM")
						||
				    config.getPushType().equals("FCM")
						||
					config.getPropertyPushType().equals( "ALL" )
						||
					config.getPropertyPushType().equals( "MULTI" )
				   )
				{
					// A sender id is read only for GCM-based types or the "ALL"/"MULTI" property
					// types, and it is kept both in config and the static PushSettings.senderId.
					try
					{
						String senderId = "";
						// fcm-sender-id is used when gcm-sender-id is absent or has empty text; if
						// reading the gcm tag itself throws, the catch retries with fcm-sender-id.
						NodeList list = fstElmnt.getElementsByTagName("gcm-sender-id");
						
						// gcm-sender-id 가 없으면 fcm-sender-id 사용
						if(list == null || list.getLength() <= 0 || TextUtils.isEmpty(list.item(0).getChildNodes().item(0).getNodeValue()))
						{
							list = fstElmnt.getElementsByTagName("fcm-sender-id");
						}
						
						senderId = list.item(0).getChildNodes().item(0).getNodeValue();
							
						config.setSenderId(senderId);
						PushSettings.senderId = senderId;
							
					}
					catch(Exception ex)
					{
						try
						{
							String senderId = fstElmnt.getElementsByTagName("fcm-sender-id").item(0).getChildNodes().item(0).getNodeValue();
							
							config.setSenderId(senderId);
							
							PushSettings.senderId = senderId;
						}
						catch(Exception eee)								
						{
							// If neither tag can be read, the sender id keeps its earlier value
							// and only a debug line is logged.
							Logger.debug("Not declared SENDER ID");
						}
					}
				}
				
				
				// use receiver telehphone number
				try
				{
					// Only "y" in any case stores true; a missing tag stores false.
					boolean usePhoneNumber = fstElmnt.getElementsByTagName("use-phone_number").item(0).getChildNodes().item(0).getNodeValue().toLowerCase().equals("y");
					
					PushUtils.setUsePhoneNumber(context, usePhoneNumber);
				}
				catch(Exception e)
				{
					DebugLogger.error("PushHandler", "use-phone_number tag default setting. = false");
					PushUtils.setUsePhoneNumber(context, false);
				}
				
				// 수신권한 체크 사용 여부 확인
				try
				{
					String useReceivePermission = fstElmnt.getElementsByTagName("use-permission").item(0).getChildNodes().item(0).getNodeValue();
					// Compared with equalsIgnoreCase on the literal, so a null value counts as "N"
					// here.
					config.setUseReceivePermission("Y".equalsIgnoreCase(useReceivePermission));
					DebugLogger.debug("PushHandler", "useReceivePermission: " + useReceivePermission);
				}
				catch(Exception ex) 
				{
					DebugLogger.debug("PushHandler", "use-permission tag default setting. useReceivePermission: N");
					config.setUseReceivePermission(false);
				}
				
			} //end of for loop
			
			// Applies the same read, override and trailing-slash rules as the receiver server to
			// each umpc element; the last one wins.
			nodeLst = doc.getElementsByTagName("umpc");

			for(int s =0; s<nodeLst.getLength() ; s++)
			{
				Element fstElmnt = (Element)nodeLst.item(s);
				
				// read receiver url
				String server_url = "";
				NodeList list = null;
				
				try
				{
					try
					{
						list = fstElmnt.getElementsByTagName( "server" );
						
						server_url = list.item(0).getChildNodes().item(0).getNodeValue();
					}
					catch(Exception ex)
					{
						DebugLogger.error("PushHandler", "Not exist umpc server tag.");
						server_url = "";
					}
					
					// A non-empty stored CUSTOM_UMPC_SERVER_URL replaces the tag value.
					if(!TextUtils.isEmpty( PushUtils.getStoredString("CUSTOM_UMPC_SERVER_URL", context, "")))
					{
						// 커스터마이징 값 설정
						server_url = PushUtils.getConfigString("CUSTOM_UMPC_SERVER_URL", context);
					}
					
					// url 이 / 로 끝나지 않을 경우 / 를 붙여 줌.
					if( server_url.endsWith("/") == false )
					{
						server_url += "/";
					}
					
					if(!TextUtils.isEmpty(server_url))
					{
						PushUtils.setStringValue( "UMPC_SERVER_URL", server_url, context);
						DebugLogger.info("PushHandler", "umpc url : "+ list);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}

						
				try
				{
					// The timeout is trimmed and parsed; a missing tag or non-numeric text stores
					// 30000.
					int upmcTimeout =Integer.parseInt(fstElmnt.getElementsByTagName("timeout").item(0).getChildNodes().item(0).getNodeValue().trim());
					
					PushUtils.setIntValue("UMPC_UMPC_TIMEOUT", upmcTimeout, context);
					
				}
				catch(Exception ee)
				{
					PushUtils.setIntValue("UMPC_UMPC_TIMEOUT", 30000, context);
				}

			}
			
			// Stores the project-id text when present, otherwise the resolved package name.
			PushUtils.setStringValue("PACKAGE_NAME", packageName, context);

			// The upns section is skipped only for "GCM"; "UPNC" and "UPNS" types both read it.
			if(!config.getPushType().equals("GCM"))
			{
				nodeLst = doc.getElementsByTagName("upns");
				
				for(int s =0; s<nodeLst.getLength() ; s++)
				{
					Element fstElmnt = (Element)nodeLst.item(s);
					
					if( fstElmnt == null )
						continue ;
					
					NodeList typeList = fstElmnt.getElementsByTagName("agent-service-type");
					
					if(typeList != null)
					{
						config.setAgentServiceType(typeList.item(0).getChildNodes().item(0).getNodeValue());
					}
					
					// The agent apk, package and classpath are read only when agent-service-type
					// is exactly "agent"; getActionPrefix uses the package value.
					if( "agent".equals( config.getAgentServiceType() ) )
					{
						NodeList apkList = fstElmnt.getElementsByTagName("agent-apk-name");
						
						if(apkList != null)
						{
							config.setAgentApkName(apkList.item(0).getChildNodes().item(0).getNodeValue());
						}
						
						NodeList packageList = fstElmnt.getElementsByTagName("agent-package-name");
						
						if(packageList != null)
						{
							config.setAgentPackageName(packageList.item(0).getChildNodes().item(0).getNodeValue());
						}
						
						NodeList classPathList = fstElmnt.getElementsByTagName("agent-classpath");
						
						if(classPathList != null)
						{
							config.setAgentClasspath(classPathList.item(0).getChildNodes().item(0).getNodeValue());
						}
					}
					
					if(config.getPushType().equals("GCM"))
						continue;
					
					// agent-server-url 태그 존재 여부 확인
					try
					{
						fstElmnt.getElementsByTagName("agent-server-url").item(0).getChildNodes().item(0).getNodeValue();
					}
					catch(Exception ee)
					{
						DebugLogger.debug("PushHandler", "Not exist agent-server-url tag.");
					}
					
					String upns_url = PushUtils.getStoredString("CUSTOM_UPNS_SERVER_URL", context, "");
					
					if(!upns_url.equals(""))
					{
						upns_url = PushUtils.getConfigString("CUSTOM_UPNS_SERVER_URL", context);
					}

					// The restart interval is in seconds: "120" stores keepalive 120000 ms.
					// Non-numeric text is still stored as the restart interval, but the keepalive
					// stays unchanged.
					NodeList restartList = fstElmnt.getElementsByTagName("agent-restart-interval");
				
					if(restartList != null && restartList.item(0) != null)
					{
						String restartInterval = restartList.item(0).getChildNodes().item(0).getNodeValue();
						config.setRestartInterval(restartInterval);
						
						try
						{
							long keepAlive = Long.parseLong(restartInterval);
							Logger.debug("restart interval : " + keepAlive);
							PushUtils.setKeepAliveInterval( keepAlive * 1000, context);
						} catch(Exception e)
						{
							e.printStackTrace();
						}
						
						PushUtils.setStringValue("RESTART_INTERVAL", restartInterval, context);
						
					}
					else
					{
						// Without the tag the restart interval becomes "60" and the keepalive
						// 60000 ms.
						PushUtils.setStringValue("RESTART_INTERVAL", "60", context);
						Logger.info("restart interval (default setting) :60");
						
						long interval = 1000  * 60;
						PushUtils.setKeepAliveInterval(interval, context);
					}
					
					// ALIVE WAIT SECS 는 10초로 설정함.
					long aliveWaitsecs = 10;
					// Always set to 10, whatever the manifest says.
					PushUtils.setMqttKeepAliveWaitSecs( aliveWaitsecs, context);
				
					// Stored only when the tag exists; otherwise the config and
					// KEY_RECEIVE_CONFIRM_TYPE keep their earlier values.
					NodeList n =  fstElmnt.getElementsByTagName("agent-receive-confirm");
					
					if( n != null && n.item(0) != null )
					{
						String rcvConfirm = n.item(0).getChildNodes().item(0).getNodeValue();
						config.setReceiveConfirm(rcvConfirm);
						
						PushUtils.setStringValue( "KEY_RECEIVE_CONFIRM_TYPE", rcvConfirm, context);
					}
					
					// reconnect-timeinterval
					try
					{
						// Seconds converted to milliseconds. "5" sets all three intervals to 5000,
						// and "5,10,30" gives 5000, 10000 and 30000, with extra values ignored.
						// Exactly two values change nothing. Missing or non-numeric values keep
						// the earlier PushSettings values.
						String reconnInterval = fstElmnt.getElementsByTagName("reconnect-interval").item(0).getChildNodes().item(0).getNodeValue();
						
						String[] tmp = reconnInterval.split(",");
						
						if( tmp != null && tmp.length == 1 )
						{
							
							String s1 = tmp[0].trim();
							
							int i1 = Integer.parseInt( s1 ) * 1000;
							
							PushSettings.reconnectInterval1 = i1;
							PushSettings.reconnectInterval2 = i1;
							PushSettings.reconnectInterval3 = i1;
						}
						else if( tmp != null && tmp.length > 2 ) 
						{
							String s1 = tmp[0].trim();
							String s2 = tmp[1].trim();
							String s3 = tmp[2].trim();
							
							int i1 = Integer.parseInt( s1 );
							int i2 = Integer.parseInt( s2 );
							int i3 = Integer.parseInt( s3 );
							
							PushSettings.reconnectInterval1 = i1 * 1000;
							PushSettings.reconnectInterval2 = i2 * 1000;
							PushSettings.reconnectInterval3 = i3 * 1000;
						}
						
						DebugLogger.debug("PushHandler", "reconnect-interval:  reconnect-interval1: "+ PushSettings.reconnectInterval1 + " reconnect-interval2: "+ PushSettings.reconnectInterval2 + " reconnect-interval3: " + PushSettings.reconnectInterval3);
					}
					catch(Exception ex)
					{
						DebugLogger.debug("PushHandler", "reconnect-interval tag default setting: "
								+ " reconnect-interval1: "+ PushSettings.reconnectInterval1 
								+ " reconnect-interval2: "+ PushSettings.reconnectInterval2 
								+ " reconnect-interval3: " + PushSettings.reconnectInterval3);
					}
					
					// reallocate-intercal
					try
					{
						// Same parsing as reconnect-interval: one value fills all three reallocate
						// intervals, three or more use the first three, and two values change
						// nothing.
						String reallocInterval = fstElmnt.getElementsByTagName("reallocate-interval").item(0).getChildNodes().item(0).getNodeValue();
						String[] tmp = reallocInterval.split(",");
						
						if( tmp != null && tmp.length == 1 )
						{
							String s1 = tmp[0].trim();
							
							int i1 = Integer.parseInt(s1) * 1000;
							
							PushSettings.reallocateInterval1 = i1;
							PushSettings.reallocateInterval2 = i1;
							PushSettings.reallocateInterval3 = i1;
						}
						else if( tmp != null && tmp.length > 2 )
						{
							
							String s1 = tmp[0].trim();
							String s2 = tmp[1].trim();
							String s3 = tmp[2].trim();
							
							int i1 = Integer.parseInt( s1 );
							int i2 = Integer.parseInt( s2 );
							int i3 = Integer.parseInt( s3 );
							
							PushSettings.reallocateInterval1 = i1 * 1000;
							PushSettings.reallocateInterval2 = i2 * 1000;
							PushSettings.reallocateInterval3 = i3 * 1000;
						}
						
						DebugLogger.debug("PushHandler", "reallocate-interval:  reallocate-interval1: "+ PushSettings.reallocateInterval1 + " reallocate-interval2: "+ PushSettings.reallocateInterval2 + " reallocate-interval3: " + PushSettings.reallocateInterval3);
					}
					catch(Exception ex)
					{
						DebugLogger.debug("PushHandler", "reallocate-interval tag default setting: "
								+ " reallocate-interval1: "+ PushSettings.reallocateInterval1 
								+ " reallocate-interval2: "+ PushSettings.reallocateInterval2 
								+ " reallocate-interval3: " + PushSettings.reallocateInterval3);
					}	
					
					// retry-regist-count 
					try
					{
						// Stored as the raw string; a missing tag keeps the earlier PushSettings
						// value.
						String retryRegistCount = fstElmnt.getElementsByTagName("retry-regist-count").item(0).getChildNodes().item(0).getNodeValue();
						
						PushSettings.retryRegistCount = retryRegistCount;
					}
					catch (Exception ex)
					{
						DebugLogger.debug("PushHandler", "retry-regist-count tag default setting. retry-regist-count: " 
								+ PushSettings.retryRegistCount );
					}
					
					// mqtt-timeout 
					try
					{
						// Empty text means 10. Any value of 4 or less becomes 4: "2" and "4" store
						// 4, and "7" stores 7. A missing tag or non-numeric text stores 10.
						String mqttTimeout = fstElmnt.getElementsByTagName("mqtt-timeout").item(0).getChildNodes().item(0).getNodeValue();
						if(TextUtils.isEmpty(mqttTimeout))
						{
							// if tag value is null setting default. 
							mqttTimeout = String.valueOf(10);
						}
						
						
						int mqttTime = Integer.parseInt(mqttTimeout) ;
						
						// time 최소값을 4 로 설정 함.
						if(mqttTime <= 4)
						{
							mqttTime = 4;
						}
						
						PushUtils.setIntValue("KEY_MQTT_TIMEOUT", mqttTime, context);
						
						DebugLogger.debug("PushHandler", "mqtt-timeout: " + mqttTimeout);
					}
					catch (Exception ex)
					{	
	
						DebugLogger.debug("PushHandler", "mqtt-timeout tag default setting. mqtt-timeout: " 
								+ 10 );
						PushUtils.setIntValue("KEY_MQTT_TIMEOUT", 10, context);
					}
				}
			}
	    }
		catch(Exception e)
		{
			// Any failure after config was assigned leaves a partly filled config, and the setup
			// below still runs with it.
			e.printStackTrace();
		}
		finally
		{
			// Closes the asset stream whether the parse succeeded or not.
			try 
			{
				
				if(bs != null)
					bs.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
	  	// Runs after the whole parse, even when it failed; if the manifest asset could not be
	  	// opened, config is still null here: nothing is set up and initialized stays false, so a
	  	// later call parses again. Any type other than "GCM" (including "UPNS" and "UPNC") is set
	  	// up on the main looper.
	  	if( config == null )
	  		return;
	  	
	  	if( !config.getPushType().equals("GCM") )
	  	{
			// setupUpns is posted to the main looper, so when this method is called on the main
			// thread it runs only after this method has returned; setupGcm runs at once on the
			// calling thread.
			Handler handler = new Handler( Looper.getMainLooper() );
			handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					PushServiceControl.setupUpns(context);
				}
			});
    	}
		else
		{
			PushServiceControl.setupGcm(context);
		}
		
		// 최초 1회만 수행.
		initialized = true;
	}
	
	/**
	 * 읽음 확인 호출인경우 설정
	 * @param context
	 */
	public void sendReadConfirm(Context context, ReadMessageInfo readInfo)
	{
		// Does not load the config. The message's PNS id alone picks the route: "GCM" goes to
		// ".ACTION_GCM", and any other id goes to ".ACTION_UPNS".
		Intent i = null;
		String action = null;
		
		if(readInfo.getPnsId().equals("GCM"))
		{
			i  = new Intent(context.getPackageName() + ".ACTION_GCM");
			action = ".GCM_READ_CONFIRM";
		}
		else
		{
			i  = new Intent(context.getPackageName() + ".ACTION_UPNS");
			action = ".UPNS_READ_CONFIRM";
		}
		
		i.putExtra("BUNDLE",  action);
		i.putExtra("read_msg_info", readInfo);
		
		PushUtils.dispatchIntent(context, i);
	}
	
	/**
	 * 메시지 수신 응닷값 설정
	 * @param context
	 */
	public void sendReceiveConfirm(Context context, ReadMessageInfo readInfo)
	{
		// Routed like sendReadConfirm, but the message goes under the "receive_msg_info" extra
		// with the RECEIVE_CONFIRM bundle names.
		Intent i = null;
		String action = null;
		
		if(readInfo.getPnsId().equals("GCM"))
		{
			i  = new Intent(context.getPackageName() + ".ACTION_GCM");
			action = ".GCM_RECEIVE_CONFIRM";
		}
		else
		{
			i  = new Intent(context.getPackageName() + ".ACTION_UPNS");
			action = ".UPNS_RECEIVE_CONFIRM";
		}
		
		i.putExtra("BUNDLE",  action);
		i.putExtra("receive_msg_info", readInfo);
		
		PushUtils.dispatchIntent(context, i);
	}
	
	/**
	 * Loads the config on the calling thread, then does the token work on the thread pool. Without
	 * network it returns without dispatching. Otherwise it initializes Firebase, may delete the
	 * old token, fetches a token and dispatches ".GCM_REG_SERVICE_AND_USER" with a PushInfo.
	 */
	public void registerGcmServiceAndUser(final Context context , final String cuid, final String cname)
	{
		if( config == null )
		{
			init(context);
		}
		
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				
				String errorMsg = null;
				
				try {
					
					// does not support Network
					if(!PushUtils.checkNetwork(context))
					{
						// This path sends nothing and does not show the token failure info; only
						// exceptions below do.
						errorMsg = "Network is Not Support";
						Logger.debug(errorMsg);
						return null;
					}
					
					DebugLogger.debug("PushHandler", "Firebase App Init");
					
					FirebaseInit.initialize(context);
					
					// refresh token 삭제를 처리 
					if(PushUtils.isTokenRefreshRegistered(context))
					{
						// The old instance id is deleted only when the refresh-token option is on
						// and a GCM_PSID is already stored, so the fetch below receives a new
						// token.
						Logger.info("delete fcm token");
						
						// push token을 삭제 처리.
						String oldPushToken = PushUtils.getStoredString("GCM_PSID", context, "");
						if(!TextUtils.isEmpty(oldPushToken))
						{
							Logger.info("old token exists");
							FirebaseInstanceId frb = FirebaseInstanceId.getInstance();
							frb.deleteInstanceId();
						}
					}
					
					// get token.
					DebugLogger.debug("PushHandler", "Firebase App Init end ");
					
					// getGcmToken uses the shared config, which this method loaded before the task
					// started.
					String regId = PushUtils.getGcmToken(context, config);
				
					DebugLogger.debug("PushHandler", "[registerGcmServiceAndUser] regId: " + (TextUtils.isEmpty(regId) ? "empty" : "received"));
					
					// An empty token is only logged here; it is still stored and sent in the
					// PushInfo below.
					if(TextUtils.isEmpty(regId))
					{
						// 에러 메시지 수신 처리.
						if(PushUtils.debugEnabled)
						{
							LogSender.getInstance(context).log(Logger.formatMessage("gcm token is null"));
						}
						
						Logger.debug("fcm token is null");
					}
					
					// gcm 전용으로 설정한경우만 처리
					if(config.getPushType().equals("GCM"))
					{
						// save cuid
							PushUtils.setStringValue("CUID", cuid, context);
							PushUtils.setStringValue("CNAME", cname, context);
					}
					
					// CUID and CNAME were stored just above only when the push type is exactly
					// "GCM"; the token is stored for every type, even when it is empty.
					PushUtils.setStringValue("GCM_PSID", regId, context);
					
					// send PushInfo Intent 
					PushInfo pi = new PushInfo();
					
					pi.setPackageName(PushUtils.getAppPackageName(context));
					
					pi.setCuid(cuid);
					pi.setCname(cname);
					pi.setDeviceId(PushUtils.getDeviceId(context));
					pi.setPhoneNumber(PushUtils.getPhoneNumber(context));
					pi.setPsid(regId);
					pi.setPnsId("GCM");
					
					pi.setReceiverServerUrl(config.getReceiverServerUrl());
					pi.setRestartInterval(config.getRestartInterval());
					pi.setTimeout(config.getTimeout());
					pi.setVersion(config.getVersion());
					
					Intent i  = new Intent(context.getPackageName() + ".ACTION_GCM");
					i.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
					i.putExtra("regist_push_info", pi);
					
					PushUtils.dispatchIntent(context, i);
					
				} catch (Exception e) {
					
					// Any exception in the task, including from the Firebase calls, logs it when
					// debug is enabled and then calls PushUtils.showTokenAcquireFailure.
					e.printStackTrace();
					
					if(PushUtils.debugEnabled)
					{
						// 에러 메시지 수신 처리.
						LogSender.getInstance(context).log(Logger.formatException(e));
					}
					
					// PUSH 토큰 획득을 실패 했을 경우 처리 
					PushUtils.showTokenAcquireFailure(context);
					
				}
				
				
				return null;
			}
			
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * The cuid check comes first. "MULTI" registers UPNS only. "ALL" starts the GCM task and then
	 * registers UPNS. UPNS types register UPNS only. Any other type registers GCM only, switches
	 * pushMode to modeMulti and returns.
	 */
	public void register( Context context,  String cuid, String cname)
	{
		if( config == null )
			init( context );
				
		if(!isValidCuid(context, cuid))
			return ;
		
		if(config.getPropertyPushType().equals("MULTI"))
		{
			// pass
		}
		else if(config.getPropertyPushType().equals("ALL") )
		{
			// In "ALL" mode with a policy other than "user", GCM is registered as "GUEST"/"GUEST"
			// while UPNS still gets the real cuid and cname.
			if( !config.getPolicy().equals("user") )
			{
				registerGcmServiceAndUser(context, "GUEST", "GUEST");
			}
			else
			{
				registerGcmServiceAndUser(context, cuid, cname);
			}
		}
		else if(PushUtils.isUpnsType(config.getPushType()))
		{
			// pass
		}
		else
		{
			pushMode = modeMulti;
			
			registerGcmServiceAndUser( context, cuid, cname );
			
			return;
		}
		
		// registerServiceAndUser checks the cuid again and applies the registerInterval throttle;
		// GCM registration above has no throttle.
		registerServiceAndUser(context, cuid, cname);
		
	}
	
	/**
	 * Only stores the value under CALLBACK; getCurrentCallback reads it back.
	 */
	public void setCurrentCallback(Context context,  String callback) 
	{
			
		PushUtils.setStringValue("CALLBACK", callback, context);
		
		return ;	
	}
	
	/**
	 * Clears only config. The initialized flag and cached receiver lookups stay as they are.
	 */
	public void reset()
	{
		if( config != null )
		{
			config = null;
		}
	}
	
	/**
	 * 푸시 서비스 등록을 해제한다.
	 * @param context
	 */
	public void unregister(Context context)
	{
		// Mirrors register: "MULTI" unregisters UPNS only, "ALL" unregisters both, UPNS types
		// unregister UPNS only, and any other type unregisters GCM only and returns.
		if(config == null)
			init(context);
			
		if(config.getPropertyPushType().equals("MULTI"))
		{
			// pass
		}
		else if(config.getPropertyPushType().equals("ALL"))
		{
			unregisterGcmServiceAndUser(context);
		}
		else if(PushUtils.isUpnsType(config.getPushType()))
		{
			//pass
		}
		else
		{
			unregisterGcmServiceAndUser(context);		
			
			return;
		}
		
		unregisterUpnsService(context);
	}
	
	/**
	 * PUSH 수신을 위한 서비스를 시작한다.
	 * @param context 컨텍스트
	 */
	public void startPushService( Context context )
	{
		// An intent is sent only when the type is not "GCM" and a UPNS_SERVER_URL value has been
		// stored, even an empty one. The whole config travels in the "push_config_info" extra.
		if(config == null)
		{
			init(context);
		}
		
		if(
				!config.getPushType().equals("GCM") 
				&& 
				PushUtils.getStoredString("UPNS_SERVER_URL", context,  null) != null
		  )
		{
			// pass
		}
		else
		{
			return ;
		}
		
		// qps service 를 실행하려면 반드시 서버 정보 설정이 먼저 되어 있어야 한다.
		Intent i = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
		i.putExtra("push_config_info", config);
		
		PushUtils.dispatchIntent(context, i);
	}
	
	/**
	 * PUSH 수신을 위한 서비스를 정지한다.
	 * @param context 컨텍스트
	 */
	public void stopPushService( Context context )
	{
		// The stop intent is sent only when the type is "GCM" or "FCM"; for other types only the
		// log line is written. Any exception is swallowed.
		if(config == null)
		{
			init(context);
		}
		
		Logger.info("stop upns service");
		
		try
		{
			if(config.getPushType().equals("GCM") 
					|| 
				config.getPushType().equals("FCM")
			  )
			{
				Intent i = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
				
				PushUtils.dispatchIntent(context, i);
			}
		}
		catch(Exception ex)
		{
		}
		
	}
}
