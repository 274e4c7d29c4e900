package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.h7c;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import io.nn.neun.wcb;
import io.nn.neun.yd0;

public final class BulkDataUserFavouriteSuccessNotifier extends wcb implements Function2 {
    public final PMediaMCloudPlaylistRequest request;

    public BulkDataUserFavouriteSuccessNotifier(PMediaMCloudPlaylistRequest request, Continuation completion) {
        super(2, completion);
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new BulkDataUserFavouriteSuccessNotifier(this.request, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((BulkDataUserFavouriteSuccessNotifier) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Function2 listener;
        cg5.l();
        aw9.n(result);
        listener = this.request.hSuccessListener;
        if (listener != null) {
            listener.invoke(yd0.f(13), "");
        }

        return h7c.a;
    }
}
