package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase;

import kotlin.jvm.functions.Function0;
import io.nn.neun.cx5;
import io.nn.neun.hn9;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinComponent;

public final class GetDatabaseLambda extends cx5 implements Function0 {
    public final PMediaMCloudPlaylistRequest request;

    public GetDatabaseLambda(PMediaMCloudPlaylistRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public final Object invoke() {
        KoinComponent owner = this.request;
        // Resolves PSDatabase from the request's own scope when it is a KoinScopeComponent, otherwise
        // through getKoin(). No qualifier or parameters are passed.
        return (PSDatabase) (owner instanceof KoinScopeComponent ? ((KoinScopeComponent) owner).getScope().get(hn9.d(PSDatabase.class), null, null) : owner.getKoin().getScopeRegistry().getRootScope().get(hn9.d(PSDatabase.class), null, null));
    }
}
