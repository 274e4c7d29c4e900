/*
 * Supplies the ApiService for a PCloudDeviceRequest by looking it up in Koin each time invoke
 * runs.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ApiService;
import kotlin.jvm.functions.Function0;
import org.koin.core.component.KoinScopeComponent;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Reflection;

public final class DeviceRepositoryResolver extends Lambda implements Function0 {
    public final PCloudDeviceRequest request;

    public DeviceRepositoryResolver(PCloudDeviceRequest request) {
        super(0);
        this.request = request;
    }

    // Resolves the API service from the component's own scope or else from the root scope
    @Override
    public final Object invoke() {
        // Storing the request in a KoinComponent variable shows that PCloudDeviceRequest is a Koin
        // component. Both lookups pass no qualifier and no parameters, and Koin throws if no
        // ApiService definition matches.
        KoinComponent owner = this.request;
        return (ApiService) (owner instanceof KoinScopeComponent
                ? ((KoinScopeComponent) owner).getScope().get(Reflection.getOrCreateKotlinClass(ApiService.class), null, null)
                : owner.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(ApiService.class), null, null));
    }
}
