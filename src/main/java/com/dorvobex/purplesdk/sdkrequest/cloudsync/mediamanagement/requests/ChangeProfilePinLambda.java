/*
 * Three-argument function that asks the server to change a profile's PIN. It takes a base URL, a
 * profile id and the new PIN string, and sends the PIN as the single "new_pin" parameter. It
 * launches ChangeProfilePinApiCall on the repository's scope, and a ChangeProfilePinCallback on
 * the owning login request gets the result. invoke returns Unit as soon as the coroutine is
 * launched.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ChangeProfilePinApiCall;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.collections.MapsKt;
import io.nn.neun.ApiEndpoints;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ChangeProfilePinLambda extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeProfilePinLambda(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        String newPin = (String) obj3;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(newPin, "newPin");
        // A read-only single-entry map. For example, newPin "4821" gives {new_pin=4821}. The PIN
        // stays a string, so leading zeros are kept.
        Map<String, String> params = MapsKt.mapOf(TuplesKt.to("new_pin", newPin));

        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.changePinUrl(baseUrl, profileId);
        // This callback is made fresh for every invocation and is tied to this.request.
        PMediaMCloudLoginRequest.ChangeProfilePinCallback listener = this.request.new ChangeProfilePinCallback(this.request);

        // Throws NullPointerException when the repository getter returned null.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(newPin, "newPin");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(listener, "callback");
        // The API call gets the new PIN and profile id as separate arguments as well as through
        // params.
        BuildersKt.launch(repository.scope, null, null, new ChangeProfilePinApiCall(repository, url, params, listener, newPin, profileId, null), 3, null);
        return Unit.INSTANCE;
    }
}
