package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.DeleteProfileApiCall;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Two-argument function that asks the server to delete one profile. It takes a base URL and a
 * profile id, builds the delete URL from both, and launches DeleteProfileApiCall on the
 * repository's coroutine scope. A DeleteProfileCallback on the owning PMediaMCloudLoginRequest
 * gets the outcome. No request body or parameter map is sent, and invoke returns Unit without
 * waiting.
 */
public final class DeleteProfileLambda extends Lambda implements Function2 {
    public final PMediaMCloudLoginRequest request;

    public DeleteProfileLambda(PMediaMCloudLoginRequest request) {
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
        String url = ApiEndpoints.deleteProfileUrl(baseUrl, profileId);
        PMediaMCloudLoginRequest.DeleteProfileCallback listener = this.request.new DeleteProfileCallback(this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(listener, "callback");
        // The profile id goes in as its own argument as well as inside the URL, so the call can
        // pass it on with the result.
        BuildersKt.launch(repository.scope, null, null, new DeleteProfileApiCall(repository, url, listener, profileId, null), 3, null);
        return Unit.INSTANCE;
    }
}
