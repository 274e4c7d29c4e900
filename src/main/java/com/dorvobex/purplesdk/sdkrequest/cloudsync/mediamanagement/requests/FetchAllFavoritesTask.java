package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.AllFavoritesApiCall;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MNRequestParams;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

public final class FetchAllFavoritesTask extends Lambda implements Function2 {
    public final MNRequestParams $callback;
    public final PMediaMCloudPlaylistRequest request;

    public FetchAllFavoritesTask(PMediaMCloudPlaylistRequest request, MNRequestParams callback) {
        super(2);
        this.request = request;
        this.$callback = callback;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        ApiRepository repository = this.request.getPSMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profileFavoritesUrl(baseUrl, profileId);
        GetAllFavToCloudListener callback = new GetAllFavToCloudListener(this.$callback, this.request);
        BuildersKt.launch(repository.scope, null, null, new AllFavoritesApiCall(repository, url, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
