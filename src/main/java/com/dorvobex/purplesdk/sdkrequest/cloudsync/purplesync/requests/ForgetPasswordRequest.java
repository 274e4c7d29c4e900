/*
 * Requests a forgotten-password action for an email address on behalf of a PCloudLoginRequest.
 * invoke checks the base URL and the email, wraps the email as the only form parameter, and builds
 * the endpoint URL. It then launches a ForgetPasswordCall on the API service taken from the
 * request, with a callback tied to the same request that receives the outcome.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import io.nn.neun.ForgetPasswordCall;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.Unit;

import java.util.Map;

public final class ForgetPasswordRequest extends Lambda implements Function2 {
    public final PCloudLoginRequest request;

    public ForgetPasswordRequest(PCloudLoginRequest request) {
        super(2);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        String email = (String) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(email, "email");
        // A single-entry map is enough here, since the email is the only value sent.
        Map params = MapsKt.mapOf(TuplesKt.to("email", email));
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.forgotPasswordUrl(baseUrl);
        ForgetPasswordCloudUserCallback callback = new ForgetPasswordCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new ForgetPasswordCall(apiService, url, params, callback, null), 3, null);
        // Returns before the call completes; the callback reports the result.
        return Unit.INSTANCE;
    }
}
