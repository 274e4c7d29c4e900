/*
 * Resets a password for a PCloudLoginRequest from a base URL, an email, a new password and a
 * confirmation. invoke checks all four strings and sends the last three as form fields. It
 * launches a ResetPasswordCall on the API service from the request, with a callback bound to the
 * same request that receives the outcome. Nothing here compares the two passwords; both values are
 * forwarded as given.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import io.nn.neun.ResetPasswordCall;
import kotlin.Unit;

import java.util.Map;

public final class ResetPasswordRequest extends Lambda implements Function4 {
    public final PCloudLoginRequest request;

    public ResetPasswordRequest(PCloudLoginRequest request) {
        // The arity of 4 matches the four-argument invoke.
        super(4);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // The order is positional: baseUrl, email, newPassword, then confirmPassword.
        String baseUrl = (String) obj;
        String email = (String) obj2;
        String newPassword = (String) obj3;
        String confirmPassword = (String) obj4;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        Intrinsics.checkNotNullParameter(confirmPassword, "confirmPassword");
        // Three fields are sent here, versus two for ChangePasswordRequest, and no current
        // password is included.
        Map params = MapsKt.mapOf(TuplesKt.to("email", email), TuplesKt.to("new_password", newPassword), TuplesKt.to("confirm_password", confirmPassword));
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.resetPasswordUrl(baseUrl);
        ResetPasswordCloudUserCallback callback = new ResetPasswordCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new ResetPasswordCall(apiService, url, params, callback, null), 3, null);
        // Returns immediately; the callback reports the result later.
        return Unit.INSTANCE;
    }
}
