/*
 * Takes a base URL and a profile id, builds that profile's favorites URL, and launches an
 * AllFavoritesApiCall on the repository's coroutine scope. Unlike the login tasks, it sends no
 * parameter map. Its result goes to a GetAllFavToCloudListener built from the MNRequestParams
 * stored at construction and the playlist request, so those parameters travel with the response.
 */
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
    /**
     * Captured once at construction and handed to a new listener on every invoke.
     */
    public final MNRequestParams config;
    public final PMediaMCloudPlaylistRequest request;

    public FetchAllFavoritesTask(PMediaMCloudPlaylistRequest request, MNRequestParams config) {
        super(2);
        this.request = request;
        this.config = config;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        // Null arguments fail here, before the repository is looked up.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profileFavoritesUrl(baseUrl, profileId);
        GetAllFavToCloudListener callback = new GetAllFavToCloudListener(this.config, this.request);
        BuildersKt.launch(repository.scope, null, null, new AllFavoritesApiCall(repository, url, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
