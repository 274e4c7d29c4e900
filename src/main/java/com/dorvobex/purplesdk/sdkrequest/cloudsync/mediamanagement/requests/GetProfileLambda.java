package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.GetProfileApiCall;
import io.nn.neun.ApiEndpoints;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Two-argument function that fetches one profile by id. It takes a base URL and a profile id,
 * builds the profile URL from both, and launches GetProfileApiCall on the repository's scope. No
 * parameters or body are sent. A GetProfileByProfileIdCallback made on the owning login request
 * gets the result, and invoke returns Unit right away.
 */
public final class GetProfileLambda extends Lambda implements Function2 {
    public final PMediaMCloudLoginRequest request;


    public GetProfileLambda(PMediaMCloudLoginRequest request) {
        super(2);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");

        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profileUrl(baseUrl, profileId);
        // This callback is a new inner instance tied to this.request each time.
        PMediaMCloudLoginRequest.GetProfileByProfileIdCallback listener = this.request.new GetProfileByProfileIdCallback(this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(listener, "callback");
        BuildersKt.launch(repository.scope, null, null, new GetProfileApiCall(repository, url, listener, null), 3, null);
        return Unit.INSTANCE;
    }
}
