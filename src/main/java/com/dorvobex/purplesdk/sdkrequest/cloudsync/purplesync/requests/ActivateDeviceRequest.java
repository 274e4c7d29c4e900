/*
 * Turns a base URL, a device id and a plan id into an asynchronous device-activation call for a
 * PCloudDeviceRequest. invoke validates the three strings and packs the two ids into form
 * parameters. It then gets the API service through the request and launches an ActivateDeviceCall
 * with a callback bound to that same request, so the outcome reaches the caller only through the
 * callback.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests;

import kotlin.jvm.internal.Lambda;
import io.nn.neun.ActivateDeviceCall;
import io.nn.neun.ApiEndpoints;
import io.nn.neun.ApiService;
import io.nn.neun.BuildersKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import java.util.Map;

public final class ActivateDeviceRequest extends Lambda implements Function3 {
    public final PCloudDeviceRequest request;

    public ActivateDeviceRequest(PCloudDeviceRequest request) {
        // The arity of 3 matches the three-argument invoke below.
        super(3);
        this.request = request;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        String baseUrl = (String) obj;
        String hDeviceId = (String) obj2;
        String hPlanId = (String) obj3;
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Intrinsics.checkNotNullParameter(hDeviceId, "hDeviceId");
        Intrinsics.checkNotNullParameter(hPlanId, "hPlanId");
        // Only the ids go into the map; baseUrl is used solely to build the endpoint URL.
        Map params = MapsKt.mapOf(TuplesKt.to("device_id", hDeviceId), TuplesKt.to("plan_id", hPlanId));
        ApiService apiService = this.request.getPsCloudApiRepository();
        String url = ApiEndpoints.deviceActiveUrl(baseUrl);
        ActivateDeviceCloudUserCallback callback = new ActivateDeviceCloudUserCallback(this.request);
        // Runs the request on the repository's coroutine scope
        BuildersKt.launch(apiService.scope, null, null, new ActivateDeviceCall(apiService, url, params, callback, null), 3, null);
        // Returns at once, since launching does not wait for the network call to finish.
        return Unit.INSTANCE;
    }
}
