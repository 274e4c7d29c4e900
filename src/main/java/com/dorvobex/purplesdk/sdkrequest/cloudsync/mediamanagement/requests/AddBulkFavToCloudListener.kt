/*
 * Handles the SDK reply to a bulk favourite upload. Errors go to the request's hErrorListener as a
 * PSCloudError: code 27 with the message for an ApiException, and code 1 otherwise. A list reply
 * is saved locally through addBulkFavourites on the request's dbScope.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.ApiException
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch

internal class AddBulkFavToCloudListener(private val request: PMediaMCloudPlaylistRequest) : SdkResponseListener {
    override fun onSdkError(t: Throwable) {
        when (t) {
            is ApiException -> {
                request.hErrorListener?.invoke(PSCloudError(t, 27, t.message))
            }
            else -> request.hErrorListener?.invoke(PSCloudError(t, 1))
        }
    }

    override fun onSdkResponse(response: Any?) {
        when (response) {
            is List<*> -> {
                val cloudMediaFavouriteModelList =
                    response.filterIsInstance<CloudMediaFavouriteModel>()
                request.dbScope.launch {
                    addBulkFavourites(request, cloudMediaFavouriteModelList)
                }
            }
        }
    }

    override fun onSdkToken(token: String) {
    }
}
