// Stub server: what the SDK's fetch reads from a panel (details, catch-up, XMLTV, 1-Stream content), provider playlists, a VPN list, TMDB and OMDb.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Data: {@code stubs/data/fetch.json} (or -Dstub.fetch.data): "vod_info" and "series_info" (details
 * of the main data's movies and series, series with "seasons" and "episodes"), "programmes" (EPG of
 * the live streams' epg_channel_id, start and length in minutes from the hour the data was loaded),
 * "vpn", "tmdb" / "tmdb_people" / "tmdb_keys" and "omdb" / "omdb_keys". Streams and categories are
 * the main data's.
 * <ul>
 * <li>player_api.php (through PanelRoutes, active accounts): {@code get_vod_info&vod_id} {"info",
 * "movie_data"}, {@code get_series_info&series_id} {"seasons", "info", "episodes": {"1": [...]}},
 * {@code get_simple_data_table&stream_id} {"epg_listings": [{title, description, start_timestamp,
 * stop_timestamp, has_archive}]} (has_archive 1 for ended programmes of a tv_archive stream);
 * unknown ids answer empty. {@code /xmltv.php?username&password}: XMLTV of every live stream.</li>
 * <li>1-Stream ({@code ?token=} from /play/b2c/v1/auth, else 401): {@code content/{live|vod|series}}
 * {"content": [items with "categories": [id]]}, with {@code search} (cast holds it, any case),
 * {@code page}, {@code per_page}; {@code content/{vod|series|catchup}/{id}} as the Xtream details
 * (episodes with direct "links"); {@code categories/{type}} {"content": [{category_id, category_name}]};
 * {@code xml-epg} XMLTV.</li>
 * <li>{@code /playlists/fusion|fisnik?username&password}: the account's live streams as the Fusion
 * {"groups": [{id, title, channels: [{id, name, logo, url, epg, catchup}]}]} or Fisnik [{group,
 * title, link, icon, tvg}] playlist.</li>
 * <li>{@code /vpn}: {"vpn": [...]}.</li>
 * <li>TMDB under {@code /tmdb/3/} ({@code api_key} one of tmdb_keys, else 401): {@code movie|tv/{id}},
 * {@code search/movie|tv|person?query=} (title or name holds it, any case; people with "known_for").</li>
 * <li>OMDb under {@code /omdb/} ({@code apikey} one of omdb_keys, else 401): {@code t} (title, any
 * case), {@code type} movie|series|episode, {@code Season}, {@code Episode} (an episode of the series
 * titled t); not found {"Response":"False","Error"}.</li>
 * </ul>
 */
final class FetchRoutes {
    static final String DEFAULT_DATA = "stubs/data/fetch.json";
    static final Set<String> ACTIONS = Set.of("get_vod_info", "get_series_info", "get_simple_data_table");

    private static StubData fetch;
    private static long hour;

    private FetchRoutes() {
    }

    static void register(StubServer server) throws IOException {
        fetch = StubData.load(Path.of(System.getProperty("stub.fetch.data", DEFAULT_DATA)));
        hour = System.currentTimeMillis() / 3_600_000 * 3_600;
        server.route("/xmltv.php", FetchRoutes::xmltv);
        server.prefix("/play/b2c/v1/content", FetchRoutes::oneStreamContent);
        server.prefix("/play/b2c/v1/categories", FetchRoutes::oneStreamCategories);
        server.route("/play/b2c/v1/xml-epg", FetchRoutes::oneStreamEpg);
        server.route("/playlists/fusion", call -> playlist(call, true));
        server.route("/playlists/fisnik", call -> playlist(call, false));
        server.route("/vpn", FetchRoutes::vpn);
        server.prefix("/tmdb/3", FetchRoutes::tmdb);
        server.prefix("/omdb", FetchRoutes::omdb);
    }

    /** One of {@link #ACTIONS} of an active account's player_api.php call. */
    static void playerApiAction(Call call, String action) throws IOException {
        switch (action) {
            case "get_vod_info":
                call.json(200, vodInfo(call, call.param("vod_id")));
                break;
            case "get_series_info":
                call.json(200, seriesInfo(call, call.param("series_id"), null, null));
                break;
            default:
                call.json(200, catchup(call, call.param("stream_id")));
        }
    }

