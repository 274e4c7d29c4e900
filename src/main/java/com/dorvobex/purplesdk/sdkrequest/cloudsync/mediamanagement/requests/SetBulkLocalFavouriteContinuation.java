package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;

/**
 * Continuation that holds the suspended state of the request's setBulkLocalFavourite. The fields
 * are public so that setBulkLocalFavourite can read and write them, and this class itself sets
 * only result and state.
 */
public final class SetBulkLocalFavouriteContinuation extends ContinuationImpl {
    public Iterator iterator;
    public PMediaMCloudPlaylistRequest savedRequest;
    public Object result;
    public int state;
    public final PMediaMCloudPlaylistRequest request;

    public SetBulkLocalFavouriteContinuation(PMediaMCloudPlaylistRequest request, Continuation continuation) {
        super(continuation);
        this.request = request;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing in Integer.MIN_VALUE sets the top bit of state and keeps its lower bits.
        this.state |= Integer.MIN_VALUE;
        // Calls setBulkLocalFavourite again with this continuation. The first argument is null
        // because the method continues from the saved state.
        return this.request.setBulkLocalFavourite(null, this);
    }
}
