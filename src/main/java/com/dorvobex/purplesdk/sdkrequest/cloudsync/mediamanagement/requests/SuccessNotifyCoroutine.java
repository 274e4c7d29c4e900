/*
 * Coroutine body that passes a stored message, along with a status code, to the success listener
 * of a playlist request when it runs. The request and message are fixed at construction, and
 * create copies both into a new instance for each continuation. invoke builds that copy and runs
 * it at once, the same shape as FailureNotifyCoroutine, which reports a different code.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.jvm.internal.Boxing;

/**
 * Coroutine body that passes the stored message to the request's success listener, along with
 * code 14.
 */
public final class SuccessNotifyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String message;
    public final PMediaMCloudPlaylistRequest request;

    public SuccessNotifyCoroutine(PMediaMCloudPlaylistRequest request, String message, Continuation continuation) {
        super(2, continuation);
        this.request = request;
        this.message = message;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SuccessNotifyCoroutine(this.request, this.message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SuccessNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the coroutine resumes with a failure, this rethrows it, and no listener is called.
        ResultKt.throwOnFailure(obj);

        // The listener is read from the request when the coroutine runs. If it is null, the
        // message is dropped without error.
        Function2 successListener = this.request.hSuccessListener;
        if (successListener != null) {
            // boxInt wraps the code as an Integer, because Function2 takes Object arguments.
            successListener.invoke(Boxing.boxInt(14), this.message);
        }
        return Unit.INSTANCE;
    }
}
