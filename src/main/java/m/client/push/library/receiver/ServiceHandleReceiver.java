/*
 * Reacts to system broadcasts (boot, package replaced, screen on or off, user present) and to the
 * app's own start, stop and restart actions by starting or stopping the push service through
 * PushServiceControl. A persisted "UPNS_STOP" flag records an explicit stop; it is read once at
 * entry, so writes made during this call only affect later broadcasts. When the configuration is
 * missing, its server type is empty, or it names "GCM", the receiver stops the service, sets the
 * flag, and handles nothing else.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import m.client.push.library.PushHandler;
import app.client.push.library.service.UPNSJobService;

import common.Logger;
import common.PushConfig;
import common.PushSettings;
import common.DebugLogger;

import app.push.util.PushUtils;
import app.push.util.PushServiceControl;

public class ServiceHandleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		PushConfig info = PushHandler.getInstance().getConfig(context);
		
		// Reads as false when the flag was never stored.
		boolean upns_stop = PushUtils.getBooleanValue("UPNS_STOP", context, false);

		Logger.verbose(  intent.getStringExtra("LOCAL_BROADCAST"));

		try {

			Logger.info(intent.getAction());

		} catch(Exception e) {}

		// The null test comes first, so the later getServerType calls are not reached on a null
		// config.
		if (info == null || TextUtils.isEmpty(info.getServerType()) || info.getServerType().equals("GCM")) {

			try {
				Logger.info(info == null ? "info null" : "info : not null");
				Logger.info(info.getServerType());

				// For a GCM or unconfigured setup, the service is stopped and marked stopped on
				// every broadcast, whatever its action.
				PushUtils.setBooleanValue(
						"UPNS_STOP", true,
						context);

				PushServiceControl.stop(
						context);
			} catch(Exception e){
			}

			if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")) {
				Logger.info(
						"[ServiceHandleReceiver] Stop Intent received!");
				PushServiceControl.stop(
						context);
				PushUtils.setBooleanValue(
						"UPNS_STOP", true,
						context);
				return;
			}
			return;
		}

		int reconnect_sec = 0;

		try {
			// A null or non-numeric interval falls back to
			// PushSettings.DEFAULT_RECONNECT_INTERVAL; for example, "30" gives 30.
			reconnect_sec = Integer.parseInt(info.getReconnectInterval());

		} catch (Exception e) {
			reconnect_sec = PushSettings.DEFAULT_RECONNECT_INTERVAL;
		}

		// The maximum is 60 more than the interval (30 gives 90), and both values are only logged.
		int max_reconnect_sec = reconnect_sec + 60;

		if ((intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
				|| intent.getAction().equals(
						"android.intent.action.MY_PACKAGE_REPLACED")) {

			DebugLogger.info("ServiceHandleReceiver",
					"[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");

			// An explicit stop survives a reboot or app update: with the flag set, the service is
			// stopped instead of restarted.
			if( upns_stop ) {
				PushServiceControl.stop(
						context);
				return;					
			}

			// handleBoot runs before the service starts, and the stop flag is cleared only after
			// that start.
			UPNSJobService.serverInfoRequested().handleBoot(context, intent);
			
			PushServiceControl.start(
					context);

			PushUtils.setBooleanValue(
					"UPNS_STOP", false,
					context);

			Logger.info("restart interval : " + reconnect_sec);
			Logger.info("max restart interval : " + max_reconnect_sec);

		} else if ((intent.getAction()
				.equals("android.intent.action.USER_PRESENT"))
				|| intent.getAction().equals("android.intent.action.SCREEN_OFF")
				|| intent.getAction().equals("android.intent.action.SCREEN_ON")) {

			// Screen and unlock events restart the service only when it was not explicitly
			// stopped, and they leave the flag unchanged.
			if( upns_stop ) {
				Logger.warn(
						"service stop");
				return;					
			}			
			PushServiceControl.start(
					context);

		} else if (intent.getAction().equals(
				context.getPackageName() + ".START_PUSHSERVICE")) {

			// An explicit start ignores the stop flag and then clears it.
			PushServiceControl.start(
					context);

			Logger.info("restart interval : " + reconnect_sec);
			Logger.info("max restart interval : " + max_reconnect_sec);
			
			PushUtils.setBooleanValue("UPNS_STOP",
					false, context);


		} else if (intent.getAction().equals(
				context.getPackageName() + ".STOP_PUSHSERVICE")) {

			Logger.info("[ServiceHandleReceiver] Stop Intent received!");

			PushServiceControl.stop(
					context);

			Logger.info(".STOP_PUSHSERVICE");

			PushUtils.setBooleanValue(
					"UPNS_STOP", true,
					context);
			Logger.info("UPNSJobSerive stop");

		} else if (intent.getAction().equals(
				context.getPackageName() + ".RESTART_PUSHSERVICE")) {

			Logger.info("[ServiceHandleReceiver] Reconnect Intent received!");

			// A restart request while stopped re-issues the stop and does nothing else.
			if( upns_stop ) {
				PushServiceControl.stop(
						context);
				Logger.verbose("upns_stop");
				return;
			}

			// The "ACTION" extra selects the work: ".RESTART_PUSHSERVICE" restarts,
			// ".REALLOCATE_PUSHSERVICE" reallocates, and ".KEEPALIVE_PUSHSERVICE", empty or
			// unknown values do nothing.
			String extra = intent.getExtras().getString("ACTION");

			if (!TextUtils.isEmpty(extra)) {

				DebugLogger.info("ServiceHandleReceiver", "[extra] " + extra);

				if (extra.equals(".RESTART_PUSHSERVICE")) {

					UPNSJobService.serverInfoRequested().restart(context);

				} else if (extra.equals(".KEEPALIVE_PUSHSERVICE")) {

				} else if (extra.equals(".REALLOCATE_PUSHSERVICE")) {

					UPNSJobService.serverInfoRequested().reallocate(context);

				}
			}
		}
	}
}
