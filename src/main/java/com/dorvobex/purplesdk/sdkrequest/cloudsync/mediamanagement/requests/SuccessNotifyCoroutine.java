package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.h7c;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import io.nn.neun.wcb;
import io.nn.neun.yd0;

/**
 * Coroutine body that passes the stored message to the request's success listener, along with
 * code 14.
 */
public final class SuccessNotifyCoroutine extends wcb implements Function2 {
    public final String message;
    public final PMediaMCloudPlaylistRequest request;

    public SuccessNotifyCoroutine(PMediaMCloudPlaylistRequest request, String message, Continuation continuation) {
        super(2, continuation);
        this.request = request;
        this.message = message;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Every start builds a fresh copy carrying the same request and message.
        return new SuccessNotifyCoroutine(this.request, this.message, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SuccessNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        cg5.l();
        aw9.n(obj);

        Function2 successListener = this.request.hSuccessListener;
        // The field is read once into a local, so a concurrent reset to null between the check and
        // the call cannot fail here.
        if (successListener != null) {
            successListener.invoke(yd0.f(14), this.message);
        }
        return h7c.a;
    }
}
