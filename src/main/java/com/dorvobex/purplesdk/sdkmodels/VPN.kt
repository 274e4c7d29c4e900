package com.dorvobex.purplesdk.sdkmodels

/**
 * One VPN server of the server list.
 */
data class VPN(
    var name: String? = null,
    var country: String? = null,
    var url: String? = null,
    var username: String? = null,
    var password: String? = null
)
