/*
 * Handles the SDK reply to adding a parental hidden control. Errors go to hErrorListener as a
 * PSCloudError: code 27 with the message for an ApiException, and code 1 otherwise.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel
import io.nn.neun.ApiException
import io.nn.neun.SdkResponseListener
import kotlinx.coroutines.launch

internal class AddParentalControlToCloudListener(private val request: PMediaMCloudPlaylistRequest) :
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

    override fun onSdkResponse(response: Any?) {
        when (response) {
            is ParentalHiddenControlModel -> {
                // Only a ParentalHiddenControlModel reply is stored, through
                // saveParentalHiddenControl on dbScope. Null or any other type is ignored without
                // an error callback.
                request.dbScope.launch { saveParentalHiddenControl(request, response) }
            }
        }
    }

    override fun onSdkToken(token: String) {
    }
}
