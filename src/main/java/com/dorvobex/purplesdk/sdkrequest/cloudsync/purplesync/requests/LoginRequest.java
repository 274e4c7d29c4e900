/*
 * Logs a user in for a PCloudLoginRequest from a base URL, an email and a password. invoke first
 * saves the credentials as JSON in PurpleStorage preferences, then builds the email and password
 * form parameters. It launches a LoginCall on the API service obtained from the request, with a
 * callback bound to that request. Because the save runs before the launch, the stored model exists
 * even if the login later fails.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvobex.purplesdk.sdkmodels.PurpleUserLoginCModel;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import io.nn.neun.LoginCall;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import io.nn.neun.PurpleStorage;
import kotlin.Unit;

import java.util.Map;

public final class LoginRequest extends Lambda implements Function3 {
    public final PCloudLoginRequest request;

    public LoginRequest(PCloudLoginRequest request) {
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String email = (String) obj2;
        String password = (String) obj3;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(password, "password");
        // The same email and password feed both the form parameters and the stored model.
        Map params = MapsKt.mapOf(TuplesKt.to("email", email), TuplesKt.to("password", password));
        PurpleUserLoginCModel loginModel = new PurpleUserLoginCModel(email, password);
        Intrinsics.checkNotNullParameter(loginModel, "purpleUserLoginCModel");
        // Stores the login model before the request is sent
        SharedPreferences.Editor prefEditor = PurpleStorage.prefEditor;
        // PurpleStorage.prefEditor must be set up before any login. Otherwise this throws
        // UninitializedPropertyAccessException and no request is sent.
        if (prefEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEditor");
        }
        // The key string must match whatever code reads this model back, including its letter
        // case.
        prefEditor.putString("PS_KEY_PURPLE_USER_LOGIN_C_MODEl", new Gson().toJson(loginModel));
        // The editor is read and checked again before the commit.
        prefEditor = PurpleStorage.prefEditor;
        if (prefEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEditor");
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        prefEditor.commit();
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.loginUrl(baseUrl);
        // The callback receives the owning request, which is how the login outcome gets back to
        // it.
        LoginCloudUserCallback callback = new LoginCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new LoginCall(apiService, url, params, callback, null), 3, null);
        // Returns before the login call finishes.
        return Unit.INSTANCE;
    }
}
