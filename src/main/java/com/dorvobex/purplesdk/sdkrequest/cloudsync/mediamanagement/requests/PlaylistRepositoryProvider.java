/*
 * Zero-argument function that returns the ApiRepository from Koin, using a
 * PMediaMCloudPlaylistRequest as the KoinComponent. It mirrors the login request's provider, so
 * both request types resolve the repository through the same scope rules.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests;

import io.nn.neun.ApiRepository;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinComponent;

public final class PlaylistRepositoryProvider extends Lambda implements Function0 {
    public final PMediaMCloudPlaylistRequest request;

    public PlaylistRepositoryProvider(PMediaMCloudPlaylistRequest request) {
        super(0);
        this.request = request;
    }

    // Resolves the repository from the component's own scope, else from the root scope
    @Override
    public final Object invoke() {
        KoinComponent component = request;
        // A missing definition makes get throw rather than return null, so callers never receive a
        // null repository.
        return (ApiRepository) ((component instanceof KoinScopeComponent) ? ((KoinScopeComponent) component).getScope().get(Reflection.getOrCreateKotlinClass(ApiRepository.class), null, null) : component.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ApiRepository.class), null, null));
    }
}
