// Stand-in for the app's own web server (its address is not in the code): answers the intro request
// with IntroResultVO JSON built from its settings, and serves the home and login pages, the splash
// theme image and the push receiver URL. JDK HttpServer on 127.0.0.1, on a free port.
package kr.or.fendabex.smart.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class IntroServer {

    /** APP_VER sent to the app; above the app's 3030 it asks for an update. */
    public volatile int appVersion = 3030;
    /** UPDATE_YN: "Y" makes the update forced. */
    public volatile String updateYn = "N";
    /** When set, the intro request gets HTTP 500. */
    public volatile boolean failIntro;
    /** When set, THME_GRP is empty and no splash is downloaded. */
    public volatile boolean noTheme;
    /** The certificate relay the intro names (PKI_ADDR/PKI_PORT). */
    public volatile String pkiAddr = "127.0.0.1";
    public volatile int pkiPort;

    /** Paths (with method) of the requests served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Bodies posted to the push receiver URL. */
    public final List<String> pushReceipts = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final byte[] splashImage;

    public IntroServer() throws IOException {
        splashImage = png(new Color(0x2e, 0x7d, 0x32));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String homeUrl() {
        return url() + "/home.html";
    }

    public String splashUrl() {
        return url() + "/splash/spl_theme.png";
    }

    public int splashSize() {
        return splashImage.length;
    }

    public void stop() {
        server.stop(0);
    }

    /** The intro answer: STRT_URL, SPL_IMG and MM are sent percent-encoded, as the app decodes them. */
    public String introJson() {
        String theme = noTheme ? "" : "{\"BK_COLOR\":\"#2e7d32\",\"LOGO_IMG\":\"\",\"LOGO_SZ\":0,"
                + "\"SPL_IMG\":\"" + enc(splashUrl()) + "\",\"SPL_SZ\":" + splashImage.length + ","
                + "\"MM\":\"" + enc("1|2|3|4|5|6|7|8|9|10|11|12") + "\"}";
        return "{\"STRT_URL\":\"" + enc(homeUrl()) + "\",\"PKI_ADDR\":\"" + pkiAddr + "\",\"PKI_PORT\":" + pkiPort
                + ",\"THME_GRP\":[" + theme + "],\"ERR_MSG\":\"\",\"APP_VER\":" + appVersion
                + ",\"UPDATE_YN\":\"" + updateYn + "\"}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + path);
        switch (path) {
            case "/intro":
                if (failIntro) {
                    send(exchange, 500, "text/plain", "intro failed".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", introJson().getBytes(StandardCharsets.UTF_8));
                }
                break;
            case "/home.html":
                send(exchange, 200, "text/html; charset=utf-8", page("홈", "<a href=\"/login.html\">로그인</a>"));
                break;
            case "/login.html":
                send(exchange, 200, "text/html; charset=utf-8", page("로그인", "<form><input name=\"id\"></form>"));
                break;
            case "/splash/spl_theme.png":
                send(exchange, 200, "image/png", splashImage);
                break;
            case "/push":
                pushReceipts.add(body);
                send(exchange, 200, "application/json", "{\"RESULT\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(0, 0, 240, 240);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
