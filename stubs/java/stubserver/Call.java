// Stub server: one request and its reply (query, url-encoded, multipart and JSON parameters).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Parameters are looked up in the query string first, then in the body. */
public final class Call {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpExchange exchange;
    private final StubServer server;
    private final Map<String, String> query;
    private Map<String, String> body;

    Call(HttpExchange exchange, StubServer server) {
        this.exchange = exchange;
        this.server = server;
        this.query = decode(exchange.getRequestURI().getRawQuery());
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    /** The path after {@code prefix + "/"}, e.g. tail("/portal/code") of /portal/code/123 is "123". */
    public String tail(String prefix) {
        String path = path();
        return path.startsWith(prefix + "/") ? path.substring(prefix.length() + 1) : "";
    }

    public StubData data() {
        return server.data;
    }

    /** This server's base URL without a trailing slash. */
    public String base() {
        return server.url();
    }

    public String remoteAddress() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    /** A request header, or null. */
    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * A query parameter hides a body parameter of the same name. The body is read and parsed only
     * when a name is missing from the query.
     */
    public String param(String name) {
        String value = query.get(name);
        return value != null ? value : body().get(name);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value != null ? value : fallback;
    }

    public void json(int status, JsonElement json) throws IOException {
        text(status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    public void text(int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpServer that no body follows, so an empty text sends headers
        // only.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Answers with raw bytes and extra headers (a media file, a part of one). */
    public void bytes(int status, String contentType, Map<String, String> headers, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private Map<String, String> body() {
        if (body == null) {
            try {
                body = parseBody();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return body;
    }

    private Map<String, String> parseBody() throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String header = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String type = header.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            return multipart(new String(bytes, StandardCharsets.ISO_8859_1), header);
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (type.startsWith("application/json") && !text.isBlank()) {
            Map<String, String> values = new HashMap<>();
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e ->
                    values.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            return values;
        }
        return decode(text);
    }

    private static Map<String, String> decode(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // putIfAbsent keeps the first value of a repeated key, so a=1&a=2 gives a=1.
            values.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    // The body is read as ISO-8859-1 so each char is one byte; text values are turned back into UTF-8.
    private static Map<String, String> multipart(String body, String contentType) {
        Map<String, String> values = new HashMap<>();
        // With Content-Type "multipart/form-data; boundary=XYZ" the regex leaves XYZ, so parts are
        // split on "--XYZ". A part with no name=" before its blank line is skipped, and that
        // includes the closing "--" tail.
        String boundary = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+).*", "$1");
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            values.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return values;
    }
}
