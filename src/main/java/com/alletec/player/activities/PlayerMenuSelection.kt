/*
 * Handles a pick from a settings popup menu: the chosen label is shown on the clicked view and
 * saved to the preference that view controls, then the popup is dismissed. The clicked view is
 * matched against the activity's binding views to choose the preference key. Player choices store
 * the label and, for most views, also a flag marking an explicit user choice. Stream format,
 * buffer duration and decoder turn the localized label into a stored value.
 */
package com.alletec.player.activities

import android.view.View
import android.widget.TextView
import com.example.purpleiptv.R.string as Strings
import io.nn.neun.AppPreferences
import io.nn.neun.DecoderType
import io.nn.neun.PrefKey

class PlayerMenuSelection(private val menuList : ArrayList<String>,
                          private val clickedView: View,
                          private val activity: SettingActivity
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The position must lie within menuList, or an IndexOutOfBoundsException is thrown before
        // the popup is dismissed.
        val selectedItem = menuList[position]
        // The placeholder entry is shown in the menu but never stored as a setting
        if (clickedView is TextView &&
            selectedItem != activity.resources.getString(Strings.menu_placeholder)
        ) {
            // The label is shown even when no branch below stores anything for it.
            clickedView.text = selectedItem
            // Each branch compares clickedView with a binding view by equality, which for views is
            // identity; a view that matches none only gets its text updated.
            when (clickedView) {
                activity.binding.playerLiveTv -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, selectedItem)
                    AppPreferences.put(PrefKey.KEY_USER_SELECTED_PLAYER_LIVETV, true)
                }

                activity.binding.playerMovies -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE, selectedItem)
                    AppPreferences.put(PrefKey.KEY_USER_SELECTED_PLAYER_MOVIES,true)
                }

                activity.binding.playerSeries -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES, selectedItem)
                    AppPreferences.put(PrefKey.KEY_USER_SELECTED_PLAYER_SERIES,true)
                }

                activity.binding.playerEpg -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_EPG, selectedItem)
                    AppPreferences.put(PrefKey.KEY_USER_SELECTED_PLAYER_LIVETV, true)
                }
                activity.binding.playerCloudshift -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, selectedItem)
                }
                activity.binding.playerCatchup -> {
                    AppPreferences.put(PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP, selectedItem)
                    AppPreferences.put(PrefKey.KEY_USER_SELECTED_PLAYER_CATCHUP,true)
                }

                activity.binding.streamFormatLiveTv -> {
                    // The comparison ignores case; any label other than the TS one, including
                    // unexpected text, stores m3u8.
                    if (selectedItem.equals(activity.resources.getString(Strings.stream_format_ts), true)) {
                        AppPreferences.put(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                    } else {
                        AppPreferences.put(PrefKey.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "m3u8")
                    }
                }

                activity.binding.bufferDuration -> {
                    // Labels map to milliseconds, so the 20 s label stores 20000; a label matching
                    // none leaves the stored duration unchanged.
                    if(selectedItem.equals(activity.resources.getString(Strings.buffer_duration_10s), true)){
                        AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 10000)
                    }else if(selectedItem.equals(activity.resources.getString(Strings.buffer_duration_20s), true)){
                        AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 20000)
                    }else if(selectedItem.equals(activity.resources.getString(Strings.buffer_duration_30s), true)){
                        AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 30000)
                    }else if(selectedItem.equals(activity.resources.getString(Strings.buffer_duration_40s), true)){
                        AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 40000)
                    }else if(selectedItem.equals(activity.resources.getString(Strings.buffer_duration_50s), true)){
                        AppPreferences.put(PrefKey.KEY_EXO_MAX_BUFFER_DURATION, 50000)
                    }
                }

                // Only the hardware and software labels change the setting, and DecoderType's nm
                // value is stored rather than the label.
                activity.binding.decoder -> {
                    if (selectedItem.equals(
                            activity.resources.getString(Strings.decoder_hardware), true
                        )
                    ) {
                        AppPreferences.put(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
                    } else if (selectedItem.equals(
                            activity.resources.getString(Strings.decoder_software), true
                        )
                    ) {
                        AppPreferences.put(PrefKey.KEY_APP_PLAYER_DECODER, DecoderType.SOFTWARE_DECODER.nm)
                    }
                }

            }

        }
        // Runs whether or not anything was saved, including for the placeholder entry or a view
        // that is not a TextView; ?. skips it when popupWindow is null.
        activity.popupWindow?.dismiss()
    }
}
