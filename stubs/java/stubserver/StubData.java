// Stub server: the data file (accounts, playlists, login codes, config, streams) held in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JSON data file, read once at start. Top-level arrays are lists of records; the routes look
 * records up with {@link #find}. Days in the file ({@code exp_days}, {@code created_days}) count
 * from the server's start, so an account stays expired or valid however old the file is. Strings
 * may hold {@code {base}}, replaced by the server's URL when answered.
 */
public final class StubData {
    private static final long DAY = 86_400L;

    private final JsonObject root;
    private final long startSeconds = System.currentTimeMillis() / 1000;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private StubData(JsonObject root) {
        this.root = root;
    }

    static StubData load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new StubData(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** A top-level array of the data file; an absent one is empty. */
    public synchronized JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** A top-level object of the data file, e.g. "config". */
    public synchronized JsonObject object(String name) {
        return root.has(name) ? root.getAsJsonObject(name) : new JsonObject();
    }

    /** The first record of {@code list} whose {@code key} equals {@code value} as text, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject record = e.getAsJsonObject();
            if (value != null && record.has(key) && !record.get(key).isJsonNull() && value.equals(record.get(key).getAsString())) {
                return record;
            }
        }
        return null;
    }

    public synchronized void add(String list, JsonObject record) {
        list(list).add(record);
    }

    /** The panel account with this username and password, or null. */
    public JsonObject account(String username, String password) {
        JsonObject account = find("accounts", "username", username);
        return account != null && account.get("password").getAsString().equals(password) ? account : null;
    }

    /** "Active", "Expired" once exp_days has passed, or the account's own "status" (e.g. "Disabled"). */
    public String status(JsonObject account) {
        if (account.has("status")) {
            return account.get("status").getAsString();
        }
        Long exp = expDate(account);
        return exp != null && exp < System.currentTimeMillis() / 1000 ? "Expired" : "Active";
    }

    /** Epoch seconds, or null for an account that never expires (no exp_days). */
    public Long expDate(JsonObject account) {
        return account.has("exp_days") ? startSeconds + account.get("exp_days").getAsLong() * DAY : null;
    }

    /** Xtream-style user_info of an account whose password matched. */
    public JsonObject userInfo(JsonObject account) {
        JsonObject info = new JsonObject();
        info.addProperty("username", account.get("username").getAsString());
        info.addProperty("password", account.get("password").getAsString());
        info.addProperty("message", "");
        info.addProperty("auth", 1);
        info.addProperty("status", status(account));
        Long exp = expDate(account);
        info.add("exp_date", exp == null ? null : new JsonPrimitive(String.valueOf(exp)));
        info.addProperty("is_trial", account.has("is_trial") && account.get("is_trial").getAsBoolean() ? "1" : "0");
        // Always "0" here, whereas a real panel reports the connections the account has open.
        info.addProperty("active_cons", "0");
        info.addProperty("created_at", String.valueOf(startSeconds + integer(account, "created_days", 0) * DAY));
        info.addProperty("max_connections", String.valueOf(integer(account, "max_connections", 1)));
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        info.add("allowed_output_formats", formats);
        return info;
    }

    /** Xtream-style server_info of this server. */
    public JsonObject serverInfo(String base) {
        JsonObject info = new JsonObject();
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always the loopback address, whatever host the request reached; only the port comes from
        // base.
        info.addProperty("url", "127.0.0.1");
        info.addProperty("port", base.substring(base.lastIndexOf(':') + 1));
        info.addProperty("https_port", "");
        info.addProperty("server_protocol", "http");
        info.addProperty("rtmp_port", "");
        info.addProperty("timezone", "UTC");
        info.addProperty("timestamp_now", now / 1000);
        info.addProperty("time_now", format.format(new Date(now)));
        return info;
    }

    /** A new 1-Stream token for this username. */
    public String newToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    /** The username a token was given to, or null. */
    public String tokenUser(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A copy of {@code json} with every "{base}" in its strings replaced by {@code base}. */
    public static JsonElement withBase(JsonElement json, String base) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(json.getAsString().replace("{base}", base));
        }
        if (json.isJsonArray()) {
            JsonArray copy = new JsonArray();
            json.getAsJsonArray().forEach(e -> copy.add(withBase(e, base)));
            return copy;
        }
        if (json.isJsonObject()) {
            JsonObject copy = new JsonObject();
            json.getAsJsonObject().entrySet().forEach(e -> copy.add(e.getKey(), withBase(e.getValue(), base)));
            return copy;
        }
        return json;
    }

    /** The record's value as text, "" when absent or null. */
    public static String text(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }

    static long integer(JsonObject record, String key, long fallback) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsLong() : fallback;
    }
}