    private static JsonObject vodInfo(Call call, String id) {
        JsonObject stream = stream(call, "vod", "stream_id", id);
        JsonObject reply = new JsonObject();
        if (stream == null) {
            reply.add("info", new JsonArray());
            reply.add("movie_data", new JsonArray());
            return reply;
        }
        JsonObject info = copy(fetch.find("vod_info", "stream_id", id));
        info.remove("stream_id");
        info.addProperty("name", StubData.text(stream, "name"));
        info.addProperty("movie_image", StubData.text(stream, "stream_icon"));
        JsonObject movie = new JsonObject();
        for (String key : new String[]{"stream_id", "name", "container_extension", "category_id"}) {
            movie.add(key, stream.get(key));
        }
        reply.add("info", info);
        reply.add("movie_data", movie);
        return reply;
    }

    /** With a username and password, each episode carries its direct link (1-Stream). */
    private static JsonObject seriesInfo(Call call, String id, String username, String password) {
        JsonObject series = stream(call, "series", "series_id", id);
        JsonObject details = fetch.find("series_info", "series_id", id);
        JsonObject reply = new JsonObject();
        JsonArray seasons = new JsonArray();
        JsonObject episodes = new JsonObject();
        JsonObject info = new JsonObject();
        if (series != null && details != null) {
            for (String key : new String[]{"name", "cover", "plot", "genre", "rating", "category_id"}) {
                info.add(key, series.get(key));
            }
            for (String key : new String[]{"cast", "director", "releaseDate", "tmdb_id"}) {
                info.add(key, details.get(key));
            }
            seasons = details.getAsJsonArray("seasons");
            for (JsonElement e : details.getAsJsonArray("episodes")) {
                JsonObject source = e.getAsJsonObject();
                JsonObject episode = new JsonObject();
                for (String key : new String[]{"id", "episode_num", "title", "container_extension", "season"}) {
                    episode.add(key, source.get(key));
                }
                JsonObject episodeInfo = new JsonObject();
                episodeInfo.add("plot", source.get("plot"));
                episode.add("info", episodeInfo);
                if (username != null) {
                    JsonArray links = new JsonArray();
                    links.add(call.base() + "/series/" + username + "/" + password + "/" + StubData.text(source, "id") + "."
                            + StubData.text(source, "container_extension"));
                    episode.add("links", links);
                }
                String season = StubData.text(source, "season");
                if (!episodes.has(season)) {
                    episodes.add(season, new JsonArray());
                }
                episodes.getAsJsonArray(season).add(episode);
            }
        }
        reply.add("seasons", seasons);
        reply.add("info", info);
        reply.add("episodes", episodes);
        return reply;
    }

