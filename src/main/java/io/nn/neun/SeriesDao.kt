/*
 * Declares the series store's reads and writes, each scoped to one connectionId. Every paged list
 * has a count query that takes the same filters without sorting, so a caller can work out the
 * number of pages before fetching one.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel

/**
 * Queries and writes over SeriesModel, implemented by SeriesDaoImpl. searchQuery and genre are LIKE
 * patterns given as is; sortType is a PSSortOption name; isExcludeHidden keeps only hidden = 0 rows.
 */
interface SeriesDao {
    suspend fun searchAndSort(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean, sortType: String, limit: Int): List<SeriesModel>

    suspend fun searchAndSortByCategory(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<SeriesModel>

    /**
     * pageIndex is a row offset, not a page number: the third page of 20 rows needs pageIndex 40.
     */
    suspend fun searchAndSortByCategoryPage(connectionId: Long, categoryId: String, pageLimit: Int, pageIndex: Int, searchQuery: String, genre: String, isExcludeHidden: Boolean, sortType: String): List<SeriesModel>

    suspend fun searchAndSortByCategoryCount(connectionId: Long, categoryId: String, searchQuery: String, genre: String, isExcludeHidden: Boolean): Long

    suspend fun searchAndSortByFavorite(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<SeriesModel>

    suspend fun updateFavourite(connectionId: Long, seriesId: String, isFavourite: Boolean)

    suspend fun searchAndSortCount(connectionId: Long, searchQuery: String, isExcludeHidden: Boolean): Long

    suspend fun searchAndSortPage(connectionId: Long, searchQuery: String, pageLimit: Int, pageIndex: Int, isExcludeHidden: Boolean, sortType: String): List<SeriesModel>

    /** One row per category_id, with channel_count_per_group holding the number of its series. */
    suspend fun searchAndSortCategory(connectionId: Long, searchQuery: String, sortType: String, isExcludeHidden: Boolean): List<SeriesModel>

    /**
     * Removes every series of the connection at once; no per-series delete is declared.
     */
    suspend fun deleteSeries(connectionId: Long)

    /**
     * A row whose key is already stored replaces that row instead of failing.
     */
    suspend fun insertSeries(series: List<SeriesModel>)
}
