package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import io.nn.neun.AbstractLambda;
import io.nn.neun.Function0;
import io.nn.neun.KoinComponent;
import io.nn.neun.KoinOwner;
import io.nn.neun.PlaylistRepository;
import io.nn.neun.Reflection;

public final class PlaylistRepositoryResolver extends AbstractLambda implements Function0 {
    public final PCloudPlaylistRequest request;

    public PlaylistRepositoryResolver(PCloudPlaylistRequest pCloudPlaylistRequest) {
        super(0);
        this.request = pCloudPlaylistRequest;
    }

    // Resolves the playlist repository from the component's own scope or else from the root scope
    @Override
    public final Object invoke() {
        KoinOwner owner = this.request;
        return (PlaylistRepository) (owner instanceof KoinComponent
                ? ((KoinComponent) owner).getScope().resolve(Reflection.getOrCreateKotlinClass(PlaylistRepository.class), null, null)
                : owner.getKoin().getRegistry().getRootScope().resolve(Reflection.getOrCreateKotlinClass(PlaylistRepository.class), null, null));
    }
}
