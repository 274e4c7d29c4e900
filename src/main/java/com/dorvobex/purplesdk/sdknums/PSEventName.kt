/*
 * Four fixed analytics event names: player, playlist, data refresh and settings.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * Analytics event names; the name is what gets logged.
 */
enum class PSEventName {
    PLAYER,
    PLAYLIST,
    REFRESH_DATA,
    SETTING
}
