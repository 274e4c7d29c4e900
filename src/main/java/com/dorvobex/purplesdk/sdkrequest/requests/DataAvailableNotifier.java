/*
 * A suspend block that passes one Boolean to a listener when it runs and then finishes with Unit.
 * The listener and count are fixed at construction. invoke(scope, continuation) first makes a
 * fresh instance bound to that continuation through create, then runs its invokeSuspend, so every
 * run starts from the same state.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

/**
 * Coroutine block that tells the listener whether count is above zero.
 */
public final class DataAvailableNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 listener;
    public final long count;

    /**
     * The 2 given to super is the block's arity: a scope and a continuation.
     */
    public DataAvailableNotifier(Function1 listener, long count, Continuation continuation) {
        super(2, continuation);
        this.listener = listener;
        this.count = count;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the same listener and count, so every run reports the same boolean.
        return new DataAvailableNotifier(listener, count, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((DataAvailableNotifier) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Reports whether the value is positive
    @Override
    public final Object invokeSuspend(Object obj) {
        // A failed resume value is rethrown here, so on that path the listener is not called.
        ResultKt.throwOnFailure(obj);
        // 0 and negative values report false. Only values of at least 1 report true.
        listener.invoke(Boxing.boxBoolean(count > 0));
        return Unit.INSTANCE;
    }
}
