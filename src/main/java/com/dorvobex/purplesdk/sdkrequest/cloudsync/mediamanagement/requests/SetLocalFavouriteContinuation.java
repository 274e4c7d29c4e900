package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for the request's suspend setLocalFavourite. It stores the resumption value and
 * re-enters that method with itself.
 */
public final class SetLocalFavouriteContinuation extends ContinuationImpl {
    public PMediaMCloudPlaylistRequest savedRequest;
    public Object result;
    public int state;
    public final PMediaMCloudPlaylistRequest request;

    public SetLocalFavouriteContinuation(PMediaMCloudPlaylistRequest request, Continuation continuation) {
        super(continuation);
        this.request = request;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of state and leaves its lower bits as they are.
        this.state |= Integer.MIN_VALUE;
        // Passes null as the first argument and this continuation, so setLocalFavourite continues
        // from its saved state.
        return this.request.setLocalFavourite(null, this);
    }
}
