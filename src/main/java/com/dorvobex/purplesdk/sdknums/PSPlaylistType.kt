/*
 * XSTREAM, ONESTREAM and M3U also appear under the same names in PSLoginType.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * The kind of server behind a saved connection.
 */
enum class PSPlaylistType {
    XSTREAM,
    ONESTREAM,
    M3U
}
