/*
 * The movie-list contract the screens call. It gives counts and lists filtered by name, category,
 * genre, favourite and hidden state, plus favourite updates and a bulk insert, all suspending.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel

/**
 * Queries and writes over VodModel, implemented by VodDaoImpl. searchQuery and genre are LIKE
 * patterns given as is; sortType is a PSSortOption name; isExcludeHidden keeps only hidden = 0 rows.
 */
interface VodDao {
    /**
     * Uses the same filter as searchAndSort, so a count and a page given the same arguments agree.
     */
    suspend fun searchAndSortCount(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean): Long

    suspend fun searchAndSortByCategoryCount(connectionId: Long, categoryId: String, searchQuery: String, isExcludeHidden: Boolean): Long

    suspend fun searchAndSort(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean, sortType: String, limit: Int): List<VodModel>

    /**
     * Argument order differs between methods: here sortType comes before isExcludeHidden, while
     * the paging and genre methods put it after.
     */
    suspend fun searchAndSortByCategory(connectionId: Long, categoryId: String, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel>

    suspend fun searchAndSortByFavorite(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel>

    /** One row per category_id, with channel_count_per_group holding the number of its movies. */
    suspend fun searchAndSortCategory(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<VodModel>

    /**
     * Sets favourite on the rows with this streamId in the connection.
     */
    suspend fun updateFavouriteVod(connectionId: Long, streamId: String, isFavourite: Boolean)

    suspend fun searchAndSortByCategoryWithGenre(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<VodModel>

    suspend fun searchAndSortByCategoryCountWithGenre(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean): Long

    /**
     * pageLimit and pageIndex sit before searchQuery here but after it in
     * searchAndSortByCategoryPage. Named arguments avoid swapping them.
     */
    suspend fun searchAndSortByCategoryPageWithGenre(connectionId: Long, categoryId: String, pageLimit: Int, pageIndex: Int, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<VodModel>

    suspend fun searchAndSortByCategoryPage(connectionId: Long, categoryId: String, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<VodModel>

    suspend fun searchAndSortPage(connectionId: Long, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<VodModel>

    /**
     * Rows whose key is already stored are replaced, not duplicated, and the whole list goes in
     * one transaction.
     */
    suspend fun insertAll(movies: List<VodModel>)
}
