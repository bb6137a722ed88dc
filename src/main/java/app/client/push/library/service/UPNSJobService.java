/*
 * Keeps one MQTT connection from the app to a push server and reconnects it when it drops.
 * Connection data comes from stored settings: the server URL, ports, PSID and options. Connecting
 * runs in an AsyncTask on a shared thread pool, then subscribes to a topic named after the client
 * id. Failures are retried through a Timer whose delay cycles through short, medium and long
 * values. Most state is static and shared: the client, the client id, lastConnectTime, the wake
 * lock and the screen receiver. Entry points such as actionStart, startOrReconnect, onPushChanged,
 * the connectivity receiver and the network callback lead to startService, connect or
 * reconnectIfNecessary, and lastConnectTime makes them hold off for 3 or 10 seconds after an
 * attempt.
 */
package app.client.push.library.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.receiver.ServiceHandleReceiver;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.json.JSONException;
import org.json.JSONObject;

import common.PushConfig;
import common.PushSettings;
import common.Logger;
import common.DebugLogger;
import app.push.util.PushUtils;
import app.push.util.PushServiceControl;
import common.PushException;
import common.TrustLogger;
import network.NetworkChecker;
import callback.MqttCallbackHandler;

/**
 * Used as a singleton through getInstance, but the client, client id, connect time and screen
 * objects are static, so they are shared across any instances anyway.
 */
public class UPNSJobService {

    /**
     * Null means no client. The reference is cleared on disconnect, on network loss and when a
     * connect attempt times out. It is written from the connect task's background thread and read
     * from the main and timer threads.
     */
    public static MqttClient mqttClient;
    /**
     * Once true, startOrReconnect skips the server config request until initialize clears it.
     */
    private static boolean serverInfoRequested = false;

    /**
     * Read again from UPNS_PSID on each connect. The same value is the subscribed topic, the MQTT
     * user name and the source of the password.
     */
    public static String clientId = "";


    private final String logTag = UPNSJobService.class.getSimpleName();

    /**
     * Holds the task started by the latest connect call, or null after a timed-out task was
     * cancelled; onActionReceived reads its status.
     */
    public AsyncTask<Void, Void, Void> connectTask = null;

    private PushConfig config;
    /**
     * Blocks a second connect while one attempt is under way. It is set just before the task
     * starts and cleared in onPostExecute, in the task's catch block, on the 6 second timeout, and
     * by startService.
     */
    private boolean connecting = false;
    private boolean autoReconnect = true;


    private final String isStartedKey = "isStarted";

    /**
     * Settings key for the stored reconnect delay, which cycles short, medium, long; a successful
     * subscribe sets it back to short.
     */
    private final String retryIntervalKey = "retryInterval";
    /**
     * Settings key for the stored reallocation bound, cycled the same way and reset to short after
     * a successful subscribe.
     */
    private final String retryReallocateKey = "retryReallocateInterval";

    /**
     * Start of the current run of scheduled reconnects, used only to log the elapsed time; zero
     * means no run has started.
     */
    private long lastScheduleTime = 0;
    /**
     * Counts connect threads started by reconnectIfNecessary since the last success. At three it
     * triggers a reallocation instead and is reset.
     */
    private int reconnectCount = 0;

    /**
     * At most one pending reconnect Timer; each new schedule cancels the previous one first.
     */
    Timer reconnectTimer = null;


    static UPNSJobService instance = null;

    static boolean keepAlive;


    /**
     * Runs every connect AsyncTask instead of the default serial executor.
     */
    static Executor executor;

