// Stand-in for the push SDK's receiver server (the HTTP "*.ctl" calls) and its UPNS MQTT server,
// which can't be had. The HTTP side is a JDK HttpServer answering from its own state (issued
// authorization keys, registered devices and users, sent messages and their reports); the MQTT
// side is an embedded moquette broker that lets registered PSIDs in and carries the messages on
// topic = PSID. Both bind 127.0.0.1 on free ports.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PushStandInServer implements Closeable {

    /** One HTTP call as the server saw it: endpoint, parameters and the result code answered. */
    public static final class Call {
        public final String endpoint;
        public final Map<String, String> params;
        public final String resultCode;

        Call(String endpoint, Map<String, String> params, String resultCode) {
            this.endpoint = endpoint;
            this.params = params;
            this.resultCode = resultCode;
        }

        @Override
        public String toString() {
            return endpoint + " " + resultCode + " " + params;
        }
    }

    /** A registered device: one PSID per app and device id. */
    public static final class Device {
        public final String appId;
        public final String deviceId;
        public final String psid;
        public volatile String cuid;
        public volatile String cname;

        Device(String appId, String deviceId, String psid) {
            this.appId = appId;
            this.deviceId = deviceId;
            this.psid = psid;
        }
    }

    private final HttpServer http;
    private final Server broker;
    private final int brokerPort;

    private final Set<String> validKeys = new HashSet<>();
    private final Map<String, Device> devicesByPsid = new LinkedHashMap<>();
    private final Set<String> connectedPsids = new HashSet<>();
    private final Set<String> subscribedPsids = new HashSet<>();
    private final Map<String, String> sentSeqnoToPsid = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private int counter = 0;

    public PushStandInServer() throws IOException {
        brokerPort = freePort();
        Properties props = new Properties();
        props.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(brokerPort));
        props.setProperty(IConfig.WEB_SOCKET_PORT_PROPERTY_NAME, "disabled");
        props.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        broker = new Server();
        IAuthenticator authenticator = new IAuthenticator() {
            @Override
            public boolean checkValid(String clientId, String username, byte[] password) {
                // The SDK logs in with user name = PSID and password = hex of PSID.hashCode().
                synchronized (PushStandInServer.this) {
                    return username != null && password != null && devicesByPsid.containsKey(username)
                            && username.equals(clientId)
                            && Integer.toHexString(username.hashCode()).equals(new String(password, StandardCharsets.UTF_8));
                }
            }
        };
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "push-stand-in";
            }

            @Override
            public void onConnect(InterceptConnectMessage msg) {
                synchronized (PushStandInServer.this) {
                    connectedPsids.add(msg.getClientID());
                    PushStandInServer.this.notifyAll();
                }
            }

            @Override
            public void onDisconnect(InterceptDisconnectMessage msg) {
                synchronized (PushStandInServer.this) {
                    connectedPsids.remove(msg.getClientID());
                    subscribedPsids.remove(msg.getClientID());
                    PushStandInServer.this.notifyAll();
                }
            }

            @Override
            public void onConnectionLost(InterceptConnectionLostMessage msg) {
                synchronized (PushStandInServer.this) {
                    connectedPsids.remove(msg.getClientID());
                    subscribedPsids.remove(msg.getClientID());
                    PushStandInServer.this.notifyAll();
                }
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                synchronized (PushStandInServer.this) {
                    if (msg.getTopicFilter().equals(msg.getClientID())) subscribedPsids.add(msg.getClientID());
                    PushStandInServer.this.notifyAll();
                }
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }), null, authenticator, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/push/", this::handle);
        http.start();
    }

    /** The server's address; the app's push receiver URL is this followed by "/push". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The receiver server URL as the SDK keeps it. */
    public String receiverUrl() {
        return baseUrl() + "/push/";
    }

    public synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Call> calls(String endpoint) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) if (c.endpoint.equals(endpoint)) list.add(c);
        return list;
    }

    public synchronized Device deviceOf(String cuid) {
        for (Device d : devicesByPsid.values()) if (cuid.equals(d.cuid)) return d;
        return null;
    }

    public synchronized boolean isConnected(String psid) {
        return connectedPsids.contains(psid);
    }

    public synchronized boolean isSubscribed(String psid) {
        return subscribedPsids.contains(psid);
    }

    /** Every authorization key issued so far is refused from now on. */
    public synchronized void expireAuthKeys() {
        validKeys.clear();
    }

    /**
     * Sends a message to the user's device the way the push server does: an "aps" part with the
     * alert (JSON text with title and body), the badge and the send date, and the report fields at
     * the top. A null badge leaves it out. Returns the sequence number.
     */
    public String send(String cuid, String title, String body, String badge) {
        String seqno;
        String psid;
        JSONObject payload = new JSONObject();
        synchronized (this) {
            Device d = deviceOf(cuid);
            if (d == null) throw new IllegalStateException("no device registered for " + cuid);
            psid = d.psid;
            seqno = String.valueOf(++counter);
        }
        try {
            JSONObject alert = new JSONObject().put("title", title).put("body", body);
            JSONObject aps = new JSONObject().put("alert", alert.toString()).put("SENDDATE", "20240101120000");
            if (badge != null) aps.put("badge", badge);
            payload.put("aps", aps).put("SEQNO", seqno).put("MESSAGEID", "M" + seqno).put("CUID", cuid)
                    .put("PSID", psid).put("SENDERCODE", "admin").put("SENDDATE", "20240101120000").put("DB_IN", "Y");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        publish(psid, seqno, payload.toString());
        return seqno;
    }

    /** Publishes a payload on the PSID's topic (QoS 1), recording the sequence number as sent to it. */
    public void publish(String psid, String seqno, String payload) {
        synchronized (this) {
            sentSeqnoToPsid.put(seqno, psid);
        }
        MqttPublishMessage msg = new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_LEAST_ONCE, false, 0),
                new MqttPublishVariableHeader(psid, 1),
                Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8));
        broker.internalPublish(msg, "push-stand-in");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = parseForm(readAll(ex.getRequestBody()));
        JSONObject reply;
        try {
            reply = answer(endpoint, params);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        synchronized (this) {
            calls.add(new Call(endpoint, params, reply.optJSONObject("HEADER").optString("RESULT_CODE")));
            notifyAll();
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        switch (endpoint) {
            case "asking_authorization.ctl": {
                String key = "AK" + (++counter) + Long.toHexString(System.nanoTime());
                validKeys.add(key);
                return ok(new JSONArray().put(new JSONObject().put("AUTHKEY", key)));
            }
            case "new_rcv_register_service_and_user.ctl": {
                if (!validKeys.contains(p.get("AUTHKEY"))) return error("40100", "authorization key expired");
                String appId = p.get("APP_ID");
                String deviceId = p.get("DEVICE_ID");
                if (appId == null || deviceId == null) return error("E0001", "APP_ID and DEVICE_ID required");
                Device device = null;
                for (Device d : devicesByPsid.values()) {
                    if (d.appId.equals(appId) && d.deviceId.equals(deviceId)) device = d;
                }
                if (device == null) {
                    device = new Device(appId, deviceId, "PS" + (++counter) + "X" + Integer.toHexString(deviceId.hashCode()));
                    devicesByPsid.put(device.psid, device);
                }
                // The SDK sends CUID and CNAME URL-encoded inside the form.
                device.cuid = decode(p.get("CUID"));
                device.cname = decode(p.get("CNAME"));
                String key = "AK" + (++counter) + Long.toHexString(System.nanoTime());
                validKeys.add(key);
                return ok(new JSONArray().put(new JSONObject().put("AUTHKEY", key).put("PSID", device.psid)
                        .put("UPNSIP", "127.0.0.1").put("PORT", String.valueOf(brokerPort))));
            }
            case "rcv_comm_configuration.ctl": {
                // This call's BODY is an object, on errors too.
                if (!validKeys.contains(p.get("AUTHKEY"))) return error("40100", "authorization key expired").put("BODY", new JSONObject());
                if (!devicesByPsid.containsKey(p.get("PSID"))) return error("E0002", "unknown PSID").put("BODY", new JSONObject());
                return ok(new JSONObject().put("RECONNECT_PERIOD", 5).put("KEEPALIVE_PERIOD", 3).put("SERVICE_STOP", "N"));
            }
            case "rcv_register_sent_ack.ctl":
            case "rcv_register_send_result.ctl": {
                String psid = sentSeqnoToPsid.get(p.get("SEQNO"));
                if (psid == null || !psid.equals(p.get("PSID"))) return error("E0003", "no such message for this PSID");
                return ok(new JSONArray());
            }
            case "rcv_delete_service.ctl": {
                if (!validKeys.contains(p.get("AUTHKEY"))) return error("40100", "authorization key expired");
                if (devicesByPsid.remove(p.get("PSID")) == null) return error("E0002", "unknown PSID");
                return ok(new JSONArray());
            }
            default:
                return ok(new JSONArray());
        }
    }

    private static JSONObject ok(Object body) throws JSONException {
        return new JSONObject().put("HEADER", new JSONObject().put("RESULT_CODE", "0000").put("RESULT_BODY", "SUCCESS"))
                .put("BODY", body);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("HEADER", new JSONObject().put("RESULT_CODE", code).put("RESULT_BODY", message))
                .put("BODY", new JSONArray());
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(k, v);
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Override
    public void close() {
        http.stop(0);
        broker.stopServer();
    }
}
