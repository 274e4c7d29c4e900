package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Coroutine block that passes a boolean built from delayMillis to the listener.
 */
public final class DelayedBooleanCallback extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 listener;
    public final long delayMillis;

    /**
     * delayMillis is only compared with zero; this block never waits on it.
     */
    public DelayedBooleanCallback(Function1 listener, long j, Continuation continuation) {
        super(2, continuation);
        this.listener = listener;
        this.delayMillis = j;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the same listener and delayMillis, so every run reports the same boolean.
        return new DelayedBooleanCallback(listener, delayMillis, completion);
    }

    @Override // io.nn.neun.BiListener
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((DelayedBooleanCallback) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Reports whether the value is positive
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // 0 and negative values report false. Only values of at least 1 report true.
        listener.invoke(Boxing.boxBoolean(delayMillis > 0));
        return Unit.INSTANCE;
    }
}
