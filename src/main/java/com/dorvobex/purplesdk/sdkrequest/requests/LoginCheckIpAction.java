/*
 * Given a MAC key and an app name during login, sends a GET to the check-IP URL from SdkSettings
 * and leaves handling of the reply to MacKeyCheckIpCallback.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.LoginState;
import io.nn.neun.SdkSettings;
import kotlin.Unit;

public final class LoginCheckIpAction extends Lambda implements Function2 {
    public final PSLoginRequest loginRequest;
    public final LoginState loginState;

    public LoginCheckIpAction(PSLoginRequest loginRequest, LoginState loginState) {
        super(2);
        this.loginRequest = loginRequest;
        this.loginState = loginState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Argument order matters: the first argument is the MAC key and the second the app name.
        String macKey = (String) obj;
        String appName = (String) obj2;

        // Both strings must be non-null; a null in either throws before any request is sent.
        Intrinsics.checkNotNullParameter(macKey, "macKey");

        Intrinsics.checkNotNullParameter(appName, "appName");

        // The reply goes to MacKeyCheckIpCallback, which receives the login state and both
        // strings.
        this.loginRequest.getPsApiRepository().sendGet(new MacKeyCheckIpCallback(this.loginRequest, this.loginState, macKey, appName), SdkSettings.getCheckIpUrl());
        return Unit.INSTANCE;
    }
}
