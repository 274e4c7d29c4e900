package com.dorvobex.purplesdk.sdkmodels

/**
 * One country the categories can be grouped by.
 */
data class PSCountryModel(
    var countryName: String? = null,
    var countryCode: String? = null
)
