package com.dorvobex.purplesdk.sdkmodels

/**
 * The cloud user login, kept in the SDK preferences as JSON.
 */
data class PurpleUserLoginCModel(
    var email: String = "",
    var password: String = ""
)
