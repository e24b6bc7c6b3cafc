/*
 * Stand-in for the ARTIK Cloud REST API v1.1 (the real service is gone), used by the tests and the launcher.
 * A small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) serving /v1.1/ from the in-memory
 * CloudState, seeded from a JSON file. The sign-in page is not served: a test or the launcher issues a
 * user token with issueToken and plays the browser's redirect itself.
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInCloud {

    private static final String ROOT = "/v1.1/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final CloudState state;
    private final HttpServer server;
    private final ExecutorService pool;

    private StandInCloud(CloudState state, HttpServer server, ExecutorService pool) {
        this.state = state;
        this.server = server;
        this.pool = pool;
    }

    /** Loads the seed and serves it on a free port of 127.0.0.1. */
    public static StandInCloud start(File seed) {
        try {
            String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
            CloudState state = new CloudState(JsonParser.parseString(text).getAsJsonObject());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-cloud");
                t.setDaemon(true);
                return t;
            });
            StandInCloud cloud = new StandInCloud(state, server, pool);
            server.createContext("/", cloud::handle);
            server.setExecutor(pool);
            server.start();
            return cloud;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For example http://127.0.0.1:PORT/v1.1/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    /** A bearer token for a seeded user (what the sign-in page would hand out). */
    public String issueToken(String userId) {
        synchronized (state) {
            return state.issueToken(userId);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getRawPath();
            CloudState.refuseIf(!path.startsWith(ROOT), 404, "Not found: " + path);
            List<String> segments = new ArrayList<>();
            for (String s : path.substring(ROOT.length()).split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            String body = read(exchange.getRequestBody());
            synchronized (state) {
                String uid = state.userOf(exchange.getRequestHeaders().getFirst("Authorization"));
                answer = route(exchange.getRequestMethod(), segments, query(exchange.getRequestURI().getRawQuery()),
                        body, uid);
            }
        } catch (CloudState.CloudException e) {
            code = e.code;
            answer = error(code, e.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            code = 400;
            answer = error(code, "Malformed JSON body: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = error(code, "Stand-in failure: " + e);
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject route(String method, List<String> p, Map<String, String> q, String body, String uid) {
        if (is(method, p, "GET users/*")) {
            return state.user(p.get(1), uid);
        }
        if (is(method, p, "GET users/*/devices")) {
            return state.devicesOf(p.get(1), uid, q.get("offset"), q.get("count"));
        }
        if (is(method, p, "GET users/*/devicetypes")) {
            return state.deviceTypesOf(p.get(1), uid, q.get("offset"), q.get("count"));
        }
        if (is(method, p, "GET users/*/rules")) {
            return state.rulesOf(p.get(1), uid, q.get("owner"), q.get("offset"), q.get("count"));
        }
        if (is(method, p, "GET devicetypes/*")) {
            return state.deviceType(p.get(1));
        }
        if (is(method, p, "GET devicetypes/*/manifests/*/properties")) {
            return state.manifestProperties(p.get(1), p.get(3));
        }
        if (is(method, p, "POST devices")) {
            return state.createDevice(object(body), uid);
        }
        if (is(method, p, "GET devices/status")) {
            return state.status(ids(q, "dids"), "true".equals(q.get("includeSnapshot")),
                    "true".equals(q.get("includeSnapshotTimestamp")), uid);
        }
        if (is(method, p, "PUT devices/registrations/pin")) {
            return state.confirmPin(object(body), uid);
        }
        if (is(method, p, "GET devices/*")) {
            return state.device(p.get(1), uid);
        }
        if (is(method, p, "DELETE devices/*")) {
            return state.deleteDevice(p.get(1), uid);
        }
        if (is(method, p, "PUT devices/*/tokens")) {
            return state.newDeviceToken(p.get(1), uid);
        }
        if (is(method, p, "GET devices/*/presence")) {
            return state.presence(p.get(1), uid);
        }
        if (is(method, p, "POST devices/*/shares")) {
            return state.share(p.get(1), object(body), uid);
        }
        if (is(method, p, "GET messages/last")) {
            return state.lastMessages(ids(q, "sdids"), CloudState.number(q.get("count"), 1, "count"), uid);
        }
        if (is(method, p, "GET messages/snapshots")) {
            return state.snapshots(ids(q, "sdids"), "true".equals(q.get("includeTimestamp")), uid);
        }
        if (is(method, p, "POST actions")) {
            return state.postAction(object(body), uid);
        }
        if (is(method, p, "POST rules")) {
            return state.createRule(object(body), uid);
        }
        if (is(method, p, "PUT rules/*")) {
            return state.updateRule(p.get(1), object(body), uid);
        }
        if (is(method, p, "DELETE rules/*")) {
            return state.deleteRule(p.get(1), uid);
        }
        if (is(method, p, "POST rules/*/actions")) {
            object(body);   // a JSON object, as every body here
            return state.testRule(p.get(1), uid);
        }
        throw new CloudState.CloudException(404, "Not found: " + method + " " + ROOT + String.join("/", p));
    }

    /** Whether the request is "METHOD a/b/c", where * stands for any one segment. */
    private static boolean is(String method, List<String> path, String pattern) {
        String[] parts = pattern.split(" ");
        String[] want = parts[1].split("/");
        if (!parts[0].equals(method) || want.length != path.size()) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].equals("*") && !want[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject object(String body) {
        JsonElement e = body.trim().isEmpty() ? null : JsonParser.parseString(body);
        CloudState.refuseIf(e == null || !e.isJsonObject(), 400, "The body must be a JSON object");
        return e.getAsJsonObject();
    }

    private static List<String> ids(Map<String, String> q, String name) {
        List<String> ids = new ArrayList<>();
        for (String id : (q.get(name) == null ? "" : q.get(name)).split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        CloudState.refuseIf(ids.isEmpty(), 400, "Missing " + name);
        return ids;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        byte[] bytes = in.readAllBytes();
        in.close();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", inner);
        return out;
    }
}
