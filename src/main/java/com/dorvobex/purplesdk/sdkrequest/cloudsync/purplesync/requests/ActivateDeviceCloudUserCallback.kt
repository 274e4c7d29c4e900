/*
 * Forwards the result of a device activation call to the listeners of the given
 * PCloudDeviceRequest, tagging every success with 21 and mapping failures to PSCloudError codes.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.SdkResponseListener

class ActivateDeviceCloudUserCallback(private val request: PCloudDeviceRequest) : SdkResponseListener {

    override fun onSdkResponse(response: Any?) {

        request.hSuccessListener?.invoke(
            21,
            response
        )

    }

    override fun onSdkError(error: Throwable) {

        // An ApiException gets code 27 and carries its message; any other Throwable gets code 1
        // with no message.
        if (error is ApiException)
            request.hErrorListener?.invoke(
                PSCloudError(
                    error,
                    27, error.message
                )
            )
        else
            request.hErrorListener?.invoke(
                PSCloudError(
                    error,
                    1
                )
            )
    }

    override fun onSdkToken(token: String) {
    }
}
