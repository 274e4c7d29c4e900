/*
 * Logs a user in to the cloud service. After checking its three arguments, it stores a login model
 * built from the username and password through PurpleStorage's preference editor and commits it
 * synchronously. It then launches a LoginApiCall on the repository's coroutine scope with a
 * username/password parameter map, and the response goes to a LoginCallback tied to the owning
 * login request. The preference write finishes before the network call starts, so the stored model
 * stays even if the login later fails.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvobex.purplesdk.sdkmodels.PurpleMediaDataLoginCModel;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.LoginApiCall;
import io.nn.neun.PurpleStorage;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class LoginUserTask extends Lambda implements Function3 {
    public final PMediaMCloudLoginRequest request;

    public LoginUserTask(PMediaMCloudLoginRequest request) {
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
        Intrinsics.checkNotNullParameter(password, "password");
        // The keys are username and password, the same form that registration sends.
        Map params = (Map) MapsKt.mapOf(new Pair[]{TuplesKt.to("username", userName), TuplesKt.to("password", password)});
        PurpleMediaDataLoginCModel purpleMediaDataLoginModel = new PurpleMediaDataLoginCModel(userName, password);
        Intrinsics.checkNotNullParameter(purpleMediaDataLoginModel, "purpleMediaDataLoginCModel");
        SharedPreferences.Editor storedEditor = PurpleStorage.prefEditor;
        SharedPreferences.Editor editor;
        // PurpleStorage.prefEditor must be set before this runs. If it is null,
        // throwUninitializedPropertyAccessException always throws, so the null assignment after it
        // is never reached.
        if (storedEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEditor");
            editor = null;
        } else {
            editor = storedEditor;
        }

        // Keeps the login name; the model leaves its password out of the JSON
        editor.putString("PS_KEY_PURPLE_USER_MEDIA_LOGIN_C_MODEl", (new Gson()).toJson(purpleMediaDataLoginModel));
        SharedPreferences.Editor storedCommitEditor = PurpleStorage.prefEditor;
        SharedPreferences.Editor commitEditor;
        // The field is read and checked again before the commit, with the same throw when it is
        // unset.
        if (storedCommitEditor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prefEditor");
            commitEditor = null;
        } else {
            commitEditor = storedCommitEditor;
        }

        // commit writes the preferences on the calling thread before the login request is
        // launched, and its boolean result is not used.
        commitEditor.commit();
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.loginUrl(baseUrl);
        PMediaMCloudLoginRequest.LoginCallback callback = this.request.new LoginCallback(this.request);
        // launch returns at once, so the login is still running when Unit is returned.
        BuildersKt.launch(repository.scope, null, null, new LoginApiCall(repository, url, params, callback, null), 3, null);
        return Unit.INSTANCE;
    }
}
