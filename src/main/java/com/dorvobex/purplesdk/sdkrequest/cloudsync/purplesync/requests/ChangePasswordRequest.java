/*
 * Starts an asynchronous password change for a PCloudLoginRequest from a base URL, the current
 * password and the new password. invoke rejects null arguments and maps the passwords to the
 * current_password and new_password fields. It builds the endpoint URL from baseUrl and launches a
 * ChangePasswordCall on the API service obtained from the request. The callback is bound to the
 * same request, so the result flows back to it rather than through the return value.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import io.nn.neun.ChangePasswordCall;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Map;

public final class ChangePasswordRequest extends Lambda implements Function3 {
    public final PCloudLoginRequest request;

    public ChangePasswordRequest(PCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String currentPassword = (String) obj2;
        String newPassword = (String) obj3;
        // Each check throws an exception naming the argument, so a null never reaches the
        // parameter map.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(currentPassword, "currentPassword");
        Intrinsics.checkNotNullParameter(newPassword, "newPassword");
        // The map keys are the exact field names sent to the server; renaming them changes the
        // request body.
        Map params = MapsKt.mapOf(TuplesKt.to("current_password", currentPassword), TuplesKt.to("new_password", newPassword));
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.changePasswordUrl(baseUrl);
        ChangePasswordCloudUserCallback callback = new ChangePasswordCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new ChangePasswordCall(apiService, url, params, callback, null), 3, null);
        // Always Unit; nothing here waits for the call.
        return Unit.INSTANCE;
    }
}
