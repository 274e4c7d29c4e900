package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.builders

import com.dorvobex.purplesdk.sdkmodels.PSCloudError

/**
 * Unlike the device and playlist builders, the login success listener receives the response as a
 * String? rather than Any?.
 */
interface PCloudLoginRequestBuilder {

    /**
     * Set success response listener
     *
     * @param listener - callback to channel response
     */
    fun onSuccessResponse(listener: (responseTag: Int, response: String) -> Unit) : PCloudLoginRequestBuilder

    /**
     * Set error listener
     *
     * @param listener - callback to listen error
     */
    fun onErrorResponse(listener: (PSCloudError) -> Unit) : PCloudLoginRequestBuilder
}
