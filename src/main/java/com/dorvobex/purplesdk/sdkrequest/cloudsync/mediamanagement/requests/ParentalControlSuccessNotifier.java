/*
 * Coroutine body that, when run, reports code 22 with an empty message to the hSuccessListener of
 * the PMediaMCloudPlaylistRequest it was built with. invoke builds a fresh copy through create and
 * runs it at once, so each launch starts with its own state.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.Boxing;

public final class ParentalControlSuccessNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PMediaMCloudPlaylistRequest request;

    public ParentalControlSuccessNotifier(PMediaMCloudPlaylistRequest request, Continuation completion) {
        super(2, completion);
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ParentalControlSuccessNotifier(this.request, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ParentalControlSuccessNotifier) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Function2 listener;
        // Rethrows any failure in the resumed result, so the listener is never called after an
        // error.
        ResultKt.throwOnFailure(result);
        listener = this.request.hSuccessListener;
        // A request with no listener set completes with Unit and reports nothing.
        if (listener != null) {
            listener.invoke(Boxing.boxInt(22), "");
        }

        return Unit.INSTANCE;
    }
}
