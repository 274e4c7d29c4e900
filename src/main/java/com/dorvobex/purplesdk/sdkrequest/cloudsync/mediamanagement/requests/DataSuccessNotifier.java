/*
 * Coroutine body that hands a result object to the owning request's hSuccessListener with code 15.
 * create rebuilds the notifier with the same request and data for each run, and invoke starts it
 * with Unit. invokeSuspend rethrows a failed result first and then notifies, so the listener sees
 * only successes.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class DataSuccessNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PMediaMCloudPlaylistRequest request;
    /**
     * The object is passed on unchanged and may be null.
     */
    public final Object data;

    public DataSuccessNotifier(PMediaMCloudPlaylistRequest playlistRequest, Object data, Continuation continuation) {
        super(2, continuation);
        this.request = playlistRequest;
        this.data = data;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new DataSuccessNotifier(request, data, continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((DataSuccessNotifier) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object p) {
        ResultKt.throwOnFailure(p);
        Function2 hSuccessListener = request.hSuccessListener;
        // When no listener is set, the data is dropped and the coroutine ends normally.
        if (hSuccessListener != null) {
            hSuccessListener.invoke(Boxing.boxInt(15), data);
        }
        return Unit.INSTANCE;
    }
}
