/*
 * Supplies, when invoked, the SdkRepository for a PSFetchDataRequest by asking Koin for it, and
 * asks again on every call.
 */
package com.dorvobex.purplesdk.sdkrequest.requests;

import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinComponent;
import org.koin.core.component.KoinScopeComponent;
import kotlin.jvm.internal.Lambda;
import io.nn.neun.SdkRepository;

public final class FetchDataApiRepositoryResolver extends Lambda implements Function0 {
    public final PSFetchDataRequest fetchRequest;

    // Resolves the SdkRepository instance through Koin
    @Override
    public final Object invoke() {
        Object resolved;
        KoinComponent koinComponent = this.fetchRequest;
        // A request that is a KoinScopeComponent resolves from its own scope; otherwise the root
        // scope of the global Koin registry is used, so a definition living only in the request's
        // scope is found only in the first case.
        if (koinComponent instanceof KoinScopeComponent) {
            resolved = ((KoinScopeComponent) koinComponent).getScope().get(Reflection.getOrCreateKotlinClass(SdkRepository.class), null, null);
        } else {
            resolved = koinComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SdkRepository.class), null, null);
        }
        // Koin's get throws if no SdkRepository definition is registered in the chosen scope.
        return (SdkRepository) resolved;
    }

    public FetchDataApiRepositoryResolver(PSFetchDataRequest fetchRequest) {
        super(0);
        this.fetchRequest = fetchRequest;
    }
}
