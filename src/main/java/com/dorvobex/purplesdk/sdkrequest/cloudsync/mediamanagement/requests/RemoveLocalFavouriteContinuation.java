/*
 * Saved frame for the suspending removeLocalFavourite of PMediaMCloudPlaylistRequest. The spill
 * fields hold the request and a String id while that call is suspended. On resume, invokeSuspend
 * stores the result, flags the resumption and calls the method again with this frame.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RemoveLocalFavouriteContinuation extends ContinuationImpl {
    public final PMediaMCloudPlaylistRequest request;
    public int state;

    public Object resultSpill;
    public PMediaMCloudPlaylistRequest playlistRequestSpill;
    public String idSpill;

    public RemoveLocalFavouriteContinuation(PMediaMCloudPlaylistRequest playlistRequest, Continuation continuation) {
        super(continuation);
        this.request = playlistRequest;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultSpill = result;
        // Sign bit marks the call as a resumption of the suspended state machine
        this.state |= Integer.MIN_VALUE;
        // Both leading arguments are null on re-entry, and the method's return value goes straight
        // back to the coroutine machinery.
        return request.removeLocalFavourite(null,null,this);
    }
}
