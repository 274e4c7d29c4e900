package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import io.nn.neun.AbstractLambda;
import io.nn.neun.ApiService;
import io.nn.neun.Function0;
import io.nn.neun.KoinComponent;
import io.nn.neun.KoinOwner;
import io.nn.neun.Reflection;

public final class DeviceRepositoryResolver extends AbstractLambda implements Function0 {
    public final PCloudDeviceRequest request;

    public DeviceRepositoryResolver(PCloudDeviceRequest pCloudDeviceRequest) {
        super(0);
        this.request = pCloudDeviceRequest;
    }

    // Resolves the API service from the component's own scope or else from the root scope
    @Override
    public final Object invoke() {
        KoinOwner owner = this.request;
        return (ApiService) (owner instanceof KoinComponent
                ? ((KoinComponent) owner).getScope().resolve(Reflection.getOrCreateKotlinClass(ApiService.class), null, null)
                : owner.getKoin().getRegistry().getRootScope().resolve(Reflection.getOrCreateKotlinClass(ApiService.class), null, null));
    }
}
