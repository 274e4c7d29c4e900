/*
 * Each mapper builds a new entity model from one parsed item and reads only that item. Text
 * counters become numbers, the adult flag becomes a Boolean, and every other field is copied
 * unchanged. The category helpers turn a list of category ids into one comma-joined string, and
 * all three give the same result.
 */
package io.nn.neun

import com.dorvobex.purplesdk.dummy_models.LiveChannelModelDummy
import com.dorvobex.purplesdk.dummy_models.SeriesModelDummy
import com.dorvobex.purplesdk.dummy_models.VodModelDummy
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType

/**
 * Turns the panels' list items into the table rows. The connection, category and flags are set by
 * the workers afterwards. Xtream and 1-Stream items carry the same keys, so loginType changes
 * nothing here. A channel without tv_archive is stored as "0" (no catch-up), the value the live
 * queries list.
 */
object ModelMapper {
    /**
     * num comes as text: "12" gives 12, while null or a non-number such as "12a" gives 0. is_adult
     * is true only for the exact text "1", so "0", "true" or null give false.
     */
    @JvmStatic
    fun toLiveChannelModel(live: LiveChannelModelDummy): LiveChannelModel =
        LiveChannelModel(
            num = live.num?.toLongOrNull() ?: 0,
            name = live.name,
            stream_type = live.stream_type,
            stream_id = live.stream_id,
            stream_icon = live.stream_icon,
            epg_channel_id = live.epg_channel_id,
            added = live.added,
            custom_sid = live.custom_sid,
            direct_source = live.direct_source,
            tv_archive = live.tv_archive ?: "0",
            tv_archive_duration = live.tv_archive_duration,
            is_adult = live.is_adult == "1"
        )

    /**
     * Same num and is_adult rules as toLiveChannelModel; every other field is copied as the panel
     * sent it.
     */
    @JvmStatic
    fun toVodModel(vod: VodModelDummy, loginType: PSLoginType): VodModel =
        VodModel(
            num = vod.num?.toLongOrNull() ?: 0,
            stream_type = vod.stream_type,
            stream_id = vod.stream_id,
            name = vod.name,
            stream_icon = vod.stream_icon,
            year = vod.year,
            rating = vod.rating,
            rating_5based = vod.rating_5based,
            added = vod.added,
            custom_sid = vod.custom_sid,
            container_extension = vod.container_extension,
            direct_source = vod.direct_source,
            is_adult = vod.is_adult == "1",
            tmdb_id = vod.tmdb_id,
            genre = vod.genre
        )

    /**
     * backdrop_path may be a list or a string: ["a.jpg", "b.jpg"] gives "a.jpg" and "c.jpg" gives
     * "c.jpg", while an empty list, null or any other type gives null.
     */
    @JvmStatic
    fun toSeriesModel(series: SeriesModelDummy, loginType: PSLoginType): SeriesModel =
        SeriesModel(
            num = series.num?.toLongOrNull() ?: 0,
            name = series.name,
            series_id = series.series_id,
            stream_type = series.stream_type,
            plot = series.plot,
            cast = series.cast,
            director = series.director,
            genre = series.genre,
            releaseDate = series.releaseDate,
            last_modified = series.last_modified,
            year = series.year,
            rating = series.rating,
            rating_5based = series.rating_5based,
            backdrop = (series.backdrop_path as? List<*>)?.firstOrNull()?.toString() ?: series.backdrop_path as? String,
            youtube_trailer = series.youtube_trailer,
            episode_run_time = series.episode_run_time,
            cover = series.cover,
            tmdb_id = series.tmdb_id
        )

    /** The category id of a 1-Stream item, whose categories come as a list: the ids joined by ",". */
    @JvmStatic
    fun categoryIdOf(categories: ArrayList<*>): String = categories.joinToString(",") { JsonHelper.asString(it) }

    /**
     * Same as categoryIdOf: each element goes through JsonHelper.asString and the results are
     * joined by a comma with no spaces, so two ids x and y give "x,y".
     */
    @JvmStatic
    fun categoryIdFrom(categories: ArrayList<*>): String = categoryIdOf(categories)

    /**
     * Delegates to categoryIdOf as well, so any change to the joining belongs there.
     */
    @JvmStatic
    fun joinCategories(categories: ArrayList<*>): String = categoryIdOf(categories)
}
