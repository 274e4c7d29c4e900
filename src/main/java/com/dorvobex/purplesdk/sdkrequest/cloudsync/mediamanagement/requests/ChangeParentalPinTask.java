/*
 * Takes a base URL, a profile id and a new parental PIN, builds a one-entry map keyed
 * new_parental_pin, and starts a ChangeParentalPinApiCall on the repository's coroutine scope to
 * change that profile's PIN. The result goes to a ChangeProfileParentalPinCallback tied to the
 * owning login request.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.ChangeParentalPinApiCall;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ChangeParentalPinTask extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public ChangeParentalPinTask(PMediaMCloudLoginRequest request) {
        // The arity given to Lambda matches the three arguments that Function3's invoke receives.
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        String baseUrl = (String) first;
        String profileId = (String) second;
        String newParentalPin = (String) third;
        // A null argument fails here with an exception naming the parameter, before any request is
        // built.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        Intrinsics.checkNotNullParameter(newParentalPin, "newParentalPin");
        Map params = MapsKt.mapOf(TuplesKt.to("new_parental_pin", newParentalPin));
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.changeParentalPinUrl(baseUrl, profileId);
        // The callback is created as an inner instance of the same request it is also passed, so
        // it acts on the request that holds the repository.
        PMediaMCloudLoginRequest.ChangeProfileParentalPinCallback callback = this.request.new ChangeProfileParentalPinCallback(this.request);
        // launch returns at once, so invoke hands back Unit while the PIN change is still running;
        // the new PIN and the profile id are given to the call alongside the map.
        BuildersKt.launch(repository.scope, null, null, new ChangeParentalPinApiCall(repository, url, params, callback, newParentalPin, profileId, null), 3, null);
        return Unit.INSTANCE;
    }
}
