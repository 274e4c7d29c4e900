/*
 * Turns the connection held by ConnectionHolder into playable addresses. streamUrl covers live,
 * movie and series streams. Three catch-up entry points take the stream id and the start and end
 * times from different models, then share timeshiftUrl. Every address starts at panelUrl, which
 * prefers the panel named in a code login's stored answer. Each call reads the connection anew, so
 * a change of connection shows in the next address.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds the addresses the player opens from the current connection, and tells about the device.
 * Streams are at the panel's `{panel}/live|movie|series/{username}/{password}/{id}.{ext}`; catch-up
 * is the panel's timeshift of a programme. An episode with direct links (1-Stream) plays its first link.
 */
class UrlRequest {
    val deviceInfo = DeviceInfo()

    fun streamUrl(streamType: PSStreamType, streamId: String, extension: String?, episodes: Episodes?): String {
        // A direct link wins over everything else, so streamType, streamId and extension are
        // ignored when the episode has one.
        episodes?.playingLinkList?.firstOrNull()?.link?.let { return it }
        val connection = ConnectionHolder.getConnection()
        // Any type other than VOD or SERIES, live included, uses the live path.
        val path = when (streamType) {
            PSStreamType.VOD -> "movie"
            PSStreamType.SERIES -> "series"
            else -> "live"
        }
        // No extension means no dot: stream 123 with "mp4" ends in "/123.mp4", and with null it
        // ends in "/123".
        val suffix = if (extension.isNullOrEmpty()) "" else ".$extension"
        return "${connection.panelUrl()}/$path/${connection.username}/${connection.password}/$streamId$suffix"
    }

    /** The movie's details carry no address, so mediaInfoModel does not change the URL. */
    fun movieUrl(streamType: PSStreamType, streamId: String, extension: String?, mediaInfoModel: MediaInfoModel?, episodes: Episodes?): String =
        streamUrl(streamType, streamId, extension, episodes)

    fun catchupUrl(catchupShowModel: CatchupShowModel, isXstreamServer: Boolean): String =
        timeshiftUrl(catchupShowModel.stream_id, catchupShowModel.start_time, catchupShowModel.end_time, isXstreamServer)

    fun epgCatchupUrl(epgModelDescription: EPGModelDescription, streamId: String, isXstreamServer: Boolean): String =
        timeshiftUrl(streamId, epgModelDescription.start_time, epgModelDescription.end_time, isXstreamServer)

    fun liveChannelCatchupUrl(model: LiveChannelModelForSc, isXstreamServer: Boolean): String =
        timeshiftUrl(model.stream_id, model.start_time, model.end_time, isXstreamServer)

    /**
     * start and end are epoch milliseconds; the panel takes the start as local "yyyy-MM-dd:HH-mm" and
     * the duration in minutes. An Xtream server has the path form
     * `{panel}/timeshift/{u}/{p}/{minutes}/{start}/{id}.ts`, other panels the query form
     * `{panel}/streaming/timeshift.php?username&password&stream&start&duration`.
     */
    private fun timeshiftUrl(streamId: String?, start: Long, end: Long, isXstreamServer: Boolean): String {
        val connection = ConnectionHolder.getConnection()
        // Integer division drops part minutes: a programme 5,430,000 ms long gives 90.
        val minutes = (end - start) / 60_000
        // Formatted in the device's default time zone. Locale.US keeps the digits ASCII whatever
        // the device language.
        val startText = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(start))
        return if (isXstreamServer) {
            "${connection.panelUrl()}/timeshift/${connection.username}/${connection.password}/$minutes/$startText/$streamId.ts"
        } else {
            "${connection.panelUrl()}/streaming/timeshift.php?username=${connection.username}&password=${connection.password}" +
                "&stream=$streamId&start=$startText&duration=$minutes"
        }
    }
}

/**
 * The panel a connection's content comes from. A code login keeps the code portal as its address
 * and the panel in the portal's answer (codeLoginData's data.url).
 */
internal fun ConnectionInfoModel.panelUrl(): String {
    // Copied to a local so the smart cast to non-null holds for the JSON parse.
    val codeData = codeLoginData
    if (loginType == PSLoginType.CODELOGIN && codeData != null) {
        // A codeLoginData that is not a JSON object makes JSONObject throw. A missing or empty url
        // falls through to domainUrl.
        JSONObject(codeData).optJSONObject("data")?.optString("url")?.takeIf { it.isNotEmpty() }?.let { return it }
    }
    // With no domainUrl the panel part is empty, so addresses begin with the path.
    return domainUrl ?: ""
}
