package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.h7c;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import io.nn.neun.wcb;
import io.nn.neun.yd0;

public final class FailureNotifyCoroutine extends wcb implements Function2 {
    public final PMediaMCloudPlaylistRequest request;

    public FailureNotifyCoroutine(PMediaMCloudPlaylistRequest request, Continuation continuation) {
        super(2, continuation);
        this.request = request;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FailureNotifyCoroutine(this.request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FailureNotifyCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(h7c.a);
    }

    /**
     * Reports through the success listener as well, but with code 13 and an empty message instead
     * of 14 and text.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        cg5.l();
        aw9.n(obj);

        Function2 successListener = this.request.hSuccessListener;
        // Read once into a local, so a null listener just skips the notice.
        if (successListener != null) {
            successListener.invoke(yd0.f(13), "");
        }
        return h7c.a;
    }
}
