/*
 * Keeps the SDK config and the current connection as Gson JSON strings, and reads the two access
 * tokens, all from one SharedPreferences file. pref and prefEditor must be assigned before any
 * call, and every save commits through the shared editor at once.
 */
package io.nn.neun

import android.content.SharedPreferences
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.google.gson.Gson

/**
 * The SDK's preference store: the HS_PurpleSDK_Pref file that PurpleSDK.initialize opens, with
 * the one editor every writer shares. Models are kept as Gson JSON.
 */
object PurpleStorage {
    private const val KEY_CONFIG = "PS_KEY_CONFIG"
    private const val KEY_CURRENT_CONNECTION = "PS_KEY_CURRENT_CONNECTION"
    private const val KEY_MEDIA_ACCESS_TOKEN = "PS_KEY_MEDIA_M_ACCESS_TOKEN"
    private const val KEY_PURPLE_USER_ACCESS_TOKEN = "PS_KEY_PURPLE_LOGIN_M_ACCESS_TOKEN"

    /**
     * Both are lateinit, so any method called before they are assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pref: SharedPreferences
    lateinit var prefEditor: SharedPreferences.Editor

    fun hasConfig(): Boolean = pref.contains(KEY_CONFIG)

    /**
     * Call this only after hasConfig returns true; with no stored JSON there is nothing for Gson
     * to parse.
     */
    fun config(): ConfigModel = Gson().fromJson(pref.getString(KEY_CONFIG, null), ConfigModel::class.java)

    fun saveConfig(config: ConfigModel) {
        prefEditor.putString(KEY_CONFIG, Gson().toJson(config))
        // Unlike apply, commit writes synchronously before it returns.
        prefEditor.commit()
    }

    /**
     * A token that was never stored reads as an empty string, not null.
     */
    fun mediaAccessToken(): String = pref.getString(KEY_MEDIA_ACCESS_TOKEN, null) ?: ""

    fun purpleUserAccessToken(): String = pref.getString(KEY_PURPLE_USER_ACCESS_TOKEN, null) ?: ""

    fun hasCurrentConnection(): Boolean = pref.contains(KEY_CURRENT_CONNECTION)

    fun getCurrentConnection(): ConnectionInfoModel =
        Gson().fromJson(pref.getString(KEY_CURRENT_CONNECTION, null), ConnectionInfoModel::class.java)

    fun setCurrentConnection(connection: ConnectionInfoModel) {
        prefEditor.putString(KEY_CURRENT_CONNECTION, Gson().toJson(connection))
        prefEditor.commit()
    }
}
