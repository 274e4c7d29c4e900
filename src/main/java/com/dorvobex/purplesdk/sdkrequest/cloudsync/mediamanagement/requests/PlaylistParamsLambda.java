package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.mh6;
import io.nn.neun.mn4;
import io.nn.neun.rfd;
import io.nn.neun.rmd;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function2;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

public final class PlaylistParamsLambda extends cx5 implements Function2 {
    public final mn4 config;
    public final PMediaMCloudLoginRequest request;

    public PlaylistParamsLambda(PMediaMCloudLoginRequest request, mn4 config) {
        super(2);
        this.config = config;
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String playlistId = (String) obj2;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(playlistId, "playlistId");

        // Params start with only playlist_id. deviceId is added afterwards, so this map must
        // accept puts.
        Map<String, Object> params = mh6.j0(sxb.a("playlist_id", playlistId));
        // A null device ID leaves the key out entirely rather than sending an empty value.
        String deviceId = this.config.f;
        if (deviceId != null) {
            params.put("deviceId", deviceId);
        }
        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.E(baseUrl);
        PMediaMCloudLoginRequest.CreateDefaultProfileCallback listener = this.request.new CreateDefaultProfileCallback(this.request);

        // Throws on a null repository before the request is launched.
        repository.getClass();
        yf5.p(url, "url");
        yf5.p(params, "params");
        yf5.p(listener, "callback");
        // This call returns at once. The listener receives the outcome later on the repository
        // scope.
        xh0.e(repository.c, null, null, new rfd(repository, url, params, listener, null), 3, null);
        return h7c.a;
    }
}
