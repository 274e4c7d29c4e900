/*
 * Declares the suspend operations on stored live channels, implemented by LiveChannelDaoImpl with
 * SQL bound by position. Every call is scoped to one connectionId. List reads share the same
 * search, hidden and sort inputs, and the count reads use the same filters as their list reads so
 * totals match the lists. Writes insert, delete or set flags on rows.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgDescModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelWithEpgModel

/**
 * Queries and writes over LiveChannelModel, implemented by LiveChannelDaoImpl. searchQuery is a LIKE
 * pattern given as is; sortType/sortOption is a PSSortOption name; isExcludeHidden keeps only
 * hidden = 0 rows; isCatchup keeps only tv_archive = '1' rows.
 */
interface LiveChannelDao {
    /**
     * pageIndex is passed straight to OFFSET, so it counts rows: the third page of 20 needs
     * pageIndex 40, not 2.
     */
    suspend fun getChannelsPaged(connectionId: Long, searchQuery: String?, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String?, isCatchup: Boolean): List<LiveChannelModel>

    /**
     * Uses the same filters as getChannelsPaged, without sort or paging. So 45 matches with a
     * pageLimit of 20 mean three pages, the last holding 5.
     */
    suspend fun countChannels(connectionId: Long, searchQuery: String?, isExcludeHidden: Boolean, isCatchup: Boolean): Long

    suspend fun getCategoryChannelsPaged(connectionId: Long, searchQuery: String?, categoryId: String?, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String?, isCatchup: Boolean): List<LiveChannelModel>

    /**
     * Returns every matching favourite with its programme and description rows attached. There is
     * no paging, so the whole favourites list is loaded at once.
     */
    suspend fun getFavouriteChannels(connectionId: Long, searchQuery: String?, sortType: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgModel>

    suspend fun getCategoryEpgChannelsWithAgeSort(connectionId: Long, searchQuery: String?, categoryId: String?, sortOption: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgModel>

    suspend fun getCategoryChannelsByArchive(connectionId: Long, searchQuery: String?, categoryId: String?, isExcludeHidden: Boolean, sortOption: String?, isCatchup: Boolean): List<LiveChannelModel>

    /**
     * limit caps the rows of one ordered query. There is no offset, so only the first rows are
     * ever returned.
     */
    suspend fun getChannelsWithLimit(connectionId: Long, searchQuery: String?, isExcludeHidden: Boolean, sortOption: String?, isCatchup: Boolean, limit: Int): List<LiveChannelModel>

    /**
     * Unlike getFavouriteChannels, this returns plain channels without EPG rows, and it also takes
     * the catch-up filter.
     */
    suspend fun getFavouriteChannelsWithAgeSort(connectionId: Long, searchQuery: String?, isExcludeHidden: Boolean, sortType: String?, isCatchup: Boolean): List<LiveChannelModel>

    suspend fun getFavouriteEpgChannels(connectionId: Long, searchQuery: String?, sortType: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgModel>

    suspend fun getCategoryChannels(connectionId: Long, searchQuery: String?, categoryId: String?, sortType: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgModel>

    /**
     * sortOption has no effect on the number returned, but it must still be supplied.
     */
    suspend fun countCategoryChannels(connectionId: Long, searchQuery: String?, categoryId: String?, isExcludeHidden: Boolean, sortOption: String?, isCatchup: Boolean): Long

    suspend fun countFavouriteChannels(connectionId: Long, searchQuery: String?, isExcludeHidden: Boolean, sortType: String?, isCatchup: Boolean): Long

    /**
     * Each channel comes back with description rows only, carried in the model's epg_list.
     */
    suspend fun getFavouriteEpgChannelsWithAgeSort(connectionId: Long, searchQuery: String?, sortType: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgDescModel>

    suspend fun getCategoryEpgChannels(connectionId: Long, searchQuery: String?, categoryId: String?, sortType: String?, isExcludeHidden: Boolean): List<LiveChannelWithEpgDescModel>

    /**
     * Returns one row per category. For example, "%sport%" keeps categories whose names contain
     * sport, even when no channel name does.
     */
    suspend fun getCategoriesWithChannelCount(connectionId: Long, searchQuery: String?, isExcludeHidden: Boolean, sortType: String?, isCatchup: Boolean): List<LiveChannelModel>

    /**
     * Removes only this connection's channels. Rows of other connections are untouched.
     */
    suspend fun deleteAllChannelsByConnectionId(connectionId: Long)

    /**
     * Writes the whole list in one transaction, so a failure leaves none of this call's rows
     * written.
     */
    suspend fun saveAllChannels(channels: List<LiveChannelModel>)

    /** Number of catch-up channels (tv_archive = '1') in one category. */
    suspend fun getArchiveCategory(connectionId: Long, categoryId: String?): Long

    /**
     * categoryId comes first here, unlike the other methods, and pageIndex again counts skipped
     * rows.
     */
    suspend fun getCatchupByCategoryDateSortedPageData(categoryId: String?, connectionId: Long, pageLimit: Int, pageIndex: Int): List<LiveChannelModel>

    suspend fun getTotalCatchupTV(connectionId: Long): Long

    suspend fun getTotalCatchupTVForCat(connectionId: Long, categoryId: String?): Long

    suspend fun getTotalEpgTV(connectionId: Long): Long

    /**
     * Always newest added first, with no search or sort input. limit caps the number of rows.
     */
    suspend fun getRecentlyAdded(connectionId: Long, isExcludeHidden: Boolean, isCatchup: Boolean, limit: Int): List<LiveChannelModel>

    suspend fun getRecentlyAddedEPG(connectionId: Long, isExcludeHidden: Boolean, limit: Int): List<LiveChannelWithEpgModel>

    suspend fun getRecentlyAddedEPGDesc(connectionId: Long, isExcludeHidden: Boolean, limit: Int): List<LiveChannelWithEpgDescModel>

    /**
     * All ids are updated in one transaction, in groups of 999. An empty list changes nothing.
     */
    suspend fun setListFavourite(connectionId: Long, streamIds: List<String>, isFavourite: Boolean)

    /** names is the channel name; favourites are matched again by name on the next sync. */
    suspend fun setFavourite(connectionId: Long, streamId: String?, isFavourite: Boolean, names: String?)

    /**
     * These two flag setters act on a whole category at once: every channel with that category_id
     * in the connection is changed.
     */
    suspend fun setChannelHidden(connectionId: Long, isHidden: Boolean, categoryId: String?)

    suspend fun setChannelParental(connectionId: Long, isParentalControl: Boolean, categoryId: String?)
}
