package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.hmd;
import io.nn.neun.lh6;
import io.nn.neun.rmd;
import io.nn.neun.sxb;
import io.nn.neun.ufb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

/**
 * Three-argument function of base URL, profile ID and new image. It launches the update and
 * returns at once.
 */
public final class ChangeProfileImageLambda extends cx5 implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeProfileImageLambda(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        String newImage = (String) obj3;

        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        yf5.p(newImage, "newImage");

        // The image is sent under new_profile_image. The profile ID goes into the URL instead.
        Map<String, String> params = lh6.k(sxb.a("new_profile_image", newImage));

        hmd repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = rmd.s(baseUrl, profileId);
        PMediaMCloudLoginRequest.ChangeProfileImageCallback listener = this.request.new ChangeProfileImageCallback(this.request);

        repository.getClass();
        yf5.p(url, "url");
        // The profile ID and image are checked again because they are also passed to the task
        // separately.
        yf5.p(profileId, "profileId");
        yf5.p(newImage, "newImage");
        yf5.p(params, "params");
        yf5.p(listener, "callback");
        // newImage and profileId reach the task twice, once inside params and once as separate
        // arguments.
        xh0.e(repository.c, null, null, new ufb(repository, url, params, listener, newImage, profileId, null), 3, null);

        return h7c.a;
    }
}
