package com.dorvobex.purplesdk.sdkmodels

/**
 * The media-management login, kept in the SDK preferences as JSON without its password.
 */
data class PurpleMediaDataLoginCModel(
    var userName: String = "",
    @Transient var password: String = ""
)
