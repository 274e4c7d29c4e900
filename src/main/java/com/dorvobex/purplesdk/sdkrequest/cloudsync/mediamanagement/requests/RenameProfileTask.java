package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.RenameProfileApiCall;
import io.nn.neun.cx5;
import io.nn.neun.h7c;
import kotlin.Pair;
import io.nn.neun.mh6;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

public final class RenameProfileTask extends cx5 implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public RenameProfileTask(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        String profileName = (String) third;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        yf5.p(profileName, "profileName");
        Map params = mh6.W(new Pair[]{sxb.a("profile_id", profileId), sxb.a("profile_name", profileName)});
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.renameProfileUrl(baseUrl);
        PMediaMCloudLoginRequest.RenameProfileCallback callback = this.request.new RenameProfileCallback(this.request);
        xh0.e(repository.scope, null, null, new RenameProfileApiCall(repository, url, params, callback, null), 3, null);
        return h7c.a;
    }
}
