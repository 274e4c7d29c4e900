package com.dorvobex.purplesdk.sdkmodels

/**
 * A cloud request failure. errorCode defaults to 1, the code for a failure with no more specific
 * code.
 */
data class PSCloudError(
    val t: Throwable?,
    val errorCode: Int = 1,
    val message: String? = null
)
