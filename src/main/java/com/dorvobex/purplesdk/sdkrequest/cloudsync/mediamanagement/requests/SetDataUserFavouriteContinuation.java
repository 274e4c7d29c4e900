/*
 * Saved frame for the suspending setDataUserFavourite of PMediaMCloudPlaylistRequest. The spill
 * fields hold its saved values while it is suspended. On resume, invokeSuspend stores the result,
 * sets the resumption flag and calls the method again with this frame.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetDataUserFavouriteContinuation extends ContinuationImpl {
    public final PMediaMCloudPlaylistRequest request;
    public int state;

    public Object resultSpill;
    public PMediaMCloudPlaylistRequest playlistRequestSpill;

    public SetDataUserFavouriteContinuation(PMediaMCloudPlaylistRequest playlistRequest, Continuation continuation) {
        super(continuation);
        this.request = playlistRequest;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultSpill = result;
        // Sign bit marks the call as a resumption of the suspended state machine
        this.state |= Integer.MIN_VALUE;
        // The value returned, whether a result or a suspension marker, is handed straight back to
        // the coroutine machinery.
        return request.setDataUserFavourite(null,this);
    }
}
