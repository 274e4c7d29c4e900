package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.AllFavoritesApiCall;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.cx5;
import io.nn.neun.h7c;
import io.nn.neun.mn4;
import kotlin.jvm.functions.Function2;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

public final class FetchAllFavoritesTask extends cx5 implements Function2 {
    public final mn4 config;
    public final PMediaMCloudPlaylistRequest request;

    public FetchAllFavoritesTask(PMediaMCloudPlaylistRequest request, mn4 config) {
        super(2);
        this.request = request;
        this.config = config;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        yf5.p(baseUrl, "baseUrl");
        yf5.p(profileId, "profileId");
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profileFavoritesUrl(baseUrl, profileId);
        GetAllFavToCloudListener callback = new GetAllFavToCloudListener(this.config, this.request);
        xh0.e(repository.scope, null, null, new AllFavoritesApiCall(repository, url, callback, null), 3, null);
        return h7c.a;
    }
}
