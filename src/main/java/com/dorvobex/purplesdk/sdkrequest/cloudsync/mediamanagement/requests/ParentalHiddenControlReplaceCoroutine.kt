package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel

internal suspend fun PMediaMCloudPlaylistRequest.ParentalHiddenControlReplaceCoroutine(
    playlistModel: Any
) {
    if (playlistModel is List<*>) {
        // Clearing happens for any list, so an empty list wipes the table.
        psDatabase.parentalHiddenControlDao().deleteAll()
        if (playlistModel.isNotEmpty() && playlistModel.first() is ParentalHiddenControlModel) {
            psDatabase.parentalHiddenControlDao()
                .insertAll(playlistModel as List<ParentalHiddenControlModel>)
        }
    }
    // Notifies even when playlistModel is not a list and nothing changed.
    launchOnMain(PlaylistReplaceNotifier(this, playlistModel, null))
}
