/*
 * Declares a chainable builder that registers callbacks for an integer response code or a PSError.
 */
package com.dorvobex.purplesdk.sdkrequest.builders

import com.dorvobex.purplesdk.sdkmodels.PSError

public interface PSFetchDataRequestBuilder {
    public fun onResponse(callback: (responseCode: Int) -> Unit): PSFetchDataRequestBuilder
    public fun onError(callback: (error: PSError) -> Unit): PSFetchDataRequestBuilder
}
