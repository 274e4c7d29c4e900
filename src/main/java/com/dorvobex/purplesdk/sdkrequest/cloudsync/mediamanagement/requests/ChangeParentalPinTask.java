package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.ChangeParentalPinApiCall;
import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.lh6;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

public final class ChangeParentalPinTask extends cx5 implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeParentalPinTask(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        String newParentalPin = (String) third;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        yf5.p(newParentalPin, "newParentalPin");
        Map params = lh6.k(sxb.a("new_parental_pin", newParentalPin));
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.changeParentalPinUrl(baseUrl, profileId);
        PMediaMCloudLoginRequest.ChangeProfileParentalPinCallback callback = this.request.new ChangeProfileParentalPinCallback(this.request);
        xh0.e(repository.scope, null, null, new ChangeParentalPinApiCall(repository, url, params, callback, newParentalPin, profileId, null), 3, null);
        return h7c.a;
    }
}
