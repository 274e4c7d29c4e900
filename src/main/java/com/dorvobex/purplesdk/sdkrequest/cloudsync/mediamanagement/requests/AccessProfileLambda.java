/*
 * Two-argument function that asks to open a profile with a PIN. It takes a base URL and a profile
 * id, builds a "pin" parameter from the stored MNRequestParams, and launches AccessProfileApiCall
 * on the repository's coroutine scope. The result goes to an AccessProfileCallback bound to the
 * owning PMediaMCloudLoginRequest. invoke returns Unit once the launch is made and does not wait
 * for the network call.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import io.nn.neun.MediaManagementCloudApiRepository;
import kotlin.collections.MapsKt;
import io.nn.neun.MNRequestParams;
import io.nn.neun.ApiEndpoints;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function2;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import io.nn.neun.AccessProfileApiCall;

import java.util.Map;

public final class AccessProfileLambda extends Lambda implements Function2 {
    /**
     * The PIN is read from this object each time invoke runs, not when the lambda is built.
     */
    public final MNRequestParams config;
    public final PMediaMCloudLoginRequest request;

    public AccessProfileLambda(PMediaMCloudLoginRequest request, MNRequestParams config) {
        super(2);
        this.config = config;
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String profileId = (String) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(profileId, "profileId");
        // String.valueOf turns m_pin into text, so the map holds a single "pin" entry whose value
        // is a string. The map is mutable, but nothing here adds to it.
        Map<String, String> params = MapsKt.mutableMapOf(TuplesKt.to("pin", String.valueOf(this.config.m_pin)));
        MediaManagementCloudApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.profileAccessUrl(baseUrl, profileId);
        // A new callback is made for every call. It is an inner instance of the same request that
        // supplied the repository.
        PMediaMCloudLoginRequest.AccessProfileCallback listener = this.request.new AccessProfileCallback(this.request);
        // Throws NullPointerException when the repository getter returns null, before any URL or
        // callback is checked.
        repository.getClass();
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(listener, "callback");
        // Launching is the last step, so every argument has been checked before the call starts.
        BuildersKt.launch(repository.scope, null, null, new AccessProfileApiCall(repository, url, params, listener, null), 3, null);
        return Unit.INSTANCE;
    }
}
