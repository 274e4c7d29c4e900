/*
 * Suspend API for the stored categories of a connection, with every call scoped by connectionId
 * and stream type.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

/** Queries and writes over CategoryModel, implemented by CategoryDaoImpl. */
interface CategoryDao {
    /**
     * Writes are keyed by connection, category id and stream type; in the Room implementation an
     * id that matches no row changes nothing.
     */
    suspend fun setCategoryHidden(connectionId: Long, categoryId: String?, isHidden: Boolean, streamType: PSStreamType)

    suspend fun setCategoryParental(connectionId: Long, categoryId: String?, isParentalControl: Boolean, streamType: PSStreamType)

    /** Names of the hidden categories of one stream type. */
    suspend fun getHiddenCategoryNames(connectionId: Long, streamType: PSStreamType): List<String>

    /**
     * Both this and hiddenCategories forward unchanged to getHiddenCategoryNames, so they return
     * the same hidden names.
     */
    suspend fun getStreamCategories(connectionId: Long, streamType: PSStreamType): List<String> =
        getHiddenCategoryNames(connectionId, streamType)

    suspend fun hiddenCategories(connectionId: Long, streamType: PSStreamType): List<String> =
        getHiddenCategoryNames(connectionId, streamType)

    /**
     * Categories of one stream type; isExcludeHidden keeps only hidden = 0 rows, isCatchup only
     * catch-up categories; sortType is a PSSortOption name (DEFAULT sorts by categoryIndex).
     */
    suspend fun getChannelsByType(connectionId: Long, streamType: PSStreamType, isExcludeHidden: Boolean, sortType: String, isCatchup: Boolean): List<CategoryModel>

    /**
     * Sets or clears the catch-up flag of one category, which is the flag getChannelsByType
     * filters on when isCatchup is true.
     */
    suspend fun updateTvArchiveStreams(isCatchupCategory: Boolean, connectionId: Long, categoryId: String?, streamType: PSStreamType)
}
