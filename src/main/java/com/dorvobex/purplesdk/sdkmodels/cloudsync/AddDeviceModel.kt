package com.dorvobex.purplesdk.sdkmodels.cloudsync

/**
 * The device sent as the JSON body of the cloud add-device call.
 */
data class AddDeviceModel(
    var device_id: String? = null,
    var device_title: String? = null,
    var device_type: String? = null
)
