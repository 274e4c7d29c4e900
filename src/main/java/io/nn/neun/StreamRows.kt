/*
 * Turns query cursors into lists of stream entities, with one function per table. Each function
 * first resolves every column index by name, then walks the cursor from its current position to
 * the end, building one entity per row. Text columns go through textOrNull, flags stored as
 * integers become booleans by comparison with zero, and ids and counts are read with getLong and
 * getInt. The cursor is neither closed nor rewound here, so the caller owns it and must pass it
 * positioned before the first row.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.util.getColumnIndexOrThrow
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

/**
 * Maps `SELECT *` rows of the three stream tables to their entities. Column indexes are looked up by
 * name, so a `SELECT *,COUNT(*) as channel_count_per_group` query yields the count in
 * channel_count_per_group (the cursor maps a repeated name to its last column).
 */
object StreamRows {
    /**
     * Maps live channel rows. Of the three tables, only live rows read countryCode,
     * epg_channel_id, the three tv_archive columns, set_as_default, channel_archive, linkM3u8 and
     * linkTS.
     */
    @JvmStatic
    fun liveChannels(cursor: Cursor): MutableList<LiveChannelModel> {
        // Room's getColumnIndexOrThrow throws IllegalArgumentException when a column is absent. A
        // projection missing any of these names therefore fails here, before a single row is read.
        // Resolving every index up front also keeps the work per row to plain reads.
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val num = getColumnIndexOrThrow(cursor, "num")
        // With SELECT *,COUNT(*) as channel_count_per_group this index points at the count. With a
        // plain SELECT * it points at the table's own channel_count_per_group column.
        val channelCountPerGroup = getColumnIndexOrThrow(cursor, "channel_count_per_group")
        // For rows written by StreamSyncer.importStreams, this holds the group's zero-based order
        // of first appearance, e.g. 0 for the first group in the playlist.
        val defaultCategoryIndex = getColumnIndexOrThrow(cursor, "default_category_index")
        val countryCode = getColumnIndexOrThrow(cursor, "countryCode")
        val categoryId = getColumnIndexOrThrow(cursor, "category_id")
        val categoryName = getColumnIndexOrThrow(cursor, "category_name")
        val name = getColumnIndexOrThrow(cursor, "name")
        val streamType = getColumnIndexOrThrow(cursor, "stream_type")
        val streamId = getColumnIndexOrThrow(cursor, "stream_id")
        val streamIcon = getColumnIndexOrThrow(cursor, "stream_icon")
        val epgChannelId = getColumnIndexOrThrow(cursor, "epg_channel_id")
        val userAgent = getColumnIndexOrThrow(cursor, "userAgent")
        val added = getColumnIndexOrThrow(cursor, "added")
        val customSid = getColumnIndexOrThrow(cursor, "custom_sid")
        val directSource = getColumnIndexOrThrow(cursor, "direct_source")
        // tv_archive and its id and duration are read as text, unlike archive and channel_archive,
        // which are integers compared with zero. StreamSyncer writes tv_archive as the text 0.
        val tvArchive = getColumnIndexOrThrow(cursor, "tv_archive")
        val tvArchiveId = getColumnIndexOrThrow(cursor, "tv_archive_id")
        val tvArchiveDuration = getColumnIndexOrThrow(cursor, "tv_archive_duration")
        // Each flag reads as true for any nonzero value: 1 gives true and 0 gives false.
        val isAdult = getColumnIndexOrThrow(cursor, "is_adult")
        val parentalControl = getColumnIndexOrThrow(cursor, "parental_control")
        val favourite = getColumnIndexOrThrow(cursor, "favourite")
        val setAsDefault = getColumnIndexOrThrow(cursor, "set_as_default")
        val hidden = getColumnIndexOrThrow(cursor, "hidden")
        val archive = getColumnIndexOrThrow(cursor, "archive")
        val channelArchive = getColumnIndexOrThrow(cursor, "channel_archive")
        // linkM3u8 and linkTS are separate columns. For playlist imports by StreamSyncer, both
        // hold the same URL as direct_source.
        val linkM3u8 = getColumnIndexOrThrow(cursor, "linkM3u8")
        val linkTS = getColumnIndexOrThrow(cursor, "linkTS")
        // The capacity comes from cursor.count, so 1200 rows reserve 1200 slots and the list does
        // not grow while it fills. A cursor that was already moved forward yields fewer items than
        // were reserved.
        val result = ArrayList<LiveChannelModel>(cursor.count)
        // moveToNext starts from the cursor's current position and stops after the last row. An
        // empty cursor never enters the loop and gives an empty list.
        while (cursor.moveToNext()) {
            // Each argument is passed by parameter name and reads the index resolved for its own
            // column, so the constructor's parameter order does not matter.
            result.add(
                LiveChannelModel(
                    uid = cursor.getLong(uid),
                    connectionId = cursor.getLong(connectionId),
                    num = cursor.getLong(num),
                    channel_count_per_group = cursor.getInt(channelCountPerGroup),
                    default_category_index = cursor.getInt(defaultCategoryIndex),
                    countryCode = cursor.textOrNull(countryCode),
                    category_id = cursor.textOrNull(categoryId),
                    category_name = cursor.textOrNull(categoryName),
                    name = cursor.textOrNull(name),
                    stream_type = cursor.textOrNull(streamType),
                    stream_id = cursor.textOrNull(streamId),
                    stream_icon = cursor.textOrNull(streamIcon),
                    epg_channel_id = cursor.textOrNull(epgChannelId),
                    userAgent = cursor.textOrNull(userAgent),
                    added = cursor.textOrNull(added),
                    custom_sid = cursor.textOrNull(customSid),
                    direct_source = cursor.textOrNull(directSource),
                    tv_archive = cursor.textOrNull(tvArchive),
                    tv_archive_id = cursor.textOrNull(tvArchiveId),
                    tv_archive_duration = cursor.textOrNull(tvArchiveDuration),
                    is_adult = cursor.getInt(isAdult) != 0,
                    parental_control = cursor.getInt(parentalControl) != 0,
                    favourite = cursor.getInt(favourite) != 0,
                    set_as_default = cursor.getInt(setAsDefault) != 0,
                    hidden = cursor.getInt(hidden) != 0,
                    archive = cursor.getInt(archive) != 0,
                    channel_archive = cursor.getInt(channelArchive) != 0,
                    linkM3u8 = cursor.textOrNull(linkM3u8),
                    linkTS = cursor.textOrNull(linkTS),
                )
            )
        }
        // A new mutable list is built on each call, and changing it has no effect on the cursor.
        return result
    }

