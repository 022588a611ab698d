// Stands in for the remote back ends (configuration service, app back end, currency rates, shop,
// personalizer ...) that can't be reached here. One small JDK HTTP server over one data file
// (stubs/server/data.json), loaded at start and kept in memory while it runs; every answer is
// computed from that data and the request. Each area registers its paths in its own handler class
// (see registerAll); "${base_url}" in an answer stands for this server's own address.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    public static final String DATA_FILE = "stubs/server/data.json";

    /** Answers the requests under one path prefix. */
    public interface Handler {
        void handle(Request request) throws Exception;
    }

    private final JsonObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;

    public StubServer() throws IOException {
        this(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public StubServer(JsonObject data) {
        this.data = data;
        registerAll();
    }

    /** Each area's handler class adds its paths here, one line each. */
    private void registerAll() {
        BaseHandlers.register(this);
        ShopLibraryRoutes.register(this);
        PreviewRoutes.register(this);
        AccountRoutes.register(this);
        ContentRoutes.register(this);
        CatalogueRoutes.register(this);
        CheckoutRoutes.register(this);
    }

    /** Routes every path starting with prefix (e.g. "/config") to handler; the longest prefix wins. */
    public void route(String prefix, Handler handler) {
        routes.put(prefix, handler);
    }

    /** The data, live: handlers and tests read and change it. */
    public JsonObject data() {
        return data;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** This server's own address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(this, exchange);
        String path = exchange.getRequestURI().getPath();
        String best = null;
        for (String prefix : routes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        try {
            if (best == null) {
                request.error(404, "no such path: " + path);
            } else {
                routes.get(best).handle(request);
            }
        } catch (Exception e) {
            request.error(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** A member as text; "" when missing or null (for the handlers). */
    static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The first of items whose member name is value (as text), or null (for the handlers). */
    static JsonObject find(Iterable<? extends JsonElement> items, String name, String value) {
        for (JsonElement item : items) {
            if (text(item.getAsJsonObject(), name).equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** One request and its answer. */
    public static class Request {

        public final StubServer server;
        public final HttpExchange exchange;
        private String body;

        Request(StubServer server, HttpExchange exchange) {
            this.server = server;
            this.exchange = exchange;
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        /** The path after prefix, e.g. "USD_EUR" for prefix "/currency/". */
        public String rest(String prefix) {
            return path().substring(prefix.length());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A query-string parameter, or null. */
        public String query(String name) {
            return param(exchange.getRequestURI().getRawQuery(), name);
        }

        /** A form (application/x-www-form-urlencoded) body parameter, or null. */
        public String form(String name) throws IOException {
            return param(body(), name);
        }

        public String body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toString("UTF-8");
            }
            return body;
        }

        public JsonObject jsonBody() throws IOException {
            return JsonParser.parseString(body()).getAsJsonObject();
        }

        /** Sends text; "${base_url}" in it becomes this server's address. */
        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.replace("${base_url}", server.url()).getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void json(int status, JsonElement json) throws IOException {
            send(status, "application/json", json.toString());
        }

        public void error(int status, String message) throws IOException {
            JsonObject json = new JsonObject();
            json.addProperty("error", message);
            json(status, json);
        }

        private static String param(String text, String name) {
            if (text == null) {
                return null;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** Runs standalone: java server.StubServer [port] (default 8765, the port config_url names). */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stand-in server at " + server.url());
    }
}
