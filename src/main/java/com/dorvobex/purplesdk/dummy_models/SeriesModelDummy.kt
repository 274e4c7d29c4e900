package com.dorvobex.purplesdk.dummy_models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One series as the panel's series list sends it, read with Jackson before it is mapped to
 * SeriesModel. category_id, categories and backdrop_path (a list of URLs) are left untyped
 * because panels differ in their shape; keys not declared here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SeriesModelDummy(
    var num: String? = null,
    var name: String? = null,
    var series_id: String? = null,
    var stream_type: String? = null,
    var cover: String? = null,
    var plot: String? = null,
    var cast: String? = null,
    var director: String? = null,
    var genre: String? = null,
    var releaseDate: String? = null,
    var last_modified: String? = null,
    var year: String? = null,
    var rating: String? = null,
    var rating_5based: String? = null,
    var backdrop_path: Any? = null,
    var youtube_trailer: String? = null,
    var episode_run_time: String? = null,
    var category_id: Any? = null,
    var categories: Any? = null,
    var tmdb_id: String? = null
)
