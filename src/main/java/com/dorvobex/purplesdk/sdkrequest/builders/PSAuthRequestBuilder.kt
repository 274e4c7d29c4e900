/*
 * Declares a chainable builder that registers two callbacks, one receiving an integer response
 * code and one receiving a PSError.
 */
package com.dorvobex.purplesdk.sdkrequest.builders

import com.dorvobex.purplesdk.sdkmodels.PSError

public interface PSAuthRequestBuilder {
    public fun onResponse(callback: (responseCode: Int) -> Unit): PSAuthRequestBuilder
    public fun onError(callback: (error: PSError) -> Unit): PSAuthRequestBuilder
}
