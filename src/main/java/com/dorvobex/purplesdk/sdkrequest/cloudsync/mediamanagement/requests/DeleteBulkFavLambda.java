package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.google.gson.Gson;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.lh6;
import io.nn.neun.njd;
import okhttp3.RequestBody;
import io.nn.neun.rmd;
import io.nn.neun.sxb;
import okhttp3.MediaType;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.List;
import java.util.Map;

public final class DeleteBulkFavLambda extends cx5 implements Function3 {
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
        yf5.p(baseUrl, "baseUrl");
        yf5.p(favList, "favList");
        yf5.p(profileId, "profileId");
        // The body is a JSON object with one key, favorite_ids, holding the list. An empty list
        // still sends an empty array.
        Map<String, Object> body = lh6.k(sxb.a("favorite_ids", favList));
        String json = new Gson().toJson(body);
        // Serialised with a new Gson on each call and sent as a raw application/json body, not as
        // form params.
        yf5.m(json);
        MediaType mediaType = MediaType.Companion.get("application/json");
        RequestBody requestBody = RequestBody.Companion.create(json, mediaType);
        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.I(baseUrl);
        DeleteBulkFavToCloudListener listener = new DeleteBulkFavToCloudListener(this.request);

        // Throws on a null repository before the launch.
        repository.getClass();
        yf5.p(url, "url");
        yf5.p(requestBody, "requestBody");
        yf5.p(listener, "callback");
        // Returns before the delete completes. Only the listener learns the outcome.
        xh0.e(repository.c, null, null, new njd(repository, url, requestBody, listener, null), 3, null);


        return h7c.a;
    }
}
