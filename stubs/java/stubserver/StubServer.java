// Stub server: stands in for the IPTV panels, login portals and config host the app and SDK talk to.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One loopback HTTP server. Routes are exact paths or path prefixes; each area registers its own in
 * a class beside this one (PanelRoutes, PortalRoutes). Answers are computed from {@link StubData}.
 */
public final class StubServer {
    public static final String DEFAULT_DATA = "stubs/data/stub-data.json";

    /** Answers one request. */
    public interface Route {
        void handle(Call call) throws IOException;
    }

    private final Map<String, Route> exact = new HashMap<>();
    private final Map<String, Route> prefixes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    final StubData data;

    private StubServer(int port, StubData data) throws IOException {
        this.data = data;
        PanelRoutes.register(this);
        PortalRoutes.register(this);
        ImdbRoutes.register(this);
        FetchRoutes.register(this);
        CloudRoutes.register(this);
        StreamRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Data comes from -Dstub.data or {@link #DEFAULT_DATA}. */
    public static StubServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty("stub.data", DEFAULT_DATA)));
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, StubData.load(dataFile));
    }

    /** Serves {@code path} exactly. */
    public void route(String path, Route route) {
        exact.put(path, route);
    }

    /** Serves every path under {@code prefix + "/"}; the longest prefix wins. */
    public void prefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange, this);
        try {
            Route route = find(call.path());
            if (route == null) {
                call.text(404, "text/plain", "Not found: " + call.path());
            } else {
                route.handle(call);
            }
        } catch (RuntimeException e) {
            call.text(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private Route find(String path) {
        Route route = exact.get(path);
        String best = null;
        if (route == null) {
            for (String p : prefixes.keySet()) {
                if (path.startsWith(p + "/") && (best == null || p.length() > best.length())) {
                    best = p;
                }
            }
        }
        return route != null ? route : best != null ? prefixes.get(best) : null;
    }

    /** Usage: StubServer PORT [DATA_FILE] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer server = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println("Stub server listening on " + server.url());
    }
}
