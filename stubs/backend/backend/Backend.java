/*
 * Stand-in for the app's backend (the server behind https://www.backend.example/api/), which
 * can't be had here. A small in-memory HTTP server on this machine, serving the paths the app
 * calls: it stores what the app sends and answers from what it stores. Each area's paths are in
 * its own *Routes class. Tests start it in-process on a free port; main() starts it alone.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Backend {
    /** Answers one request: the response body, or null for 404. */
    public interface Route {
        String handle(String[] params, String body) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    private final HttpServer server;
    private final List<Entry> routes = new CopyOnWriteArrayList<>();

    /** Stored records by kind (an API path without its slash, e.g. "tavolo"), then by Id. */
    public final Map<String, Map<String, JSONObject>> records = new ConcurrentHashMap<>();

    /** The path of each request, as a server's access log keeps it. */
    public final List<String> paths = new CopyOnWriteArrayList<>();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/", this::dispatch);
        AccountRoutes.register(this);
        RecordRoutes.register(this);
        SettingsRoutes.register(this);
        BillRoutes.register(this);
        TakeawayRoutes.register(this);
        OrderRoutes.register(this);
        WarehouseRoutes.register(this);
        StatisticsRoutes.register(this);
        server.start();
    }

    /** The base address the app's {@code backend.url} setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one kind, created empty on first use. */
    public Map<String, JSONObject> kind(String kind) {
        return records.computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
    }

    /**
     * Adds a route. The pattern is matched against the whole path after /api/; its groups,
     * URL-decoded, are the route's params.
     */
    public void route(String method, String pattern, Route route) {
        routes.add(new Entry(method, Pattern.compile(pattern), route));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring("/api/".length());
        paths.add(path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        String answer = "";
        try {
            for (Entry entry : routes) {
                Matcher matcher = entry.pattern.matcher(path);
                if (entry.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    String[] params = new String[matcher.groupCount()];
                    for (int i = 0; i < params.length; i++) {
                        params[i] = URLDecoder.decode(matcher.group(i + 1), "UTF-8");
                    }
                    String result = entry.route.handle(params, body);
                    if (result != null) {
                        status = 200;
                        answer = result;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.url());
    }
}
