/*
 * Function that takes a PSError and passes it to a stored callback. It does not call the callback
 * directly: it launches NotifyPlaylistErrorTask on the playlist request's dbScope.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.PSError;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import io.nn.neun.BuildersKt;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorForwardLambda extends Lambda implements Function1 {
    public final Function1 callback;
    public final PMediaMCloudPlaylistRequest request;

    public ErrorForwardLambda(PMediaMCloudPlaylistRequest request, Function1 callback) {
        super(1);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        PSError it = (PSError) obj;
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope is read from the request each time an error arrives, so the scope the request
        // holds at that moment is the one used.
        BuildersKt.launch(this.request.dbScope, null, null, new NotifyPlaylistErrorTask(this.callback, it, null), 3, null);
        return Unit.INSTANCE;
    }
}
