/*
 * Inserts one parental hidden control, then tells the request through
 * ParentalControlSuccessNotifier on the main thread. The insert's result is not passed to the
 * notifier.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel

internal suspend fun PMediaMCloudPlaylistRequest.saveParentalHiddenControl(
    control: Any
) {
    // The main-thread notification fires only after insert returns; a wrong model type throws
    // first.
    psDatabase.parentalHiddenControlDao().insert(control as ParentalHiddenControlModel)
        .also {
            launchOnMain(ParentalControlSuccessNotifier(this, null))
        }
}
