// Stub server: stands in for the title store (a NoCodeBackend instance) and IMDb's title search and season pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data: {@code stubs/data/imdb.json} (or -Dstub.imdb.data), read at start and kept in memory.
 * <ul>
 * <li>Title store under {@code /titles/} (the SDK's titleStoreUrl is {@code BASE/titles/}): tables
 * "movies", "series" and "episodes" (an episode's series_id is its series' id). Every call is a POST
 * with a JSON body and {@code ?Instance=} equal to the data's store instance, else 401.
 * {@code search/movies|series} {"title"} answers {"status":"success","data":[records whose title
 * holds it, any case]}, series with their "episodes"; {@code create/movies|series|episodes} adds a
 * record and answers 201 {"status":"success","id":N}; {@code update/movies|episodes/ID} changes the
 * given fields. Failures answer {"status":"failed","error":..} with 400 / 404.</li>
 * <li>IMDb under {@code /imdb/} (imdbUrl {@code BASE/imdb/}) from "imdb_titles" (type movie or series,
 * series with "episodes"): {@code search/title/?title=&title_type=feature|tv_series} lists the titles
 * of that type whose title holds the query as numbered {@code li.ipc-metadata-list-summary-item} with
 * {@code a.ipc-title-link-wrapper[href=/title/ID/] > h3.ipc-title__text} ("1. Title") and
 * {@code span.ipc-rating-star--rating}; {@code title/ID/episodes/?season=N} lists that season's episodes
 * as {@code a.ipc-title-link-wrapper > .ipc-title__text} ("S1.E2 \u2219 Title").</li>
 * </ul>
 */
final class ImdbRoutes {
    static final String DEFAULT_DATA = "stubs/data/imdb.json";

    /** The fields a create or update takes per table; ids are numbers, the rest text. */
    private static final Map<String, List<String>> FIELDS = Map.of(
            "movies", List.of("title", "year", "imdb_id", "rating", "genre", "plot", "poster"),
            "series", List.of("title", "imdb_id", "rating"),
            "episodes", List.of("series_id", "title", "season", "episode", "imdb_id", "rating", "released", "plot"));

    private ImdbRoutes() {
    }

    static void register(StubServer server) throws IOException {
        StubData data = StubData.load(Path.of(System.getProperty("stub.imdb.data", DEFAULT_DATA)));
        server.prefix("/titles", call -> store(call, data));
        server.prefix("/imdb", call -> imdb(call, data));
    }

    private static void store(Call call, StubData data) throws IOException {
        if (!StubData.text(data.object("store"), "instance").equals(call.param("Instance"))) {
            fail(call, 401, "Unknown instance");
            return;
        }
        String[] path = call.tail("/titles").split("/");
        String table = path.length > 1 ? path[1] : "";
        if (!FIELDS.containsKey(table)) {
            fail(call, 404, "Unknown table: " + table);
            return;
        }
        switch (path[0]) {
            case "search":
                search(call, data, table);
                break;
            case "create":
                create(call, data, table);
                break;
            case "update":
                update(call, data, table, path.length > 2 ? path[2] : null);
                break;
            default:
                fail(call, 404, "Unknown action: " + path[0]);
        }
    }

    private static void search(Call call, StubData data, String table) throws IOException {
        String title = call.param("title");
        if (title == null) {
            fail(call, 400, "title is required");
            return;
        }
        JsonArray found = new JsonArray();
        synchronized (data) {
            for (JsonElement e : data.list(table)) {
                JsonObject record = e.getAsJsonObject().deepCopy();
                if (contains(StubData.text(record, "title"), title)) {
                    if (table.equals("series")) {
                        record.add("episodes", episodesOf(data, StubData.text(record, "id")));
                    }
                    found.add(record);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("data", found);
        call.json(200, reply);
    }

    private static JsonArray episodesOf(StubData data, String seriesId) {
        JsonArray episodes = new JsonArray();
        for (JsonElement e : data.list("episodes")) {
            if (StubData.text(e.getAsJsonObject(), "series_id").equals(seriesId)) {
                episodes.add(e.deepCopy());
            }
        }
        return episodes;
    }

    private static void create(Call call, StubData data, String table) throws IOException {
        JsonObject record = new JsonObject();
        long id;
        synchronized (data) {
            boolean ok = table.equals("episodes")
                    ? data.find("series", "id", call.param("series_id")) != null
                    : call.param("title") != null;
            if (!ok) {
                fail(call, 400, table.equals("episodes") ? "series_id must name a series" : "title is required");
                return;
            }
            id = 1;
            for (JsonElement e : data.list(table)) {
                id = Math.max(id, StubData.integer(e.getAsJsonObject(), "id", 0) + 1);
            }
            record.addProperty("id", id);
            fill(call, table, record);
            data.add(table, record);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("message", "Record created successfully");
        reply.addProperty("id", id);
        call.json(201, reply);
    }

    private static void update(Call call, StubData data, String table, String id) throws IOException {
        synchronized (data) {
            JsonObject record = data.find(table, "id", id);
            if (record == null) {
                fail(call, 404, "No " + table + " record " + id);
                return;
            }
            fill(call, table, record);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("message", "Record updated successfully");
        call.json(200, reply);
    }

    private static void fill(Call call, String table, JsonObject record) {
        for (String field : FIELDS.get(table)) {
            String value = call.param(field);
            if (value == null) {
                continue;
            }
            if (field.equals("series_id")) {
                record.addProperty(field, Long.parseLong(value));
            } else {
                record.addProperty(field, value);
            }
        }
    }

    private static void imdb(Call call, StubData data) throws IOException {
        String tail = call.tail("/imdb");
        if (tail.equals("search/title") || tail.equals("search/title/")) {
            searchPage(call, data);
            return;
        }
        String[] path = tail.split("/");
        JsonObject title = path.length >= 3 && path[0].equals("title") && path[2].equals("episodes")
                ? data.find("imdb_titles", "id", path[1]) : null;
        if (title == null || !title.has("episodes")) {
            call.text(404, "text/html; charset=utf-8", "<html><body><h1>404 Not Found</h1></body></html>");
            return;
        }
        String season = call.param("season", "1");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>")
                .append(escape(StubData.text(title, "title"))).append(" - Season ").append(escape(season))
                .append("</title></head><body><section class=\"episodes\">\n");
        for (JsonElement e : title.getAsJsonArray("episodes")) {
            JsonObject episode = e.getAsJsonObject();
            if (!StubData.text(episode, "season").equals(season)) {
                continue;
            }
            String id = StubData.text(episode, "id");
            html.append("<article class=\"episode-item-wrapper\"><a class=\"ipc-title-link-wrapper\" href=\"/title/")
                    .append(id).append("/?ref_=ttep_ep").append(StubData.text(episode, "episode"))
                    .append("\"><div class=\"ipc-title__text\">S").append(season).append(".E")
                    .append(StubData.text(episode, "episode")).append(" \u2219 ")
                    .append(escape(StubData.text(episode, "title")))
                    .append("</div></a><span class=\"ipc-rating-star--rating\">")
                    .append(StubData.text(episode, "rating")).append("</span></article>\n");
        }
        call.text(200, "text/html; charset=utf-8", html.append("</section></body></html>").toString());
    }

    private static void searchPage(Call call, StubData data) throws IOException {
        String query = call.param("title", "");
        String type = "tv_series".equals(call.param("title_type")) ? "series" : "movie";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Advanced search</title></head>")
                .append("<body><ul class=\"ipc-metadata-list\">\n");
        int n = 0;
        for (JsonElement e : data.list("imdb_titles")) {
            JsonObject title = e.getAsJsonObject();
            if (!StubData.text(title, "type").equals(type) || !contains(StubData.text(title, "title"), query)) {
                continue;
            }
            n++;
            html.append("<li class=\"ipc-metadata-list-summary-item\"><div class=\"ipc-title\">")
                    .append("<a class=\"ipc-title-link-wrapper\" href=\"/title/").append(StubData.text(title, "id"))
                    .append("/?ref_=sr_t_").append(n).append("\"><h3 class=\"ipc-title__text\">").append(n)
                    .append(". ").append(escape(StubData.text(title, "title")))
                    .append("</h3><span class=\"ipc-rating-star--rating\">").append(StubData.text(title, "rating"))
                    .append("</span></a></div><span class=\"dli-title-metadata-item\">")
                    .append(StubData.text(title, "year")).append("</span></li>\n");
        }
        call.text(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void fail(Call call, int status, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failed");
        reply.addProperty("error", message);
        call.json(status, reply);
    }
}
