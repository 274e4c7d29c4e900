package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.db4;
import io.nn.neun.h7c;
import io.nn.neun.kv1;
import io.nn.neun.tb4;
import io.nn.neun.us1;
import io.nn.neun.wcb;

/**
 * Coroutine body that hands the stored exception to the callback once, when the coroutine runs.
 */
public final class ErrorNotifyCoroutine extends wcb implements tb4 {
    public final db4 $callback;
    public final Exception $error;

    public ErrorNotifyCoroutine(db4 callback, Exception error, us1 continuation) {
        super(2, continuation);
        this.$callback = callback;
        this.$error = error;
    }

    @Override
    public final us1 create(Object obj, us1 continuation) {
        // Each start gets a fresh copy keeping the same callback and error.
        return new ErrorNotifyCoroutine(this.$callback, this.$error, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ErrorNotifyCoroutine) create((kv1) obj, (us1) obj2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cg5.l();
        aw9.n(obj);
        // This call is unguarded, so a null callback throws here inside the coroutine.
        this.$callback.invoke(this.$error);
        return h7c.a;
    }
}
