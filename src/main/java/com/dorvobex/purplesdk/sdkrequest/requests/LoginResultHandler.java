/*
 * Turns an integer login result into calls on PSLoginRequest's listeners, first recording the
 * login event when the LoginState asks for it; a positive result reports success with 1, and zero
 * or a negative result sends error code 8 through ErrorNotifier.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import com.dorvobex.purplesdk.sdknums.PSLoginType;

import io.nn.neun.CountlyEvent;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import io.nn.neun.LoginState;
import kotlin.Unit;

public final class LoginResultHandler extends Lambda implements Function1 {
    public final LoginState loginState;
    public final PSLoginRequest loginRequest;

    @Override
    public final Object invoke(Object obj) {
        int result = ((Number) obj).intValue();
        // Recording happens before either listener runs, on success and failure alike, using the
        // login type's name or null.
        if (loginState.recordEvent) {
            CountlyEvent psCountlyEvent = loginRequest.getPsCountlyEvent();
            PSLoginType loginType = loginState.loginType;
            psCountlyEvent.record(loginType != null ? loginType.name() : null);
        }
        // For example 2 counts as success just like 1, while 0 and -1 both become error 8.
        if (result > 0) {
            Function1 hSuccessListener = loginRequest.hSuccessListener;
            if (hSuccessListener != null) {
                hSuccessListener.invoke(1);
            }
        } else {
            Function1 hErrorListener = loginRequest.hErrorListener;
            if (hErrorListener != null) {
                ErrorNotifier.notifyError(null, 8, hErrorListener);
            }
        }
        return Unit.INSTANCE;
    }

    public LoginResultHandler(PSLoginRequest loginRequest, LoginState loginState) {
        super(1);
        this.loginState = loginState;
        this.loginRequest = loginRequest;
    }
}
