/*
 * Callback contract for one SDK call; the reply handed to onSdkResponse may be null.
 */
package io.nn.neun

/**
 * Result of one SDK network call: the reply, a token the reply carried, or the failure.
 */
interface SdkResponseListener {
    fun onSdkError(t: Throwable)

    fun onSdkResponse(response: Any?)

    fun onSdkToken(token: String)
}
