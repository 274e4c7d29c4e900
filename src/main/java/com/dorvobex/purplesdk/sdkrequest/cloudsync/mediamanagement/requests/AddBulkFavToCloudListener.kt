package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.ApiException
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch

/**
 * Forwards cloud errors for a bulk favourite add. Any response that is not a list is ignored.
 */
internal class AddBulkFavToCloudListener(private val request: PMediaMCloudPlaylistRequest) : SdkResponseListener {
    override fun onSdkError(t: Throwable) {
        when (t) {
            is ApiException -> {
                request.hErrorListener?.invoke(PSCloudError(t, 27, t.message))
            }
            else -> request.hErrorListener?.invoke(PSCloudError(t, 1))
        }
    }

    override fun onSdkResponse(t: Any?) {
        when (t) {
            is List<*> -> {
                val cloudMediaFavouriteModelList =
                    t.filterIsInstance<CloudMediaFavouriteModel>()
                request.dbScope.launch {
                    AddBulkFavouritesContinuation(request, cloudMediaFavouriteModelList)
                }
            }
        }
    }

    override fun onSdkToken(token: String) {
    }
}
