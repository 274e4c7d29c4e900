package com.dorvobex.purplesdk.sdkmodels

/**
 * One season of a series. Episodes belong to it when their season equals season_number.
 */
data class Seasons(
    var season_number: String? = null,
    var name: String? = null
)
