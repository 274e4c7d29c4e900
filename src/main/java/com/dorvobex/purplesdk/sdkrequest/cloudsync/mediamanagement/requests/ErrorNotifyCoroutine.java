/*
 * Coroutine body that hands a stored Exception to a one-argument callback when it runs. create
 * makes a copy bound to a new continuation, and invoke builds that copy and runs it at once with
 * Unit.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ErrorNotifyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 callback;
    public final Exception error;

    public ErrorNotifyCoroutine(Function1 callback, Exception error, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ErrorNotifyCoroutine(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invoke works on a fresh instance, so a single ErrorNotifyCoroutine can be launched
        // more than once.
        return ((ErrorNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // If the coroutine resumes with a failure, this rethrows it, and the callback is not
        // called.
        ResultKt.throwOnFailure(obj);
        this.callback.invoke(this.error);
        return Unit.INSTANCE;
    }
}
