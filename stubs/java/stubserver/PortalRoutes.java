// Stub server: the app's config host, check-ip, and the code / QR register / user-id-PIN / MAC-key / activate-device portals.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;

/**
 * Every portal login leads to a record of "playlists" (id, user_id, playlist_name, type,
 * reseller_code, account). A successful one answers
 * {"status":true,"data":{playlist},"user_info":{..},"server_info":{..}}, where data also carries the
 * panel url, username and password of the playlist's account; a failed one answers
 * {"status":false,"message":..} with 404 (unknown), 403 (refused) or 409 (taken).
 */
final class PortalRoutes {
    private PortalRoutes() {
    }

    static void register(StubServer server) {
        server.route("/config", PortalRoutes::config);
        server.route("/checkip", call -> call.text(200, "text/plain", call.remoteAddress()));
        server.route("/portal/code", PortalRoutes::code);
        server.prefix("/portal/code", PortalRoutes::code);
        server.route("/portal/userpin", PortalRoutes::userPin);
        server.route("/portal/userpin/register", PortalRoutes::userPinRegister);
        server.route("/portal/qr/register", PortalRoutes::qrRegister);
        server.route("/portal/mac", PortalRoutes::macKey);
        server.route("/portal/activate", PortalRoutes::activate);
        server.route("/portal/activate/playlists", PortalRoutes::activatedPlaylists);
    }

    /**
     * GET or POST: the "config" object plus "dns_list" (the "dns" records). A parameter named like
     * a config key overrides it for this answer, e.g. /config?app_mode=MacKey&auto_login=true.
     */
    private static void config(Call call) throws IOException {
        JsonObject config = StubData.withBase(call.data().object("config"), call.base()).getAsJsonObject();
        for (String key : config.keySet().toArray(new String[0])) {
            String value = call.param(key);
            JsonElement old = config.get(key);
            if (value != null && old.isJsonPrimitive()) {
                JsonPrimitive p = old.getAsJsonPrimitive();
                config.add(key, p.isBoolean() ? new JsonPrimitive(Boolean.parseBoolean(value))
                        : p.isNumber() ? new JsonPrimitive(Long.parseLong(value)) : new JsonPrimitive(value));
            }
        }
        config.add("dns_list", StubData.withBase(call.data().list("dns"), call.base()));
        call.json(200, config);
    }

    /** GET or POST /portal/code/{code} (form is_code=true; "code" as a parameter also works). */
    private static void code(Call call) throws IOException {
        String code = call.tail("/portal/code");
        JsonObject record = call.data().find("codes", "code", code.isEmpty() ? call.param("code") : code);
        playlist(call, record, "Invalid code");
    }

    /** GET or POST ?userid=&pwd= */
    private static void userPin(Call call) throws IOException {
        JsonObject record = call.data().find("user_pins", "userid", call.param("userid"));
        boolean match = record != null && record.get("pin").getAsString().equals(call.param("pwd"));
        playlist(call, match ? record : null, "Invalid user id or PIN");
    }

