package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.qad;
import io.nn.neun.rmd;
import kotlin.jvm.functions.Function2;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

/**
 * Two-argument function of base URL and profile ID. It launches the request for that profile
 * without waiting.
 */
public final class GetProfileLambda extends cx5 implements Function2 {
    public final PMediaMCloudLoginRequest request;


    public GetProfileLambda(PMediaMCloudLoginRequest request) {
        super(2);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");

        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.H(baseUrl, profileId);
        PMediaMCloudLoginRequest.GetProfileByProfileIdCallback listener = this.request.new GetProfileByProfileIdCallback(this.request);

        // Throws here on a null repository, before anything is launched.
        repository.getClass();
        yf5.p(url, "url");
        yf5.p(listener, "callback");
        // This request sends no params. Only the URL and the listener reach the task.
        xh0.e(repository.c, null, null, new qad(repository, url, listener, null), 3, null);
        return h7c.a;
    }
}
