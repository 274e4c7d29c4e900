/*
 * Describes one series episode and, nested inside it, the direct playable links a server may list
 * for that episode.
 */
package com.dorvobex.purplesdk.sdkmodels

/**
 * One episode of a series. id and container_extension build the play URL; playingLinkList holds
 * direct links when the server gives them.
 */
data class Episodes(
    var id: String? = null,
    var container_extension: String? = null,
    var title: String? = null,
    var seriesName: String? = null,
    var season: String? = null,
    var episode_num: String? = null,
    var episodeNameTitle: String? = null,
    var plot: String? = null,
    var playingLinkList: ArrayList<PlayingLink>? = null
) {
    /**
     * A single direct link; a null link means the server sent the entry without a URL.
     */
    data class PlayingLink(
        var link: String? = null
    )
}
