package adserver.dallero;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the com.dallero.sdk ad server (an ad service, not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers the paths the sdk calls from its own data in stubs/data/dallero
 * (ads.json, placeholder media, the icons and font of Resources.zip). It registers devices, serves
 * the ads of a type with a fresh verify token, checks tokens against what it served and was
 * viewed, and records every request it receives.
 */
public class DalleroServer {
    private static final Path DATA = Paths.get("stubs", "data", "dallero");
    private static final String[] RESOURCES = {"ic_clear.png", "ic_share.png", "ic_home.png",
            "ic_volum_enable.png", "ic_volumn_disable.png", "ic_bookmark.png", "ic_bookmarked.png",
            "IRANSans.ttf"};

    /** Every request as "path key=value&...", in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The ads served, by ad type; a test may remove one or mark it not ready. */
    public final Map<Integer, JSONObject> ads = new HashMap<>();
    private final Set<String> apiKeys = new HashSet<>();
    private final Set<Integer> devices = new HashSet<>();
    private final Map<String, Long> issuedTokens = new HashMap<>();
    private final Set<String> viewedTokens = new HashSet<>();
    private int nextDeviceId = 1000;
    private int nextToken = 1;
    private HttpServer server;
    private String base;

    public DalleroServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("ads.json")), StandardCharsets.UTF_8));
        JSONArray keys = data.getJSONArray("apiKeys");
        for (int i = 0; i < keys.length(); i++) apiKeys.add(keys.getString(i));
        JSONArray list = data.getJSONArray("ads");
        for (int i = 0; i < list.length(); i++) ads.put(list.getJSONObject(i).getInt("type"), list.getJSONObject(i));
    }

    /** Starts on a free port and points the sdk's base address setting at it. */
    public DalleroServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("com.dallero.sdk.baseUrl", base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on a path, as their form bodies. */
    public List<Map<String, String>> requests(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (String r : received) {
                if (r.startsWith(path + " ")) out.add(form(r.substring(path.length() + 1)));
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(path + " " + body);
        System.out.println("ad server <- " + path + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.equals("api/v1/getinternetaccess")) {
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("img/Resources.zip")) {
                send(ex, 200, resourcesZip());
            } else if (path.startsWith("media/") && Files.exists(DATA.resolve(path.substring(6)))) {
                send(ex, 200, Files.readAllBytes(DATA.resolve(path.substring(6))));
            } else if (path.startsWith("api/")) {
                send(ex, 200, answer(path, form(body)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> f) throws Exception {
        if (path.equals("api/v1/setdeviceid")) {
            int id = nextDeviceId++;
            devices.add(id);
            return reply(2001, "SUCCESS").put("deviceId", id);
        }
        if (!apiKeys.contains(f.get("token"))) return reply(4001, "TOKEN NOT FOUND");
        switch (path) {
            case "api/v1/getad":
            case "api/v1/verifyad":
                if (!devices.contains(parseInt(f.get("deviceId")))) return reply(3001, "DEVICE Id NOT FOUND");
                String verifyToken = f.get("verifyToken");
                if (path.equals("api/v1/verifyad") && issuedTokens.containsKey(verifyToken)
                        && ads.containsKey(parseInt(f.get("adType")))
                        && ads.get(parseInt(f.get("adType"))).getInt("id") == parseInt(f.get("adId"))) {
                    return reply(2002, "CHECK VALID");
                }
                JSONObject ad = ads.get(parseInt(f.get("adType")));
                if (ad == null) return reply(4002, "NO Ad AVAILABLE");
                if (!ad.getBoolean("ready")) return reply(4003, "NO Ad READY");
                String token = "vt" + (nextToken++);
                issuedTokens.put(token, System.currentTimeMillis());
                JSONObject r = reply(2001, "SUCCESS").put("token", token);
                for (String k : new String[]{"id", "type", "name", "action", "actionType", "packageName", "forceLink", "tariff"}) {
                    r.put(k, ad.get(k));
                }
                for (String k : new String[]{"logo", "link", "endPic", "startPicUrl"}) {
                    r.put(k, ad.getString(k).isEmpty() ? "" : base + ad.getString(k));
                }
                return r;
            case "api/v1/setstat":
                if (parseInt(f.get("actionCode")) > 0) viewedTokens.add(f.get("verifyToken"));
                return reply(2001, "SUCCESS");
            case "api/token-valid":
                Long issued = issuedTokens.get(f.get("verifyToken"));
                if (issued == null) return reply(4001, "TOKEN NOT FOUND");
                if (System.currentTimeMillis() - issued > 60 * 60 * 1000) return reply(4005, "TOKEN_EXPIRED");
                if (!viewedTokens.contains(f.get("verifyToken"))) return reply(4004, "TOKEN_NOT_USED");
                return reply(2001, "SUCCESS");
            default:
                return reply(2001, "SUCCESS");
        }
    }

    private static JSONObject reply(int code, String message) throws Exception {
        Date now = new Date();
        return new JSONObject()
                .put("time", new SimpleDateFormat("HH:mm:ss").format(now))
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(now))
                .put("responseCode", code)
                .put("responseMessage", message);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] resourcesZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : RESOURCES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(DATA.resolve(name)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
