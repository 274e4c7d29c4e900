/*
 * Declares a chainable builder with a success callback and an error callback that receives a
 * PSCloudError.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.builders

import com.dorvobex.purplesdk.sdkmodels.PSCloudError

public interface PMediaMLoginRequestBuilder {
    /**
     * The payload is typed Any?, so handlers must check it for null and cast it before use.
     */
    public fun onSuccessResponse(callback: (action: Int, payload: Any?) -> Unit): PMediaMLoginRequestBuilder
    public fun onErrorResponse(callback: (error: PSCloudError) -> Unit): PMediaMLoginRequestBuilder
}
