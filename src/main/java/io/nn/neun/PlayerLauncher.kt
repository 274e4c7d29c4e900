/*
 * Sends everything the player needs in one step. The models go through MovieSeriesViewModel, and
 * the URL, start position, last-item flag and player name go as intent extras; then the activity
 * starts. playerFor maps a stream type to its Settings key and reads the stored value.
 */
package io.nn.neun

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alletec.player.activities.PlayerActivity
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdknums.PSPlayerType
import com.dorvobex.purplesdk.sdknums.PSStreamType

/**
 * Opens the player: the content goes to the shared MovieSeriesViewModel, the rest in the extras
 * PlayerActivity.readIntentExtras reads. The player is the one Settings chose for the stream type.
 */
object PlayerLauncher {
    @JvmStatic
    fun launch(
        context: Context,
        selectedModel: BaseModel?,
        mediaInfo: MediaInfoModel?,
        videoUrl: String,
        streamType: PSStreamType,
        startIndex: Int,
        isLastItem: Boolean
    ) {
        // Shared before the activity starts. Either value may be null, as in a movie launch, which
        // passes no media info.
        MovieSeriesViewModel.share(selectedModel, mediaInfo)
        val intent = Intent(context, PlayerActivity::class.java)
        intent.putExtra("which_player", playerFor(streamType))
        intent.putExtra("playing_url", videoUrl)
        intent.putExtra("position", startIndex)
        intent.putExtra("ISLASTEPISODE", isLastItem)
        // Android throws when a context that is not an Activity starts an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** The player chosen in Settings for the stream type; ExoPlayer until one is chosen. */
    @JvmStatic
    fun playerFor(streamType: PSStreamType): String {
        // VOD and any other unlisted type use the movie key; for example, PSStreamType.SERIES
        // reads KEY_SETTINGS_PLAYER_FOR_SERIES.
        val key = when (streamType) {
            PSStreamType.LIVE -> PrefKey.KEY_SETTINGS_PLAYER_FOR_LIVE_TV
            PSStreamType.EPG -> PrefKey.KEY_SETTINGS_PLAYER_FOR_EPG
            PSStreamType.SERIES -> PrefKey.KEY_SETTINGS_PLAYER_FOR_SERIES
            PSStreamType.CATCHUP -> PrefKey.KEY_SETTINGS_PLAYER_FOR_CATCHUP
            else -> PrefKey.KEY_SETTINGS_PLAYER_FOR_MOVIE
        }
        return AppPreferences.getString(key, PSPlayerType.EXO.name)
    }
}
