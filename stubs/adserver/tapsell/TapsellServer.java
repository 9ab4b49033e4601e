package adserver.tapsell;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the ir.tapsell.sdk ad servers (an ad service, not rebuilt): one small HTTP server
 * on 127.0.0.1 for both the ad network (/v2) and the token server (/token/v2). It gives a token to
 * a developer key it knows and asks for that bearer token on the ad calls; it answers the
 * suggestions of a zone from its own data (stubs/data/tapsell/zones.json, media from
 * stubs/data/dallero), the caching strategy, tracker-done, status, reward and crash reports, and
 * records every request, with the states and rewards it receives.
 */
public class TapsellServer {
    private static final Path MEDIA = Paths.get("stubs", "data", "dallero");

    /** Every request as "METHOD path body", in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** The headers of the last request. */
    public volatile com.sun.net.httpserver.Headers lastHeaders;
    private final JSONObject data;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private HttpServer server;
    private String base;

    public TapsellServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data", "tapsell", "zones.json")), StandardCharsets.UTF_8));
    }

    /** Starts on a free port and points the sdk's two base address settings at it. */
    public TapsellServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("ir.tapsell.sdk.baseUrl", base + "/v2");
        System.setProperty("ir.tapsell.sdk.tokenBaseUrl", base + "/token/v2");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose "METHOD path" starts with this text. */
    public List<String> requests(String prefix) {
        List<String> out = new ArrayList<>();
        synchronized (received) {
            for (String r : received) {
                if (r.startsWith(prefix)) out.add(r);
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body);
        lastHeaders = ex.getRequestHeaders();
        received.add(line);
        System.out.println("tapsell server <- " + line);
        try {
            if (path.startsWith("/media/") && Files.exists(MEDIA.resolve(path.substring(7)))) {
                send(ex, 200, Files.readAllBytes(MEDIA.resolve(path.substring(7))));
                return;
            }
            String key = ex.getRequestHeaders().getFirst("developer-key");
            if (!data.getJSONArray("developerKeys").toString().contains("\"" + key + "\"")) {
                send(ex, 403, "{\"error\":\"unknown developer key\"}".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/token/v2/token/")) {
                String token = "tk-" + UUID.randomUUID();
                tokens.add(token);
                send(ex, 200, new JSONObject().put("token", token).toString().getBytes(StandardCharsets.UTF_8));
            } else if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("authorization")).replace("bearer ", ""))) {
                send(ex, 401, "{\"error\":\"token required\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, answer(path, body).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, String body) throws Exception {
        if (path.equals("/v2/suggestions/")) {
            String zoneId = new JSONObject(body).optString("zoneId", null);
            JSONArray zone = data.getJSONObject("zones").optJSONArray(zoneId);
            if (zone == null) {
                throw new IllegalArgumentException("unknown zone " + zoneId);
            }
            JSONArray suggestions = new JSONArray();
            for (int i = 0; i < zone.length(); i++) {
                JSONObject s = new JSONObject(zone.getJSONObject(i).toString());
                JSONObject creative = s.getJSONObject("creative");
                creative.put("videoUrl", base + "/" + creative.getString("videoUrl"));
                suggestions.put(s.put("expirationTimeInMillis", System.currentTimeMillis() + 60 * 60 * 1000));
            }
            return new JSONObject().put("suggestions", suggestions).put("tapsellUserId", UUID.nameUUIDFromBytes(body.getBytes()))
                    .put("selectDirectAdRandomly", false).toString();
        }
        if (path.equals("/v2/strategies/caching")) {
            return new JSONObject().put("validityInMillis", 60000).put("sendRequest", true).toString();
        }
        return "{}";
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
