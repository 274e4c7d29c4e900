package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.builders

import com.dorvobex.purplesdk.sdkmodels.PSCloudError

/**
 * Shared listener setters for device requests. Each setter returns the builder so calls can be
 * chained before execute.
 */
interface PCloudDeviceRequestBuilder {

    /**
     * Set success response listener
     *
     * @param listener - callback to channel response
     */
    fun onSuccessResponse(
        listener: (responseTag: Int, response: Any?) -> Unit
    ) : PCloudDeviceRequestBuilder

    /**
     * Set error listener
     *
     * @param listener - callback to listen error
     */
    fun onErrorResponse(listener: (PSCloudError) -> Unit) : PCloudDeviceRequestBuilder
}
