package com.dorvobex.purplesdk.dummy_models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One movie as the panel's VOD stream list sends it, read with Jackson before it is mapped to
 * VodModel. category_id and categories are left untyped because panels send them as numbers,
 * strings or (1-Stream) a list; keys not declared here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VodModelDummy(
    var num: String? = null,
    var name: String? = null,
    var stream_type: String? = null,
    var stream_id: String? = null,
    var stream_icon: String? = null,
    var year: String? = null,
    var rating: String? = null,
    var rating_5based: String? = null,
    var added: String? = null,
    @field:JsonProperty("is_adult")
    var is_adult: String? = null,
    var category_id: Any? = null,
    var categories: Any? = null,
    var container_extension: String? = null,
    var custom_sid: String? = null,
    var direct_source: String? = null,
    var tmdb_id: String? = null,
    var genre: String? = null
)
