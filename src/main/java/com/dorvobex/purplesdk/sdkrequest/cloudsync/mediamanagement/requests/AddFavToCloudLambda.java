/*
 * Five-argument function object that adds one favourite to the cloud list. invoke casts the
 * arguments and rejects nulls. It then builds a body keyed by profile, content type, content id
 * and content URL, and launches an AddFavouriteApiCall on the repository's coroutine scope against
 * the favourites list endpoint. An AddFavToCloudListener holding the request and config receives
 * the result, and invoke itself returns Unit without waiting.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdknums.PSContentType;

import io.nn.neun.AddFavouriteApiCall;
import io.nn.neun.BuildersKt;
import io.nn.neun.ApiEndpoints;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.MapsKt;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.MNRequestParams;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Map;

public final class AddFavToCloudLambda extends Lambda implements Function5 {
    public final PMediaMCloudPlaylistRequest request;
    /**
     * The config is not read here; it is only passed on to the listener.
     */
    public final MNRequestParams config;

    public AddFavToCloudLambda(PMediaMCloudPlaylistRequest request, MNRequestParams config) {
        super(5);
        this.request = request;
        this.config = config;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5) {
        String baseUrl = (String) p1;
        String profileId = (String) p2;
        PSContentType contentType = (PSContentType) p3;
        String contentId = (String) p4;
        String contentUrl = (String) p5;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(contentUrl, "contentUrl");

        // The body has exactly these four keys. For example, content type travels as
        // contentType.getType(), not as the enum, so the server gets whatever that method returns.
        Map<String, Object> hMap = MapsKt.mapOf(TuplesKt.to("profile_id", profileId),
                TuplesKt.to("content_type", contentType.getType()),
                TuplesKt.to("content_id", contentId),
                TuplesKt.to("content_url", contentUrl));

        MediaManagementCloudApiRepository repository = request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.favoritesListUrl(baseUrl);
        // Each call gets its own listener, so concurrent adds don't share callback state.
        AddFavToCloudListener callback = new AddFavToCloudListener(request, config);
        // Runs the API call on the repository's coroutine scope with default context and start
        BuildersKt.launch(repository.scope, null, null, new AddFavouriteApiCall(repository, url, hMap, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
