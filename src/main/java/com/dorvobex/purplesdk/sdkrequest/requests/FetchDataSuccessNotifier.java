/*
 * Marks a fetch as finished by calling the request's success listener with 3, and does nothing
 * when no listener is set.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class FetchDataSuccessNotifier extends Lambda implements kotlin.jvm.functions.Function0 {
    public final PSFetchDataRequest fetchRequest;

    @Override
    public final Object invoke() {
        // The listener is read when invoke runs, so one set on the request after this object was
        // built is still called.
        Function1<Integer, Unit> hSuccessListener = fetchRequest.getHSuccessListener();
        if (hSuccessListener != null) {
            hSuccessListener.invoke(3);
        }
        return Unit.INSTANCE;
    }

    public FetchDataSuccessNotifier(PSFetchDataRequest fetchRequest) {
        super(0);
        this.fetchRequest = fetchRequest;
    }
}
