package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase;

import io.nn.neun.ab4;
import io.nn.neun.cx5;
import io.nn.neun.hn9;
import io.nn.neun.kv5;
import io.nn.neun.wu5;

public final class GetDatabaseLambda extends cx5 implements ab4 {
    public final PMediaMCloudPlaylistRequest request;

    public GetDatabaseLambda(PMediaMCloudPlaylistRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public final Object invoke() {
        wu5 owner = this.request;
        // Resolves PSDatabase from the request's own container when it is a kv5, otherwise through
        // getKoin(). No qualifier or parameters are passed.
        return (PSDatabase) (owner instanceof kv5 ? ((kv5) owner).c().o(hn9.d(PSDatabase.class), null, null) : owner.getKoin().I().h().o(hn9.d(PSDatabase.class), null, null));
    }
}
