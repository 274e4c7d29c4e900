/*
 * Saves the chosen language code before restarting, so the relaunched app reads it, then finishes
 * this activity and those below it in its task.
 */
package com.alletec.player.activities

import com.alletec.player.models.LanguageModel
import io.nn.neun.AppPreferences
import io.nn.neun.AppRestarter
import io.nn.neun.PrefKey

class LanguageChangeAction(
    private val language: LanguageModel,
    private val activity: SettingActivity
) : () -> Unit {
    override fun invoke() {
        // A model with no language code stores an empty string.
        AppPreferences.put(PrefKey.KEY_CURRENT_LANGUAGE_CODE, language.languageCode ?: "")
        AppRestarter.restart(activity)
        activity.finishAffinity()
    }
}
