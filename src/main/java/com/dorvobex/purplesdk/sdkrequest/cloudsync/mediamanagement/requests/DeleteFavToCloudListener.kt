/*
 * Handles the SDK reply to deleting one favourite. Errors go to hErrorListener as a PSCloudError,
 * with code 27 and the message for an ApiException, or code 1 otherwise.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.MNRequestParams
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch

internal class DeleteFavToCloudListener(
    private val request: PMediaMCloudPlaylistRequest,
    private val favoriteId: String,
    private val builder: MNRequestParams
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
            else -> request.hErrorListener?.invoke(PSCloudError(t, 1))
        }
    }

    override fun onSdkResponse(response: Any?) {
        // A non-String reply, including null, gives null here and falls to the error branch below
        // with code 0.
        val favId = response as? String
        favId?.let {
            request.dbScope.launch {
                // The id given at construction, the id from the reply, the builder params and the
                // raw reply all go to deleteFavourite.
                deleteFavourite(request, favoriteId, it, builder, response)
            }
        } ?: kotlin.run { request.hErrorListener?.invoke(PSCloudError(Throwable(), 0)) }
    }

    override fun onSdkToken(token: String) {
    }
}
