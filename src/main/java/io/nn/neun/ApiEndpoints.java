/*
 * Builds request addresses and multipart form bodies for the server's endpoints, and turns the
 * JSON body of a failed response into an exception object. Player-API addresses start from url
 * plus "/player_api.php" and add credentials and an action as query text. The "/play/b2c/v1/"
 * addresses end with a token query parameter. The account, profile and favorites addresses append
 * a bare path segment to url. The two parse methods read the ResponseBody once and return, not
 * throw, an exception describing the error, falling back to EmptyResult.
 */
package io.nn.neun;

import com.dorvobex.purplesdk.sdknums.PSStreamType;

import java.util.Iterator;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is abstract and all of its members are static, so callers use it without an instance
 * and no state is shared between calls.
 */
public abstract class ApiEndpoints {
    /**
     * Joins url and "/player_api.php" without checking for a separator, so url is expected to have
     * no trailing slash: "h" gives "h/player_api.php".
     */
    public static final String getPlayerApiUrl(String url) {
        String format = String.format("%s%s", url, "/player_api.php");
        return format;
    }

    /**
     * Adds username and password as query parameters: "h", "u" and "p" give
     * "h/player_api.php?username=u&password=p". The other player-API builders start from this
     * string and append further parameters with "&".
     */
    public static final String playerApiUrl(String url, String un, String pwd) {
        String format = String.format("%s%s?%s=%s&%s=%s", url, "/player_api.php", "username", un, "password", pwd);
        return format;
    }

    /**
     * Builds a per-item request on top of playerApiUrl. The action value comes from
     * psStreamType.getInfo() and the name of the id parameter depends on the type.
     */
    public static final String streamActionUrl(String url, String un, String pwd, PSStreamType psStreamType, String streamId) {
        Object[] args = new Object[5];
        args[0] = playerApiUrl(url, un, pwd);
        args[1] = "action";
        args[2] = psStreamType.getInfo();
        // vod_id is the fallback for every type other than SERIES and CATCHUP. For SERIES with id
        // "7" the result ends "&action=<getInfo() value>&series_id=7".
        String idKey = "vod_id";
        switch (psStreamType) {
            case SERIES:
                idKey = "series_id";
                break;
            case CATCHUP:
                idKey = "stream_id";
                break;
            default:
                break;
        }
        args[3] = idKey;
        args[4] = streamId;
        // The five args fill the five placeholders in order: base URL, "action", the action value,
        // the id key and the id.
        String format = String.format("%s&%s=%s&%s=%s", args);
        return format;
    }

    /**
     * Adds any action the caller passes to the credential URL. Action "x" gives a result ending
     * "?username=u&password=p&action=x".
     */
    public static final String actionUrl(String url, String un, String pwd, String action) {
        String format = String.format("%s&%s=%s", playerApiUrl(url, un, pwd), "action", action);
        return format;
    }

    /**
     * Token-based EPG address: "h" and token "t" give "h/play/b2c/v1/xml-epg?token=t".
     */
    public static final String xmlEpgUrl(String url, String token) {
        String format = String.format("%s%s%s?token=%s", url, "/play/b2c/v1/", "xml-epg", token);
        return format;
    }

