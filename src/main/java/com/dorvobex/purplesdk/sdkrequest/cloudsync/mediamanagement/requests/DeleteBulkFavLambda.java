/*
 * Three-argument function that removes several favourites in the cloud in one request. It takes a
 * base URL, a list of favourite ids and a profile id, and serializes the ids with Gson into a JSON
 * body. It launches DeleteBulkFavouriteApiCall on the repository's scope, and a
 * DeleteBulkFavToCloudListener built around the playlist request gets the result. invoke returns
 * Unit without waiting.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.google.gson.Gson;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.collections.MapsKt;
import io.nn.neun.DeleteBulkFavouriteApiCall;
import okhttp3.RequestBody;
import io.nn.neun.ApiEndpoints;
import kotlin.TuplesKt;
import okhttp3.MediaType;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class DeleteBulkFavLambda extends Lambda implements Function3 {
    public final PMediaMCloudPlaylistRequest request;

    public DeleteBulkFavLambda(PMediaMCloudPlaylistRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        List<String> favList = (List) obj2;
        String profileId = (String) obj3;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(favList, "favList");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        // For example, favList ["12","40"] serializes to {"favorite_ids":["12","40"]}. An empty
        // list still sends {"favorite_ids":[]}.
        Map<String, Object> body = MapsKt.mapOf(TuplesKt.to("favorite_ids", favList));
        String json = new Gson().toJson(body);
        // Throws if Gson produced null instead of a JSON string.
        Intrinsics.checkNotNull(json);
        // No charset is given here. OkHttp encodes a String body as UTF-8 in that case and adds
        // charset=utf-8 to the content type.
        MediaType mediaType = MediaType.Companion.get("application/json");
        RequestBody requestBody = RequestBody.Companion.create(json, mediaType);
        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.deleteBulkFavoritesUrl(baseUrl);
        // This listener is a separate class that takes the request, not an inner class of it like
        // the login-request callbacks.
        DeleteBulkFavToCloudListener listener = new DeleteBulkFavToCloudListener(this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(listener, "callback");
        BuildersKt.launch(repository.scope, null, null, new DeleteBulkFavouriteApiCall(repository, url, requestBody, listener, null), 3, null);


        return Unit.INSTANCE;
    }
}
