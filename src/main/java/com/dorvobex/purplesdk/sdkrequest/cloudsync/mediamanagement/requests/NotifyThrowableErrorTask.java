/*
 * Coroutine body that reports a raw Throwable to a one-argument callback as a PSCloudError. It
 * follows the same create, invoke and invokeSuspend pattern as the PSError variant and finishes
 * without suspending.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.PSCloudError;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class NotifyThrowableErrorTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Throwable error;

    public NotifyThrowableErrorTask(Function1 callback, Throwable error, Continuation completion) {
        super(2, completion);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NotifyThrowableErrorTask(this.callback, this.error, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((NotifyThrowableErrorTask) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The error code here is always 1, and the message comes from getMessage rather than
        // getLocalizedMessage. A null error throws NullPointerException before the callback is
        // reached.
        callback.invoke(new PSCloudError(error, 1, error.getMessage()));
        return Unit.INSTANCE;
    }
}
