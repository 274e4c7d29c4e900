/*
 * Six-argument function object that removes one favourite from the cloud. invoke casts and
 * null-checks its arguments and builds the removal URL from the base URL and favourite id. It then
 * launches a DeleteFavouriteApiCall with no body on the repository's coroutine scope. A
 * DeleteFavToCloudListener, holding the request, favourite id and config, receives the outcome.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdknums.PSContentType;

import io.nn.neun.BuildersKt;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.DeleteFavouriteApiCall;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.MNRequestParams;
import kotlin.Unit;

public final class DeleteFavLambda extends Lambda implements Function6 {
    public final PMediaMCloudPlaylistRequest request;
    public final MNRequestParams config;

    public DeleteFavLambda(PMediaMCloudPlaylistRequest request, MNRequestParams config) {
        super(6);
        this.request = request;
        this.config = config;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6) {
        String baseUrl = (String) p1;
        String favoriteId = (String) p2;
        PSContentType contentType = (PSContentType) p3;
        String contentIdOrSeriesId = (String) p4;
        // Unboxing means a null p5 throws NullPointerException here, before the explicit null
        // checks.
        boolean hIsSeries = (Boolean) p5;
        String hFavName = (String) p6;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(favoriteId, "favoriteId");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(contentIdOrSeriesId, "contentIdOrSeriesId");
        Intrinsics.checkNotNullParameter(hFavName, "hFavName");

        MediaManagementCloudApiRepository repository = request.getPsMediaManagementCloudApiRepository();
        // The favourite id goes into the URL, and no request body is built for the call.
        String url = ApiEndpoints.removeFavoriteUrl(baseUrl, favoriteId);
        // The listener gets the favourite id as well, so it can act on that entry once the
        // response arrives.
        DeleteFavToCloudListener callback = new DeleteFavToCloudListener(request, favoriteId, config);
        // Runs the API call on the repository's coroutine scope with default context and start
        BuildersKt.launch(repository.scope, null, null, new DeleteFavouriteApiCall(repository, url, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
