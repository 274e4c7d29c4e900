/*
 * Handles the SDK reply to fetching all parental control categories. Errors go to hErrorListener
 * as a PSCloudError: code 27 for an ApiException, code 30 for an ApiMessageException (both with
 * the message), and code 1 otherwise.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.ApiMessageException
import io.nn.neun.MNRequestParams
import io.nn.neun.SdkResponseListener

internal class GetAllParentalControlToCloudListener(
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
        // The DB update runs only when builder.resetLocal is set. In that case the raw reply, with
        // no type check here, and the flag are passed to updateParentalControlCategoryListInDB. A
        // null flag drops the reply silently.
        builder.resetLocal?.let {
            request.updateParentalControlCategoryListInDB(
                response,
                it
            )
        }
    }

    override fun onSdkToken(token: String) {

    }
}
