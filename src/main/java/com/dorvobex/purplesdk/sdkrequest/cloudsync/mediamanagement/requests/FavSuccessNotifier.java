/*
 * Coroutine body that tells the owning request's hSuccessListener, if one is set, that a favourite
 * operation succeeded, passing code 13 and an empty string. create makes a fresh instance per run,
 * and invoke starts it with Unit. invokeSuspend rethrows a failed result before notifying.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class FavSuccessNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PMediaMCloudPlaylistRequest request;

    public FavSuccessNotifier(PMediaMCloudPlaylistRequest playlistRequest, Continuation continuation) {
        super(2, continuation);
        this.request = playlistRequest;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new FavSuccessNotifier(request, continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The scope argument is ignored by create; only the continuation is kept.
        return ((FavSuccessNotifier) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object p) {
        ResultKt.throwOnFailure(p);
        Function2 successListener = request.hSuccessListener;
        // An unset listener means the coroutine completes silently.
        if (successListener != null) {
            successListener.invoke(Boxing.boxInt(13), "");
        }

        return Unit.INSTANCE;
    }
}
