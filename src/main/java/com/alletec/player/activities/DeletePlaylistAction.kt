/*
 * Dialog action that deletes one saved playlist. It shows the activity's loader and leaves delete
 * mode. It then removes the connection by uid and refetches the list after 700 ms, so the observer
 * rebuilds the grid.
 */
package com.alletec.player.activities

import android.os.Handler
import android.os.Looper
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

class DeletePlaylistAction(
    val activity: PlaylistActivity,
    val playlistModel: BaseModel
) : () -> Unit {
    override fun invoke() {
        activity.showLoading()
        activity.playlistAdapter?.setDeleteVisible(false)
        // The cast throws if the model is not a ConnectionInfoModel; PlaylistActivity builds this
        // action only in its ConnectionInfoModel branch.
        PurpleSDK.getDb().connection().deleteConnectionOnMainThread((playlistModel as ConnectionInfoModel).uid)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            activity.playlistViewModel.fetchPlaylists()
        }, 700)
    }
}
