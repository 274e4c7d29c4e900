/*
 * Registers a new user. After checking its three arguments, it builds a username/password
 * parameter map, derives the register URL from the base URL, and launches a RegisterApiCall on the
 * repository's coroutine scope. The result goes to a RegisterCallback tied to the owning login
 * request. Unlike login, nothing is written to preferences first.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.RegisterApiCall;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class RegisterUserTask extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public RegisterUserTask(PMediaMCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        String baseUrl = (String) first;
        String userName = (String) second;
        String password = (String) third;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(userName, "userName");
        // Null checks run before the map is built, so a null username or password never reaches
        // the request.
        Intrinsics.checkNotNullParameter(password, "password");
        Map params = (Map) MapsKt.mapOf(new Pair[]{TuplesKt.to("username", userName), TuplesKt.to("password", password)});
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.registerUrl(baseUrl);
        PMediaMCloudLoginRequest.RegisterCallback callback = this.request.new RegisterCallback(this.request);
        // launch returns at once, so the registration is still running when Unit is returned.
        BuildersKt.launch(repository.scope, null, null, new RegisterApiCall(repository, url, params, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
