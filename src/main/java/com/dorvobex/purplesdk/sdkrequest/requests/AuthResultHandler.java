/*
 * Maps an integer result code from an auth step onto the listeners held by PSAuthRequest: code 3
 * calls the success listener with 0, and any other code goes to ErrorNotifier with that code and
 * no throwable.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class AuthResultHandler extends Lambda implements Function1 {
    public final PSAuthRequest authRequest;

    @Override
    public final Object invoke(Object obj) {
        int code = ((Number) obj).intValue();
        // Only exactly 3 counts as success; for example 5 takes the error path and is passed on as
        // the error code.
        if (code == 3) {
            Function1 hSuccessListener = authRequest.hSuccessListener;
            if (hSuccessListener != null) {
                hSuccessListener.invoke(0);
            }
        } else {
            Function1 hErrorListener = authRequest.hErrorListener;
            if (hErrorListener != null) {
                ErrorNotifier.notifyError(null, code, hErrorListener);
            }
        }
        return Unit.INSTANCE;
    }

    public AuthResultHandler(PSAuthRequest authRequest) {
        super(1);
        this.authRequest = authRequest;
    }
}
