/*
 * Coroutine body that tells the owning request's hSuccessListener, if one is set, that a bulk
 * favourite operation succeeded, passing code 13 and an empty string. create makes a fresh
 * instance for the same request on each run. invoke builds that instance and starts invokeSuspend
 * with Unit, and invokeSuspend rethrows a failed result before notifying anyone.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class BulkFavSuccessNotifier extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PMediaMCloudPlaylistRequest request;

    public BulkFavSuccessNotifier(PMediaMCloudPlaylistRequest playlistRequest, Continuation continuation) {
        super(2, continuation);
        this.request = playlistRequest;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new BulkFavSuccessNotifier(request, continuation);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // The scope argument is ignored by create; only the continuation is carried into the new
        // instance.
        return ((BulkFavSuccessNotifier) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object p) {
        ResultKt.throwOnFailure(p);
        Function2 successListener = request.hSuccessListener;
        // The listener is optional; when it is unset, the coroutine finishes without effect.
        if (successListener != null) {
            successListener.invoke(Boxing.boxInt(13), "");
        }

        return Unit.INSTANCE;
    }
}
