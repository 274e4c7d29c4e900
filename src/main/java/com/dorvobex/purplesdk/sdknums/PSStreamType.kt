/*
 * Stream kinds. HistoryModel and RefreshDataModel store them by name and default to LIVE.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * info is the panel's action name for the details of one item of this type, sent as action= to
 * player_api.php.
 */
enum class PSStreamType(val info: String) {
    LIVE("get_live_streams"),
    VOD("get_vod_info"),
    SERIES("get_series_info"),
    EPG("get_short_epg"),
    M3U(""),
    CATCHUP("get_simple_data_table")
}
