package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.h7c;
import io.nn.neun.kv1;
import io.nn.neun.tb4;
import io.nn.neun.us1;
import io.nn.neun.wcb;
import io.nn.neun.yd0;

public final class FailureNotifyCoroutine extends wcb implements tb4 {
    public final PMediaMCloudPlaylistRequest request;

    public FailureNotifyCoroutine(PMediaMCloudPlaylistRequest request, us1 continuation) {
        super(2, continuation);
        this.request = request;
    }

    @Override
    public final us1 create(Object obj, us1 continuation) {
        return new FailureNotifyCoroutine(this.request, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FailureNotifyCoroutine) create((kv1) obj, (us1) obj2)).invokeSuspend(h7c.a);
    }

    /**
     * Reports through the success listener as well, but with the value from yd0.f(13) and an empty
     * message instead of 14 and text.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        cg5.l();
        aw9.n(obj);

        tb4 successListener = this.request.hSuccessListener;
        // Read once into a local, so a null listener just skips the notice.
        if (successListener != null) {
            successListener.invoke(yd0.f(13), "");
        }
        return h7c.a;
    }
}
