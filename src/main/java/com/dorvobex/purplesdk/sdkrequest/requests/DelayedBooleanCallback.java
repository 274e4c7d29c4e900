package com.dorvobex.purplesdk.sdkrequest.requests;

import io.nn.neun.BiListener;
import io.nn.neun.Boxing;
import io.nn.neun.Continuation;
import io.nn.neun.CoroutineScope;
import io.nn.neun.CoroutineSuspended;
import io.nn.neun.Listener;
import io.nn.neun.ResultKt;
import io.nn.neun.SuspendBlock;
import io.nn.neun.Unit;

/**
 * Coroutine block that passes a boolean built from delayMillis to the listener.
 */
public final class DelayedBooleanCallback extends SuspendBlock implements BiListener {
    public final Listener listener;
    public final long delayMillis;

    /**
     * delayMillis is only compared with zero; this block never waits on it.
     */
    public DelayedBooleanCallback(Listener listener, long j, Continuation continuation) {
        super(2, continuation);
        this.listener = listener;
        this.delayMillis = j;
    }

    @Override // io.nn.neun.SuspendBlock
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the same listener and delayMillis, so every run reports the same boolean.
        return new DelayedBooleanCallback(listener, delayMillis, completion);
    }

    @Override // io.nn.neun.BiListener
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((DelayedBooleanCallback) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Reports whether the value is positive
    @Override // io.nn.neun.SuspendBlock
    public final Object invokeSuspend(Object obj) {
        CoroutineSuspended.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // 0 and negative values report false. Only values of at least 1 report true.
        listener.invoke(Boxing.boxBoolean(delayMillis > 0));
        return Unit.INSTANCE;
    }
}