    /**
     * Maps movie rows. These share the ids, category, stream, userAgent and flag columns with live
     * rows, and add year, rating, rating_5based, container_extension, genre and the three tmdb
     * columns.
     */
    @JvmStatic
    fun vods(cursor: Cursor): MutableList<VodModel> {
        // The lookup is by name, as for live rows, so a movie cursor lacking any of these columns
        // throws before any row is mapped.
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val num = getColumnIndexOrThrow(cursor, "num")
        val channelCountPerGroup = getColumnIndexOrThrow(cursor, "channel_count_per_group")
        val defaultCategoryIndex = getColumnIndexOrThrow(cursor, "default_category_index")
        val categoryId = getColumnIndexOrThrow(cursor, "category_id")
        val categoryName = getColumnIndexOrThrow(cursor, "category_name")
        val streamType = getColumnIndexOrThrow(cursor, "stream_type")
        val streamId = getColumnIndexOrThrow(cursor, "stream_id")
        val name = getColumnIndexOrThrow(cursor, "name")
        val streamIcon = getColumnIndexOrThrow(cursor, "stream_icon")
        // year, rating and rating_5based are read as text, so a rating of 7.5 comes back as a
        // string; no number is parsed here.
        val year = getColumnIndexOrThrow(cursor, "year")
        val rating = getColumnIndexOrThrow(cursor, "rating")
        val rating5based = getColumnIndexOrThrow(cursor, "rating_5based")
        val added = getColumnIndexOrThrow(cursor, "added")
        val customSid = getColumnIndexOrThrow(cursor, "custom_sid")
        // container_extension is copied as stored; this mapping builds nothing from it.
        val containerExtension = getColumnIndexOrThrow(cursor, "container_extension")
        val directSource = getColumnIndexOrThrow(cursor, "direct_source")
        val userAgent = getColumnIndexOrThrow(cursor, "userAgent")
        val isAdult = getColumnIndexOrThrow(cursor, "is_adult")
        val parentalControl = getColumnIndexOrThrow(cursor, "parental_control")
        val favourite = getColumnIndexOrThrow(cursor, "favourite")
        val hidden = getColumnIndexOrThrow(cursor, "hidden")
        val archive = getColumnIndexOrThrow(cursor, "archive")
        // The tmdb columns are text, like every id here except uid, connectionId and num, which
        // are read as longs.
        val tmdbId = getColumnIndexOrThrow(cursor, "tmdb_id")
        val tmdbLogo = getColumnIndexOrThrow(cursor, "tmdb_logo")
        val tmdbBackdrop = getColumnIndexOrThrow(cursor, "tmdb_backdrop")
        val genre = getColumnIndexOrThrow(cursor, "genre")
        val result = ArrayList<VodModel>(cursor.count)
        // As with live rows, reading starts at the cursor's current position and ends after its
        // last row.
        while (cursor.moveToNext()) {
            result.add(
                VodModel(
                    uid = cursor.getLong(uid),
                    connectionId = cursor.getLong(connectionId),
                    num = cursor.getLong(num),
                    channel_count_per_group = cursor.getInt(channelCountPerGroup),
                    default_category_index = cursor.getInt(defaultCategoryIndex),
                    category_id = cursor.textOrNull(categoryId),
                    category_name = cursor.textOrNull(categoryName),
                    stream_type = cursor.textOrNull(streamType),
                    stream_id = cursor.textOrNull(streamId),
                    name = cursor.textOrNull(name),
                    stream_icon = cursor.textOrNull(streamIcon),
                    year = cursor.textOrNull(year),
                    rating = cursor.textOrNull(rating),
                    rating_5based = cursor.textOrNull(rating5based),
                    added = cursor.textOrNull(added),
                    custom_sid = cursor.textOrNull(customSid),
                    container_extension = cursor.textOrNull(containerExtension),
                    direct_source = cursor.textOrNull(directSource),
                    userAgent = cursor.textOrNull(userAgent),
                    is_adult = cursor.getInt(isAdult) != 0,
                    parental_control = cursor.getInt(parentalControl) != 0,
                    favourite = cursor.getInt(favourite) != 0,
                    hidden = cursor.getInt(hidden) != 0,
                    archive = cursor.getInt(archive) != 0,
                    tmdb_id = cursor.textOrNull(tmdbId),
                    tmdb_logo = cursor.textOrNull(tmdbLogo),
                    tmdb_backdrop = cursor.textOrNull(tmdbBackdrop),
                    genre = cursor.textOrNull(genre),
                )
            )
        }
        // Returns the movies in cursor order, one entity per row that was read.
        return result
    }

