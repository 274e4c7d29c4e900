/*
 * Error path of the profile switch: it hides the loader shown before switching and shows a short
 * toast whose message depends on the error code.
 */
package com.alletec.player.activities

import android.widget.Toast
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkmodels.PSError

class SwitchErrorCallback(
    val activity: PlaylistActivity
) : (PSError) -> Unit {
    override fun invoke(error: PSError) {
        activity.hideLoading()
        // Codes 2 and 4 have their own messages; any other code gets the default one.
        when (error.errorCode) {
            2 -> {
                Toast.makeText(activity.currentContext(), R.string.switch_error_two, Toast.LENGTH_SHORT).show()
            }
            4 -> {
                Toast.makeText(activity.currentContext(), R.string.switch_error_four, Toast.LENGTH_SHORT).show()
            }
            else -> Toast.makeText(activity.currentContext(), R.string.switch_error_default, Toast.LENGTH_SHORT).show()
        }
    }
}
