/*
 * Gates each cloud-sync device request on safeLet3 or safeLet2 and returns what that call gives
 * back, so a request object is built only when every input is non-null.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests.ActivateDeviceRequest
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests.AddDeviceRequest
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests.PCloudDeviceRequest

/**
 * Runs the device calls of PCloudDeviceRequest once every value is there: the request body builds
 * the call and its callback and launches it on the request's ApiService. Null means a value is
 * missing and nothing was sent.
 */
object DeviceRequestHelper {
    /**
     * The credential goes to ActivateDeviceRequest as its first argument, with the device id and
     * plan id after it; each call wraps the shared PCloudDeviceRequest in a new request object.
     */
    fun activateDevice(credential: String?, deviceId: String?, planId: String?, request: PCloudDeviceRequest): Any? =
        safeLet3(credential, deviceId, planId) { baseUrl, hDeviceId, hPlanId -> ActivateDeviceRequest(request).invoke(baseUrl, hDeviceId, hPlanId) }

    /**
     * The same gate for two values, the credential and the device model, which are passed to
     * AddDeviceRequest in that order.
     */
    fun addDevice(credential: String?, addDevice: AddDeviceModel?, request: PCloudDeviceRequest): Any? =
        safeLet2(credential, addDevice) { baseUrl, addDeviceModel -> AddDeviceRequest(request).invoke(baseUrl, addDeviceModel) }
}
