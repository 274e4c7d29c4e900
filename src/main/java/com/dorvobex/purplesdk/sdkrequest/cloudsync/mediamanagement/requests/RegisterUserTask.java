package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiRepository;
import io.nn.neun.RegisterApiCall;
import io.nn.neun.cx5;
import io.nn.neun.h7c;
import kotlin.Pair;
import io.nn.neun.mh6;
import io.nn.neun.sxb;
import kotlin.jvm.functions.Function3;
import io.nn.neun.xh0;
import io.nn.neun.yf5;

import java.util.Map;

public final class RegisterUserTask extends cx5 implements Function3 {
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
        yf5.p(baseUrl, "baseUrl");
        yf5.p(userName, "userName");
        yf5.p(password, "password");
        Map params = (Map) mh6.W(new Pair[]{sxb.a("username", userName), sxb.a("password", password)});
        ApiRepository repository = this.request.getPsMediaManagementCloudApiRepository();
        String url = ApiEndpoints.registerUrl(baseUrl);
        PMediaMCloudLoginRequest.RegisterCallback callback = this.request.new RegisterCallback(this.request);
        xh0.e(repository.scope, null, null, new RegisterApiCall(repository, url, params, callback, null), 3, null);
        return h7c.a;
    }
}
