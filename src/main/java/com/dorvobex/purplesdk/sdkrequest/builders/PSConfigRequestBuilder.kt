/*
 * Declares a chainable builder that takes setup values through four setters and registers
 * callbacks for a ConfigModel result or a PSError. Every method returns the builder, so calls can
 * be chained in one expression.
 */
package com.dorvobex.purplesdk.sdkrequest.builders

import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.PSError

public interface PSConfigRequestBuilder {
    public fun setApplicationId(applicationId: String): PSConfigRequestBuilder
    public fun setAppCode(appCode: String): PSConfigRequestBuilder
    public fun setIsDebug(isDebug: Boolean): PSConfigRequestBuilder
    public fun setFirebaseAppName(firebaseAppName: String): PSConfigRequestBuilder
    public fun onResponse(callback: (config: ConfigModel) -> Unit): PSConfigRequestBuilder
    public fun onError(callback: (error: PSError) -> Unit): PSConfigRequestBuilder
}
