package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.mn4;
import io.nn.neun.rmd;
import kotlin.jvm.functions.Function2;
import io.nn.neun.v8d;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

/**
 * Two-argument function of base URL and profile ID. It launches the cloud request and returns
 * without waiting for the result.
 */
public final class ParentalControlCategoriesLambda extends cx5 implements Function2 {
    public final mn4 config;
    public final PMediaMCloudPlaylistRequest request;

    public ParentalControlCategoriesLambda(PMediaMCloudPlaylistRequest request, mn4 config) {
        super(2);
        this.request = request;
        this.config = config;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");

        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.F(baseUrl, profileId);
        GetAllParentalControlToCloudListener listener = new GetAllParentalControlToCloudListener(this.config, this.request);

        // Throws here on a null repository, before the coroutine is launched.
        repository.getClass();
        yf5.p(url, "url");
        yf5.p(listener, "callback");
        // Runs on the repository's own scope, so the listener hears the result later, not this
        // caller.
        xh0.e(repository.c, null, null, new v8d(repository, url, listener, null), 3, null);

        return h7c.a;
    }
}
