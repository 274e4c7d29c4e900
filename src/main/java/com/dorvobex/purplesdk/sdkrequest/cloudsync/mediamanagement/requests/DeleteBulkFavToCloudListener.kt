/*
 * Handles the SDK reply to a bulk favourite delete. Errors go to hErrorListener as a PSCloudError:
 * code 27 with the message for an ApiException, and code 1 otherwise.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.SdkResponseListener

internal class DeleteBulkFavToCloudListener(private val request: PMediaMCloudPlaylistRequest) :
    SdkResponseListener {
    override fun onSdkError(t: Throwable) {
        when (t) {
            is ApiException -> {
                request.hErrorListener?.invoke(
                    PSCloudError(
                        t,
                        27,
                        t.message
                    )
                )
            }
            else -> request.hErrorListener?.invoke(PSCloudError(t, 1))
        }
    }

    /**
     * A successful reply changes no local data and calls no listener.
     */
    override fun onSdkResponse(response: Any?) {
    }

    override fun onSdkToken(token: String) {
    }
}
