/*
 * The selected item and its media info live in companion fields, so every instance reads and
 * writes the same pair, while streamType, page and items belong to one instance. load reads
 * streamType and page at call time and picks a DAO method by category. It posts the result to
 * items from the DAO callback, so the screen observes items() rather than a return value.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType

/**
 * The movie or series being shown and its details. Each screen gets its own instance, but the
 * content itself is shared by the whole app: the screen that picks an item sets it and the series
 * detail and player screens read it. The movie and series screen also pages through the items of
 * a category here: [streamType] says movies or series, [load] posts page [page] (50 items a page,
 * from 1) of a category ("All", "Favorites", "Recently Added" or a category id) in [items].
 */
class MovieSeriesViewModel : ViewModel() {
    /**
     * Setting it on any instance changes what every other instance sees, and the value stays until
     * replaced.
     */
    var selectedModel: BaseModel?
        get() = sharedSelectedModel
        set(value) {
            sharedSelectedModel = value
        }

    var mediaInfo: MediaInfoModel?
        get() = sharedMediaInfo
        set(value) {
            sharedMediaInfo = value
        }

    /** Set when the content had to be restored from the intent; the screen then closes on resume. */
    var shouldFinish = false

    val isTvMode: Boolean
        get() = AppData.isTvDevice()

    /** 1-Stream episodes carry their own playing links; other panels build the URL from the id. */
    val useDirectLinks: Boolean
        get() = AppData.isOneStream()

    var streamType: PSStreamType = PSStreamType.VOD

    var page = 1

    private val items = MutableLiveData<List<BaseModel>>()

    fun items(): LiveData<List<BaseModel>> = items

    /** Posts page [page] of the category's items, matching the search, in the order of [sort] (a PSSortOption name). */
    fun load(sort: String, categoryId: String?, search: String) {
        // Names must match exactly, case included; an unknown name such as "date" falls back to
        // PSSortOption.DEFAULT.
        val option = PSSortOption.values().firstOrNull { it.name == sort } ?: PSSortOption.DEFAULT
        // Page 3 gives offset 100, which selects items 101 to 150.
        val offset = (page - 1) * PAGE_SIZE
        val post: (List<BaseModel>) -> Unit = { items.postValue(it) }
        // Cuts a page from a full list in memory: with offset 100 it drops 100 items and keeps the
        // next 50, or fewer at the end.
        val paged: (List<BaseModel>) -> Unit = { post(it.drop(offset).take(PAGE_SIZE)) }
        // Search ignores case, and an empty search keeps every item.
        val recent: (List<BaseModel>) -> Unit = { list -> paged(list.filter { name(it).contains(search, true) }) }
        if (streamType == PSStreamType.SERIES) {
            val series = PurpleSDK.getDb().series()
            // A null categoryId counts as All, so the else branch is reached only with a non-null
            // id that is none of the three names.
            when (categoryId ?: ALL) {
                ALL -> series.searchAndSortPage(PAGE_SIZE, offset, search, option, false, post)
                // All and category pages are cut by the query itself; Favorites fetches the full
                // favourite list and pages it in memory.
                FAVORITES -> series.searchAndSortByFavorite(search, option, false, paged)
                // Only RECENT_LIMIT items are fetched before filtering and paging, so with both
                // limits at 50, any page after the first holds nothing.
                RECENTLY_ADDED -> series.getRecentlyAdded(RECENT_LIMIT, false, recent)
                else -> series.searchAndSortByCategoryPage(categoryId!!, PAGE_SIZE, offset, searchQuery = search, sortOption = option, onDbOperation = post)
            }
        } else {
            val vod = PurpleSDK.getDb().vod()
            when (categoryId ?: ALL) {
                ALL -> vod.searchAndSortPage(PAGE_SIZE, offset, search, option, false, post)
                FAVORITES -> vod.searchAndSortByFavorite(search, option, false, paged)
                RECENTLY_ADDED -> vod.getRecentlyAdded(RECENT_LIMIT, false, recent)
                else -> vod.searchAndSortByCategoryPage(categoryId!!, PAGE_SIZE, offset, searchQuery = search, sortOption = option, onDbOperation = post)
            }
        }
    }

    private fun name(model: BaseModel): String = when (model) {
        is VodModel -> model.name ?: ""
        is SeriesModel -> model.name ?: ""
        else -> ""
    }

    fun getMediaInfoModel(): MediaInfoModel? = mediaInfo

    fun getAdapterType(): Boolean = isTvMode

    fun isOsLinkSource(): Boolean = useDirectLinks

    fun usesPlayingLinks(): Boolean = useDirectLinks

    companion object {
        const val PAGE_SIZE = 50
        const val RECENT_LIMIT = 50
        const val ALL = "All"
        const val FAVORITES = "Favorites"
        const val RECENTLY_ADDED = "Recently Added"
        private var sharedSelectedModel: BaseModel? = null
        private var sharedMediaInfo: MediaInfoModel? = null

        /** Sets the content the next screen (series detail, player) shows. */
        @JvmStatic
        fun share(selectedModel: BaseModel?, mediaInfo: MediaInfoModel?) {
            // Both values are set together, so passing null for one clears it.
            sharedSelectedModel = selectedModel
            sharedMediaInfo = mediaInfo
        }
    }
}
