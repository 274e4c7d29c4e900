package com.dorvobex.purplesdk.sdkmodels

import com.google.gson.annotations.SerializedName

/**
 * One subtitle file found by the subtitle search. A downloaded file is saved as
 * languageName + "-" + subFileName.
 */
data class OpenSubtitleItem(
    @SerializedName("IDSubtitle")
    var iDSubtitle: String? = null,
    @SerializedName("IDMovieImdb")
    var iDMovieImdb: String? = null,
    @SerializedName("LanguageName")
    var languageName: String? = null,
    @SerializedName("SubFileName")
    var subFileName: String? = null,
    @SerializedName("SubDownloadLink")
    var subDownloadLink: String? = null
)
