/*
 * A mutable holder that the cloud device requests read from; apart from credential, each field
 * stays null until the caller sets it.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel

/**
 * The values of one cloud device call (PCloudDeviceRequest). credential is the base URL of the
 * cloud user API; no builder sets it, so it starts as PurpleSDK's purpleUserBaseUrl (null while
 * that is empty).
 */
class RequestParams {
    var credential: String? = PurpleSDK.getPurpleUserBaseUrl().ifEmpty { null }
    var deviceId: String? = null
    var planId: String? = null
    var addDeviceModel: AddDeviceModel? = null
}
