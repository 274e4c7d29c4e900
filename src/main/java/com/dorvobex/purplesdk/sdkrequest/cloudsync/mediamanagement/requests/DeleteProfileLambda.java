package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.rmd;
import io.nn.neun.t3c;
import kotlin.jvm.functions.Function2;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

/**
 * Two-argument function of base URL and profile ID. It launches the delete request and returns at
 * once.
 */
public final class DeleteProfileLambda extends cx5 implements Function2 {
    public final PMediaMCloudLoginRequest request;

    public DeleteProfileLambda(PMediaMCloudLoginRequest request) {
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
        String url = rmd.B(baseUrl, profileId);
        PMediaMCloudLoginRequest.DeleteProfileCallback listener = this.request.new DeleteProfileCallback(this.request);

        repository.getClass();
        yf5.p(url, "url");
        // profileId is checked again because the task also receives it apart from the URL.
        yf5.p(profileId, "profileId");
        yf5.p(listener, "callback");
        // No body or params are sent. The profile is named both in the URL and by the extra
        // argument.
        xh0.e(repository.c, null, null, new t3c(repository, url, listener, profileId, null), 3, null);
        return h7c.a;
    }
}