    /**
     * Maps series rows. They carry descriptive text such as plot, cast, director, releaseDate and
     * last_modified, plus the cover, backdrop and youtube_trailer columns.
     */
    @JvmStatic
    fun series(cursor: Cursor): MutableList<SeriesModel> {
        // A missing column throws here, before the first row, as in the other two mappings.
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val num = getColumnIndexOrThrow(cursor, "num")
        val channelCountPerGroup = getColumnIndexOrThrow(cursor, "channel_count_per_group")
        val defaultCategoryIndex = getColumnIndexOrThrow(cursor, "default_category_index")
        val categoryId = getColumnIndexOrThrow(cursor, "category_id")
        val categoryName = getColumnIndexOrThrow(cursor, "category_name")
        val name = getColumnIndexOrThrow(cursor, "name")
        // series_id is read as text and is separate from the uid, which is read as a long.
        val seriesId = getColumnIndexOrThrow(cursor, "series_id")
        val streamType = getColumnIndexOrThrow(cursor, "stream_type")
        val plot = getColumnIndexOrThrow(cursor, "plot")
        val cast = getColumnIndexOrThrow(cursor, "cast")
        val director = getColumnIndexOrThrow(cursor, "director")
        val genre = getColumnIndexOrThrow(cursor, "genre")
        val releaseDate = getColumnIndexOrThrow(cursor, "releaseDate")
        val lastModified = getColumnIndexOrThrow(cursor, "last_modified")
        val year = getColumnIndexOrThrow(cursor, "year")
        val rating = getColumnIndexOrThrow(cursor, "rating")
        val rating5based = getColumnIndexOrThrow(cursor, "rating_5based")
        val backdrop = getColumnIndexOrThrow(cursor, "backdrop")
        val youtubeTrailer = getColumnIndexOrThrow(cursor, "youtube_trailer")
        // episode_run_time, like year and rating, stays text, so a series row keeps whatever
        // format was stored; a runtime of 45 comes back as the string 45.
        val episodeRunTime = getColumnIndexOrThrow(cursor, "episode_run_time")
        val cover = getColumnIndexOrThrow(cursor, "cover")
        val userAgent = getColumnIndexOrThrow(cursor, "userAgent")
        // Series rows have no is_adult lookup, so only parental_control, favourite, hidden and
        // archive become booleans.
        val parentalControl = getColumnIndexOrThrow(cursor, "parental_control")
        val favourite = getColumnIndexOrThrow(cursor, "favourite")
        val hidden = getColumnIndexOrThrow(cursor, "hidden")
        val archive = getColumnIndexOrThrow(cursor, "archive")
        val tmdbId = getColumnIndexOrThrow(cursor, "tmdb_id")
        val tmdbLogo = getColumnIndexOrThrow(cursor, "tmdb_logo")
        val tmdbBackdrop = getColumnIndexOrThrow(cursor, "tmdb_backdrop")
        // The capacity is reserved from cursor.count, as in the other mappings.
        val result = ArrayList<SeriesModel>(cursor.count)
        while (cursor.moveToNext()) {
            result.add(
                SeriesModel(
                    uid = cursor.getLong(uid),
                    connectionId = cursor.getLong(connectionId),
                    num = cursor.getLong(num),
                    channel_count_per_group = cursor.getInt(channelCountPerGroup),
                    default_category_index = cursor.getInt(defaultCategoryIndex),
                    category_id = cursor.textOrNull(categoryId),
                    category_name = cursor.textOrNull(categoryName),
                    name = cursor.textOrNull(name),
                    series_id = cursor.textOrNull(seriesId),
                    stream_type = cursor.textOrNull(streamType),
                    plot = cursor.textOrNull(plot),
                    cast = cursor.textOrNull(cast),
                    director = cursor.textOrNull(director),
                    genre = cursor.textOrNull(genre),
                    releaseDate = cursor.textOrNull(releaseDate),
                    last_modified = cursor.textOrNull(lastModified),
                    year = cursor.textOrNull(year),
                    rating = cursor.textOrNull(rating),
                    rating_5based = cursor.textOrNull(rating5based),
                    backdrop = cursor.textOrNull(backdrop),
                    youtube_trailer = cursor.textOrNull(youtubeTrailer),
                    episode_run_time = cursor.textOrNull(episodeRunTime),
                    cover = cursor.textOrNull(cover),
                    userAgent = cursor.textOrNull(userAgent),
                    parental_control = cursor.getInt(parentalControl) != 0,
                    favourite = cursor.getInt(favourite) != 0,
                    hidden = cursor.getInt(hidden) != 0,
                    archive = cursor.getInt(archive) != 0,
                    tmdb_id = cursor.textOrNull(tmdbId),
                    tmdb_logo = cursor.textOrNull(tmdbLogo),
                    tmdb_backdrop = cursor.textOrNull(tmdbBackdrop),
                )
            )
        }
        // Returns the series in cursor order; an empty cursor gives an empty list.
        return result
    }
}
