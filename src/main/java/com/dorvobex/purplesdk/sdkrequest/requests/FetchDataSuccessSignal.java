/*
 * Calls the request's success listener with 3 when invoked, skipping the call when none is set,
 * the same as FetchDataSuccessNotifier.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class FetchDataSuccessSignal extends Lambda implements kotlin.jvm.functions.Function0 {
    public final PSFetchDataRequest fetchRequest;

    @Override
    public final Object invoke() {
        // Because the listener is read on each call, replacing or clearing it on the request takes
        // effect at once.
        Function1<Integer, Unit> hSuccessListener = fetchRequest.getHSuccessListener();
        if (hSuccessListener != null) {
            hSuccessListener.invoke(3);
        }
        return Unit.INSTANCE;
    }

    public FetchDataSuccessSignal(PSFetchDataRequest fetchRequest) {
        super(0);
        this.fetchRequest = fetchRequest;
    }
}
