package com.dorvobex.purplesdk.sdkmodels

/**
 * One past programme of a channel that can be played back. start_time and end_time are kept as
 * in EPGModelDescription, for building the catch-up URL.
 */
data class CatchupShowModel(
    var stream_id: String? = null,
    var programTitle: String? = null,
    var description: String? = null,
    var start_time: Long = 0,
    var end_time: Long = 0
) : BaseModel()
