package com.dorvobex.purplesdk.sdkmodels

/**
 * An SDK request failure: the cause, if any, and the error code the request reports.
 */
data class PSError(
    val t: Throwable?,
    val errorCode: Int
)
