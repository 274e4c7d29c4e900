/*
 * Passes a caught Throwable on to an error callback by launching NotifyThrowableErrorTask;
 * internalAPICall uses it when the subtitle search fails.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.PSCloudError

internal suspend fun notifyThrowableError(
    callback: (PSCloudError) -> Unit,
    error: Throwable
) {
    // The error callback is dispatched through launchOnMain.
    launchOnMain(NotifyThrowableErrorTask(callback, error, null))
}
