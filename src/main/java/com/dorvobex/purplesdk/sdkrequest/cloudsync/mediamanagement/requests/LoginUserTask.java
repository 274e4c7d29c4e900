package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvobex.purplesdk.sdkmodels.PurpleMediaDataLoginCModel;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.LoginApiCall;
import io.nn.neun.PurpleStorage;
import io.nn.neun.cx5;
import io.nn.neun.h7c;
import kotlin.Pair;
import io.nn.neun.mh6;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

public final class LoginUserTask extends cx5 implements Function3 {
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
        yf5.p(baseUrl, "baseUrl");
        yf5.p(userName, "userName");
        yf5.p(password, "password");
        Map params = (Map) mh6.W(new Pair[]{sxb.a("username", userName), sxb.a("password", password)});
        PurpleMediaDataLoginCModel purpleMediaDataLoginModel = new PurpleMediaDataLoginCModel(userName, password);
        yf5.p(purpleMediaDataLoginModel, "purpleMediaDataLoginCModel");
        SharedPreferences.Editor storedEditor = PurpleStorage.prefEditor;
        SharedPreferences.Editor editor;
        if (storedEditor == null) {
            yf5.S("prefEditor");
            editor = null;
        } else {
            editor = storedEditor;
        }

        // Keeps the login name; the model leaves its password out of the JSON
        editor.putString("PS_KEY_PURPLE_USER_MEDIA_LOGIN_C_MODEl", (new Gson()).toJson(purpleMediaDataLoginModel));
        SharedPreferences.Editor storedCommitEditor = PurpleStorage.prefEditor;
        SharedPreferences.Editor commitEditor;
        if (storedCommitEditor == null) {
            yf5.S("prefEditor");
            commitEditor = null;
        } else {
            commitEditor = storedCommitEditor;
        }

        commitEditor.commit();
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.loginUrl(baseUrl);
        PMediaMCloudLoginRequest.LoginCallback callback = this.request.new LoginCallback(this.request);
        xh0.e(repository.scope, null, null, new LoginApiCall(repository, url, params, callback, null), 3, null);
        return h7c.a;
    }
}
