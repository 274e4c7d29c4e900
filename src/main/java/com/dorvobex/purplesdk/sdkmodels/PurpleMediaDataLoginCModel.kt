package com.dorvobex.purplesdk.sdkmodels

/**
 * The media-management login, kept in the SDK preferences as JSON.
 */
data class PurpleMediaDataLoginCModel(
    var userName: String = "",
    var password: String = ""
)
