package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.e00;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.lh6;
import io.nn.neun.rmd;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

/**
 * Three-argument function of base URL, profile ID and new pin. It is shaped like the profile image
 * change but uses the key new_pin.
 */
public final class ChangeProfilePinLambda extends cx5 implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeProfilePinLambda(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        String newPin = (String) obj3;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        yf5.p(newPin, "newPin");
        // The pin is sent in params under new_pin. The profile ID goes only into the URL.
        Map<String, String> params = lh6.k(sxb.a("new_pin", newPin));

        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.x(baseUrl, profileId);
        PMediaMCloudLoginRequest.ChangeProfilePinCallback listener = this.request.new ChangeProfilePinCallback(this.request);

        repository.getClass();
        yf5.p(url, "url");
        yf5.p(profileId, "profileId");
        yf5.p(newPin, "newPin");
        yf5.p(params, "params");
        yf5.p(listener, "callback");
        // newPin and profileId go to the task again beside the params. They are the same values
        // already placed in the URL and the map.
        xh0.e(repository.c, null, null, new e00(repository, url, params, listener, newPin, profileId, null), 3, null);
        return h7c.a;
    }
}
