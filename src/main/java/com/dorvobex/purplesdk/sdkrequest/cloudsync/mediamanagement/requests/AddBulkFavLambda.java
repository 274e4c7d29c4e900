/*
 * Two-argument function object that posts a bulk favourites payload to the cloud. invoke casts its
 * arguments to a base URL and a BulkFavouriteRequest, builds the bulk favourites endpoint from
 * that URL and launches an AddBulkFavouriteApiCall coroutine on the repository's scope, with an
 * AddBulkFavToCloudListener bound to the same request. It returns Unit right away, and the outcome
 * reaches only the listener.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.BulkFavouriteRequest;

import io.nn.neun.AddBulkFavouriteApiCall;
import io.nn.neun.BuildersKt;
import io.nn.neun.ApiEndpoints;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.Unit;

public final class AddBulkFavLambda extends Lambda implements Function2 {
    /**
     * The request supplies the repository, and it is also given to the listener.
     */
    public final PMediaMCloudPlaylistRequest request;

    public AddBulkFavLambda(PMediaMCloudPlaylistRequest request) {
        super(2);
        this.request = request;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        String baseUrl = (String) p1;
        BulkFavouriteRequest bulkFavourite = (BulkFavouriteRequest) p2;
        // A null argument throws here, before any network work is started.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(bulkFavourite, "bulkFavourite");

        MediaManagementCloudApiRepository repository = request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.addBulkFavoritesUrl(baseUrl);
        AddBulkFavToCloudListener callback = new AddBulkFavToCloudListener(request);
        // Runs the API call on the repository's coroutine scope with default context and start
        BuildersKt.launch(repository.scope, null, null, new AddBulkFavouriteApiCall(repository, url, bulkFavourite, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