    /** The programmes of the stream's EPG channel; ended ones of an archived stream can be played back. */
    private static JsonObject catchup(Call call, String streamId) {
        JsonObject stream = stream(call, "live", "stream_id", streamId);
        JsonArray listings = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        if (stream != null) {
            boolean archive = "1".equals(StubData.text(stream, "tv_archive"));
            int n = 0;
            for (JsonObject programme : programmes(StubData.text(stream, "epg_channel_id"))) {
                long start = start(programme);
                long stop = stop(programme);
                JsonObject listing = new JsonObject();
                listing.addProperty("id", String.valueOf(++n));
                listing.addProperty("epg_id", streamId);
                listing.addProperty("channel_id", StubData.text(programme, "channel"));
                listing.addProperty("title", StubData.text(programme, "title"));
                listing.addProperty("description", StubData.text(programme, "desc"));
                listing.addProperty("lang", "en");
                listing.addProperty("start", time(start, "yyyy-MM-dd HH:mm:ss"));
                listing.addProperty("end", time(stop, "yyyy-MM-dd HH:mm:ss"));
                listing.addProperty("start_timestamp", String.valueOf(start));
                listing.addProperty("stop_timestamp", String.valueOf(stop));
                listing.addProperty("has_archive", archive && stop <= now ? 1 : 0);
                listings.add(listing);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("epg_listings", listings);
        return reply;
    }

    private static void xmltv(Call call) throws IOException {
        JsonObject account = call.data().account(call.param("username"), call.param("password"));
        if (account == null || !"Active".equals(call.data().status(account))) {
            call.text(401, "text/plain", "");
            return;
        }
        call.text(200, "text/xml; charset=utf-8", xmltvDocument(call));
    }

    private static String xmltvDocument(Call call) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stub\">\n");
        Map<String, String> channels = new LinkedHashMap<>();
        for (JsonElement e : PanelRoutes.items(call, "streams", "live", null)) {
            JsonObject stream = e.getAsJsonObject();
            channels.put(StubData.text(stream, "epg_channel_id"), StubData.text(stream, "name"));
        }
        channels.forEach((id, name) -> xml.append("  <channel id=\"").append(escape(id)).append("\"><display-name>")
                .append(escape(name)).append("</display-name></channel>\n"));
        for (String id : channels.keySet()) {
            for (JsonObject programme : programmes(id)) {
                xml.append("  <programme start=\"").append(time(start(programme), "yyyyMMddHHmmss")).append(" +0000\" stop=\"")
                        .append(time(stop(programme), "yyyyMMddHHmmss")).append(" +0000\" channel=\"").append(escape(id)).append("\">")
                        .append("<title>").append(escape(StubData.text(programme, "title"))).append("</title>")
                        .append("<desc>").append(escape(StubData.text(programme, "desc"))).append("</desc></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    /** The account behind the token, or null after answering 401. */
    private static JsonObject tokenAccount(Call call) throws IOException {
        String username = call.data().tokenUser(call.param("token"));
        if (username == null) {
            JsonObject error = new JsonObject();
            error.addProperty("status", false);
            error.addProperty("message", "Invalid token");
            call.json(401, error);
            return null;
        }
        return call.data().find("accounts", "username", username);
    }

    private static void oneStreamContent(Call call) throws IOException {
        JsonObject account = tokenAccount(call);
        if (account == null) {
            return;
        }
        String[] path = call.tail("/play/b2c/v1/content").split("/");
        String kind = path[0];
        if (path.length > 1) {
            String id = path[1];
            JsonObject reply = "vod".equals(kind) ? vodInfo(call, id)
                    : "series".equals(kind) ? seriesInfo(call, id, StubData.text(account, "username"), StubData.text(account, "password"))
                    : catchup(call, id);
            call.json(200, reply);
            return;
        }
        String search = call.param("search");
        JsonArray matches = new JsonArray();
        for (JsonElement e : PanelRoutes.items(call, "streams", kind, null)) {
            JsonObject item = e.getAsJsonObject();
            if (search == null || cast(kind, item).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
                JsonArray categories = new JsonArray();
                categories.add(item.remove("category_id"));
                item.add("categories", categories);
                matches.add(item);
            }
        }
        int perPage = Integer.parseInt(call.param("per_page", "100"));
        int first = (Integer.parseInt(call.param("page", "1")) - 1) * perPage;
        JsonArray content = new JsonArray();
        for (int i = first; i < Math.min(matches.size(), first + perPage); i++) {
            content.add(matches.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("content", content);
        call.json(200, reply);
    }

    private static String cast(String kind, JsonObject item) {
        JsonObject details = "series".equals(kind) ? fetch.find("series_info", "series_id", StubData.text(item, "series_id"))
                : fetch.find("vod_info", "stream_id", StubData.text(item, "stream_id"));
        return details == null ? "" : StubData.text(details, "cast");
    }

    private static void oneStreamCategories(Call call) throws IOException {
        if (tokenAccount(call) == null) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("content", PanelRoutes.items(call, "categories", call.tail("/play/b2c/v1/categories"), null));
        call.json(200, reply);
    }

    private static void oneStreamEpg(Call call) throws IOException {
        if (tokenAccount(call) != null) {
            call.text(200, "text/xml; charset=utf-8", xmltvDocument(call));
        }
    }

    private static void playlist(Call call, boolean fusion) throws IOException {
        String username = call.param("username");
        String password = call.param("password");
        JsonObject account = call.data().account(username, password);
        if (account == null || !"Active".equals(call.data().status(account))) {
            call.text(account == null ? 401 : 403, "text/plain", "");
            return;
        }
        JsonArray groups = new JsonArray();
        JsonArray flat = new JsonArray();
        for (JsonElement c : PanelRoutes.items(call, "categories", "live", null)) {
            JsonObject category = c.getAsJsonObject();
            String categoryId = StubData.text(category, "category_id");
            JsonArray channels = new JsonArray();
            for (JsonElement e : PanelRoutes.items(call, "streams", "live", categoryId)) {
                JsonObject stream = e.getAsJsonObject();
                String url = call.base() + "/live/" + username + "/" + password + "/" + StubData.text(stream, "stream_id") + ".ts";
                JsonObject channel = new JsonObject();
                if (fusion) {
                    channel.addProperty("id", StubData.text(stream, "stream_id"));
                    channel.addProperty("name", StubData.text(stream, "name"));
                    channel.addProperty("logo", StubData.text(stream, "stream_icon"));
                    channel.addProperty("url", url);
                    channel.addProperty("epg", StubData.text(stream, "epg_channel_id"));
                    channel.addProperty("catchup", StubData.integer(stream, "tv_archive", 0));
                    channels.add(channel);
                } else {
                    channel.addProperty("group", StubData.text(category, "category_name"));
                    channel.addProperty("title", StubData.text(stream, "name"));
                    channel.addProperty("link", url);
                    channel.addProperty("icon", StubData.text(stream, "stream_icon"));
                    channel.addProperty("tvg", StubData.text(stream, "epg_channel_id"));
                    flat.add(channel);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", categoryId);
            group.addProperty("title", StubData.text(category, "category_name"));
            group.add("channels", channels);
            groups.add(group);
        }
        if (fusion) {
            JsonObject reply = new JsonObject();
            reply.add("groups", groups);
            call.json(200, reply);
        } else {
            call.json(200, flat);
        }
    }

    private static void vpn(Call call) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("vpn", fetch.list("vpn"));
        call.json(200, reply);
    }

    private static void tmdb(Call call) throws IOException {
        // Only the api_key query parameter is checked, so a request that TMDB would accept with a
        // bearer token in the Authorization header and no api_key gets the 401 below from this
        // stub.
        if (!keyAccepted("tmdb_keys", call.param("api_key"))) {
            JsonObject error = new JsonObject();
            error.addProperty("status_code", 7);
            error.addProperty("status_message", "Invalid API key: You must be granted a valid key.");
            error.addProperty("success", false);
            call.json(401, error);
            return;
        }
        String[] path = call.tail("/tmdb/3").split("/");
        if (path.length == 2 && "search".equals(path[0])) {
            String query = call.param("query", "").toLowerCase(Locale.ROOT);
            JsonArray results = new JsonArray();
            if ("person".equals(path[1])) {
                for (JsonElement e : fetch.list("tmdb_people")) {
                    JsonObject person = copy(e.getAsJsonObject());
                    String name = StubData.text(person, "name");
                    if (name.toLowerCase(Locale.ROOT).contains(query)) {
                        JsonArray knownFor = new JsonArray();
                        for (JsonElement t : fetch.list("tmdb")) {
                            if (t.getAsJsonObject().getAsJsonArray("cast").toString().contains("\"" + name + "\"")) {
                                knownFor.add(title(t.getAsJsonObject()));
                            }
                        }
                        person.add("known_for", knownFor);
                        results.add(person);
                    }
                }
            } else {
                for (JsonElement e : fetch.list("tmdb")) {
                    JsonObject t = e.getAsJsonObject();
                    String title = StubData.text(t, "movie".equals(path[1]) ? "title" : "name");
                    if (path[1].equals(StubData.text(t, "type")) && title.toLowerCase(Locale.ROOT).contains(query)) {
                        results.add(title(t));
                    }
                }
            }
            // Every match is sent on a single page and the page parameter is never read, unlike
            // TMDB, which splits search results into pages of 20 and reports the real total_pages;
            // a client that walks the pages gets all matches on page 1 here.
            JsonObject reply = new JsonObject();
            reply.addProperty("page", 1);
            reply.add("results", results);
            reply.addProperty("total_pages", 1);
            reply.addProperty("total_results", results.size());
            call.json(200, reply);
            return;
        }
        // Only the stored record is sent back; language and append_to_response are ignored,
        // whereas TMDB translates the fields for the given language and adds the appended sections
        // to the reply.
        if (path.length == 2) {
            for (JsonElement e : fetch.list("tmdb")) {
                JsonObject t = e.getAsJsonObject();
                if (path[0].equals(StubData.text(t, "type")) && path[1].equals(StubData.text(t, "id"))) {
                    call.json(200, title(t));
                    return;
                }
            }
        }
        JsonObject error = new JsonObject();
        error.addProperty("status_code", 34);
        error.addProperty("status_message", "The resource you requested could not be found.");
        error.addProperty("success", false);
        call.json(404, error);
    }

    /** A TMDB record as TMDB answers it (without the data's "type" and "cast"). */
    private static JsonObject title(JsonObject record) {
        JsonObject title = copy(record);
        title.remove("type");
        title.remove("cast");
        return title;
    }

    private static void omdb(Call call) throws IOException {
        JsonObject reply;
        if (!keyAccepted("omdb_keys", call.param("apikey"))) {
            reply = new JsonObject();
            reply.addProperty("Response", "False");
            reply.addProperty("Error", "Invalid API key!");
            call.json(401, reply);
            return;
        }
        // Only t, type, Season and Episode are read, so OMDb's lookup by IMDb id (i), its list
        // search (s) and its y and plot options have no effect here, and a call that uses i or s
        // in place of t does not find the record OMDb would return.
        String title = call.param("t", "");
        String type = call.param("type");
        JsonObject found = null;
        for (JsonElement e : fetch.list("omdb")) {
            JsonObject record = e.getAsJsonObject();
            if ("episode".equals(type)) {
                JsonObject series = omdbTitle(title, "series");
                if (series != null && StubData.text(series, "imdbID").equals(StubData.text(record, "seriesID"))
                        && StubData.text(record, "Season").equals(call.param("Season")) && StubData.text(record, "Episode").equals(call.param("Episode"))) {
                    found = record;
                }
            } else if (StubData.text(record, "Title").equalsIgnoreCase(title) && (type == null || type.equals(StubData.text(record, "Type")))) {
                found = record;
            }
        }
        if (found == null) {
            reply = new JsonObject();
            reply.addProperty("Response", "False");
            reply.addProperty("Error", "episode".equals(type) ? "Series or episode not found!" : "Movie not found!");
        } else {
            reply = copy(found);
            reply.addProperty("Response", "True");
        }
        call.json(200, reply);
    }

    private static JsonObject omdbTitle(String title, String type) {
        for (JsonElement e : fetch.list("omdb")) {
            JsonObject record = e.getAsJsonObject();
            if (StubData.text(record, "Title").equalsIgnoreCase(title) && type.equals(StubData.text(record, "Type"))) {
                return record;
            }
        }
        return null;
    }

    private static boolean keyAccepted(String list, String key) {
        for (JsonElement e : fetch.list(list)) {
            if (e.getAsString().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /** The main data's stream of this kind whose key is id, without "kind", or null. */
    private static JsonObject stream(Call call, String kind, String key, String id) {
        for (JsonElement e : PanelRoutes.items(call, "streams", kind, null)) {
            if (StubData.text(e.getAsJsonObject(), key).equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<JsonObject> programmes(String channel) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : fetch.list("programmes")) {
            if (StubData.text(e.getAsJsonObject(), "channel").equals(channel)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static long start(JsonObject programme) {
        return hour + StubData.integer(programme, "start_min", 0) * 60;
    }

    private static long stop(JsonObject programme) {
        return start(programme) + StubData.integer(programme, "duration_min", 0) * 60;
    }

    private static String time(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static JsonObject copy(JsonObject record) {
        return record == null ? new JsonObject() : record.deepCopy();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