    static {
        // The queue is unbounded, so ThreadPoolExecutor starts threads past the five core ones
        // only when the queue is full. Extra tasks therefore wait in the queue rather than growing
        // the pool toward 50.
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(5, 50, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads also end after 10 idle seconds, so an idle pool keeps no threads.
        threadPool.allowCoreThreadTimeOut(true);
        executor = threadPool;

    }

    /**
     * Registered by startService for connectivity broadcasts. When the network comes back it
     * reconnects; when the network is lost it forgets the client.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLogger.log(logTag, "[UPNSService] 네트워크 상태:" + isNetworkAvailable(context) + " :: 브로커 연결상태 :" + mqttClient);

            if (isNetworkAvailable(context)) {
                try {
                    // reconnectIfNecessary may return at once inside its 10 second window. The
                    // subscribe after it then either re-subscribes on a connected client or calls
                    // connect, which has its own guards.
                    reconnectIfNecessary(context);
                    subscribe(context);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mqttClient == null) {
                return;
            } else {
                try {
                    // Only the static reference is dropped, without calling disconnect, so later
                    // checks treat the client as absent and the next connect builds a new one.
                    mqttClient = null;


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Set to the class-load time, then to 0 when the singleton is first made, so the first
     * reconnect is not held off. connect updates it before each attempt; resetLastConnectTime and
     * handleBoot clear it.
     */
    static long lastConnectTime = System.currentTimeMillis();

    /**
     * Starts the connection and registers the connectivity receiver.
     */
    public synchronized void startService(final Context context) {

        DebugLogger.log(logTag, "[UPNSService] Starting service...");

        // Cleared first so a flag left by an earlier attempt cannot make connect return early.
        connecting = false;

        // Establish an connection
        if (mqttClient != null && mqttClient.isConnected()) {
            DebugLogger.log(logTag, "[UPNSService] Attempt to start connection that is already active");
            return;
        }

        // Starts the attempt and waits up to 6 seconds for it, so the receiver below is registered
        // only after that wait.
        connect(context);

        try {


            // Unregistering first keeps the receiver registered once. The IllegalArgumentException
            // raised when it was never registered is swallowed.
            if (connectivityReceiver != null) {
                try {
                    context.unregisterReceiver(connectivityReceiver);
                } catch (IllegalArgumentException e) {
                    // receiver was not registered yet
                }
            }

            // Registered on the caller's context; it stays active until that context goes away or
            // it is unregistered.
            context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // ignore to prevent duplicated receiver registring
        }

    }


    /**
     * Timer.cancel drops any task not yet run and ends the timer's thread, so a cancelled timer
     * cannot be reused; the field is cleared for a new one.
     */
    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;

        }
    }

    /**
     * Runs its checks in this order: stop flag, lazy config load, in-progress flag, network, PSID,
     * already connected. Only when all pass does it start the background attempt.
     */
    public void connect(final Context context) {


        // A stored UPNS_STOP of true also disconnects any live client, so a stopped service keeps
        // no connection.
        if (PushUtils.getBooleanValue("UPNS_STOP", context, false)) {
            Logger.info("UPNS SERVICE already stopped");
            disconnectClient();
            return;
        }

        if (config == null) {
            PushHandler.getInstance().init(context);
            config = PushHandler.getInstance().getConfig(context);
        }


        DebugLogger.log(logTag, "[UPNSService] Connecting...");

        if (connecting) {
            DebugLogger.log(logTag, "[UPNSService] isConnecting..." + connecting);
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }

        // Set before the PSID check, so an attempt with no PSID still opens the 10 second
        // hold-off. For example, after connect at time t, reconnectIfNecessary returns early until
        // t plus 10000 ms.
        lastConnectTime = System.currentTimeMillis();
        PushServiceControl.prepare(context);


        clientId = PushUtils.getConfigString("UPNS_PSID", context);
        DebugLogger.log(logTag, "[UPNSService] connect mMqttClientId: " + clientId);

        // PSID 없을때 연결 하지 않음,
        if (TextUtils.isEmpty(clientId)) {
            DebugLogger.error(logTag, "[UPNSService] psid is null");
            return;
        }

        if (mqttClient != null && mqttClient.isConnected()) {
            connecting = false;

            Logger.debug("is connect [ connected ]");
            return;
        }

        // Set on the calling thread before the task exists, so a parallel connect call sees it at
        // once.
        connecting = true;

        // This local shadows the field of the same name; it is stored into the field only at the
        // end of connect.
        AsyncTask connectTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {


                try {
                    boolean useSSL = PushUtils.getBooleanValue("KEY_IS_UPNS_SSL", context, false);

                    String serverUrl = PushUtils.getConfigString("UPNS_SERVER_URL", context);
                    String sslServerPort = PushUtils.getConfigString("KEY_SSL_PORT", context);
                    String server_port = PushUtils.getConfigString("KEY_TCP_PORT", context);

                    if (useSSL) {
                        serverUrl = serverUrl.replaceAll("tcp", "ssl");
                        if (!TextUtils.isEmpty(sslServerPort) && !TextUtils.isEmpty(server_port)) {// 포트 치환
                            serverUrl = serverUrl.replaceAll(server_port, sslServerPort);
                        }
                    } else {
                        // Reverse swap for a plain TCP connection, under the same
                        // both-ports-present rule.
                        serverUrl = serverUrl.replaceAll("ssl", "tcp");
                        if (!TextUtils.isEmpty(sslServerPort) && !TextUtils.isEmpty(server_port)) {// 포트 치환
                            serverUrl = serverUrl.replaceAll(sslServerPort, server_port);
                        }
                    }


                    // Receive-confirm type, defaulting to "auto"; only "manual" changes how the
                    // client is built.
                    String highPriority = PushUtils.getStoredString("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                    TrustLogger.setEnabled(DebugLogger.debugMode);
                    // The trace logger follows the debug flag, stored as "Y" or "N".
                    TrustLogger.saveEnabled((DebugLogger.debugMode) ? "Y" : "N", context);


                    DebugLogger.log(logTag, "[UPNSService] Request upns server url:" + serverUrl);


                    // With an empty URL no client is made; onPostExecute then finds no connected
                    // client and schedules a reconnect.
                    if (!TextUtils.isEmpty(serverUrl)) {

                        if (TextUtils.isEmpty(highPriority)) {
                            mqttClient = new MqttClient(serverUrl, clientId, new MemoryPersistence());
                        } else if ("manual".equals(highPriority)) {
                            // 수신확인 타입이 manual 이면 추가 옵션을 true로 생성한다
                            mqttClient = new MqttClient(serverUrl, clientId, new MemoryPersistence());
                            // With manual acks, paho does not acknowledge QoS 1 and 2 messages on
                            // its own; each must be confirmed through messageArrivedComplete.
                            mqttClient.setManualAcks(true);
                        } else {
                            mqttClient = new MqttClient(serverUrl, clientId, new MemoryPersistence());
                        }


                        // The callback is set before connect so no message or connection-lost
                        // event that arrives right after connecting is missed.
                        mqttClient.setCallback(new MqttCallbackHandler(context));

                        // UPNS 서버에 접근하기 위한 MqttConnectOptions 정보를 정의한다.
                        MqttConnectOptions mqttOptions = new MqttConnectOptions();

                        // With a persistent session, the broker keeps this client id's
                        // subscription and queued QoS 1 messages while it is offline.
                        mqttOptions.setCleanSession(false);
                        highPriority = PushUtils.getStoredString("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");
                        int time = 10;
                        try {
                            // Timeout in seconds; it stays 10 when the stored value is missing or
                            // reading it throws.
                            time = PushUtils.getIntValue("KEY_MQTT_TIMEOUT", context, 10);
                            Logger.info("mqtt timeout : " + time + " sec");

                        } catch (Exception e) {
                            //
                        }


                        mqttOptions.setConnectionTimeout(time);

                        // The stored interval is a long cast to int seconds; paho sends the pings
                        // itself at this interval.
                        mqttOptions.setKeepAliveInterval((int) PushUtils.getMqttKeepAliveInterval(context));
                        // paho has no setting for the wait on a keep-alive answer (KEY_MQTT_KEEPALIVE_WAITSECS).

                        // Set connecting clientId, authorization information, passwd.
                        int hashCode = clientId.hashCode();
                        // The password is the hex form of String.hashCode of the client id. For
                        // "abc" the hash is 96354, which gives "17862". Negative hashes print as
                        // eight hex digits.
                        String strhashCode = Integer.toHexString(hashCode);

                        mqttOptions.setUserName(clientId);
                        mqttOptions.setPassword(strhashCode.toCharArray());

                        // A stored ROLLBACK_CON of "Y" replaces the user name with that literal; a
                        // successful subscribe resets the flag to "N".
                        if ("Y".equals(PushUtils.getStoredString("ROLLBACK_CON", context, "N"))) {
                            mqttOptions.setUserName("ROLLBACK_CON");
                        }

                        // Try to connect...
                        try {
                            // Connect failures are swallowed here. They show up later as
                            // isConnected false in onPostExecute and as an exception in the
                            // delayed subscribe, which that block catches.
                            mqttClient.connect(mqttOptions);
                        } catch (Exception e) {
                            //

                        }


                        final String svrUrl = serverUrl;
                        // Subscribes 3.5 s later on the main thread. It reads the static client at
                        // run time, which may by then be another client or null; any such
                        // exception is caught inside.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    // The topic is the client id itself, at QoS 1.
                                    mqttClient.subscribe(clientId, 1);
                                    // A successful subscribe ends the current retry run, so the
                                    // next failure starts counting and timing from zero.
                                    lastScheduleTime = 0;
                                    reconnectCount = 0;

                                    DebugLogger.log(logTag, "[UPNSService] 접속 성공!! upns server url:" + svrUrl);
                                    DebugLogger.log(logTag, "[UPNSService] 접속 성공!! 접속아이디:" + clientId + " ::: 구독정보:" + clientId);
                                    DebugLogger.log(logTag, "[UPNSService] 접속 성공!! Keep alive time:" + (int) PushUtils.getMqttKeepAliveInterval(context));
                                    DebugLogger.log(logTag, "[UPNSService] 접속 성공!! Keep alive wait secs:" + (int) PushUtils.getMqttKeepAliveWaitSecs(context));
                                    PushUtils.setStringValue("ROLLBACK_CON", "N", context);

                                    // Both cycled delays go back to their short values, so the
                                    // next outage starts with the shortest waits.
                                    PushUtils.setLongValue(retryIntervalKey, PushSettings.retryIntervalShort, context);
                                    PushUtils.setIntValue(retryReallocateKey, PushSettings.reallocateIntervalShort, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 3500);

                    }

                } catch (Exception e) {
                    // Exceptions from building the client land here, such as an unusable URL. The
                    // flag is cleared so a later connect is not blocked.
                    connecting = false;


                    if (e instanceof MqttException) {

                        if (((MqttException) e).getReasonCode() == 6) {
                            DebugLogger.log(logTag, "[UPNSService] ResponseCode: 6 (접속할 다른 서버를 알아내는 로직 구현해야함.)");
                        } else if (((MqttException) e).getReasonCode() == 2) {
                            DebugLogger.log(logTag, "[UPNSService] ResponseCode: 2 (해당 클라이언트아이디 허용하지 않음.)");
                        }

                        DebugLogger.log(logTag, "[UPNSService] ResponseCode: " + ((MqttException) e).getReasonCode());
                    }

                    Logger.error(Logger.getStackTrace(e));

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // Runs on the main thread once doInBackground returns, but not when the task was
                // cancelled.
                connecting = false;


                if (mqttClient == null || !mqttClient.isConnected()) {
                    // Uses the stored cycled delay.
                    scheduleReconnect(context);
                }

                if (!isNetworkAvailable(context)) {
                    // Replaces the timer set just above, since scheduling cancels the previous
                    // timer. Both calls advance the stored delay: starting from short, the first
                    // sets medium and this one sets long.
                    scheduleReconnectDelayed(context, 60000);//1분
                }

            }

            @Override
            protected void onPreExecute() {

            }

        };

        Logger.debug(connectTask.getStatus().toString());
        if (connectTask.getStatus() != AsyncTask.Status.PENDING) {
            connectTask.executeOnExecutor(executor, new Void[0]);
        }

        try {
            DebugLogger.log(logTag, "[UPNSService] Start 상태:" + connectTask.getStatus());
            // A new AsyncTask is PENDING, so it starts here, and the calling thread waits up to
            // 6000 ms. A longer attempt, such as one using the default 10 second MQTT timeout,
            // ends in TimeoutException below.
            if (connectTask.getStatus() == AsyncTask.Status.PENDING) {
                connectTask.executeOnExecutor(executor, new Void[0]).get(6000, TimeUnit.MILLISECONDS);
            }

        } catch (Exception e) {
            DebugLogger.error(logTag, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + connectTask.getStatus() + " :::mConnection: " + mqttClient);


            // Runs only when the wait failed and no connected client exists. The running task is
            // cancelled with interrupt, so its onCancelled runs instead of onPostExecute, and the
            // reconnect is scheduled here instead.
            if (mqttClient == null || !mqttClient.isConnected()) {
                if (connectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    connectTask.cancel(true);
                    // Only the local variable becomes null, and it is then stored into the field
                    // below, so after a timeout the field is null.
                    connectTask = null;
                }
                connecting = false;
                mqttClient = null;

                Logger.debug("scheduleReconnt 01");

                scheduleReconnect(context);
            }
        }


        this.connectTask = connectTask;

    }


    /**
     * Uses a zero quiesce timeout. If disconnect throws, the exception is swallowed and the static
     * reference is kept.
     */
    public static void disconnectClient() {
        try {

            if (mqttClient != null) {
                mqttClient.disconnect(0L);
                mqttClient = null;
            }

        } catch (Exception e) {
            //
        }
    }


    static PowerManager.WakeLock wakeLock = null;
    static boolean screenLock = false;
    /**
     * Created and registered once, by reconnectIfNecessary, on the application context.
     */
    static ServiceHandleReceiver screenReceiver;

    /**
     * The task runs on the Timer's own thread, so the startOrReconnect and reconnectIfNecessary
     * calls it makes run off the main thread.
     */
    private TimerTask createRestartTask(final Context context) {

        return new TimerTask() {

            @Override
            public void run() {

                Intent busIntent = new Intent();
                busIntent.setClass(context, ServiceHandleReceiver.class);
                busIntent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                busIntent.putExtra("ACTION", ".RESTART_PUSHSERVICE");
                busIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                UPNSJobService.this.reconnect(context);

            }
        };
    }


    /**
     * Created lazily on first call. That first creation also sets lastConnectTime to zero, so the
     * 3 and 10 second hold-offs pass at once.
     */
    public static UPNSJobService getInstance() {

        if (instance == null) {
            //응용프로그램이 최초로 실행되었다면 Instance 객체를 생성한다.
            DebugLogger.error("UPNSJOBSERVIE", "Crate UPNSJOBSERVICE Instance");
            instance = new UPNSJobService();
            lastConnectTime = 0;
        }
        //Instance 객체 반환
        return instance;
    }

    /**
     * Makes a new NetworkChecker on each call and returns its answer for this context.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkChecker info = new NetworkChecker(context);
        if (info.isAvailable(context)) {
            return true;
        }
        return false;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * An instance setter that writes the static field, so the value is shared by every instance.
     */
    public void setKeepAlive(boolean keepAlive) {
        UPNSJobService.keepAlive = keepAlive;
    }


    public boolean isScreenLock() {
        return screenLock;
    }


    /**
     * Acquires or releases a screen-waking wake lock. When KEY_USE_SCREEN_LOCK is false, nothing
     * changes, not even the flag.
     */
    public void setScreenLock(boolean screenLock, Context context) {
        try {
            if (!PushUtils.getBooleanValue("KEY_USE_SCREEN_LOCK", context, true)) {
                return;
            }

            UPNSJobService.screenLock = screenLock;

            if (wakeLock == null && context != null) {

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The flags turn the screen on, dimmed, when the lock is acquired;
                // ON_AFTER_RELEASE keeps it lit a little after release. The lock is made once and
                // reused until it is released.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MPUSH:POWER");
            }

            if (screenLock) {
                if (wakeLock != null && !wakeLock.isHeld()) {
                    // Acquired with no timeout, so it is held until a later false call releases
                    // it.
                    wakeLock.acquire();
                }
            } else {
                // Release is posted 500 ms later on the main thread. The lock is then set to null,
                // so the next true call makes a new one.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (wakeLock != null) {
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            wakeLock = null;
                        }
                    }
                }, 500);

            }
        } catch (Exception e) {
            //
        }


    }


    ConnectivityManager.NetworkCallback networkCallback = null;
    NetworkRequest networkRequest = null;
    boolean networkCallbackActive = false;

    /**
     * Returns a callback made on the first call and reused afterwards; it captures the
     * ConnectivityManager from that first context. Registering it is left to the caller.
     */
    ConnectivityManager.NetworkCallback getNetworkCallback(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // bindProcessToNetwork sends all of this process's new sockets through the
                    // network that became available; the reconnect runs only when that binding
                    // succeeds.
                    if (connectivityManager.bindProcessToNetwork(network)) {
                        Logger.debug("network is actived");
                        long currentTimeMillis = System.currentTimeMillis();
                        // Returns within 3 s of the last connect attempt, the same hold-off
                        // startOrReconnect uses.
                        if (currentTimeMillis - lastConnectTime <= 3000) {//3 sec
                            Logger.warn("not yet time to reconnect.");
                            return;
                        }

                        // getInstance is static, so this reaches the singleton and not necessarily
                        // this object.
                        UPNSJobService.this.getInstance().subscribe(context);
                    }
                }
            };
        }


        return networkCallback;
    }

    public void unsubscribe(Context context, String topic) {

        unsubscribeTopic(topic);
    }

    /**
     * Unsubscribes only from a connected client; otherwise the call does nothing, and errors are
     * only printed.
     */
    private void unsubscribeTopic(String topic) {

        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.unsubscribe(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On a connected client it subscribes to the client-id topic at QoS 1 again; with no connected
     * client it starts a connect instead.
     */
    private void subscribe(Context context) {
        try {
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.subscribe(clientId, 1);
                Logger.info("subscribe [" + clientId + "]");
            } else {
                connect(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for fresh server info. On the result it drops any connected client, resets
     * the counter and reconnects, which can still be held off by the 10 second window.
     */
    private void requestServerInfo(final Context context) {
        String serverUrl = PushUtils.getConfigString("UPNS_SERVER_URL", context);
        // Needs both a network and a stored server URL; otherwise it only logs.
        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(serverUrl)) {
            new PushServerTask() {
                @Override
                public void onResult(Map<String, String> resultCode) {
                    DebugLogger.log(logTag, logTag + " RECONNECT_SERVERINFO task Completed! resultCode:: " + resultCode.toString());
                    if (mqttClient != null && mqttClient.isConnected()) {
                        try {
                            mqttClient.disconnect(0L);
                            mqttClient = null;
                            reconnectCount = 0;
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                    reconnectIfNecessary(context);
                }
            }.requestReconnectServerInfo(context);
        } else {
            if (TextUtils.isEmpty(serverUrl)) {
                Logger.debug("UPNS SERVER INFO( Url ) is NULL");
            } else if (PushUtils.checkNetwork(context)) {
                Logger.debug("Network Error: Not connected.");
            }
        }
    }

    /**
     * Waits a random time, then requests server info. For a stored bound of 5000, nextInt gives 0
     * to 4999, so the wait is 1 to 5000 ms. The stored bound has to be positive for nextInt.
     */
    public void actionReallocate(final Context context) {

        int rand = new Random().nextInt(PushUtils.getIntValue(retryReallocateKey, context, PushSettings.reallocateIntervalShort)) + 1;

        DebugLogger.log(logTag, "[UPNSService] actionReallocate...interval: " + rand);

        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                requestServerInfo(context);
            }
        }, rand);

    }

    /**
     * Goes through startOrReconnect with the server config request allowed.
     */
    public void reconnect(Context context) {


        startOrReconnect(context, true);

    }


    /**
     * Only CHANGED_PSID and CHANGED_UPNS_URL drop a connected client, and only while the network
     * is up. For every action reconnectIfNecessary then runs, which does nothing while a client is
     * still connected.
     */
    public void onPushChanged(final Context context, String action, String data) {

        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(action)) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    if ("CHANGED_PSID".equals(action) || "CHANGED_UPNS_URL".equals(action)) {
                        mqttClient.disconnect(0L);
                        mqttClient = null;
                        reconnectCount = 0;
                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
        reconnectIfNecessary(context);
        // default 서비스 시작을 실행하도록 함.

    }

    /**
     * Holds off for 3 s after the last attempt. Between 3 and 10 s it passes here but still stops
     * in reconnectIfNecessary: for example, an attempt 5 s ago gets past this check and then
     * returns there.
     */
    public void startOrReconnect(final Context context, boolean serverBool) {

        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastConnectTime <= 3000) {//3 sec
            Logger.warn("not yet time to reconnect.");
            return;
        }

        if (config == null) {
            PushHandler.getInstance().init(context);
            config = PushHandler.getInstance().getConfig(context);
            if (config != null && config.isLogEnabled()) {
                DebugLogger.setLogEnabled(context, "Y", true);
            }
        }
        // Skips the server config request if it was already made since the last initialize, or
        // when the caller asks to skip it.
        if (serverInfoRequested || !serverBool) {
            reconnectIfNecessary(context);
            return;
        }

        PushServerTask serverTask = new PushServerTask() {
            @Override
            public void onResult(Map<String, String> resultCode) {
                try {
                    Logger.info(new JSONObject(resultCode).toString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // The result is only logged. reconnectIfNecessary runs right after this call, in the same
        // method.
        serverTask.requestServerConfig(context);

        serverInfoRequested = true;

        reconnectIfNecessary(context);

    }

    /**
     * Reads a PushConfig from the intent and stores part of it. It then starts the service,
     * directly when there is no network or after the server config reply when there is one.
     */
    public void actionStart(final Context context, Intent arg1) {

        DebugLogger.log(logTag, logTag + " upnsservice actionStart");

        if (arg1.getSerializableExtra("push_config_info") != null) {
            PushConfig psConfig = (PushConfig) arg1.getSerializableExtra("push_config_info");

            config = psConfig;
            if (config != null) {
                PushUtils.setStringValue("RESTART_INTERVAL", psConfig.getRestartInterval(), context);//서비스 재시작 주기
                PushUtils.setStringValue("API_TYPE", psConfig.getApiType(), context);//PUSH_TYPE
                PushUtils.setStringValue("KEY_RECEIVE_CONFIRM_TYPE", psConfig.getReceiveConfirmType(), context);

                try {
                    // Converts seconds to milliseconds: "30" gives 30000. A null or non-numeric
                    // value throws, which sets 60000 and reloads the config from PushHandler.
                    PushSettings.restartInterval = Integer.parseInt(psConfig.getRestartInterval()) * 1000;
                } catch (Exception ce) {
                    PushSettings.restartInterval = 60 * 1000;
                    try {
                        PushHandler.getInstance().init(context);
                        config = PushHandler.getInstance().getConfig(context);
                    } catch (Exception pe) {

                    }
                }
            }
        }


        if (config == null) {
            PushHandler.getInstance().init(context);
            config = PushHandler.getInstance().getConfig(context);
            if (config != null && config.isLogEnabled()) {
                DebugLogger.setLogEnabled(context, "Y", true);
            }
        }

        // An API type of "GCM" starts nothing.
        if (config != null && !config.getApiType().equals("GCM")) {

            if (PushUtils.checkNetwork(context)) {
                Logger.info(" [upnsservice actionStart] network true.");

                PushServerTask serverTask = new PushServerTask() {
                    @Override
                    public void onResult(Map<String, String> resultCode) {
                        try {
                            if (resultCode == null) {
                                Logger.info("result is null");
                                return;
                            } else {
                                DebugLogger.log(logTag, "SERVER CONFIG task Completed! resultCode:: " + resultCode.toString());

                                if (!resultCode.isEmpty() && resultCode.containsKey("RESULT_CODE")) {

                                    // Only "200" starts the service. "500" with a stored CUID
                                    // registers again using the stored CNAME. Any other reply ends
                                    // here.
                                    if (resultCode.get("RESULT_CODE").equals("200")) {//200 : Success 처리
                                        startService(context);
                                        Logger.info("start");

                                    } else {
                                        Logger.info("result code :" + resultCode.get("RESULT_CODE"));
                                        if (resultCode.get("RESULT_CODE").equals("500")) {
                                            String cuid = PushUtils.getConfigString("CUID", context);
                                            if (!TextUtils.isEmpty(cuid)) {
                                                String aKey = PushUtils.getConfigString("CNAME", context);
                                                PushHandler.getInstance().register(context, cuid, aKey);
                                                return;
                                            }
                                        }
                                    }
                                    return;
                                } else {
                                    Logger.info("result key is null");
                                    return;
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                };

                serverTask.requestServerConfig(context);

            } else {
                // Without a network, connect returns early, but startService still registers the
                // connectivity receiver, so the returning network triggers the reconnect.
                startService(context);
            }

        } else {
            DebugLogger.error("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");
        }
    }


    public void resubscribe(Context context) {

        subscribe(context);
    }

    /**
     * Drops a connected client and then asks reconnectIfNecessary for a fresh connection; outside
     * the 10 second window this connects again.
     */
    public void cancelReconnect(Context context) {

        DebugLogger.log(logTag, "[UPNSService] cancelReconnect...");

        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                mqttClient.disconnect(0L);
                mqttClient = null;
                reconnectCount = 0;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        reconnectIfNecessary(context);
    }

    /**
     * Synchronized on the instance. In order, it checks the 10 s hold-off and the stop flag,
     * registers the screen receiver once, and does nothing while connected. It then either
     * reconnects on a new thread, starts a reallocation, or schedules a retry in 180 s when there
     * is no network.
     */
    public synchronized void reconnectIfNecessary(final Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastConnectTime <= 10000) {//10 sec.
            Logger.warn("not yet time to reconnect.");
            return;
        }

        if (PushUtils.getBooleanValue("UPNS_STOP", context, false)) {
            disconnectClient();
            Logger.info("UPNS STOP");
            return;
        }


        if (screenReceiver == null) {
            screenReceiver = new ServiceHandleReceiver();
            IntentFilter s_filter = new IntentFilter();
            s_filter.addAction(Intent.ACTION_SCREEN_ON); //스크린 켜졌을 때 액션을 받는다
            s_filter.addAction(Intent.ACTION_SCREEN_OFF); //스크린 꺼졌을 떄 액션을 받는다

            s_filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
            // Registered on the application context so the receiver outlives the context of the
            // caller.
            context.getApplicationContext().registerReceiver(screenReceiver, s_filter);
            Logger.verbose("addAction [SCREEN_ON, SCREEN_OFF,PACKAGE_RESTARTED] ");
        }


        DebugLogger.log(logTag, "[UPNSService] reconnectIfNecessary Reconnecting...");

        // A connected client needs nothing here, since paho sends its own keep-alive pings.
        if (mqttClient != null && mqttClient.isConnected()) {
            DebugLogger.log(logTag, "[UPNSService] reconnectIfNecessary else.");
            try {
                // paho sends the keep-alive pings of a connected client itself.
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // find the current connectivity state
        if (isNetworkAvailable(context)) {

            DebugLogger.log(logTag, "[UPNSService] Reconnecting...isNetworkAvailable");
            DebugLogger.log(logTag, "[UPNSService] Reconnecting...mReconnectCount: " + reconnectCount);
            String server_url = PushUtils.getConfigString("UPNS_SERVER_URL", context);
            // Reallocation runs only for a service version above 4 with a URL set, and after three
            // connect threads in a row without success.
            if (PushUtils.isServiceVersionAbove4(context) && !TextUtils.isEmpty(server_url) && reconnectCount >= 3) {
                Random rand;
                rand = new Random();
                int rand1 = PushUtils.getIntValue(retryReallocateKey, context, PushSettings.reallocateIntervalShort);

                int mInterval = 0;
                // The stored bound cycles short, medium, long, and any other value returns to
                // short.
                if (rand1 == PushSettings.reallocateIntervalShort) {
                    mInterval = PushSettings.reallocateIntervalMedium;
                } else if (rand1 == PushSettings.reallocateIntervalMedium) {
                    mInterval = PushSettings.reallocateIntervalLong;
                } else {
                    mInterval = PushSettings.reallocateIntervalShort;
                }

                PushUtils.setIntValue(retryReallocateKey, mInterval, context);//저장
                // Uses the bound read before the update. Starting from short S, this delay is 1 to
                // S ms, and actionReallocate then reads medium M and waits another 1 to M ms.
                int interval = rand.nextInt(rand1) + 1;
                long currentTime = System.currentTimeMillis();

                reconnectCount = 0;

                DebugLogger.log(logTag, "[UPNSService] Reconnecting...interval: " + interval);


                final Intent busIntent = new Intent();
                busIntent.setClass(context, ServiceHandleReceiver.class);
                busIntent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                busIntent.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                busIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        actionReallocate(context);
                    }
                }, interval);


            } else {
                // Connects on a new thread so connect's wait of up to 6 s does not block the
                // caller, which may be the main thread.
                ++reconnectCount;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        connect(context);
                    }
                }).start();
            }
        } else {

            Logger.info("isNetworkAvailable : false");

            // No network: a retry in 180 s; this also advances the stored cycled delay.
            scheduleReconnectDelayed(context, 180000);
        }

    }


    /**
     * Opens both the 3 second and the 10 second hold-offs at once.
     */
    public void resetLastConnectTime() {
        lastConnectTime = 0;
    }


    /**
     * Schedule a reconnect in hardcoding Timer, as addition
     */
    public void scheduleReconnect(final Context context) {
        // A delay of -1 means the stored cycled delay is used.
        scheduleReconnectDelayed(context, -1);
    }

    /**
     * Each call advances the stored delay, even when an explicit delay is given. It then replaces
     * any pending timer with a new Timer that reconnects once.
     */
    public void scheduleReconnectDelayed(final Context context, int delay) {

        DebugLogger.log(logTag, "[UPNSService] scheduleReconnect...");

        //스캐줄 설정
        if (lastScheduleTime == 0) {
            lastScheduleTime = System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis();

        long mScheduleTime = currentTime - lastScheduleTime;

        DebugLogger.log(logTag, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + currentTime + "-" + lastScheduleTime + ") =" + mScheduleTime + "ms.");


        long rand = PushUtils.getLongValue(retryIntervalKey, context, PushSettings.retryIntervalShort);


        long mInterval = 0L;
        // Stored short schedules medium and stores it, the next call gives long, then short again;
        // an unknown stored value gives short.
        if (rand == PushSettings.retryIntervalShort) {
            mInterval = PushSettings.retryIntervalMedium;
        } else if (rand == PushSettings.retryIntervalMedium) {
            mInterval = PushSettings.retryIntervalLong;
        } else {
            mInterval = PushSettings.retryIntervalShort;
        }

        PushUtils.setLongValue(retryIntervalKey, mInterval, context);//저장

        try {
            cancelReconnectTimer();

            TimerTask alarmCheckTask = createRestartTask(context);
            reconnectTimer = new Timer();

            if (delay == -1) {
                Logger.verbose("[UPNSService] scheduleReconnect: " + mInterval + "ms.");

                reconnectTimer.schedule(alarmCheckTask, mInterval);
            } else {
                Logger.verbose("[UPNSService] scheduleReconnect: " + delay + "ms.");

                reconnectTimer.schedule(alarmCheckTask, delay);
            }


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    // Members under the names the SDK's receivers and the push registrar call.

    public static UPNSJobService serverInfoRequested() {
        // Returns the same singleton as getInstance, creating it on first use.
        return getInstance();
    }

    /** Disconnects and drops the MQTT client. */
    public static void clientId() throws PushException {
        MqttClient client = mqttClient;
        // The field is cleared before disconnecting, so it is null even when disconnect throws,
        // unlike in disconnectClient.
        mqttClient = null;
        if (client == null) {
            return;
        }
        try {
            client.disconnect(0L);
        } catch (MqttException e) {
            // The paho reason code and message go into the PushException.
            throw new PushException(e.getReasonCode(), e.getMessage(), e);
        }
    }

    /**
     * Only set and read through setRunning and isRunning.
     */
    private boolean running = false;

    /** On SDK init: the configuration is read again at the next start. */
    public void initialize() {
        config = null;
        // The next startOrReconnect call with the request allowed fetches the server config again.
        serverInfoRequested = false;
    }

    /** An SDK action arrived: a connecting flag left by a finished attempt is cleared. */
    public void onActionReceived() {
        // The flag stays true only while the stored task is RUNNING. A null field, left after a
        // timeout cancel, or a FINISHED task clears it.
        connecting = connectTask != null && connectTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /** After boot or an app update no connection exists, so the reconnect hold-off is cleared. */
    public void handleBoot(Context context, Intent intent) {
        resetLastConnectTime();
        // With the counter at zero, the next reconnectIfNecessary connects directly instead of
        // reallocating.
        reconnectCount = 0;
    }

    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running, Context context) {
        this.running = running;
    }

    /** The service keeps no foreground state: nothing would read it. */
    public void setForeground(boolean foreground) {
    }

    public void restart(Context context) {
        startOrReconnect(context, true);
    }

    /**
     * Passing false goes straight to reconnectIfNecessary without requesting server config.
     */
    public void restart(Context context, boolean serverBool) {
        startOrReconnect(context, serverBool);
    }

    public void reallocate(Context context) {
        actionReallocate(context);
    }

    /**
     * The cause is matched against CHANGED_PSID and CHANGED_UPNS_URL in onPushChanged.
     */
    public void actionReconnect(Context context, String cause, String preUpnsServerUrl) {
        onPushChanged(context, cause, preUpnsServerUrl);
    }

    public boolean isScreenOn() {
        return isScreenLock();
    }

    /**
     * Both this and setWakeLock go to setScreenLock, so KEY_USE_SCREEN_LOCK can turn them off as
     * well.
     */
    public void setScreenOn(boolean on, Context context) {
        setScreenLock(on, context);
    }

    public void setWakeLock(boolean on, Context context) {
        setScreenLock(on, context);
    }

    /** Receive confirmation by the connection itself: the MQTT ack is sent by the callback. */
    public void sendReceiveConfirm(Context context, String messageId) {
        // Only logs the message id.
        DebugLogger.log(logTag, "[UPNSService] receive confirm " + messageId);
    }

} // end of class
