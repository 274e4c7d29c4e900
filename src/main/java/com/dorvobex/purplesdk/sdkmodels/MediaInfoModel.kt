/*
 * Describes the details of a movie or series, with the nested holder for a series' season and
 * episode lists.
 */
package com.dorvobex.purplesdk.sdkmodels

/**
 * Details of a movie or series. For a series, seriesInfoModel holds its seasons and all its
 * episodes in one list.
 */
data class MediaInfoModel(
    var release_date: String? = null,
    var genre: String? = null,
    var rating: String? = null,
    var plot: String? = null,
    var seriesInfoModel: SeriesInfoModel? = null
) {
    /**
     * Both lists may be null, for example for a movie.
     */
    data class SeriesInfoModel(
        var seasonList: ArrayList<Seasons>? = null,
        var episodesList: ArrayList<Episodes>? = null
    )
}
