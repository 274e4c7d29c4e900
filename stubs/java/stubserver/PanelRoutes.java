// Stub server: the IPTV panel side (Xtream player_api.php, get.php M3U, 1-Stream b2c auth).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class PanelRoutes {
    /** player_api.php list actions: action -> {list in the data file, kind}. */
    private static final Map<String, String[]> LIST_ACTIONS = Map.of(
            "get_live_categories", new String[]{"categories", "live"},
            "get_vod_categories", new String[]{"categories", "vod"},
            "get_series_categories", new String[]{"categories", "series"},
            "get_live_streams", new String[]{"streams", "live"},
            "get_vod_streams", new String[]{"streams", "vod"},
            "get_series", new String[]{"streams", "series"});

    private PanelRoutes() {
    }

    static void register(StubServer server) {
        server.route("/player_api.php", PanelRoutes::playerApi);
        server.route("/get.php", PanelRoutes::m3u);
        server.route("/play/b2c/v1/auth", PanelRoutes::oneStreamAuth);
    }

    /**
     * GET or POST username, password [, action, category_id]. Without an action: the account
     * check. Wrong credentials answer {"user_info":{"auth":0}}; an expired account still
     * authenticates, with status "Expired" and a past exp_date, but gets no lists.
     */
    private static void playerApi(Call call) throws IOException {
        JsonObject account = call.data().account(call.param("username"), call.param("password"));
        String action = call.param("action");
        if (account == null || (action != null && !"Active".equals(call.data().status(account)))) {
            JsonObject denied = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("auth", 0);
            denied.add("user_info", info);
            call.json(200, denied);
        } else if (action == null) {
            JsonObject reply = new JsonObject();
            reply.add("user_info", call.data().userInfo(account));
            reply.add("server_info", call.data().serverInfo(call.base()));
            call.json(200, reply);
        } else if (LIST_ACTIONS.containsKey(action)) {
            String[] list = LIST_ACTIONS.get(action);
            call.json(200, items(call, list[0], list[1], call.param("category_id")));
        } else if (FetchRoutes.ACTIONS.contains(action)) {
            FetchRoutes.playerApiAction(call, action);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("error", "Unknown action " + action);
            call.json(400, error);
        }
    }

    /** Records of {@code list} of this kind (and category), without the data file's "kind". */
    static JsonArray items(Call call, String list, String kind, String categoryId) {
        JsonArray items = new JsonArray();
        for (JsonElement e : call.data().list(list)) {
            JsonObject item = StubData.withBase(e, call.base()).getAsJsonObject();
            if (kind.equals(item.get("kind").getAsString())
                    && (categoryId == null || categoryId.equals(item.get("category_id").getAsString()))) {
                item.remove("kind");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * GET username, password [, type=m3u_plus|m3u, output=ts|m3u8]: the account's live and VOD
     * streams as an M3U playlist, their URLs on this server. 401 for wrong credentials, 403 for
     * an account that is not active.
     */
    private static void m3u(Call call) throws IOException {
        String username = call.param("username");
        String password = call.param("password");
        JsonObject account = call.data().account(username, password);
        if (account == null || !"Active".equals(call.data().status(account))) {
            call.text(account == null ? 401 : 403, "text/plain", "");
            return;
        }
        boolean plus = !"m3u".equals(call.param("type"));
        String output = call.param("output", "ts");
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String kind : new String[]{"live", "vod"}) {
            for (JsonElement e : items(call, "streams", kind, null)) {
                JsonObject stream = e.getAsJsonObject();
                String name = stream.get("name").getAsString();
                m3u.append("#EXTINF:-1");
                if (plus) {
                    m3u.append(" tvg-id=\"").append(StubData.text(stream, "epg_channel_id"))
                            .append("\" tvg-name=\"").append(name)
                            .append("\" tvg-logo=\"").append(StubData.text(stream, "stream_icon"))
                            .append("\" group-title=\"").append(categoryName(call, stream)).append('"');
                }
                m3u.append(',').append(name).append('\n');
                String ext = kind.equals("live") ? output : StubData.text(stream, "container_extension");
                m3u.append(call.base()).append(kind.equals("live") ? "/live/" : "/movie/")
                        .append(username).append('/').append(password).append('/')
                        .append(stream.get("stream_id").getAsString()).append('.').append(ext).append('\n');
            }
        }
        call.text(200, "audio/x-mpegurl; charset=utf-8", m3u.toString());
    }

    private static String categoryName(Call call, JsonObject stream) {
        JsonObject category = call.data().find("categories", "category_id", StubData.text(stream, "category_id"));
        return category == null ? "" : category.get("category_name").getAsString();
    }

    /**
     * POST username, password (form, multipart or JSON). 200 {"status":true,"token",user_info}
     * for an active account; 403 {"status":false,"message",user_info} for an expired or disabled
     * one; 401 {"status":false,"message"} for wrong credentials.
     */
    private static void oneStreamAuth(Call call) throws IOException {
        JsonObject account = call.data().account(call.param("username"), call.param("password"));
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("status", false);
            reply.addProperty("message", "Invalid username or password");
            call.json(401, reply);
            return;
        }
        String status = call.data().status(account);
        boolean active = "Active".equals(status);
        reply.addProperty("status", active);
        if (active) {
            reply.addProperty("token", call.data().newToken(account.get("username").getAsString()));
        } else {
            reply.addProperty("message", "Account " + status.toLowerCase());
        }
        reply.add("user_info", call.data().userInfo(account));
        call.json(active ? 200 : 403, reply);
    }
}
