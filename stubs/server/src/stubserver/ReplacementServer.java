// Part of the stand-in for the app's backend (the original PHP server can't be had):
// a small HTTP server (JDK com.sun.net.httpserver, JSON with Gson) that speaks the protocol in
// ENDPOINTS.md. Parameters come from the query string and the x-www-form-urlencoded body; the
// method doesn't matter; replies are HTTP 200 with JSON (or image bytes), 404 for unknown paths.
// Endpoints are grouped by area, one class per area (see AREAS); the state is in Store.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    public static final int DEFAULT_PORT = 8787;

    /** The areas whose endpoints this server serves; a new area adds its class here (one a line). */
    private static List<Area> areas() {
        return Arrays.asList(
                new AccountApi(),
                new MessageApi(),
                new MemberApi(),
                new OrderApi(),
                new HistoryApi(),
                new PpobApi()
        );
    }

    private final Store store;
    private final Router router = new Router();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor;
    private int port;

    private ReplacementServer(Store store) {
        this.store = store;
        for (Area area : areas()) {
            area.register(router);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Starts a server on localhost (127.0.0.1, and ::1 where there is IPv6) at the port
     * (0 = any free port; see baseUrl()).
     */
    public static ReplacementServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        ReplacementServer server = new ReplacementServer(new Store(seedFile()));
        server.bind(port);
        return server;
    }

    /** seed.json: system property server.seed, else stubs/server/seed.json under the working directory. */
    static Path seedFile() {
        String path = System.getProperty("server.seed");
        return path != null && !path.isEmpty() ? Paths.get(path) : Paths.get("stubs", "server", "seed.json");
    }

    private void bind(int wantedPort) throws IOException {
        HttpServer ipv4 = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        port = ipv4.getAddress().getPort();
        servers.add(ipv4);
        try {
            InetAddress loopback6 = Inet6Address.getByName("::1");
            servers.add(HttpServer.create(new InetSocketAddress(loopback6, port), 0));
        } catch (IOException e) {
            // no IPv6 loopback here: 127.0.0.1 alone serves "localhost"
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::exchange);
            server.setExecutor(executor);
            server.start();
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
    }

    /** Forgets all changes: reloads the state from seed.json. */
    public void reset() {
        store.reload();
    }

    public Store store() {
        return store;
    }

    public int port() {
        return port;
    }

    /** E.g. "http://localhost:8787/"; the app's base_url and vpnurl. */
    public String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    // ---- request handling -----------------------------------------------------------------------

    private void exchange(HttpExchange exchange) throws IOException {
        String path = "";
        Map<String, String> params = new LinkedHashMap<>();
        Reply reply;
        try {
            path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (contentType == null
                    || contentType.toLowerCase(Locale.ROOT).contains("application/x-www-form-urlencoded"))) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Handler handler = router.find(path);
            if (handler == null) {
                reply = Reply.notFound();
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, params, this);
                synchronized (store) {
                    reply = handler.handle(request);
                }
                if (reply == null) {
                    reply = Reply.notFound();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(e.toString());
        }
        System.out.println(exchange.getRequestMethod() + " /" + path + " " + forLog(params) + " -> " + reply.status);
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Adds the pairs of "a=1&b=x+y" (UTF-8, '+' = space) to params. */
    static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Parameters for the log: values of keys containing "pass" masked, long values shortened. */
    static String forLog(Map<String, String> params) {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            String value = entry.getValue();
            if (entry.getKey().toLowerCase(Locale.ROOT).contains("pass")) {
                value = "***";
            } else if (value.length() > 60) {
                value = value.substring(0, 40) + "...(" + value.length() + " chars)";
            }
            text.append(entry.getKey()).append('=').append(value);
        }
        return text.append('}').toString();
    }

    // ---- command line ---------------------------------------------------------------------------

    /** Port from args[0], else system property server.port, else 8787; runs until stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", DEFAULT_PORT);
        ReplacementServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Replacement server on " + server.baseUrl());
        System.out.println("Seed: " + server.store().seedFile().toAbsolutePath());
        Thread.currentThread().join();
    }
}
