/*
 * Copies stored state into appData in three independent steps. A null connection or config leaves
 * the old value in place, and an empty stored device type leaves the mobile flag unchanged.
 */
package com.alletec.player.utils

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.PrefKey

/**
 * Brings the app's state in line with what is stored: the SDK's current connection, the stored
 * config, and the device type chosen at onboarding.
 */
fun syncAppData(appData: AppData) {
    PurpleSDK.getConnection()?.let { appData.saveConnection(it) }
    PurpleSDK.getConfig()?.let { appData.config = it }
    val deviceType = AppPreferences.getString(PrefKey.KEY_DEVICE_TYPE)
    if (deviceType.isNotEmpty()) {
        // Any non-empty value other than exactly "Mobile" marks the device as not mobile.
        appData.setMobileDevice(deviceType == "Mobile")
    }
}
