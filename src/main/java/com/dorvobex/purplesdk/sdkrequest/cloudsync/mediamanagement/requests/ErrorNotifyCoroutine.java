package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import kotlin.jvm.functions.Function1;
import io.nn.neun.h7c;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import io.nn.neun.wcb;

/**
 * Coroutine body that hands the stored exception to the callback once, when the coroutine runs.
 */
public final class ErrorNotifyCoroutine extends wcb implements Function2 {
    public final Function1 callback;
    public final Exception error;

    public ErrorNotifyCoroutine(Function1 callback, Exception error, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh copy keeping the same callback and error.
        return new ErrorNotifyCoroutine(this.callback, this.error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ErrorNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cg5.l();
        aw9.n(obj);
        // This call is unguarded, so a null callback throws here inside the coroutine.
        this.callback.invoke(this.error);
        return h7c.a;
    }
}
