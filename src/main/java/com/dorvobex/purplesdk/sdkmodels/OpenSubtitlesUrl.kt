package com.dorvobex.purplesdk.sdkmodels

import com.dorvobex.purplesdk.sdknums.PSStreamType

/**
 * What to search subtitles for: a VOD title, or a series title with season and episode.
 */
data class OpenSubtitlesUrl(
    var streamType: PSStreamType,
    var query: String?,
    var season: String? = null,
    var episode: String? = null
)