    /**
     * Returns a form body with the single part is_code=true and no other fields.
     */
    public static final MultipartBody createCodeParams() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("is_code", "true");
        return builder.build();
    }

    /**
     * Form-body counterpart of streamActionUrl. It carries the same four values as multipart
     * parts, in the order username, password, action and id.
     */
    public static final MultipartBody buildStreamQuery(PSStreamType psStreamType, String streamId, String username, String password) {
        MultipartBody.Builder formBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", username).addFormDataPart("password", password).addFormDataPart("action", psStreamType.getInfo());
        // Mirrors the switch in streamActionUrl, so the URL form and the body form name the id the
        // same way. vod_id covers all types except SERIES and CATCHUP.
        String idKey = "vod_id";
        switch (psStreamType) {
            case SERIES:
                idKey = "series_id";
                break;
            case CATCHUP:
                idKey = "stream_id";
                break;
            default:
                break;
        }
        // The id part goes last, after the switch has settled its key.
        return formBuilder
                .addFormDataPart(idKey, streamId)
                .build();
    }

    /**
     * Lists the content of one stream type: "h", "t" and "movies" give
     * "h/play/b2c/v1/content/movies?token=t".
     */
    public static final String contentUrl(String url, String token, String streamType) {
        String format = String.format("%s%s%s/%s?token=%s", url, "/play/b2c/v1/", "content", streamType, token);
        return format;
    }

    /**
     * Same path as contentUrl, with the item id added as an extra segment before the token:
     * "h/play/b2c/v1/content/movies/5?token=t".
     */
    public static final String contentItemUrl(String url, String token, String streamType, String streamId) {
        String format = String.format("%s%s%s/%s/%s?token=%s", url, "/play/b2c/v1/", "content", streamType, streamId, token);
        return format;
    }

    /**
     * Searches one stream type by actorName. Page 1 and 100 results per page are fixed, so this
     * method can only reach the first 100 matches. The Integer values fill the two %d
     * placeholders.
     */
    public static final String contentSearchUrl(String url, String token, String streamType, String actorName) {
        String format = String.format("%s%s%s/%s?search=%s&page=%d&per_page=%d&token=%s", url, "/play/b2c/v1/", "content", streamType, actorName, Integer.valueOf(1), Integer.valueOf(100), token);
        return format;
    }

    /**
     * Category list for a stream type, with the same layout as contentUrl but "categories" in
     * place of "content".
     */
    public static final String categoriesUrl(String url, String token, String streamType) {
        String format = String.format("%s%s%s/%s?token=%s", url, "/play/b2c/v1/", "categories", streamType, token);
        return format;
    }

    /**
     * Unlike the other "/play/b2c/v1/" builders, the auth address carries no token or other query
     * string.
     */
    public static final String authUrl(String url) {
        String format = String.format("%s%s%s", url, "/play/b2c/v1/", "auth");
        return format;
    }

    /**
     * From here on the segment is appended with no separator, so url must already end with "/".
     * "h/api/" gives "h/api/login", while "h/api" would give "h/apilogin".
     */
    public static final String loginUrl(String url) {
        String format = String.format("%s%s", url, "login");
        return format;
    }

    /**
     * Produces exactly the same string as loginUrl.
     */
    public static final String loginAltUrl(String url) {
        String format = String.format("%s%s", url, "login");
        return format;
    }

    /**
     * Appends "register" directly, so with base "h/api/" the result is "h/api/register".
     */
    public static final String registerUrl(String url) {
        String format = String.format("%s%s", url, "register");
        return format;
    }

    /**
     * Produces exactly the same string as registerUrl.
     */
    public static final String registerAltUrl(String url) {
        String format = String.format("%s%s", url, "register");
        return format;
    }

    /**
     * Like the other bare-segment builders, it relies on url ending in "/".
     */
    public static final String forgotPasswordUrl(String url) {
        String format = String.format("%s%s", url, "forgot-password");
        return format;
    }

    public static final String resetPasswordUrl(String url) {
        String format = String.format("%s%s", url, "reset-password");
        return format;
    }

    public static final String changePasswordUrl(String url) {
        String format = String.format("%s%s", url, "change-password");
        return format;
    }

    public static final String addDeviceUrl(String url) {
        String format = String.format("%s%s", url, "add-device");
        return format;
    }

    /**
     * Appends the segment "device-active" to url with no query string.
     */
    public static final String deviceActiveUrl(String url) {
        String format = String.format("%s%s", url, "device-active");
        return format;
    }

    public static final String addPlaylistsUrl(String url) {
        String format = String.format("%s%s", url, "add-playlists");
        return format;
    }

    public static final String getDeviceUrl(String url) {
        String format = String.format("%s%s", url, "get-device");
        return format;
    }

    public static final String getPlanUrl(String url) {
        String format = String.format("%s%s", url, "get-plan");
        return format;
    }

    /**
     * The profile id goes in the query: "h/" and "3" give "h/profiles?profile_id=3".
     */
    public static final String profileUrl(String url, String profileId) {
        String format = String.format("%s%s%s", url, "profiles?profile_id=", profileId);
        return format;
    }

    /**
     * Produces the same string as profilesListUrl.
     */
    public static final String profilesUrl(String url) {
        String format = String.format("%s%s", url, "profiles");
        return format;
    }

    /**
     * Here the profile id goes in the path instead: "h/" and "3" give
     * "h/profiles/3/change_profile_image".
     */
    public static final String changeProfileImageUrl(String url, String profileId) {
        String format = String.format("%s%s%s/change_profile_image", url, "profiles/", profileId);
        return format;
    }

    public static final String changePinUrl(String url, String profileId) {
        String format = String.format("%s%s%s/change_pin", url, "profiles/", profileId);
        return format;
    }

    /**
     * No profile id appears in the address: "h/" gives "h/profiles/rename".
     */
    public static final String renameProfileUrl(String url) {
        String format = String.format("%s%s/rename", url, "profiles");
        return format;
    }

    public static final String parentalControlUrl(String url) {
        String format = String.format("%s%s", url, "parental_control");
        return format;
    }

    /**
     * Query form of the parental-control address: "h/" and "3" give
     * "h/parental_control?profile_id=3".
     */
    public static final String parentalControlProfileUrl(String url, String profileId) {
        String format = String.format("%s%s%s", url, "parental_control?profile_id=", profileId);
        return format;
    }

    /**
     * Path form with the id as a segment: "h/" and "3" give "h/profiles/3/change_parental_pin".
     */
    public static final String changeParentalPinUrl(String url, String profileId) {
        String format = String.format("%s%s%s/change_parental_pin", url, "profiles/", profileId);
        return format;
    }

    public static final String favoritesListUrl(String url) {
        String format = String.format("%s%s", url, "favorites");
        return format;
    }

    public static final String profilesListUrl(String url) {
        String format = String.format("%s%s", url, "profiles");
        return format;
    }

    /**
     * Same segment as favoritesListUrl, narrowed by a profile_id query: "h/" and "3" give
     * "h/favorites?profile_id=3".
     */
    public static final String profileFavoritesUrl(String url, String profileId) {
        String format = String.format("%s%s?profile_id=%s", url, "favorites", profileId);
        return format;
    }

    /**
     * The bulk add and bulk delete addresses differ only in their segment name.
     */
    public static final String addBulkFavoritesUrl(String url) {
        String format = String.format("%s%s", url, "add_bulk_favorites");
        return format;
    }

    public static final String deleteBulkFavoritesUrl(String url) {
        String format = String.format("%s%s", url, "delete_bulk_favorites");
        return format;
    }

    /**
     * The delete action is a path segment and the id is a query parameter: "h/" and "3" give
     * "h/profiles/delete?profile_id=3".
     */
    public static final String deleteProfileUrl(String url, String profileId) {
        String format = String.format("%s%s%s", url, "profiles/delete?profile_id=", profileId);
        return format;
    }

    /**
     * The "profiles/" text is part of the format string itself: "h/" and "3" give
     * "h/profiles/3/access".
     */
    public static final String profileAccessUrl(String url, String profileId) {
        String format = String.format("%sprofiles/%s/%s", url, profileId, "access");
        return format;
    }

    public static final String defaultProfileUrl(String url) {
        String format = String.format("%s%s", url, "profiles/default");
        return format;
    }

    /**
     * Same segment as favoritesListUrl, told apart by the favorite_id key: "h/" and "9" give
     * "h/favorites?favorite_id=9".
     */
    public static final String removeFavoriteUrl(String url, String favouriteId) {
        String format = String.format("%s%s?favorite_id=%s", url, "favorites", favouriteId);
        return format;
    }

    /**
     * Unlike the others, url is used as a complete address and "?" is added to it, so url should
     * carry no query of its own. "h" gives "h?userid=<id>&pwd=<pin>".
     */
    public static final String credentialsUrl(String url, String id, String pin) {
        String format = String.format("%s?%s=%s&%s=%s", url, "userid", id, "pwd", pin);
        return format;
    }

    /**
     * Form-body version of the two credential parameters from playerApiUrl, sent with username
     * first and then password.
     */
    public static final MultipartBody credentialsQuery(String un, String pwd) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("username", un)
                .addFormDataPart("password", pwd)
                .build();
    }

    // Turns the JSON error payload of a failed response into an exception carrying its message.
    public static final Exception parseApiError(ResponseBody response) {
        // Any failure lands in the catch and yields EmptyResult instead of propagating: an
        // unreadable body, text that is not a JSON object, or a value of the wrong type.
        try {
            // ResponseBody.string() reads the whole body and closes it, so the caller cannot read
            // the same body again afterwards.
            String body = response.string();
            JSONObject json = new JSONObject(body);
            // Top-level keys are checked in a fixed order: errors, then message, then msg, then
            // error. Only the first key present is examined.
            if (json.has("errors")) {
                JSONObject errors = json.getJSONObject("errors");
                // Only the first field name found in this chain is used, and only the first entry
                // of its array. If that array is empty, later names are not tried, so
                // {"errors":{"email":[],"password":["x"]}} gives EmptyResult. An errors object
                // holding none of these names also ends in EmptyResult.
                if (errors.has("email")) {
                    JSONArray fieldErrors = errors.getJSONArray("email");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("new_password")) {
                    JSONArray fieldErrors = errors.getJSONArray("new_password");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("device_title")) {
                    JSONArray fieldErrors = errors.getJSONArray("device_title");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("playlist_id")) {
                    JSONArray fieldErrors = errors.getJSONArray("playlist_id");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("username")) {
                    JSONArray fieldErrors = errors.getJSONArray("username");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("password")) {
                    JSONArray fieldErrors = errors.getJSONArray("password");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("dns")) {
                    JSONArray fieldErrors = errors.getJSONArray("dns");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("dns_id")) {
                    JSONArray fieldErrors = errors.getJSONArray("dns_id");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                }
            } else if (json.has("message")) {
                // A string becomes the exception text directly and an object is flattened below.
                // Any other value type, such as a number or an array, falls through to
                // EmptyResult.
                Object message = json.get("message");
                if (message instanceof String) {
                    return new ApiException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    // Each key must map to an array, and each entry becomes one line made of the
                    // key as returned by StringUtils.capitalize, ": " and the entry, ending in
                    // "\n". So {"name":["a","b"]} adds two lines. A key whose value is not an
                    // array throws and ends in EmptyResult through the catch.
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiException(text);
                }
            } else if (json.has("msg")) {
                // msg is handled exactly like message, with the same string and object shapes.
                Object message = json.get("msg");
                if (message instanceof String) {
                    return new ApiException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiException(text);
                }
            } else if (json.has("error")) {
                // error is handled exactly like message and msg.
                Object message = json.get("error");
                if (message instanceof String) {
                    return new ApiException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiException(text);
                }
            }
            // Reached when none of the recognized keys applies, or when a matched value has a
            // shape that none of the branches handles.
            return new EmptyResult();
        } catch (Exception e) {
            // Returning EmptyResult here means callers get one object type for both unparseable
            // bodies and bodies with no recognized error.
            return new EmptyResult();
        }
    }

    // Same as parseApiError, but some message payloads map to ApiMessageException instead.
    public static final Exception parseApiErrorAlt(ResponseBody response) {
        // Parsing, key order and fallbacks are the same as in parseApiError. Only the exception
        // type differs, depending on the branch.
        try {
            String body = response.string();
            JSONObject json = new JSONObject(body);
            if (json.has("errors")) {
                JSONObject errors = json.getJSONObject("errors");
                if (errors.has("email")) {
                    JSONArray fieldErrors = errors.getJSONArray("email");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("new_password")) {
                    JSONArray fieldErrors = errors.getJSONArray("new_password");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("device_title")) {
                    JSONArray fieldErrors = errors.getJSONArray("device_title");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("playlist_id")) {
                    JSONArray fieldErrors = errors.getJSONArray("playlist_id");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("username")) {
                    JSONArray fieldErrors = errors.getJSONArray("username");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("password")) {
                    JSONArray fieldErrors = errors.getJSONArray("password");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("dns")) {
                    JSONArray fieldErrors = errors.getJSONArray("dns");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                } else if (errors.has("dns_id")) {
                    JSONArray fieldErrors = errors.getJSONArray("dns_id");
                    if (fieldErrors.length() > 0) {
                        String firstError = fieldErrors.getString(0);
                        return new ApiException(firstError);
                    }
                }
            } else if (json.has("message")) {
                // A plain string under message still gives ApiException here. Only the flattened
                // object form gives ApiMessageException.
                Object message = json.get("message");
                if (message instanceof String) {
                    return new ApiException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiMessageException(text);
                }
            } else if (json.has("msg")) {
                // Under msg, both the string and the object shape give ApiMessageException.
                Object message = json.get("msg");
                if (message instanceof String) {
                    return new ApiMessageException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiMessageException(text);
                }
            } else if (json.has("error")) {
                // Under error, a string gives ApiException and an object gives
                // ApiMessageException.
                Object message = json.get("error");
                if (message instanceof String) {
                    return new ApiException(message.toString());
                }
                if (message instanceof JSONObject) {
                    JSONObject messageObject = (JSONObject) message;
                    StringBuilder builder = new StringBuilder();
                    Iterator<String> keys = messageObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONArray values = messageObject.getJSONArray(key);
                        int length = values.length();
                        for (int i = 0; i < length; i++) {
                            builder.append(StringUtils.capitalize(key) + ": " + values.getString(i) + "\n");
                        }
                    }
                    String text = builder.toString();
                    return new ApiMessageException(text);
                }
            }
            // Same fallback as parseApiError when no recognized key or shape matches.
            return new EmptyResult();
        } catch (Exception e) {
            return new EmptyResult();
        }
    }
}
