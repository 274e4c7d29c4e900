/*
 * Replaces the stored parental hidden controls with a new list, then notifies on the main thread
 * through parentalControlListNotifier with the object it received. Delete runs before insert, so
 * old and new rows are not mixed by this function.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel

internal suspend fun PMediaMCloudPlaylistRequest.replaceParentalHiddenControls(
    controls: Any
) {
    if (controls is List<*>) {
        // Clearing happens for any list, so an empty list wipes the table.
        psDatabase.parentalHiddenControlDao().deleteAll()
        // Only the first element's type is checked before the whole list is cast.
        if (controls.isNotEmpty() && controls.first() is ParentalHiddenControlModel) {
            psDatabase.parentalHiddenControlDao()
                .insertAll(controls as List<ParentalHiddenControlModel>)
        }
    }
    // Notifies even when controls is not a list and nothing changed.
    launchOnMain(parentalControlListNotifier(this, controls, null))
}
