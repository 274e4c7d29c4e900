/*
 * Relays the forgot-password outcome to the request's listeners. A String response sends success
 * code 6, and other outcomes send PSCloudError codes 0, 1, 26 or 27.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.ResponseParser
import io.nn.neun.SdkCallback

class ForgetPasswordCloudUserCallback(private val request: PCloudLoginRequest) : SdkCallback {
    override fun onSdkToken(token: String) {}

    override fun onSdkResponse(response: Any?) {
        (response as? String)?.let { responseString ->
            try {
                // The return leaves onSdkResponse after the one success call, so the empty-payload
                // call below is not also made.
                ResponseParser.parseToken(responseString)?.let { parsed ->
                    request.hSuccessListener?.let { listener ->
                        listener.invoke(6, parsed)
                        return
                    }
                }

                // Reached when parseToken gives null or no listener is set; the response is still
                // treated as success, with an empty string.
                request.hSuccessListener?.invoke(6, "")
            } catch (e: Exception) {
                request.hErrorListener?.let { listener ->
                    listener.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            }
        } ?: run {
            request.hErrorListener?.let { listener ->
                listener.invoke(PSCloudError(Throwable(), 0))
            }
        }
    }

    /**
     * An ApiException keeps its message and is reported as code 27; any other Throwable is wrapped
     * as code 1 without a message.
     */
    override fun onSdkError(t: Throwable) {
        if (t is ApiException) {
            request.hErrorListener?.let { listener ->
                listener.invoke(PSCloudError(t, 27, t.message))
            }
        } else {
            request.hErrorListener?.let { listener ->
                listener.invoke(PSCloudError(t, 1))
            }
        }
    }
}
