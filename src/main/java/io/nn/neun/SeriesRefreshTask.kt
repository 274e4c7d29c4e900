/*
 * Rebuilds the active connection's stored series list from a JSON payload and tags each series
 * with its category, favourite, parental-control and hidden state. run first reads favourite names
 * and restricted category names. It then parses the payload in the shape the login type selects,
 * deletes the old rows and inserts the mapped models in batches. Last, it records the parsed count
 * in a refresh row.
 */
package io.nn.neun

import com.fasterxml.jackson.databind.ObjectMapper
import com.dorvobex.purplesdk.dummy_models.SeriesModelDummy
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.json.JSONObject

class SeriesRefreshTask(
    private val repository: AppSession,
    private val loginType: PSLoginType,
    private val json: String,
    private val categoryModels: ArrayList<CategoryModel>,
    private val scope: () -> Unit
) {
    /**
     * Series rows for this account are deleted once the payload is parsed. The callback runs on
     * the main thread whether the refresh succeeds or throws.
     */
    suspend fun run() {
        try {
            // The uid is taken when run executes, so every read, delete and insert below targets
            // the connection active at that moment.
            val uid = repository.connectionManager.activeConnection.uid
            val favNames = ArrayList(repository.database.favouriteDao().getFavouriteSeriesNames(uid))
            val parentalCategories = repository.database.parentalControlDao().getParentalCategories(uid)
            val hiddenCategories = repository.database.categoryDao().hiddenCategories(uid, PSStreamType.SERIES)

            // For ONESTREAM, the series array sits under a "content" key. For other login types,
            // the whole payload is the array.
            val dummyList: Array<SeriesModelDummy> = if (loginType == PSLoginType.ONESTREAM) {
                ObjectMapper().readValue(
                    JSONObject(json).optJSONArray("content")?.toString() ?: "",
                    Array<SeriesModelDummy>::class.java
                )!!
            } else {
                ObjectMapper().readValue(json.toByteArray(), Array<SeriesModelDummy>::class.java)
            }
            // Deletion comes after parsing, so a payload that fails to parse leaves the old rows
            // in place. An insert that throws later leaves the table partly filled.
            repository.database.seriesDao().deleteSeries(uid)

            val models = ArrayList<SeriesModel>()
            dummyList.forEach { dummy ->
                val model = ModelMapper.toSeriesModel(dummy, loginType)
                // The categories list is used only for ONESTREAM and only when it is a non-empty
                // ArrayList. Otherwise the single category_id is used.
                val categoryId = if (loginType == PSLoginType.ONESTREAM && JsonHelper.toJsonArray(dummy.categories).length() > 0 && dummy.categories is ArrayList<*>) {
                    ModelMapper.joinCategories(dummy.categories as ArrayList<*>)
                } else {
                    dummy.category_id.toString()
                }

                val category = categoryModels.find { it.categoryId == categoryId }
                // The lookup above uses the id before the "0" substitution, so an empty id never
                // matches a category.
                model.category_id = categoryId.ifEmpty { "0" }
                model.connectionId = uid
                // An unmatched series gets the category count as its index. With 12 categories, it
                // gets 12.
                model.default_category_index = category?.categoryIndex ?: categoryModels.size
                model.category_name = category?.categoryName ?: "Uncategorized"

                val match = favNames.find { it == model.name }
                // Removing the match means one favourite name marks only the first series with
                // that name. A second series named "X" is a favourite only if "X" appears twice.
                if (match != null) favNames.remove(match)
                model.favourite = match != null
                // Parental and hidden flags are matched by category name, not by id.
                model.parental_control = parentalCategories.isNotEmpty() && parentalCategories.contains(model.category_name)
                model.hidden = hiddenCategories.isNotEmpty() && hiddenCategories.contains(model.category_name)

                models.add(model)
                // store in batches to keep the pending list small
                if (models.size >= 5000) {
                    repository.database.seriesDao().insertSeries(models)
                    models.clear()
                }
            }

            repository.database.seriesDao().insertSeries(models)
            models.clear()

            // The count is the number of parsed entries, and every one of them is inserted.
            repository.database.refreshDataDao().insert(RefreshDataModel().apply {
                connectionId = uid
                streamType = PSStreamType.SERIES
                count = dummyList.size
            })

            launchOnMain { scope() }
        } catch (e: Exception) {
            // The callback runs here too, so the caller always learns that the task ended but
            // cannot tell a failure apart from success.
            e.printStackTrace()
            launchOnMain { scope() }
        }
    }
}
