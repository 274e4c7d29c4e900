/*
 * The three connection kinds this SDK tells apart.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * PORTAL and ONESTREAM log in against a panel; PLAYLIST is a login code or a playlist URL.
 */
enum class PSConnectionType {
    PORTAL,
    ONESTREAM,
    PLAYLIST
}
