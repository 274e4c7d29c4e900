package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.PSCloudError;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import kotlin.jvm.functions.Function1;
import io.nn.neun.h7c;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import io.nn.neun.wcb;

public final class NotifyThrowableErrorTask extends wcb implements Function2 {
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
        return ((NotifyThrowableErrorTask) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        cg5.l();
        aw9.n(result);
        callback.invoke(new PSCloudError(error, 1, error.getMessage()));
        return h7c.a;
    }
}
