package com.dorvobex.purplesdk.dummy_models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One live stream as the panel's live stream list sends it, read with Jackson before it is mapped
 * to LiveChannelModel. category_id and categories are left untyped because panels send them as
 * numbers, strings or (1-Stream) a list; keys not declared here are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LiveChannelModelDummy(
    var num: String? = null,
    var name: String? = null,
    var stream_type: String? = null,
    var stream_id: String? = null,
    var stream_icon: String? = null,
    var epg_channel_id: String? = null,
    var added: String? = null,
    @field:JsonProperty("is_adult")
    var is_adult: String? = null,
    var category_id: Any? = null,
    var categories: Any? = null,
    var custom_sid: String? = null,
    var tv_archive: String? = null,
    var direct_source: String? = null,
    var tv_archive_duration: String? = null
)
