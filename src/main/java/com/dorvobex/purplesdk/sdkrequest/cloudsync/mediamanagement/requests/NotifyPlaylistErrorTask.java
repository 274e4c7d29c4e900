package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkmodels.PSCloudError;
import com.dorvobex.purplesdk.sdkmodels.PSError;

import io.nn.neun.aw9;
import io.nn.neun.cg5;
import io.nn.neun.db4;
import io.nn.neun.h7c;
import io.nn.neun.kv1;
import io.nn.neun.tb4;
import io.nn.neun.us1;
import io.nn.neun.wcb;

public final class NotifyPlaylistErrorTask extends wcb implements tb4 {
    public final db4 callback;
    public final PSError error;

    public NotifyPlaylistErrorTask(db4 callback, PSError error, us1 completion) {
        super(2, completion);
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final us1 create(Object value, us1 completion) {
        return (us1) (new NotifyPlaylistErrorTask(this.callback, this.error, completion));
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((NotifyPlaylistErrorTask) create((kv1) p1, (us1) p2)).invokeSuspend(h7c.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        cg5.l();
        aw9.n(result);
        Throwable cause;
        this.callback.invoke((Object) (new PSCloudError(this.error.getT(), this.error.getErrorCode(), (cause = this.error.getT()) != null ? cause.getLocalizedMessage() : null)));
        return h7c.a;
    }
}
