package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.mh6;
import io.nn.neun.mn4;
import io.nn.neun.rmd;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function2;
import io.nn.neun.xh0;
import io.nn.neun.yf5;
import io.nn.neun.zb3;

import java.util.Map;

public final class AccessProfileLambda extends cx5 implements Function2 {
    public final mn4 config;
    public final PMediaMCloudLoginRequest request;

    public AccessProfileLambda(PMediaMCloudLoginRequest request, mn4 config) {
        super(2);
        this.config = config;
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        // The pin is read from the callback object's field and sent as its String.valueOf text
        // under the key pin.
        Map<String, String> params = mh6.j0(sxb.a("pin", String.valueOf(this.config.j)));
        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.e(baseUrl, profileId);
        PMediaMCloudLoginRequest.AccessProfileCallback listener = this.request.new AccessProfileCallback(this.request);
        // Throws on a null repository before anything is launched.
        repository.getClass();
        yf5.p(url, "url");
        yf5.p(params, "params");
        yf5.p(listener, "callback");
        // Fire and forget on the repository scope. The value returned here does not reflect
        // whether the request succeeds.
        xh0.e(repository.c, null, null, new zb3(repository, url, params, listener, null), 3, null);
        return h7c.a;
    }
}
