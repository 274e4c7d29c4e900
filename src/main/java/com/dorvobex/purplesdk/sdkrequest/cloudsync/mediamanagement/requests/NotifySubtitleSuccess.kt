/*
 * Delivers a subtitle search result to its callback; internalAPICall runs this inside launchOnMain
 * once the search succeeds.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem

internal suspend fun notifySubtitleSuccess(
    callback: ((Int, List<OpenSubtitleItem>) -> Unit),
    data: Any?
) {
    // Always reports status 200. A non-list data makes the cast throw.
    callback.invoke(200, data as List<OpenSubtitleItem>)
}
