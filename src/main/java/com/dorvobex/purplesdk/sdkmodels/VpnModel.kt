package com.dorvobex.purplesdk.sdkmodels

/**
 * The VPN server list as the server sends it.
 */
data class VpnModel(
    var vpn: ArrayList<VPN> = arrayListOf()
)
