/*
 * Supplies, when invoked, the CountlyEvent for a PSConfigRequest by asking Koin, in the same way
 * FetchDataApiRepositoryResolver does for SdkRepository.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Reflection;
import io.nn.neun.CountlyEvent;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import kotlin.jvm.internal.Lambda;

public final class PSConfigCountlyResolver extends Lambda implements kotlin.jvm.functions.Function0 {
    public final PSConfigRequest configRequest;

    // Resolves the CountlyEvent instance through Koin
    @Override
    public final Object invoke() {
        Object resolved;
        KoinComponent koinComponent = this.configRequest;
        // A request with its own Koin scope resolves there; otherwise the lookup falls back to the
        // global root scope, which must hold a CountlyEvent definition or get throws.
        if (koinComponent instanceof KoinScopeComponent) {
            resolved = ((KoinScopeComponent) koinComponent).getScope().get(Reflection.getOrCreateKotlinClass(CountlyEvent.class), null, null);
        } else {
            resolved = koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(CountlyEvent.class), null, null);
        }
        // A new lookup happens on every invoke.
        return (CountlyEvent) resolved;
    }

    public PSConfigCountlyResolver(PSConfigRequest configRequest) {
        super(0);
        this.configRequest = configRequest;
    }
}
