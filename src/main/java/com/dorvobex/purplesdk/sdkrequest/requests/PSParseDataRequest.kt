/*
 * Builds, on AppSession's scope, a category list and a JSONArray of live channels in the Xtream
 * live shape from a Fusion or Fisnik playlist. Categories are stored first by CategorySyncTask,
 * then the channels by LiveChannelSyncTask, which reports back through ParseDone. ParseDataBuilder
 * copies its listeners into a fresh request and starts the parse.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.AppSession
import io.nn.neun.CategorySyncTask
import io.nn.neun.ErrorCallback
import io.nn.neun.LiveChannelSyncTask
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Stores a provider's playlist as the live channels and categories of the current connection.
 * Both formats are JSON:
 * - Fusion (1): {"groups": [{"id", "title", "channels": [{"id", "name", "logo", "url", "epg", "catchup"}]}]}
 * - Fisnik (0): [{"group", "title", "link", "icon", "tvg"}], its categories the groups in order
 *   of first appearance.
 * The channels are turned into an Xtream live list and stored by LiveChannelSyncTask, so the
 * connection's favourites, parental and hidden flags stay. Success is 3; any failure is error 1.
 */
class PSParseDataRequest : KoinComponent {
    private val psAuthData: AppSession by lazy { get<AppSession>() }
    private var hSuccessListener: ((Int) -> Unit)? = null
    private var hErrorListener: ((PSError) -> Unit)? = null

    /**
     * Any playlistType other than 1 is read as Fisnik.
     */
    private fun parse(response: String, playlistType: Int) {
        psAuthData.scope.launch {
            try {
                val categories = ArrayList<CategoryModel>()
                val channels = if (playlistType == 1) fusion(response, categories) else fisnik(response, categories)
                // Categories are stored before channels, so the category_id of every channel
                // already exists.
                CategorySyncTask(psAuthData, PSStreamType.LIVE, categories).run()
                LiveChannelSyncTask(psAuthData, PSLoginType.XSTREAM, channels.toString(), categories, ParseDone()).run()
            } catch (e: Exception) {
                notifyError(e)
            }
        }
    }

    private fun fusion(response: String, categories: ArrayList<CategoryModel>): JSONArray {
        val channels = JSONArray()
        val groups = JSONObject(response).getJSONArray("groups")
        for (i in 0 until groups.length()) {
            val group = groups.getJSONObject(i)
            val categoryId = group.getString("id")
            // The category index is the group's position in the feed.
            categories.add(CategoryModel(categoryIndex = i, categoryId = categoryId, categoryName = group.optString("title")))
            val items = group.getJSONArray("channels")
            for (j in 0 until items.length()) {
                val item = items.getJSONObject(j)
                // num runs across all groups. For example, groups of 2 and 3 channels give nums 1
                // to 5.
                channels.put(
                    channel(channels.length() + 1, item.getString("id"), item.optString("name"), item.optString("logo"), item.optString("epg"), categoryId, item.getString("url"), item.optInt("catchup"))
                )
            }
        }
        return channels
    }

    private fun fisnik(response: String, categories: ArrayList<CategoryModel>): JSONArray {
        val channels = JSONArray()
        val items = JSONArray(response)
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val group = item.optString("group")
            // Items are grouped by exact group name. For example, groups A, B, A give ids "1" and
            // "2", and the third item joins "1".
            val category = categories.firstOrNull { it.categoryName == group }
                ?: CategoryModel(categoryIndex = categories.size, categoryId = (categories.size + 1).toString(), categoryName = group).also { categories.add(it) }
            // The stream id is the item's position, since this format has no id of its own.
            // Catch-up is always off.
            channels.put(channel(i + 1, (i + 1).toString(), item.optString("title"), item.optString("icon"), item.optString("tvg"), category.categoryId, item.getString("link"), 0))
        }
        return channels
    }

    /** One item of an Xtream live list; the provider's URL is its direct source, tvArchive 1 for catch-up. */
    private fun channel(num: Int, streamId: String, name: String, icon: String, epgId: String, categoryId: String?, url: String, tvArchive: Int): JSONObject =
        JSONObject()
            .put("num", num.toString())
            .put("name", name)
            .put("stream_type", "live")
            .put("stream_id", streamId)
            .put("stream_icon", icon)
            .put("epg_channel_id", epgId)
            .put("category_id", categoryId)
            .put("direct_source", url)
            .put("tv_archive", tvArchive.toString())

    private fun notifyError(t: Throwable) {
        // Errors are delivered on the main thread; nothing happens without a listener.
        hErrorListener?.let { listener -> launchOnMain { ErrorNotifier.notify(error = t, type = 1, listener = listener) } }
    }

    /** LiveChannelSyncTask reports here on the main thread. */
    private inner class ParseDone : ErrorCallback {
        override fun onSuccess() {
            hSuccessListener?.invoke(3)
        }

        override fun onError() {
            onError("Failed to store the playlist")
        }

        /**
         * A null message counts as success.
         */
        override fun onError(message: String?) {
            if (message == null) {
                onSuccess()
            } else {
                // No launchOnMain here, since this callback already runs on the main thread.
                hErrorListener?.let { ErrorNotifier.notify(error = IllegalStateException(message), type = 1, listener = it) }
            }
        }
    }

    /**
     * response is the playlist's text; playlistType 1 reads it as Fusion, 0 as Fisnik.
     */
    class ParseDataBuilder(private val response: String, private val playlistType: Int) {
        private var hSuccessListener: ((Int) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null

        fun onResponse(callback: (Int) -> Unit): ParseDataBuilder {
            hSuccessListener = callback
            return this
        }

        fun onError(callback: (PSError) -> Unit): ParseDataBuilder {
            hErrorListener = callback
            return this
        }

        /**
         * Each execute builds a new request with the builder's listeners as they are at that
         * moment.
         */
        fun execute() {
            val request = PSParseDataRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener
            request.parse(response, playlistType)
        }
    }
}
