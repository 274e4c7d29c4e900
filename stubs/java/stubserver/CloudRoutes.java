// Stub server: stands in for the Purple cloud user API, the media-management API and the subtitle search and download service.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.UUID;

/**
 * Data: {@code stubs/data/cloud.json} (or -Dstub.cloud.data), read at start and kept in memory;
 * every change (accounts, tokens, devices, profiles, favourites, parental controls) stays in it.
 * Parameters come from the query or a JSON/form body; the signed-in user from
 * "Authorization: Bearer TOKEN" (a token of "cloud_tokens" or "media_tokens"). Successes answer
 * {"status":true,"message",..,"data":..}; failures a non-2xx status with {"errors":{field:[text]}},
 * {"message":text} or, for a refused media login, {"msg":text}.
 * <ul>
 * <li>Cloud user API under {@code /cloud/} (purpleUserBaseUrl {@code BASE/cloud/}): {@code register},
 * {@code login} (both answer "token" and the user as "data"; an account with is_verified false gets
 * no token), {@code forgot-password},
 * {@code reset-password} (after forgot-password; new and confirm must match), and with a token
 * {@code change-password}, {@code add-device} (JSON device), {@code get-device}, {@code device-active}
 * (device_id, plan_id), {@code add-playlists}; {@code get-plan} needs none.</li>
 * <li>Media-management API under {@code /media/} (userMediaDataBaseUrl {@code BASE/media/}):
 * {@code register}, {@code login} ("token"), and with a token the user's {@code profiles} (create;
 * GET all or {@code ?profile_id=}), {@code profiles/default}, {@code profiles/rename},
 * {@code profiles/ID/change_profile_image|change_pin|change_parental_pin|access} (a wrong pin 403),
 * {@code profiles/delete?profile_id=}, {@code favorites} (add; GET {@code ?profile_id=}; DELETE
 * {@code ?favorite_id=}), {@code add_bulk_favorites}, {@code delete_bulk_favorites},
 * {@code parental_control} (add; GET {@code ?profile_id=}).</li>
 * <li>Subtitles under {@code /subtitles/} (openSubtitlesUrl {@code BASE/subtitles/}):
 * {@code search/imdbid-ID[/...]} answers the JSON array of "subtitles" of that IMDb id (with or
 * without "tt"), each with SubDownloadLink {@code BASE/subtitles/download/IDSubtitle}, which answers
 * the file's text.</li>
 * </ul>
 */
final class CloudRoutes {
    static final String DEFAULT_DATA = "stubs/data/cloud.json";

    private final StubData data;

    private CloudRoutes(StubData data) {
        this.data = data;
    }

    static void register(StubServer server) throws IOException {
        CloudRoutes routes = new CloudRoutes(StubData.load(Path.of(System.getProperty("stub.cloud.data", DEFAULT_DATA))));
        server.prefix("/cloud", routes::cloud);
        server.prefix("/media", routes::media);
        server.prefix("/subtitles", routes::subtitles);
    }

    // ---------------------------------------------------------------- cloud user API

    private void cloud(Call call) throws IOException {
        String path = call.tail("/cloud");
        // Every cloud route holds the data's monitor, so concurrent requests read and change the
        // in-memory lists one at a time. Subtitle requests do not take it.
        synchronized (data) {
            switch (path) {
                case "register": cloudRegister(call); return;
                case "login": cloudLogin(call); return;
                case "forgot-password": forgotPassword(call); return;
                case "reset-password": resetPassword(call); return;
                case "get-plan": ok(call, "Plans", data.list("plans")); return;
                default: break;
            }
            // Only the open routes and get-plan run without a token. Any other path, even an
            // unknown one, answers 401 before it can answer 404.
            JsonObject user = signedIn(call, "cloud_tokens", "cloud_users");
            if (user == null) {
                message(call, 401, "Unauthenticated.");
                return;
            }
            switch (path) {
                case "change-password": changePassword(call, user); return;
                case "add-device": addDevice(call, user); return;
                case "get-device": ok(call, "Devices", owned("cloud_devices", "user_id", StubData.text(user, "user_id"))); return;
                case "device-active": activateDevice(call, user); return;
                case "add-playlists": addPlaylist(call, user); return;
                default: message(call, 404, "Not found: " + path);
            }
        }
    }

