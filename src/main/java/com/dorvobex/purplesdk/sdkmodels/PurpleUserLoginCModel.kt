package com.dorvobex.purplesdk.sdkmodels

/**
 * The cloud user login, kept in the SDK preferences as JSON without its password.
 */
data class PurpleUserLoginCModel(
    var email: String = "",
    @Transient var password: String = ""
)
