/*
 * Configures and starts the shared Countly instance, attaching the language and purple-tab flag to
 * the user as properties.
 */
package io.nn.neun

import android.app.Application
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig

/**
 * Starts Countly for the SDK, at the server and with the app key of SdkSettings. Without a server
 * Countly stays off and events are dropped.
 */
class CountlyRequest {
    fun setup(application: Application, enableLog: Boolean, language: String, hasPurpleAppTab: Boolean) {
        // An empty server URL returns before any config is built; CountlyEvent's isInitialized
        // check then drops login events.
        if (SdkSettings.countlyServerUrl.isEmpty()) return
        val config = CountlyConfig(application, SdkSettings.countlyAppKey, SdkSettings.countlyServerUrl)
            .setLoggingEnabled(enableLog)
            .setUserProperties(mapOf("language" to language, "has_purple_app_tab" to hasPurpleAppTab))
        Countly.sharedInstance().init(config)
    }
}
