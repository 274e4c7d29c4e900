/*
 * load runs once from App.onCreate, before the SDK starts, and overwrites every field, so the
 * defaults below hold only until then.
 */
package com.alletec.player

import android.content.Context
import com.example.purpleiptv.R
import io.nn.neun.SdkSettings
import java.util.Properties

/**
 * The app's settings from res/raw/app_settings.properties: the panel DNS list, the cloud bases, the
 * consent flag and the log flags. load() hands the SDK's addresses (config URL, login portals,
 * Countly) to SdkSettings. A test may reassign any of them after the app has started.
 */
object AppSettings {
    /**
     * JvmStatic lets Java callers read these as static fields of AppSettings.
     */
    @JvmStatic
    var dnsList: List<String> = emptyList()

    @JvmStatic
    var cloudSyncOn: Boolean = false

    @JvmStatic
    var purpleUserBaseUrl: String = ""

    @JvmStatic
    var userMediaDataBaseUrl: String = ""

    /** Ask every user for privacy consent, not only where the law requires it. */
    @JvmStatic
    var consentEnabled: Boolean = false

    @JvmStatic
    var enableLog: Boolean = false

    @JvmStatic
    var language: String = "en"

    fun load(context: Context) {
        val properties = Properties()
        // use closes the resource stream even if parsing throws.
        context.resources.openRawResource(R.raw.app_settings).use { properties.load(it) }
        // A missing key reads as an empty string, and every value is trimmed.
        fun value(key: String) = properties.getProperty(key, "").trim()
        // Example: "a.tv, ,b.tv" gives [a.tv, b.tv]; an empty value splits to one empty entry,
        // which the filter drops, giving an empty list.
        dnsList = value("dns_list").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // toBoolean is true only for "true" in any letter case, so a missing or misspelled value
        // gives false.
        cloudSyncOn = value("cloud_sync_on").toBoolean()
        purpleUserBaseUrl = value("purple_user_base_url")
        userMediaDataBaseUrl = value("user_media_data_base_url")
        consentEnabled = value("consent_enabled").toBoolean()
        enableLog = value("enable_log").toBoolean()
        // A missing key sets the empty string here, replacing the "en" default.
        language = value("language")
        SdkSettings.configUrl = value("config_url")
        SdkSettings.checkIpUrl = value("check_ip_url")
        SdkSettings.codeLoginUrl = value("code_login_url")
        SdkSettings.userIdPinUrl = value("user_id_pin_url")
        SdkSettings.userIdPinRegisterUrl = value("user_id_pin_register_url")
        SdkSettings.qrCodeRegisterUrl = value("qr_code_register_url")
        SdkSettings.macKeyUrl = value("mac_key_url")
        SdkSettings.activateDeviceUrl = value("activate_device_url")
        SdkSettings.activateDeviceListUrl = value("activate_device_list_url")
        SdkSettings.countlyServerUrl = value("countly_server_url")
        SdkSettings.countlyAppKey = value("countly_app_key")
    }
}
