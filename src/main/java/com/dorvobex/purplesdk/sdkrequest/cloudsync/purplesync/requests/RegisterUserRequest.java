/*
 * Registers a new user for a PCloudLoginRequest from a base URL, first name, last name, email and
 * password. invoke checks all five strings, puts the last four into form fields, and builds the
 * registration URL from baseUrl. It launches a RegisterUserCall on the API service taken from the
 * request, with a callback tied to the same request. The result therefore arrives asynchronously
 * through that callback, not as a return value.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import io.nn.neun.RegisterUserCall;
import kotlin.Unit;

import java.util.Map;

public final class RegisterUserRequest extends Lambda implements Function5 {
    public final PCloudLoginRequest request;

    public RegisterUserRequest(PCloudLoginRequest request) {
        // The arity of 5 matches the five-argument invoke.
        super(5);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Arguments are positional, so callers must pass baseUrl, firstName, lastName, email and
        // password in exactly this order.
        String baseUrl = (String) obj;
        String firstName = (String) obj2;
        String lastName = (String) obj3;
        String email = (String) obj4;
        String password = (String) obj5;
        // Any null argument throws here, before anything is built or sent.
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(firstName, "firstName");
        Intrinsics.checkNotNullParameter(lastName, "lastName");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        // The keys first_name, last_name, email and password are the field names the server
        // receives.
        Map params = MapsKt.mapOf(TuplesKt.to("first_name", firstName), TuplesKt.to("last_name", lastName), TuplesKt.to("email", email), TuplesKt.to("password", password));
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.registerUrl(baseUrl);
        RegisterCloudUserCallback callback = new RegisterCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new RegisterUserCall(apiService, url, params, callback, null), 3, null);
        // Always Unit, returned without waiting for the call.
        return Unit.INSTANCE;
    }
}
