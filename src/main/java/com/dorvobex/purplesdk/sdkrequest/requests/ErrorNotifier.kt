/*
 * Builds the PSError that error listeners receive. From Java it is the static
 * ErrorNotifier.notifyError, because of the JvmStatic and JvmName annotations.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.PSError

object ErrorNotifier {
    /**
     * Wraps error and its type code in a PSError and hands it to listener on the calling thread.
     */
    @JvmStatic
    @JvmName("notifyError")
    fun notify(error: Throwable?, type: Int, listener: (PSError) -> Unit) {
        listener(PSError(error, type))
    }
}
