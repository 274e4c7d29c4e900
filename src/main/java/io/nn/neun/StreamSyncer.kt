/*
 * Parses the playlist line by line, pairing each #EXTINF line with the next line that is not a
 * comment, which becomes its URL. Channels are written to the database in batches as parsing goes,
 * so the whole list of channels is never held in memory at once.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import java.io.InputStream

/**
 * Reads an M3U playlist into the live table of a connection.
 */
object StreamSyncer {
    /**
     * Matches key="value" pairs: tvg-id="x" maps tvg-id to x. Values without quotes are not
     * matched, and a key that appears twice keeps its last value.
     */
    private val ATTRIBUTE = Regex("([\\w-]+)=\"([^\"]*)\"")

    /**
     * Each #EXTINF line and the URL after it is one channel: tvg-id, tvg-logo and group-title give
     * its EPG id, icon and category (an id per group, in the order the groups first appear). The
     * flags are matched by channel name, a favourite name marking one channel. Rows are saved in
     * batches of 5000; returns the number stored.
     */
    suspend fun importStreams(
        database: PSDatabase,
        stream: InputStream,
        connectionId: Long,
        favouriteNames: List<String>,
        parentalNames: List<String>,
        archiveNames: List<String>,
        channelArchiveNames: List<String>
    ): Int {
        val favourites = favouriteNames.toMutableList()
        val groups = LinkedHashMap<String, Int>()
        val channels = ArrayList<LiveChannelModel>()
        val reader = stream.bufferedReader()
        var info: String? = null
        var count = 0
        while (true) {
            val line = reader.readLine()?.trim() ?: break
            if (line.startsWith("#EXTINF")) {
                info = line
                continue
            }
            if (line.isEmpty() || line.startsWith("#") || info == null) continue
            val attributes = ATTRIBUTE.findAll(info).associate { it.groupValues[1] to it.groupValues[2] }
            val group = attributes["group-title"].orEmpty().ifEmpty { "Uncategorized" }
            // getOrPut numbers groups as they first appear. The groups News, Sport, News give
            // indexes 0, 1, 0, which are stored as category ids 1, 2, 1.
            val groupIndex = groups.getOrPut(group) { groups.size }
            count++
            val channel = LiveChannelModel(
                connectionId = connectionId,
                num = count.toLong(),
                default_category_index = groupIndex,
                category_id = (groupIndex + 1).toString(),
                category_name = group,
                name = channelName(info),
                stream_type = "live",
                stream_id = count.toString(),
                stream_icon = attributes["tvg-logo"],
                epg_channel_id = attributes["tvg-id"],
                direct_source = line,
                linkM3u8 = line,
                linkTS = line,
                tv_archive = "0"
            )
            // remove takes out the first match and returns whether one existed, so a name listed
            // once marks only the first channel with that name. The other three flags mark every
            // channel with a matching name.
            channel.favourite = favourites.remove(channel.name)
            channel.parental_control = channel.name in parentalNames
            channel.archive = channel.name in archiveNames
            channel.channel_archive = channel.name in channelArchiveNames
            channels.add(channel)
            // Clearing info means that a second URL line with no #EXTINF before it is skipped.
            info = null
            // 12000 channels are saved as 5000 and 5000, then 2000 by the call after the loop,
            // which can also receive an empty list.
            if (channels.size >= 5000) {
                database.liveChannelDao().saveAllChannels(channels)
                channels.clear()
            }
        }
        database.liveChannelDao().saveAllChannels(channels)
        return count
    }

    /** The text after the first comma outside quotes, e.g. `#EXTINF:-1 group-title="A,B",News` gives News. */
    private fun channelName(info: String): String {
        var quoted = false
        for (i in info.indices) {
            when (info[i]) {
                '"' -> quoted = !quoted
                ',' -> if (!quoted) return info.substring(i + 1).trim()
            }
        }
        return ""
    }
}