    private void cloudRegister(Call call) throws IOException {
        String email = call.param("email");
        if (empty(email) || empty(call.param("password")) || empty(call.param("first_name")) || empty(call.param("last_name"))) {
            errors(call, "email", "The first name, last name, email and password are required.");
            return;
        }
        if (data.find("cloud_users", "email", email) != null) {
            errors(call, "email", "The email has already been taken.");
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", nextId("cloud_users", "user_id", ""));
        user.addProperty("first_name", call.param("first_name"));
        user.addProperty("last_name", call.param("last_name"));
        user.addProperty("email", email);
        user.addProperty("password", call.param("password"));
        user.addProperty("status", 1);
        data.add("cloud_users", user);
        signIn(call, user, "cloud_tokens", "Registered");
    }

    private void cloudLogin(Call call) throws IOException {
        JsonObject user = data.find("cloud_users", "email", call.param("email"));
        if (user == null || !StubData.text(user, "password").equals(call.param("password"))) {
            message(call, 401, "Invalid email or password");
            return;
        }
        // An unverified account gets status true and its data without the password, but no token
        // is issued.
        if (user.has("is_verified") && !user.get("is_verified").getAsBoolean()) {
            ok(call, "Please verify your email address first", withoutPassword(user));
            return;
        }
        signIn(call, user, "cloud_tokens", "Login successful");
    }

    private void forgotPassword(Call call) throws IOException {
        JsonObject user = data.find("cloud_users", "email", call.param("email"));
        if (user == null) {
            errors(call, "email", "We can't find a user with that email address.");
            return;
        }
        user.addProperty("reset_requested", true);
        ok(call, "Password reset link sent", null);
    }

    private void resetPassword(Call call) throws IOException {
        JsonObject user = data.find("cloud_users", "email", call.param("email"));
        if (user == null || !user.has("reset_requested") || !user.get("reset_requested").getAsBoolean()) {
            errors(call, "email", "No password reset was requested for this email.");
            return;
        }
        String password = call.param("new_password");
        if (empty(password) || !password.equals(call.param("confirm_password"))) {
            errors(call, "new_password", "The new password confirmation does not match.");
            return;
        }
        user.addProperty("password", password);
        user.remove("reset_requested");
        ok(call, "Password reset", null);
    }

    private void changePassword(Call call, JsonObject user) throws IOException {
        if (!StubData.text(user, "password").equals(call.param("current_password"))) {
            errors(call, "password", "The current password is incorrect.");
            return;
        }
        if (empty(call.param("new_password"))) {
            errors(call, "new_password", "The new password is required.");
            return;
        }
        user.addProperty("password", call.param("new_password"));
        ok(call, "Password changed", null);
    }

    private void addDevice(Call call, JsonObject user) throws IOException {
        String userId = StubData.text(user, "user_id");
        if (empty(call.param("device_title"))) {
            errors(call, "device_title", "The device title field is required.");
            return;
        }
        for (JsonElement e : owned("cloud_devices", "user_id", userId)) {
            if (StubData.text(e.getAsJsonObject(), "device_id").equals(call.param("device_id"))) {
                errors(call, "device_title", "This device has already been added.");
                return;
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("id", nextId("cloud_devices", "id", ""));
        device.addProperty("user_id", userId);
        device.addProperty("device_id", call.param("device_id"));
        device.addProperty("device_title", call.param("device_title"));
        device.addProperty("device_type", call.param("device_type"));
        device.addProperty("status", "inactive");
        device.add("plan_id", null);
        data.add("cloud_devices", device);
        ok(call, "Device added", device);
    }

    private void activateDevice(Call call, JsonObject user) throws IOException {
        JsonObject device = null;
        for (JsonElement e : owned("cloud_devices", "user_id", StubData.text(user, "user_id"))) {
            if (StubData.text(e.getAsJsonObject(), "device_id").equals(call.param("device_id"))) {
                device = e.getAsJsonObject();
            }
        }
        JsonObject plan = data.find("plans", "id", call.param("plan_id"));
        if (device == null || plan == null) {
            message(call, 404, device == null ? "Device not found" : "Plan not found");
            return;
        }
        device.addProperty("status", "active");
        device.addProperty("plan_id", StubData.text(plan, "id"));
        // expires_at is in epoch seconds. A plan with duration_days 30 activated at 1,700,000,000
        // expires at 1,702,592,000.
        device.addProperty("expires_at", System.currentTimeMillis() / 1000 + plan.get("duration_days").getAsLong() * 86_400L);
        ok(call, "Device activated", device);
    }

    private void addPlaylist(Call call, JsonObject user) throws IOException {
        if (empty(call.param("playlist_name"))) {
            errors(call, "playlist_id", "The playlist name field is required.");
            return;
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("id", nextId("cloud_playlists", "id", ""));
        playlist.addProperty("user_id", StubData.text(user, "user_id"));
        playlist.addProperty("playlist_name", call.param("playlist_name"));
        playlist.addProperty("type", call.param("type", "m3u"));
        playlist.addProperty("reseller_code", call.param("reseller_code", ""));
        playlist.addProperty("m3u_url", call.param("m3u_url", ""));
        data.add("cloud_playlists", playlist);
        ok(call, "Playlist added", playlist);
    }

    // ---------------------------------------------------------------- media-management API

    private void media(Call call) throws IOException {
        String path = call.tail("/media");
        synchronized (data) {
            if (path.equals("register")) {
                mediaRegister(call);
                return;
            }
            if (path.equals("login")) {
                mediaLogin(call);
                return;
            }
            JsonObject user = signedIn(call, "media_tokens", "media_users");
            if (user == null) {
                message(call, 401, "Unauthenticated.");
                return;
            }
            String userId = StubData.text(user, "user_id");
            if (path.equals("profiles")) {
                // A GET without profile_id lists all the user's profiles, and a GET with it
                // answers one. Any other method creates a profile from profile_name, pin,
                // parental_pin and profile_image.
                if (call.method().equals("GET") && call.param("profile_id") == null) {
                    JsonArray profiles = new JsonArray();
                    owned("profiles", "user_id", userId).forEach(p -> profiles.add(profile(p.getAsJsonObject())));
                    ok(call, "Profiles", profiles);
                } else if (call.method().equals("GET")) {
                    JsonObject profile = profileOf(userId, call.param("profile_id"));
                    if (profile == null) {
                        message(call, 404, "Profile not found");
                    } else {
                        ok(call, "Profile", profile(profile));
                    }
                } else {
                    createProfile(call, userId, call.param("profile_name"), call.param("pin"), call.param("parental_pin"), call.param("profile_image"));
                }
            } else if (path.equals("profiles/default")) {
                createProfile(call, userId, "Default", "", "", "default.png");
            } else if (path.equals("profiles/rename")) {
                changeProfile(call, userId, call.param("profile_id"), "profile_name", call.param("profile_name"), "Profile renamed");
            } else if (path.equals("profiles/delete")) {
                deleteProfile(call, userId);
            } else if (path.startsWith("profiles/")) {
                // For profiles/p3/change_pin the split gives profiles, p3 and change_pin. Any
                // other depth leaves the action empty, which answers 404.
                String[] parts = path.split("/");
                String action = parts.length == 3 ? parts[2] : "";
                switch (action) {
                    case "change_profile_image": changeProfile(call, userId, parts[1], "profile_image", call.param("new_profile_image"), "Profile image changed"); break;
                    case "change_pin": changeProfile(call, userId, parts[1], "pin", call.param("new_pin"), "Pin changed"); break;
                    case "change_parental_pin": changeProfile(call, userId, parts[1], "parental_pin", call.param("new_parental_pin"), "Parental pin changed"); break;
                    case "access": accessProfile(call, userId, parts[1]); break;
                    default: message(call, 404, "Not found: " + path);
                }
            } else if (path.equals("favorites")) {
                favorites(call, userId);
            } else if (path.equals("add_bulk_favorites")) {
                addBulkFavorites(call, userId);
            } else if (path.equals("delete_bulk_favorites")) {
                deleteBulkFavorites(call, userId);
            } else if (path.equals("parental_control")) {
                parentalControl(call, userId);
            } else {
                message(call, 404, "Not found: " + path);
            }
        }
    }

    private void mediaRegister(Call call) throws IOException {
        String username = call.param("username");
        if (empty(username) || empty(call.param("password"))) {
            errors(call, "username", "The username and password are required.");
            return;
        }
        if (data.find("media_users", "username", username) != null) {
            errors(call, "username", "The username has already been taken.");
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("user_id", nextId("media_users", "user_id", "m"));
        user.addProperty("username", username);
        user.addProperty("password", call.param("password"));
        data.add("media_users", user);
        ok(call, "Registered", withoutPassword(user));
    }

    private void mediaLogin(Call call) throws IOException {
        JsonObject user = data.find("media_users", "username", call.param("username"));
        if (user == null || !StubData.text(user, "password").equals(call.param("password"))) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", false);
            reply.addProperty("msg", "Invalid username or password");
            call.json(401, reply);
            return;
        }
        signIn(call, user, "media_tokens", "Login successful");
    }

    private void createProfile(Call call, String userId, String name, String pin, String parentalPin, String image) throws IOException {
        // Both a created profile and profiles/default need playlist_id in the request. A missing
        // pin or parental pin is stored as an empty text.
        if (empty(call.param("playlist_id")) || empty(name)) {
            errors(call, "playlist_id", "The playlist id and profile name are required.");
            return;
        }
        String id = nextId("profiles", "profile_id", "p");
        JsonObject profile = new JsonObject();
        profile.addProperty("_id", id);
        profile.addProperty("profile_id", id);
        profile.addProperty("user_id", userId);
        profile.addProperty("playlist_id", call.param("playlist_id"));
        profile.addProperty("profile_name", name);
        profile.addProperty("pin", pin == null ? "" : pin);
        profile.addProperty("parental_pin", parentalPin == null ? "" : parentalPin);
        profile.addProperty("profile_image", image);
        profile.addProperty("activate_profile", 0);
        profile.add("last_used", null);
        profile.addProperty("deviceId", call.param("deviceId"));
        data.add("profiles", profile);
        ok(call, "Profile created", profile(profile));
    }

    private void changeProfile(Call call, String userId, String profileId, String field, String value, String done) throws IOException {
        JsonObject profile = profileOf(userId, profileId);
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        if (value == null) {
            message(call, 422, "The new value is required.");
            return;
        }
        profile.addProperty(field, value);
        ok(call, done, profile(profile));
    }

    private void accessProfile(Call call, String userId, String profileId) throws IOException {
        JsonObject profile = profileOf(userId, profileId);
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        String pin = StubData.text(profile, "pin");
        // A profile with an empty pin opens without one. Otherwise the pin must match exactly or
        // the answer is 403.
        if (!pin.isEmpty() && !pin.equals(call.param("pin"))) {
            message(call, 403, "Incorrect PIN");
            return;
        }
        // All the user's profiles are cleared first, so at most one has activate_profile 1
        // afterwards. last_used is stored as epoch seconds in text form.
        owned("profiles", "user_id", userId).forEach(p -> p.getAsJsonObject().addProperty("activate_profile", 0));
        profile.addProperty("activate_profile", 1);
        profile.addProperty("last_used", String.valueOf(System.currentTimeMillis() / 1000));
        ok(call, "Access granted", profile(profile));
    }

    private void deleteProfile(Call call, String userId) throws IOException {
        JsonObject profile = profileOf(userId, call.param("profile_id"));
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        String profileId = StubData.text(profile, "profile_id");
        // The profile's favourites and parental controls go with it, so none are left pointing at
        // a missing profile_id.
        remove("profiles", "profile_id", profileId);
        remove("favorites", "profile_id", profileId);
        remove("parental_controls", "profile_id", profileId);
        ok(call, "Profile deleted", null);
    }

    private void favorites(Call call, String userId) throws IOException {
        if (call.method().equals("DELETE")) {
            JsonObject favorite = data.find("favorites", "favorite_id", call.param("favorite_id"));
            // A favourite that belongs to another user's profile answers 404, just like a missing
            // one.
            if (favorite == null || profileOf(userId, StubData.text(favorite, "profile_id")) == null) {
                message(call, 404, "Favorite not found");
                return;
            }
            remove("favorites", "favorite_id", StubData.text(favorite, "favorite_id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", true);
            reply.addProperty("message", "Favorite removed");
            reply.addProperty("favorite_id", StubData.text(favorite, "favorite_id"));
            call.json(200, reply);
            return;
        }
        JsonObject profile = profileOf(userId, call.param("profile_id"));
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        if (call.method().equals("GET")) {
            ok(call, "Favorites", owned("favorites", "profile_id", StubData.text(profile, "profile_id")));
            return;
        }
        JsonObject favorite = addFavorite(profile, call.param("content_type"), call.param("content_id"), call.param("content_url"));
        if (favorite == null) {
            message(call, 422, "The content type and content id are required.");
        } else {
            ok(call, "Favorite added", favorite);
        }
    }

    private void addBulkFavorites(Call call, String userId) throws IOException {
        JsonObject profile = profileOf(userId, call.param("profile_id"));
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        JsonArray added = new JsonArray();
        for (JsonElement e : JsonParser.parseString(call.param("favorites", "[]")).getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject favorite = addFavorite(profile, StubData.text(item, "content_type"), StubData.text(item, "content_id"), StubData.text(item, "content_url"));
            if (favorite != null) {
                added.add(favorite);
            }
        }
        ok(call, "Favorites added", added);
    }

    private void deleteBulkFavorites(Call call, String userId) throws IOException {
        int count = 0;
        for (JsonElement id : JsonParser.parseString(call.param("favorite_ids", "[]")).getAsJsonArray()) {
            JsonObject favorite = data.find("favorites", "favorite_id", id.getAsString());
            // Ids that are not found or belong to another user are skipped silently. count tells
            // how many were removed.
            if (favorite != null && profileOf(userId, StubData.text(favorite, "profile_id")) != null) {
                remove("favorites", "favorite_id", id.getAsString());
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", "Favorites removed");
        reply.addProperty("count", count);
        call.json(200, reply);
    }

    /** The profile's favourite of that content, added unless it is there; null without type or id. */
    private JsonObject addFavorite(JsonObject profile, String type, String contentId, String url) {
        if (empty(type) || empty(contentId)) {
            return null;
        }
        String profileId = StubData.text(profile, "profile_id");
        for (JsonElement e : owned("favorites", "profile_id", profileId)) {
            JsonObject favorite = e.getAsJsonObject();
            // Content already in the profile's favourites returns the stored record unchanged,
            // even when content_url differs.
            if (StubData.text(favorite, "content_type").equals(type) && StubData.text(favorite, "content_id").equals(contentId)) {
                return favorite;
            }
        }
        String id = nextId("favorites", "favorite_id", "f");
        JsonObject favorite = new JsonObject();
        favorite.addProperty("_id", id);
        favorite.addProperty("favorite_id", id);
        favorite.addProperty("profile_id", profileId);
        favorite.addProperty("content_type", type);
        favorite.addProperty("content_id", contentId);
        favorite.addProperty("content_url", url);
        favorite.add("imdb", null);
        favorite.add("tmdb", null);
        favorite.add("season", null);
        favorite.add("episode", null);
        data.add("favorites", favorite);
        return favorite;
    }

    private void parentalControl(Call call, String userId) throws IOException {
        JsonObject profile = profileOf(userId, call.param("profile_id"));
        if (profile == null) {
            message(call, 404, "Profile not found");
            return;
        }
        String profileId = StubData.text(profile, "profile_id");
        if (call.method().equals("GET")) {
            ok(call, "Parental controls", owned("parental_controls", "profile_id", profileId));
            return;
        }
        if (empty(call.param("category_id"))) {
            message(call, 422, "The category id field is required.");
            return;
        }
        JsonObject control = null;
        for (JsonElement e : owned("parental_controls", "profile_id", profileId)) {
            if (StubData.text(e.getAsJsonObject(), "category_id").equals(call.param("category_id"))) {
                control = e.getAsJsonObject();
            }
        }
        if (control == null) {
            String id = nextId("parental_controls", "control_id", "c");
            control = new JsonObject();
            control.addProperty("_id", id);
            control.addProperty("control_id", id);
            control.addProperty("profile_id", profileId);
            data.add("parental_controls", control);
        }
        // Every listed field is overwritten on each save, so a field left out of the request
        // becomes JSON null. lock and hide become false unless their text is "true", in any case.
        for (String key : new String[]{"content_type", "content_id", "content_url", "category_id", "category_title"}) {
            control.addProperty(key, call.param(key));
        }
        control.addProperty("lock", Boolean.parseBoolean(call.param("lock")));
        control.addProperty("hide", Boolean.parseBoolean(call.param("hide")));
        ok(call, "Parental control saved", control);
    }

    /** The user's profile with this id, or null. */
    private JsonObject profileOf(String userId, String profileId) {
        JsonObject profile = data.find("profiles", "profile_id", profileId);
        return profile != null && StubData.text(profile, "user_id").equals(userId) ? profile : null;
    }

    /** A profile as answered: with its favourite counts and an empty history. */
    private JsonObject profile(JsonObject profile) {
        JsonObject answer = profile.deepCopy();
        JsonObject favorite = counts();
        for (JsonElement e : owned("favorites", "profile_id", StubData.text(profile, "profile_id"))) {
            String type = StubData.text(e.getAsJsonObject(), "content_type");
            // Only live_tv, movie and show are counted, so a favourite of another type is left
            // out. history is always all zeros.
            if (favorite.has(type)) {
                favorite.addProperty(type, favorite.get(type).getAsInt() + 1);
            }
        }
        answer.add("favorite", favorite);
        answer.add("history", counts());
        return answer;
    }

    private static JsonObject counts() {
        JsonObject counts = new JsonObject();
        counts.addProperty("live_tv", 0);
        counts.addProperty("movie", 0);
        counts.addProperty("show", 0);
        return counts;
    }

    // ---------------------------------------------------------------- subtitles

    private void subtitles(Call call) throws IOException {
        String path = call.tail("/subtitles");
        if (path.startsWith("download/")) {
            JsonObject subtitle = data.find("subtitles", "IDSubtitle", path.substring("download/".length()));
            if (subtitle == null) {
                call.text(404, "text/plain", "Not found");
            } else {
                call.text(200, "text/plain; charset=utf-8", StubData.text(subtitle, "text"));
            }
            return;
        }
        String imdbId = null;
        for (String part : path.split("/")) {
            if (part.startsWith("imdbid-")) {
                // A path such as search/imdbid-tt0123/sublanguageid-eng yields 0123, which is
                // compared as text with IDMovieImdb. If several parts start with imdbid-, the last
                // one wins.
                imdbId = part.substring("imdbid-".length()).replaceFirst("^tt", "");
            }
        }
        if (!path.startsWith("search/") || imdbId == null) {
            call.text(404, "text/plain", "Not found: " + path);
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : data.list("subtitles")) {
            JsonObject subtitle = e.getAsJsonObject();
            if (StubData.text(subtitle, "IDMovieImdb").equals(imdbId)) {
                JsonObject item = subtitle.deepCopy();
                item.remove("text");
                // The file's text is left out of search results and is reached through
                // SubDownloadLink, which is built from this server's own base URL.
                item.addProperty("SubDownloadLink", call.base() + "/subtitles/download/" + StubData.text(subtitle, "IDSubtitle"));
                items.add(item);
            }
        }
        call.json(200, items);
    }

    // ---------------------------------------------------------------- helpers

    /** The user of the request's bearer token, or null. */
    private JsonObject signedIn(Call call, String tokens, String users) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        JsonObject token = data.find(tokens, "token", header.substring("Bearer ".length()));
        // Tokens are only ever added, by signIn on each login or register, so every token issued
        // keeps working while the data is in memory.
        return token == null ? null : data.find(users, "user_id", StubData.text(token, "user_id"));
    }

    /** Gives the user a new token and answers it with the user. */
    private void signIn(Call call, JsonObject user, String tokens, String done) throws IOException {
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("user_id", StubData.text(user, "user_id"));
        data.add(tokens, token);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", done);
        reply.addProperty("token", StubData.text(token, "token"));
        JsonObject answer = withoutPassword(user);
        answer.addProperty("token", StubData.text(token, "token"));
        reply.add("data", answer);
        call.json(200, reply);
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("reset_requested");
        return copy;
    }

    /** The records of list whose key is value. */
    private JsonArray owned(String list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.list(list)) {
            if (StubData.text(e.getAsJsonObject(), key).equals(value)) {
                found.add(e);
            }
        }
        return found;
    }

    private void remove(String list, String key, String value) {
        Iterator<JsonElement> it = data.list(list).iterator();
        while (it.hasNext()) {
            if (StubData.text(it.next().getAsJsonObject(), key).equals(value)) {
                it.remove();
            }
        }
    }

    /** prefix + one more than the highest number among the ids of list. */
    private String nextId(String list, String key, String prefix) {
        long max = 0;
        for (JsonElement e : data.list(list)) {
            // Only the digits of each id count, so with favourites f3 and f12 the next id is f13.
            // Ids without digits count as 0, and the whole list is scanned across all users.
            String id = StubData.text(e.getAsJsonObject(), key).replaceAll("\\D", "");
            if (!id.isEmpty()) {
                max = Math.max(max, Long.parseLong(id));
            }
        }
        return prefix + (max + 1);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void ok(Call call, String done, JsonElement answer) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        reply.addProperty("message", done);
        if (answer != null) {
            reply.add("data", answer);
        }
        call.json(200, reply);
    }

    private static void message(Call call, int status, String text) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.addProperty("message", text);
        call.json(status, reply);
    }

    private static void errors(Call call, String field, String text) throws IOException {
        JsonArray texts = new JsonArray();
        texts.add(text);
        JsonObject errors = new JsonObject();
        errors.add(field, texts);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", false);
        reply.add("errors", errors);
        // Field errors always answer 422, whichever field is named.
        call.json(422, reply);
    }
}
