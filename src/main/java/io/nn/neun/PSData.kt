/*
 * The state lives in the two JvmField fields and in info; every other member is a getter over them
 * or over storage.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * The SDK's session data, one instance served by Koin. The config is the one stored in
 * PurpleStorage. info is the connection the requests work on: the stored current connection at
 * start, the one being filled by a login, or the one a profile switch loads. data and settings
 * are the same object under the names the database builders and the credential update use.
 */
class PSData {
    /**
     * Read from PurpleStorage on every access, so a change saved there shows up here without a new
     * instance.
     */
    val config: ConfigModel
        get() = PurpleStorage.config()

    /**
     * Chosen once, when the instance is built. Later saves of the current connection leave it as
     * it is; only a reassignment changes it. data and settings are getters, so they follow that
     * reassignment.
     */
    var info: ConnectionInfoModel =
        if (PurpleStorage.hasCurrentConnection()) PurpleStorage.getCurrentConnection() else ConnectionInfoModel()

    val data: ConnectionInfoModel
        get() = info

    val settings: ConnectionInfoModel
        get() = info

    /** Where the MAC-key login posts its form. */
    @JvmField
    var macData: MacData = MacData()

    /** The playlist of the last playlist login, sent to cloud sync by name and URL. */
    @JvmField
    var playlistData: ConnectionInfoModel = ConnectionInfoModel()
}

/**
 * mackey is the URL of the MAC-key portal (SdkSettings.macKeyUrl), not a key.
 */
class MacData {
    /**
     * Read from SdkSettings on each access.
     */
    val mackey: String
        get() = SdkSettings.macKeyUrl
}
