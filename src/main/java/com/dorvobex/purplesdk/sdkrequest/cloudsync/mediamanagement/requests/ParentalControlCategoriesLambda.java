package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.MNRequestParams;
import io.nn.neun.ApiEndpoints;
import kotlin.jvm.functions.Function2;
import io.nn.neun.ParentalControlCategoriesApiCall;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Two-argument function that fetches the parental-control categories for a profile. It takes a
 * base URL and a profile id and launches ParentalControlCategoriesApiCall on the repository's
 * scope. The result goes to a GetAllParentalControlToCloudListener that holds both the
 * MNRequestParams and the playlist request. invoke returns Unit once the call is launched.
 */
public final class ParentalControlCategoriesLambda extends Lambda implements Function2 {
    public final MNRequestParams config;
    public final PMediaMCloudPlaylistRequest request;

    public ParentalControlCategoriesLambda(PMediaMCloudPlaylistRequest request, MNRequestParams config) {
        super(2);
        this.request = request;
        this.config = config;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");

        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.parentalControlProfileUrl(baseUrl, profileId);
        // The listener gets the same config this lambda was built with, so the settings of the
        // caller reach the result handling.
        GetAllParentalControlToCloudListener listener = new GetAllParentalControlToCloudListener(this.config, this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(listener, "callback");
        BuildersKt.launch(repository.scope, null, null, new ParentalControlCategoriesApiCall(repository, url, listener, null), 3, null);

        return Unit.INSTANCE;
    }
}
