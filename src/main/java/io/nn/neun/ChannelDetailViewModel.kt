/*
 * Backs the live TV screen with LiveData that each load method fills from a PurpleSDK database
 * callback through postValue, which may be called from any thread. Only the latest posted value
 * reaches observers, so when two loads overlap, the one that finishes last wins. channels and
 * totalChannelCount are shared by plain loading, search and searchRecentlyAdded, so a screen asks
 * for the count and for each page separately. The sort setting is read again for every query
 * through sortOption.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.HistoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdknums.PSSortOption

/**
 * The live TV screen's data: the last watched channel, the categories, the channels of a category
 * a page (50) at a time, search, and the programme guide of a channel. A category is "All",
 * "Favorites", "Recently Added" or a category id; pages count from 1, and page -1 of a search asks
 * for the number of matches. Channels come in the order of the sort setting (KEY_APP_SORTING_FILTER,
 * a PSSortOption name).
 */
class ChannelDetailViewModel : ViewModel() {
    val epgLoadingState = MutableLiveData<Boolean>()
    private val epgData = MutableLiveData<List<EPGModelDescription>?>()
    private val playerVisibility = MutableLiveData<Boolean>()
    private val selectedChannelData = MutableLiveData<LiveChannelModel?>()
    private val historyData = MutableLiveData<HistoryModel?>()
    private val categories = MutableLiveData<List<BaseModel>?>()
    private val totalChannelCount = MutableLiveData<Long?>()
    private val channels = MutableLiveData<ArrayList<LiveChannelModel>?>()

    fun epgData(): LiveData<List<EPGModelDescription>?> = epgData

    fun playerVisibility(): LiveData<Boolean> = playerVisibility

    fun selectedChannelData(): LiveData<LiveChannelModel?> = selectedChannelData

    fun historyData(): LiveData<HistoryModel?> = historyData

    fun categories(): LiveData<List<BaseModel>?> = categories

    fun totalChannelCount(): MutableLiveData<Long?> = totalChannelCount

    fun channels(): LiveData<ArrayList<LiveChannelModel>?> = channels

    fun isPopupPlayerEnabled(): Boolean = AppData.isPopupPlayerEnabled()

    fun setConnection(connection: ConnectionInfoModel) = AppData.setConnection(connection)

    /** Reads the history of the last played channel (KEY_LAST_PLAYED_CHANNEL); null when none. */
    fun refresh() {
        val streamId = AppPreferences.getString(PrefKey.KEY_LAST_PLAYED_CHANNEL)
        // An empty stream id skips the database and posts null, so observers still get an answer.
        if (streamId.isEmpty()) {
            historyData.postValue(null)
            return
        }
        PurpleSDK.getDb().history().getHistoryByStreamId(streamId) { historyData.postValue(it) }
    }

    /** One row per category, in the panel's order. */
    fun loadCategories() {
        PurpleSDK.getDb().liveTv().getChannelCategories { categories.postValue(it) }
    }

    /** The channel of the history entry, then the categories. */
    fun loadCategoriesForStream(streamId: String, categoryId: String) {
        // Posts only to selectedChannelData; categories keeps whatever loadCategories last set.
        PurpleSDK.getDb().liveTv().getChannelFromHistory(streamId, categoryId) { selectedChannelData.postValue(it) }
    }

    /** The number of channels of the category. */
    fun loadChannels(category: String) = countChannels(category, "")

    fun loadChannels(page: Int, category: String) = loadLiveChannels(page, category, "")

    fun loadLiveChannels(page: Int, category: String, search: String) {
        // Page 1 gives offset 0 and page 3 gives offset 100; page 0 or any negative page is
        // clamped to offset 0 and loads the first page.
        val offset = (page - 1).coerceAtLeast(0) * PAGE_SIZE
        val liveTv = PurpleSDK.getDb().liveTv()
        // Copies each result into a new ArrayList, the type the channels LiveData holds.
        val post: (List<LiveChannelModel>) -> Unit = { channels.postValue(ArrayList(it)) }
        when (category) {
            // All and id categories are paged inside the query with PAGE_SIZE and offset, while
            // Favorites loads every matching favourite and pages it in memory.
            ALL -> liveTv.searchAndSortPage(PAGE_SIZE, offset, search, sortOption(), false, false, post)
            FAVORITES -> liveTv.searchAndSortByFavorite(search, sortOption(), false, false) { post(it.page(offset)) }
            // Takes at most RECENT_LIMIT recent channels, keeps the names that contain the search
            // and pages them in memory, in the order getRecentlyAdded returns rather than the sort
            // setting. Because the limit equals PAGE_SIZE, page 2 (offset 50) is always empty.
            RECENTLY_ADDED -> liveTv.getRecentlyAdded(RECENT_LIMIT, false, false) { post(it.matching(search).page(offset)) }
            else -> liveTv.searchAndSortByCategoryPage(category, PAGE_SIZE, offset, search, sortOption(), false, false, post)
        }
    }

    fun searchChannels(page: Int, category: String, query: String) {
        // Only exactly -1 asks for a count; -2 or 0 load the first page.
        if (page == -1) countChannels(category, query) else loadLiveChannels(page, category, query)
    }

    /** The recently added channels whose name contains the query. */
    fun searchRecentlyAdded(category: String, query: String) {
        // Not paged: up to RECENT_LIMIT channels whose name contains the query, posted to the same
        // channels LiveData as the paged loads.
        PurpleSDK.getDb().liveTv().getRecentlyAdded(RECENT_LIMIT, false, false) {
            channels.postValue(ArrayList(it.matching(query)))
        }
    }

    /** The programmes of the EPG channel, earliest first. */
    fun loadEpg(epgChannelId: String) {
        PurpleSDK.getDb().epgDesc().getEpgDesc(epgChannelId) { epgData.postValue(it) }
    }

    private fun countChannels(category: String, search: String) {
        val liveTv = PurpleSDK.getDb().liveTv()
        val post: (Long) -> Unit = { totalChannelCount.postValue(it) }
        when (category) {
            ALL -> liveTv.searchAndSortCount(search, false, false, post)
            FAVORITES -> liveTv.searchAndSortByFavoriteCount(search, sortOption(), false, false, post)
            // Counts matches over all channels and then caps the count at RECENT_LIMIT: 120
            // matches give 50, and 30 give 30.
            RECENTLY_ADDED -> liveTv.searchAndSortCount(search, false, false) { post(it.coerceAtMost(RECENT_LIMIT.toLong())) }
            else -> liveTv.searchAndSortByCategoryCount(category, search, sortOption(), false, false, post)
        }
    }

    private fun sortOption(): PSSortOption {
        val stored = AppPreferences.getString(PrefKey.KEY_APP_SORTING_FILTER)
        // A stored name that matches no constant, including an empty one, falls back to DEFAULT.
        return PSSortOption.values().firstOrNull { it.name == stored } ?: PSSortOption.DEFAULT
    }

    /**
     * An offset of 50 on a 70-item list keeps items 51 to 70, so 20 channels; an offset past the
     * end gives an empty list.
     */
    private fun List<LiveChannelModel>.page(offset: Int) = drop(offset).take(PAGE_SIZE)

    /**
     * Case-insensitive. A channel with a null name never matches, and an empty search keeps every
     * channel that has a name.
     */
    private fun List<LiveChannelModel>.matching(search: String) = filter { it.name?.contains(search, true) == true }

    companion object {
        const val PAGE_SIZE = 50
        const val RECENT_LIMIT = 50
        const val ALL = "All"
        const val FAVORITES = "Favorites"
        const val RECENTLY_ADDED = "Recently Added"
    }
}
