/*
 * Three-argument function that asks the server to change a profile's image. It takes a base URL, a
 * profile id and the new image string, and puts the image under "new_profile_image". It launches
 * ChangeProfileImageApiCall on the repository's scope, and a ChangeProfileImageCallback on the
 * owning request gets the result. invoke returns Unit without waiting for the call to finish.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.collections.MapsKt;
import io.nn.neun.ApiEndpoints;
import kotlin.TuplesKt;
import io.nn.neun.ChangeProfileImageApiCall;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ChangeProfileImageLambda extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeProfileImageLambda(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        String newImage = (String) obj3;

        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(newImage, "newImage");

        // A read-only map with one entry. For example, newImage "avatar3" gives
        // {new_profile_image=avatar3}.
        Map<String, String> params = MapsKt.mapOf(TuplesKt.to("new_profile_image", newImage));

        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.changeProfileImageUrl(baseUrl, profileId);
        // The callback is an inner instance of the same request object, so it reports back to the
        // request that started the change.
        PMediaMCloudLoginRequest.ChangeProfileImageCallback listener = this.request.new ChangeProfileImageCallback(this.request);

        // Throws NullPointerException when getPsMediaManagementCloudApiRepository returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(newImage, "newImage");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(listener, "callback");
        // newImage and profileId go to the API call twice: inside params and as separate
        // arguments. This lets the call use them apart from the request body.
        BuildersKt.launch(repository.scope, null, null, new ChangeProfileImageApiCall(repository, url, params, listener, newImage, profileId, null), 3, null);

        return Unit.INSTANCE;
    }
}
