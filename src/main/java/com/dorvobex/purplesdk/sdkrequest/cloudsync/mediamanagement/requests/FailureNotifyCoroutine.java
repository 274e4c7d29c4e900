/*
 * Coroutine body that tells the playlist request's success listener about a failure case. It holds
 * only the request, and create and invoke rebuild it for each run, as the other notify coroutines
 * here do.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.Boxing;

public final class FailureNotifyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PMediaMCloudPlaylistRequest request;

    public FailureNotifyCoroutine(PMediaMCloudPlaylistRequest request, Continuation continuation) {
        super(2, continuation);
        this.request = request;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FailureNotifyCoroutine(this.request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FailureNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Reports through the success listener as well, but with code 13 and an empty message instead
     * of 14 and text.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);

        // The listener is read when the coroutine runs, not when it is launched. A listener set or
        // cleared in between is what counts.
        Function2 successListener = this.request.hSuccessListener;
        // If no listener is set, the coroutine ends with nothing reported.
        if (successListener != null) {
            successListener.invoke(Boxing.boxInt(13), "");
        }
        return Unit.INSTANCE;
    }
}
