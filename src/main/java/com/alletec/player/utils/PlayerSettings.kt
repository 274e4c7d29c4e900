/*
 * Keeps the time format in memory so players do not read the preferences each time. The kept value
 * changes only when refresh() runs.
 */
package com.alletec.player.utils

import io.nn.neun.AppData
import io.nn.neun.AppPreferences
import io.nn.neun.DefaultValues
import io.nn.neun.PrefKey

/**
 * The clock format the players show times with, read again from the preferences by refresh()
 * after the settings change it.
 */
object PlayerSettings {
    var timeFormat: String = DefaultValues.timeFormat12()
        /**
         * The setter is private, so only refresh() changes the value: to the stored format, or to
         * DefaultValues.timeFormat12() when none is stored.
         */
        private set

    fun refresh(appData: AppData) {
        timeFormat = AppPreferences.getString(PrefKey.KEY_SETTINGS_TIME_FORMAT, DefaultValues.timeFormat12())
    }
}
