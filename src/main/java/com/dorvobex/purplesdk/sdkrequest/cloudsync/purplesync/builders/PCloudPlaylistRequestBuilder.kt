package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.builders

import com.dorvobex.purplesdk.sdkmodels.PSCloudError

/**
 * Listener setters for playlist requests. Each returns the builder for chaining, and the success
 * listener gets an untyped response.
 */
interface PCloudPlaylistRequestBuilder {

    /**
     * Set success response listener
     *
     * @param listener - callback to channel response
     */
    fun onSuccessResponse(listener: (responseTag: Int, response: Any?) -> Unit) : PCloudPlaylistRequestBuilder

    /**
     * Set error listener
     *
     * @param listener - callback to listen error
     */
    fun onErrorResponse(listener: (PSCloudError) -> Unit) : PCloudPlaylistRequestBuilder
}
