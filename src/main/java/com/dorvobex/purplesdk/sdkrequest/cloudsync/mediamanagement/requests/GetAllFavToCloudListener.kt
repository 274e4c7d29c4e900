/*
 * Handles the SDK reply to fetching all favourites. Errors go to hErrorListener as a PSCloudError:
 * code 27 for an ApiException, code 30 for an ApiMessageException (both with the message), and
 * code 1 otherwise. A reply is handed to updateFavListInDB.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.ApiMessageException
import io.nn.neun.MNRequestParams
import io.nn.neun.SdkResponseListener

internal class GetAllFavToCloudListener(
    private val builder: MNRequestParams,
    private val request: PMediaMCloudPlaylistRequest
) : SdkResponseListener {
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
            is ApiMessageException -> {
                request.hErrorListener?.invoke(
                    PSCloudError(
                        t,
                        30,
                        t.message
                    )
                )
            }
            else -> request.hErrorListener?.invoke(PSCloudError(t, 1))
        }
    }

    override fun onSdkResponse(response: Any?) {
        // When builder.resetLocal is null, the reply is dropped and the DB is not touched.
        // Otherwise the raw reply, unchecked, and the flag go to updateFavListInDB.
        builder.resetLocal?.let { request.updateFavListInDB(response, it) }
    }

    override fun onSdkToken(token: String) {

    }
}
