package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinComponent;

/**
 * No-argument function that looks up the PSDatabase through Koin for a playlist request. Each call
 * makes a new lookup, and the cast throws if Koin returns some other type.
 */
public final class GetDatabaseLambda extends Lambda implements Function0 {
    public final PMediaMCloudPlaylistRequest request;

    public GetDatabaseLambda(PMediaMCloudPlaylistRequest request) {
        super(0);
        this.request = request;
    }

    @Override
    public final Object invoke() {
        // Assigning the request to a KoinComponent variable needs PMediaMCloudPlaylistRequest to
        // implement that interface.
        KoinComponent owner = this.request;
        // Resolves PSDatabase from the request's own scope when it is a KoinScopeComponent, otherwise
        // through getKoin(). No qualifier or parameters are passed.
        return (PSDatabase) (owner instanceof KoinScopeComponent ? ((KoinScopeComponent) owner).getScope().get(Reflection.getOrCreateKotlinClass(PSDatabase.class), null, null) : owner.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PSDatabase.class), null, null));
    }
}
