/*
 * Turns the raw reply of an add-device call into listener calls on the given PCloudDeviceRequest.
 * A String reply is parsed with ResponseParser and delivered under tag 9. Parse failures,
 * non-String replies and transport errors each become a PSCloudError with their own code.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.ResponseParser
import io.nn.neun.SdkResponseListener

class AddDeviceCloudUserCallback(private val request: PCloudDeviceRequest) : SdkResponseListener {

    override fun onSdkResponse(response: Any?) {

        // A null or non-String response makes this null, so the elvis branch below reports code 0
        // with an empty Throwable.
        val dataString = response as? String
        dataString?.let {
            try {
                val dataJsonObject = ResponseParser.parse(it)
                dataJsonObject?.let { data ->

                    request.hSuccessListener?.invoke(
                        9, data
                    )
                }
                //Pass data as "" if response doesn't contain any data
                    ?: request.hSuccessListener?.invoke(
                        9, ""
                    )

            } catch (jsonException: Exception) {

                // Any exception from parsing is reported as code 26; only its localized message is
                // kept, wrapped in a new Throwable, not the original exception.
                request.hErrorListener?.invoke(
                    PSCloudError(
                        Throwable(jsonException.localizedMessage),
                        26, jsonException.localizedMessage
                    )
                )
            }
        } ?: request.hErrorListener?.invoke(
            PSCloudError(
                Throwable(),
                0
            )
        )
    }

    override fun onSdkError(error: Throwable) {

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
