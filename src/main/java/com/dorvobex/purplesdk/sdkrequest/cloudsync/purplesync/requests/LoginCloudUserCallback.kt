/*
 * Converts the login call's outcome into listener calls on the owning PCloudLoginRequest. Only a
 * response that parses to a non-null value, with a success listener set, counts as success with
 * code 1; every other outcome goes to the error listener.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.ApiException
import io.nn.neun.ResponseParser
import io.nn.neun.SdkCallback

class LoginCloudUserCallback(private val request: PCloudLoginRequest) : SdkCallback {
    override fun onSdkToken(token: String) {}

    override fun onSdkResponse(response: Any?) {
        (response as? String)?.let { responseString ->
            try {
                // invoke returns Unit, which is non-null, so the trailing let always returns after
                // a success call. With no success listener the chain is null, and control falls
                // through to error 28.
                ResponseParser.parseToken(responseString)?.let { parsed ->
                    request.hSuccessListener?.let { listener ->
                        listener.invoke(1, parsed)
                    }?.let {
                        return
                    }
                }

                // Unlike the password flows, a null parse result is a failure here, reported as
                // code 28.
                request.hErrorListener?.let { listener ->
                    listener.invoke(PSCloudError(Throwable(), 28))
                }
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
