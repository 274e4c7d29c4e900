/*
 * Coroutine body that passes the path component of a Uri to a one-argument callback. create copies
 * the callback and Uri into a fresh instance, and invoke starts it with Unit. invokeSuspend
 * rethrows a failed result and then calls the callback with uri.getPath(), which is null for a Uri
 * that has no path.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import android.net.Uri;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

public final class PathCallbackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function1 pathCallback;

    public final Uri uri;

    public PathCallbackCoroutine(Function1 pathCallback, Uri uri, Continuation continuation) {
        super(2, continuation);
        this.pathCallback = pathCallback;
        this.uri = uri;
    }

    public final Continuation create(Object obj, Continuation continuation) {
        return new PathCallbackCoroutine(this.pathCallback, this.uri, continuation);
    }

    public Object invoke(Object p1, Object p2) {
        return ((PathCallbackCoroutine)create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The callback receives only the path, not the Uri itself. For example, a query string is
        // not included.
        this.pathCallback.invoke(uri.getPath());
        return Unit.INSTANCE;
    }
}
