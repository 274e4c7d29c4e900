/*
 * Supplies the PlaylistRepository for a PCloudPlaylistRequest through a fresh Koin lookup on each
 * invoke.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinComponent;
import io.nn.neun.PlaylistRepository;
import kotlin.jvm.internal.Reflection;

public final class PlaylistRepositoryResolver extends Lambda implements Function0 {
    public final PCloudPlaylistRequest request;

    public PlaylistRepositoryResolver(PCloudPlaylistRequest request) {
        super(0);
        this.request = request;
    }

    // Resolves the playlist repository from the component's own scope or else from the root scope
    @Override
    public final Object invoke() {
        // PCloudPlaylistRequest has to be a KoinComponent for this assignment. Koin throws if no
        // PlaylistRepository definition exists in the chosen scope, and no qualifier or parameters
        // are passed.
        KoinComponent owner = this.request;
        return (PlaylistRepository) (owner instanceof KoinScopeComponent
                ? ((KoinScopeComponent) owner).getScope().get(Reflection.getOrCreateKotlinClass(PlaylistRepository.class), null, null)
                : owner.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PlaylistRepository.class), null, null));
    }
}
