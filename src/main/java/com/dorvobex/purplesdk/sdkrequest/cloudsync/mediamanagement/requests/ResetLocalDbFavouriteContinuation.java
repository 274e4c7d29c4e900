/*
 * Saved frame for the suspending resetAndSetLocalDBFavourite of PMediaMCloudPlaylistRequest. While
 * that call is suspended, the spill fields hold the request and a list. On resume, invokeSuspend
 * stores the result, sets the resumption flag and calls the method again with this frame.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class ResetLocalDbFavouriteContinuation extends ContinuationImpl {
    public final PMediaMCloudPlaylistRequest request;
    public int state;
    public Object resultSpill;
    public PMediaMCloudPlaylistRequest playlistRequestSpill;
    public List listSpill;

    public ResetLocalDbFavouriteContinuation(PMediaMCloudPlaylistRequest playlistRequest, Continuation continuation) {
        super(continuation);
        this.request = playlistRequest;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultSpill = result;
        // Sign bit marks the call as a resumption of the suspended state machine
        this.state |= Integer.MIN_VALUE;
        // The leading argument is null on re-entry. The value returned, whether a result or a
        // suspension marker, is handed straight back to the coroutine machinery.
        return request.resetAndSetLocalDBFavourite(null, this);
    }
}