    /** GET or POST ?userid=&pwd=: adds a user id with no playlist yet; 409 if the id is taken. */
    private static void userPinRegister(Call call) throws IOException {
        String userId = call.param("userid");
        String pin = call.param("pwd");
        synchronized (call.data()) {
            if (userId == null || pin == null || call.data().find("user_pins", "userid", userId) != null) {
                fail(call, userId == null || pin == null ? 400 : 409, "User id already registered or missing");
                return;
            }
            JsonObject record = new JsonObject();
            record.addProperty("userid", userId);
            record.addProperty("pin", pin);
            call.data().add("user_pins", record);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Registered");
        JsonObject data = new JsonObject();
        data.addProperty("user_id", userId);
        reply.add("data", data);
        call.json(200, reply);
    }

    /** POST is_code=true: registers a new login code with no playlist yet and answers it with its status. */
    private static void qrRegister(Call call) throws IOException {
        JsonObject record = new JsonObject();
        synchronized (call.data()) {
            int code = 100000 + call.data().list("codes").size();
            while (call.data().find("codes", "code", String.valueOf(code)) != null) {
                code++;
            }
            record.addProperty("code", String.valueOf(code));
            call.data().add("codes", record);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Registered");
        reply.add("data", record.deepCopy());
        call.json(200, reply);
    }

    /**
     * POST multipart mac_id, mac_key. A key with an empty mac_id is bound to the first device that
     * uses it; after that other devices get 403.
     */
    private static void macKey(Call call) throws IOException {
        String macId = call.param("mac_id", "");
        JsonObject record = call.data().find("mac_keys", "mac_key", call.param("mac_key"));
        synchronized (call.data()) {
            if (record != null && StubData.text(record, "mac_id").isEmpty()) {
                record.addProperty("mac_id", macId);
            }
        }
        if (record != null && !StubData.text(record, "mac_id").equalsIgnoreCase(macId)) {
            fail(call, 403, "MAC key is used by another device");
            return;
        }
        playlist(call, record, "Invalid MAC key");
    }

    /** GET or POST code [, mac_id]: {"status":1} for an activated device, {"status":0,"message"} otherwise. */
    private static void activate(Call call) throws IOException {
        JsonObject device = call.data().find("devices", "device_code", call.param("code"));
        JsonObject reply = new JsonObject();
        boolean activated = device != null && device.get("activated").getAsBoolean();
        reply.addProperty("status", activated ? 1 : 0);
        reply.addProperty("message", device == null ? "Unknown device code" : activated ? "Activated" : "Device not activated");
        call.json(device == null ? 404 : 200, reply);
    }

    /** GET or POST code: {"status":true,"data":[playlist...]} of an activated device. */
    private static void activatedPlaylists(Call call) throws IOException {
        JsonObject device = call.data().find("devices", "device_code", call.param("code"));
        if (device == null || !device.get("activated").getAsBoolean()) {
            fail(call, device == null ? 404 : 403, device == null ? "Unknown device code" : "Device not activated");
            return;
        }
        JsonArray playlists = new JsonArray();
        for (JsonElement id : device.getAsJsonArray("playlists")) {
            playlists.add(playlistData(call, call.data().find("playlists", "id", id.getAsString())));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("data", playlists);
        call.json(200, reply);
    }

    /** Answers the playlist a login record points at ("playlist": id), or fails with 404. */
    private static void playlist(Call call, JsonObject record, String notFound) throws IOException {
        JsonObject playlist = record == null || !record.has("playlist") ? null
                : call.data().find("playlists", "id", record.get("playlist").getAsString());
        if (playlist == null) {
            fail(call, 404, record == null ? notFound : "No playlist linked");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.add("data", playlistData(call, playlist));
        JsonObject account = call.data().find("accounts", "username", playlist.get("account").getAsString());
        reply.add("user_info", call.data().userInfo(account));
        reply.add("server_info", call.data().serverInfo(call.base()));
        call.json(200, reply);
    }

    /** The playlist record plus how to reach it: url (panel base, or the get.php URL for m3u), username, password. */
    private static JsonObject playlistData(Call call, JsonObject playlist) {
        JsonObject data = StubData.withBase(playlist, call.base()).getAsJsonObject();
        JsonObject account = call.data().find("accounts", "username", data.remove("account").getAsString());
        String username = account.get("username").getAsString();
        String password = account.get("password").getAsString();
        data.addProperty("url", "m3u".equals(data.get("type").getAsString())
                ? call.base() + "/get.php?username=" + username + "&password=" + password + "&type=m3u_plus&output=ts"
                : call.base());
        data.addProperty("username", username);
        data.addProperty("password", password);
        return data;
    }

    private static void fail(Call call, int status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", message);
        call.json(status, reply);
    }
}
