/*
 * Two Retrofit calls on whole URLs: a search parsed into OpenSubtitleItem objects, and a raw
 * download.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The subtitle service of PMediaMCloudPlaylistRequest (OpenSubtitles REST form, base URL
 * SdkSettings.openSubtitlesUrl): the search answers a JSON array of items.
 */
interface PlaylistCloudService {
    @GET
    suspend fun searchSubtitles(@Url url: String): List<OpenSubtitleItem>

    @Streaming
    @GET
    suspend fun downloadSubtitle(@Url url: String): ResponseBody
}
