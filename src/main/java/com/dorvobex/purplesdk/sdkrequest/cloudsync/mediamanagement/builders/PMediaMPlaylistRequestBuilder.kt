/*
 * Declares a chainable builder with a success callback and an error callback that receives a
 * PSCloudError.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.builders

import com.dorvobex.purplesdk.sdkmodels.PSCloudError

public interface PMediaMPlaylistRequestBuilder {
    /**
     * Unlike the login builder, the payload here is non-null Any, but handlers still have to cast
     * it.
     */
    public fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): PMediaMPlaylistRequestBuilder
    public fun onErrorResponse(callback: (error: PSCloudError) -> Unit): PMediaMPlaylistRequestBuilder
}
