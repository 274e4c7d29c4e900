/*
 * Handles the SDK reply to adding one favourite. Errors go to hErrorListener as a PSCloudError:
 * code 27 with the message for an ApiException, and code 1 otherwise. A CloudMediaFavouriteModel
 * reply is saved locally. A DataFavouriteModel reply updates the SDK data favourite through
 * setDataFavourite. Both run on dbScope, and any other reply is ignored.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.DataFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import io.nn.neun.ApiException
import io.nn.neun.MNRequestParams
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch

internal class AddFavToCloudListener(
    private val request: PMediaMCloudPlaylistRequest,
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
        when (response) {
            is CloudMediaFavouriteModel -> {
                // The save receives the same builder params this listener was created with.
                request.dbScope.launch { saveLocalFavourite(request, response, builder) }
            }
            is DataFavouriteModel -> {
                request.dbScope.launch { request.setDataFavourite(response) }
            }
        }
    }

    override fun onSdkToken(token: String) {
    }
}
