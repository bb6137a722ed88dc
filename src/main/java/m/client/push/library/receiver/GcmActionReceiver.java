/*
 * Routes GCM push commands, which arrive as broadcasts, to a GcmPushService call chosen by the
 * "BUNDLE" string extra. Each command's payload comes from a named extra. Each branch builds an
 * anonymous GcmPushService whose onRegistrationResult override copies the result map. In most
 * branches it then broadcasts the map back through PushUtils.dispatchIntent as a
 * "<package>.ACTION_COMPLETED" intent carrying API_TYPE "GCM", a reply BUNDLE name (mostly the
 * request name without its "GCM_" part), and RESULT holding the map's toString text. Several
 * branches send no reply when the configured push type is "ALL", and the app-alive branch only
 * records a timestamp.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import m.client.push.library.PushHandler;
import app.client.push.library.service.GcmPushService;

import org.json.JSONException;
import org.json.JSONObject;

import common.DebugLogger;
import common.Logger;
import common.PushInfo;
import common.ReadMessageInfo;
import common.SendMessageInfo;

import app.push.util.PushUtils;

public class GcmActionReceiver extends BroadcastReceiver {

	private final static String tag = "GcmActionReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// PushHandler is initialized before anything else, ahead of the getConfig lookups that
		// several callbacks make with the same context.
		PushHandler.getInstance().init( context );

		try {

	        String bundle = intent.getStringExtra("BUNDLE");
	        
	        // Without a BUNDLE extra no branch can be chosen, so the receiver logs and returns.
	        if(bundle == null) {
	            Logger.info("[GcmActionReceiver] Empty Bundle !!");
	            return;         
	        }

	        Logger.verbose(  intent.getStringExtra("LOCAL_BROADCAST"));
	        // A null action throws a NullPointerException here; the outer catch logs it and no
	        // branch runs.
	        Logger.debug(intent.getAction().toString());
	        // getExtras cannot be null at this point, because the BUNDLE extra was found.
	        Logger.info(intent.getExtras().toString());

	        // A mismatched action is only logged and dispatch still proceeds on BUNDLE alone; for
	        // package "com.example.app" the expected action is "com.example.app.ACTION_GCM".
	        if(!intent.getAction().equals(context.getPackageName() + ".ACTION_GCM")) {
	            Logger.info("[GcmActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_GCM");
	        }
	        
			// Commands are matched by exact string equality, leading dot included; an unmatched
			// value falls through to the final else.
			if( bundle.equals(".GCM_IS_REGISTERED_SERVICE") ) {
				
	            // If the extra is absent the cast yields null, and null is passed on; an extra of
	            // another type throws ClassCastException, which the outer catch logs.
	            PushInfo info = (PushInfo) intent.getSerializableExtra("upns_checkon_info");
	            
				new GcmPushService() {
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						// The reply action is the package name plus ".ACTION_COMPLETED", for
						// example "com.example.app.ACTION_COMPLETED".
						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");

		                try {

		                    // Copying into a HashMap means a null map fails inside this try and is
		                    // logged. The RESULT text comes out as "{key=value, key2=value2}" in
		                    // hash order, not insertion order.
		                    Map<String,String> resMap = new HashMap<String,String>();
		                    resMap.putAll(map);

							DebugLogger.debug(tag, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: " + resMap.toString());

							result.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
		                    // RESULT is a plain string, not JSON, so listeners must parse the
		                    // "{k=v, ...}" form themselves.
		                    result.putExtra("RESULT", resMap.toString());
		                    PushUtils.dispatchIntent(context, result);
		                } catch (Exception e) {
		                    Logger.error(e);
		                }
					}
				}.onServiceRegisterRequested(context, info);
				
			} else if( bundle.equals(".GCM_REG_PUSHSERVICE") ) {
				
	            PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
				new GcmPushService() {

					@Override
					public void onRegistrationResult( Map<String, String> map ) {
						
						// With push type "ALL" this command produces no reply broadcast; any other
						// type sends ".REG_PUSHSERVICE".
						if("ALL".equals(PushHandler.getInstance().getConfig(context).getPushType())) {
							
						} else {
							try {
								Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
								result.putExtra("API_TYPE","GCM");
								Map<String, String> resMap = new HashMap<String, String>();
								resMap.putAll(map);
								Logger.debug(resMap.toString());
								result.putExtra("BUNDLE", ".REG_PUSHSERVICE");
								result.putExtra("RESULT", resMap.toString());
								PushUtils.dispatchIntent(context, result);
								
							} catch (Exception e) {
								Logger.error(e);
							}							
						}
					}
				}.onServiceUnregistered(context, info);
				
			} else if( bundle.equals(".GCM_REG_SERVICE_AND_USER") ) {
				
				PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");

						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
		                Logger.debug(resMap.toString());
						// Any exception in this block, including a failing getConfig or dispatch,
						// is dropped without logging.
						try {
							if("ALL".equals(PushHandler.getInstance().getConfig(context).getPushType())) {
								
								// In "ALL" mode the reply goes out only when the stored
								// KEY_BROADCAST_FCM flag is true; it reads as false when it was
								// never stored.
								if( PushUtils.getBooleanValue("KEY_BROADCAST_FCM", context, false)) {
									result.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
									result.putExtra( "RESULT", resMap.toString());
									PushUtils.dispatchIntent(context, result);
									Logger.info(resMap.toString());
								}
								
							} else {
								result.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
								result.putExtra( "RESULT", resMap.toString());
								PushUtils.dispatchIntent(context, result);
							}
						} catch (Exception e) {						
						}
						
					}
				}.onUserRegistered(context, info);
				
			} else if( bundle.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE") ) {
				
				PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! map.toString(): " + resMap.toString());

						// None of this callback is inside a try, so a failure in getConfig or
						// dispatchIntent leaves the callback as an exception.
						if("ALL".equals(PushHandler.getInstance().getConfig(context).getPushType())) {

						} else {
			                result.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
			                result.putExtra("RESULT", resMap.toString());
			                PushUtils.dispatchIntent(context, result);
						}
						
					}
				}.onUserRegistered(context, info);
				
			} else if( bundle.equals(".GCM_UPDATE_PUSHSERVICE_DATE") ) {

				PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");

						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! map.toString(): " + resMap.toString());

						// The update-date reply reuses ".REG_PUSHSERVICE", the same name as the
						// registration reply, so listeners cannot tell the two apart by BUNDLE
						// alone.
						result.putExtra("BUNDLE", ".REG_PUSHSERVICE");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);
					}
				}.onServiceUpdated(context, info);
				
				
			} else if( bundle.equals(".GCM_UNREG_PUSHSERVICE") ) {
				
				// This command reads no payload extra; onServiceStopped receives only the context.
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! map.toString(): " + resMap.toString());

						if("ALL".equals(PushHandler.getInstance().getConfig(context).getPushType())) {

						} else {
							result.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
							result.putExtra( "RESULT", resMap.toString());
							PushUtils.dispatchIntent(context, result);
						}						
					}
				}.onServiceStopped(context);
				
				
			} else if( bundle.equals(".GCM_REG_USER") ) {
			
	            PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
	            
				new GcmPushService() {

					@Override
					public void onRegistrationResult( Map<String, String> map ) {
						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_REG_USER task Completed! map.toString(): " + resMap.toString());

						if("ALL".equals(PushHandler.getInstance().getConfig(context).getPushType())) {

						} else {
							result.putExtra("BUNDLE", ".REG_USER");
							result.putExtra( "RESULT", resMap.toString());
							PushUtils.dispatchIntent(context, result);
						}
					}
				}.onUserRegistered(context, info);
	            
			} else if( bundle.equals(".GCM_UNREG_USER") ) {
				
	            PushInfo info = (PushInfo) intent.getSerializableExtra("regist_push_info");
	            
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! map.toString(): " + resMap.toString());

						// Unlike the user-registration reply, this one is sent whatever the push
						// type.
						result.putExtra("BUNDLE", ".UNREG_USER");
						result.putExtra( "RESULT", resMap.toString());						
						PushUtils.dispatchIntent(context, result);
					}
				}.onServiceUpdated(context, info);
	            
			} else if( bundle.equals(".GCM_SEND_MESSAGE") ) {
				
	             // The message payload is a SendMessageInfo taken from "send_msg_info"; a missing
	             // extra passes null.
	             SendMessageInfo info = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
	            
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! map.toString(): " + resMap.toString());

						result.putExtra("BUNDLE", ".SEND_MESSAGE");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);						
					}
				}.onSendMessage(context, info);
				
			} else if( bundle.equals(".GCM_READ_CONFIRM") ) {
				
	            ReadMessageInfo info = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
	            
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! map.toString(): " + resMap.toString());

						result.putExtra("BUNDLE", ".READ_CONFIRM");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);
					}
				}.onSendResult(context, info);
				
			} else if( bundle.equals(".GCM_RECEIVE_CONFIRM") ) {
				
	            // Receive confirmation reuses the ReadMessageInfo type, but reads it from
	            // "receive_msg_info" rather than "read_msg_info".
	            ReadMessageInfo info = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");
	            
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {	
						
						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! map.toString(): " + resMap.toString());

						result.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);
					}
				}.onSendAckReported(context, info);
				
			} else if( bundle.equals(".GCM_INITBADGENO") ) {

				// info stays null when "badge_info" is not valid JSON; the JSONException is
				// printed, and null is still handed to onConfigReceived.
				JSONObject info = null;

				try {
					info = new JSONObject(intent.getStringExtra("badge_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	            
				new GcmPushService() {
					
					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE","GCM");
		                Map<String, String> resMap = new HashMap<String, String>();
		                resMap.putAll(map);
		                DebugLogger.debug(tag, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! map.toString(): " + resMap.toString());
		                result.putExtra("BUNDLE", ".INITBADGENO");
		                result.putExtra( "RESULT", resMap.toString());
		                PushUtils.dispatchIntent(context, result);
					}
				}.onConfigReceived(context, info);
				
			} else if( bundle.equals(".GCM_APPALIVE") ) {

				// As with the badge branch, malformed "app_alive_info" leaves info null and the
				// service call still happens.
				JSONObject info = null;
				
				try {
					info = new JSONObject(intent.getStringExtra("app_alive_info"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new GcmPushService() {

					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE", "GCM");

						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						// No reply is broadcast for app-alive. The callback only stores the
						// current time under "GCM_APPALIVE_UPDATE" once a result arrives.
						Logger.debug(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: " + resMap.toString());

						//app alive update time save
						PushUtils.saveCurrentTime(context, "GCM_APPALIVE_UPDATE");
					}
				}.onPushReceived(context, info);

			} else if( bundle.equals(".GCM_REG_GROUP") ) {

				// The group payload is passed as the raw string without JSON parsing, so its
				// format is left to the service.
				String info = intent.getStringExtra("group_info");

				new GcmPushService() {

					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE", "GCM");

						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + resMap.toString());
						result.putExtra("BUNDLE", ".REG_GROUP");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);
					}
				}.onRegistrationTokenReceived(context, info);

			} else if( bundle.equals(".GCM_UNREG_GROUP") ) {

				// Group removal reads the same "group_info" extra as group registration.
				String info = intent.getStringExtra("group_info");

				new GcmPushService() {

					@Override
					public void onRegistrationResult( Map<String, String> map ) {

						Intent result = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
						result.putExtra("API_TYPE", "GCM");

						Map<String, String> resMap = new HashMap<String, String>();
						resMap.putAll(map);
						DebugLogger.debug(tag, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + resMap.toString());
						result.putExtra("BUNDLE", ".UNREG_GROUP");
						result.putExtra( "RESULT", resMap.toString());
						PushUtils.dispatchIntent(context, result);
					}
				}.onRegistrationIdChanged(context, info);

			} else {
				// Unknown commands are logged at debug level and otherwise ignored.
				DebugLogger.debug(tag, "[GcmActionReceiver] Not supported GCM action!");
			}
		} catch( Exception e ) {
			// Failures while reading extras, casting payloads or creating the service objects are
			// logged here, and the receiver returns normally.
			Logger.error(e);
		}

	}

}
