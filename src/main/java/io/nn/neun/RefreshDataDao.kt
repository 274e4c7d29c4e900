/*
 * The contract for the refresh-time store. insertRefreshData is only another name for insert, so
 * implementations need to override insert alone.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel

/** The last refresh of each stream type per connection, implemented by RefreshDataDaoImpl. */
interface RefreshDataDao {
    /** Stores the row in place of the previous one of the same connection and stream type. */
    suspend fun insert(model: RefreshDataModel)

    suspend fun insertRefreshData(model: RefreshDataModel) = insert(model)
}
