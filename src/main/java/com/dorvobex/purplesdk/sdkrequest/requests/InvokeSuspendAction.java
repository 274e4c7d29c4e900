/*
 * Wraps a plain Function0 as a two-argument coroutine body: invoke builds a fresh instance bound
 * to the given continuation through create, then runs invokeSuspend, which runs the action once
 * and returns Unit.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class InvokeSuspendAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function0 action;

    public InvokeSuspendAction(Function0 action, Continuation continuation) {
        super(2, continuation);
        this.action = action;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored; only the action is carried over, giving each coroutine
        // start its own instance.
        return new InvokeSuspendAction(action, completion);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((InvokeSuspendAction) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Runs the wrapped action inside the coroutine
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when the coroutine resumed with a failure result, so the action does not run
        // after an error.
        ResultKt.throwOnFailure(obj);
        action.invoke();
        return Unit.INSTANCE;
    }
}
