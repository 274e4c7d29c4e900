/*
 * Acts on an integer result during login: 1 moves on to fetching the activate-device list with the
 * captured LoginState, and any other value reports error code 7 through ErrorNotifier.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import io.nn.neun.LoginState;
import kotlin.Unit;

public final class LoginActivateDeviceHandler extends Lambda implements Function1 {
    public final PSLoginRequest loginRequest;
    public final LoginState loginState;

    @Override
    public final Object invoke(Object obj) {
        // Only exactly 1 continues; for example 0 and 2 both end in the error path.
        if (((Number) obj).intValue() == 1) {
            loginRequest.fetchActivateDeviceList(loginState);
        } else {
            Function1 hErrorListener = loginRequest.hErrorListener;
            if (hErrorListener != null) {
                ErrorNotifier.notifyError(null, 7, hErrorListener);
            }
        }
        return Unit.INSTANCE;
    }

    public LoginActivateDeviceHandler(PSLoginRequest loginRequest, LoginState loginState) {
        super(1);
        this.loginRequest = loginRequest;
        this.loginState = loginState;
    }
}
