/*
 * Forwards a Throwable from a data fetch to the request's error listener through ErrorNotifier,
 * tagging it with code 1 on every call.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import com.dorvobex.purplesdk.sdkmodels.PSError;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class FetchDataErrorHandler extends Lambda implements Function1 {
    public final PSFetchDataRequest fetchRequest;

    @Override
    public final Object invoke(Object obj) {
        Throwable error = (Throwable) obj;
        // A null throwable throws here, before any listener is looked up.
        Intrinsics.checkNotNullParameter(error, "it");
        Function1<PSError, Unit> hErrorListener = fetchRequest.getHErrorListener();
        // With no error listener set, the failure is dropped without any report.
        if (hErrorListener != null) {
            ErrorNotifier.notifyError(error, 1, hErrorListener);
        }
        return Unit.INSTANCE;
    }

    public FetchDataErrorHandler(PSFetchDataRequest fetchRequest) {
        super(1);
        this.fetchRequest = fetchRequest;
    }
}
