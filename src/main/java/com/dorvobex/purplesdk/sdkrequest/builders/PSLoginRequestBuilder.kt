/*
 * Declares a chainable builder whose setAsDefaultProfile step takes no argument, plus callbacks
 * for an integer response or a PSError.
 */
package com.dorvobex.purplesdk.sdkrequest.builders

import com.dorvobex.purplesdk.sdkmodels.PSError

public interface PSLoginRequestBuilder {
    public fun setAsDefaultProfile(): PSLoginRequestBuilder
    public fun onResponse(callback: (response: Int) -> Unit): PSLoginRequestBuilder
    public fun onError(callback: (error: PSError) -> Unit): PSLoginRequestBuilder
}
