package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.h7c;
import io.nn.neun.kv1;
import io.nn.neun.tb4;
import io.nn.neun.us1;
import io.nn.neun.wcb;
import io.nn.neun.yd0;

public final class PlaylistSuccessNotifierThree extends wcb implements tb4 {
    public final PMediaMCloudPlaylistRequest request;

    public PlaylistSuccessNotifierThree(PMediaMCloudPlaylistRequest request, us1 completion) {
        super(2, completion);
        this.request = request;
    }

    @Override
    public final us1 create(Object value, us1 completion) {
        return (us1) (new PlaylistSuccessNotifierThree(this.request, completion));
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((PlaylistSuccessNotifierThree) create((kv1) p1, (us1) p2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        tb4 listener;
        cg5.l();
        aw9.n(result);
        listener = this.request.hSuccessListener;
        if (listener != null) {
            listener.invoke(yd0.f(13), "");
        }

        return h7c.a;
    }
}
