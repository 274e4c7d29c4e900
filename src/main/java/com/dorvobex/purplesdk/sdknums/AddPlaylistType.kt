/*
 * Playlist kinds for adding to the cloud account; M3U is the only one.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * type is the value of the "type" field when a playlist is added to the cloud account.
 */
enum class AddPlaylistType(val type: String) {
    M3U("m3u")
}
