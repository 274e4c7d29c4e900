/*
 * Sends an AddDeviceModel to the add-device endpoint built from a base URL, on behalf of a
 * PCloudDeviceRequest. invoke checks both arguments and resolves the API service through the
 * request. It launches an AddDeviceCall whose result goes to a callback holding that same request.
 * Unlike the other requests, the model object is handed to the call as it is, with no parameter
 * map.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.AddDeviceCall;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class AddDeviceRequest extends Lambda implements Function2 {
    public final PCloudDeviceRequest request;

    public AddDeviceRequest(PCloudDeviceRequest request) {
        super(2);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String baseUrl = (String) obj;
        // A second argument of any other type fails here with ClassCastException, before the null
        // checks run.
        AddDeviceModel addDeviceModel = (AddDeviceModel) obj2;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(addDeviceModel, "addDeviceModel");
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.addDeviceUrl(baseUrl);
        AddDeviceCloudUserCallback callback = new AddDeviceCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new AddDeviceCall(apiService, url, addDeviceModel, callback, null), 3, null);
        // The caller gets Unit immediately; success or failure arrives later through the callback.
        return Unit.INSTANCE;
    }
}
