package adserver.deema;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the agency.deema.sdk ad server (an ad service, not rebuilt): a small HTTP server on
 * 127.0.0.1. It answers ad requests from its own placements (stubs/data/deema/placements.json): a
 * VAST document for a video placement, HTML for a banner, native markup for a native one, and
 * {"error"} for an unknown placement or another ad type. It serves the placeholder media of
 * stubs/data/dallero and answers tracker hits, and records every request.
 */
public class DeemaServer {
    private static final Path MEDIA = Paths.get("stubs", "data", "dallero");

    /** Every request's path and query, in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final JSONObject placements;
    private HttpServer server;
    private String base;

    public DeemaServer() throws Exception {
        placements = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", "deema", "placements.json")), StandardCharsets.UTF_8));
    }

    /** Starts on a free port and points the sdk's base address setting at it. */
    public DeemaServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("agency.deema.sdk.baseUrl", base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests had a path and query starting with this text. */
    public int count(String prefix) {
        synchronized (received) {
            return (int) received.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        received.add(path + (query == null ? "" : "?" + query));
        System.out.println("deema server <- " + path + (query == null ? "" : "?" + query));
        try {
            if (path.startsWith("/media/") && Files.exists(MEDIA.resolve(path.substring(7)))) {
                send(ex, Files.readAllBytes(MEDIA.resolve(path.substring(7))));
            } else if (path.equals("/") && query != null) {
                send(ex, answer(form(query)).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, new byte[0]);
            }
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    private JSONObject answer(Map<String, String> q) throws Exception {
        JSONObject p = placements.optJSONObject(q.get("placementId"));
        if (p == null || !p.getString("c").equals(q.get("c"))) {
            return new JSONObject().put("error", "No " + q.get("c") + " ad for placement " + q.get("placementId"));
        }
        String track = base + "track?p=" + q.get("placementId") + "&e=";
        String t = "<![CDATA[" + track;
        JSONObject r = new JSONObject().put("placementId", Integer.parseInt(q.get("placementId")))
                .put("pricing-cpm", p.getDouble("pricing-cpm"));
        switch (p.getString("c")) {
            case "v":
                return r.put("skip", p.getInt("skip")).put("skipmin", p.getInt("skipmin")).put("adm",
                        "<VAST version=\"3.0\"><Ad id=\"" + q.get("placementId") + "\"><InLine><AdSystem>stand-in</AdSystem>"
                        + "<Impression>" + t + "impression]]></Impression><Creatives><Creative><Linear>"
                        + "<Duration>00:00:02</Duration><TrackingEvents><Tracking event=\"start\">" + t + "start]]></Tracking>"
                        + "<Tracking event=\"complete\">" + t + "complete]]></Tracking></TrackingEvents>"
                        + "<VideoClicks><ClickThrough>" + p.getString("click") + "</ClickThrough>"
                        + "<ClickTracking>" + t + "click]]></ClickTracking></VideoClicks><MediaFiles>"
                        + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"64\" height=\"36\">" + base + "media/" + p.getString("media")
                        + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
            case "b":
                return r.put("width", p.getInt("width")).put("height", p.getInt("height")).put("instl", p.getInt("instl"))
                        .put("adm", p.getString("html").replace("MEDIA/", base + "media/"));
            default:
                JSONObject nat = new JSONObject().put("ver", "1.2")
                        .put("link", new JSONObject().put("url", p.getString("url")).put("clicktrackers", new JSONArray().put(track + "click")))
                        .put("imptrackers", new JSONArray().put(track + "impression")).put("jstracker", "")
                        .put("assets", new JSONArray()
                                .put(new JSONObject().put("id", 1).put("title", new JSONObject().put("text", p.getString("title"))))
                                .put(new JSONObject().put("id", 2).put("img", new JSONObject().put("url", base + "media/" + p.getString("image")).put("w", 320).put("h", 180)))
                                .put(new JSONObject().put("id", 3).put("data", new JSONObject().put("value", p.getString("description")))));
                return r.put("adm", new JSONObject().put("native", nat).toString());
        }
    }

    private static Map<String, String> form(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
