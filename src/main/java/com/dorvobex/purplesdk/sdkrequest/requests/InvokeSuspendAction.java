package com.dorvobex.purplesdk.sdkrequest.requests;

import io.nn.neun.BiListener;
import io.nn.neun.Continuation;
import io.nn.neun.CoroutineScope;
import io.nn.neun.CoroutineSuspended;
import io.nn.neun.ErrorCallback;
import io.nn.neun.ResultKt;
import io.nn.neun.SuspendBlock;
import io.nn.neun.Unit;

/**
 * Coroutine block that runs a no-argument action once and returns Unit.
 */
public final class InvokeSuspendAction extends SuspendBlock implements BiListener {
    public final ErrorCallback action;

    public InvokeSuspendAction(ErrorCallback function0, Continuation continuation) {
        super(2, continuation);
        this.action = function0;
    }

    @Override // io.nn.neun.SuspendBlock
    public final Continuation create(Object value, Continuation completion) {
        // Each launch gets a new copy bound to its own completion, so no state is shared between
        // runs.
        return new InvokeSuspendAction(action, completion);
    }

    @Override // io.nn.neun.BiListener
    public final Object invoke(Object coroutineScope, Object continuation) {
        // The scope argument is used only for the cast; the action never sees it.
        return ((InvokeSuspendAction) create((CoroutineScope) coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Runs the wrapped action inside the coroutine
    @Override // io.nn.neun.SuspendBlock
    public final Object invokeSuspend(Object obj) {
        CoroutineSuspended.getCOROUTINE_SUSPENDED();
        // A failed resume result is rethrown here, so the action does not run after a failure.
        ResultKt.throwOnFailure(obj);
        action.invoke();
        return Unit.INSTANCE;
    }
}
