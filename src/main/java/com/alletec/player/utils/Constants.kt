/*
 * Holds values read by several screens. screenWidth is a getter, so each read asks the system
 * again. DEFAULT_PLAYER is the enum constant's name as a string. SETTING_NAME maps a setting's
 * index to its title resource, so its order must match SettingType. Inserting or moving an entry
 * changes the title of every later index, and an index past the seventeenth entry throws.
 */
package com.alletec.player.utils

import android.content.res.Resources
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.example.purpleiptv.R

/**
 * An object, so each stored value is created once, on first access, and shared by all callers.
 */
object Constants {
    /** The screen width in pixels. */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels

    /** The player each content type uses until one is chosen in the settings. */
    val DEFAULT_PLAYER: String = PSPlayerType.EXO.name

    /** The settings' names, indexed by setting type (SettingType's order). */
    val SETTING_NAME = intArrayOf(
        R.string.setting_account_info,
        R.string.setting_stream_format,
        R.string.setting_parental_control,
        R.string.setting_player_selection,
        R.string.setting_external_player,
        R.string.setting_time_format,
        R.string.setting_clear_cache,
        R.string.setting_change_language,
        R.string.setting_privacy_policy,
        R.string.setting_check_update,
        R.string.setting_speed_test,
        R.string.setting_general_settings,
        R.string.setting_refresh_data,
        R.string.setting_system_settings,
        R.string.setting_device_type,
        R.string.setting_remove_ads,
        R.string.setting_user_consent,
    )
}
