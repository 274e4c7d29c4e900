/*
 * Replaces the active connection's VOD rows with entries parsed from a JSON payload. It first
 * reads the stored favourite stream IDs and parental-control category names. It then parses the
 * payload, using only its content array for ONESTREAM logins, and clears the old rows. Each entry
 * becomes a VodModel with category, index and flags, inserted in batches. A refresh record with
 * the parsed count is stored and the callback gets null, or a fixed message if anything throws.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import io.nn.neun.DBUtil
import com.fasterxml.jackson.databind.ObjectMapper
import com.dorvobex.purplesdk.dummy_models.VodModelDummy
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import org.json.JSONObject

class VodRefreshWorker(
    private val session: AppSession,
    private val loginType: PSLoginType,
    private val json: String,
    private val categories: ArrayList<CategoryModel>,
    private val callback: ErrorCallback,
) {
    /**
     * The favourite and parental lookups must run before the clear below, because the clear
     * deletes this connection's VOD rows. The clear runs once the payload is parsed, so a payload
     * that does not parse keeps the stored rows. Any exception reports a generic error.
     */
    suspend fun refresh() {
        try {
            val uid = session.connectionManager.activeConnection.uid
            val vodDao = session.database.vodDao() as VodDaoImpl
            // Collect the favourite VOD stream IDs, all of them, since the clear below drops the rest
            val favouriteQuery =
                RoomSQLiteQuery.acquire(
                    "SELECT stream_id FROM VodModel WHERE connectionId =? AND favourite ='1'",
                    1,
                )
            favouriteQuery.bindLong(1, uid)
            val favouriteIds =
                CoroutinesRoom.execute(
                    vodDao.database,
                    false,
                    DBUtil.createCancellationSignal(),
                    FavouriteStreamIdsCallable(vodDao, favouriteQuery),
                ).toHashSet()

            // The parental names come from the VodModel table's own flags, grouped so each name
            // appears once.
            val categoryDao = session.database.vodDao() as VodDaoImpl
            // Collect category names marked for parental control
            val parentalQuery =
                RoomSQLiteQuery.acquire(
                    "SELECT category_name FROM VodModel WHERE connectionId =? AND parental_control=? GROUP BY category_name",
                    2,
                )
            parentalQuery.bindLong(1, uid)
            parentalQuery.bindLong(2, 1)
            val parentalNames =
                CoroutinesRoom.execute(
                    categoryDao.database,
                    false,
                    DBUtil.createCancellationSignal(),
                    CategoryNamesCallable(categoryDao, parentalQuery),
                )

            val buffer = ArrayList<VodModel>()
            val repo = session.database.vodDao() as VodDaoImpl
            val hiddenNames = session.database.categoryDao().getHiddenCategoryNames(uid, PSStreamType.VOD)

            val deserialized = if (loginType == PSLoginType.ONESTREAM) {
                // Only the content array is parsed for ONESTREAM logins; a parse exception goes to
                // the catch before the clear below.
                val prettyJson = JSONObject(json).optJSONArray("content")?.toString() ?: ""
                ObjectMapper().readValue(prettyJson, Array<VodModelDummy>::class.java)!!
            } else {
                ObjectMapper().readValue(json.toByteArray(), Array<VodModelDummy>::class.java)
            }
            CoroutinesRoom.execute(repo.database, true, VodClearCallable(repo, uid))

            for (vod in deserialized) {
                val model = ModelMapper.toVodModel(vod, loginType)
                val categoryId =
                    if (loginType == PSLoginType.ONESTREAM &&
                        JsonHelper.toJsonArray(vod.categories).length() > 0 &&
                        vod.categories is ArrayList<*>
                    ) {
                        ModelMapper.categoryIdFrom(vod.categories as ArrayList<*>)
                    } else {
                        vod.category_id.toString()
                    }
                // The first matching category wins. With no match the entry is named Uncategorized
                // and gets an index equal to the category count; with 12 categories, for example,
                // its index is 12.
                val matchedCategory = categories.firstOrNull { it.categoryId == categoryId }

                // An empty ID is stored as "0", though the lookup above used the empty ID.
                model.category_id = categoryId.ifEmpty { "0" }
                model.connectionId = uid
                model.default_category_index = matchedCategory?.categoryIndex ?: categories.size
                model.category_name = matchedCategory?.categoryName ?: "Uncategorized"
                // remove returns true only the first time an ID is taken from the set. If the
                // payload lists the same stream_id twice, only the first copy stays a favourite.
                model.favourite = favouriteIds.remove(model.stream_id)
                // Both flags match on the resolved name, so an unmatched entry is flagged only if
                // Uncategorized is in those sets.
                model.parental_control = model.category_name in parentalNames
                model.hidden = model.category_name in hiddenNames
                buffer.add(model)

                // Store in batches of 5000
                if (buffer.size >= 5000) {
                    session.database.vodDao().insertAll(buffer)
                    buffer.clear()
                }
            }

            // Stores the remainder, which is an empty list when the entry count is a multiple of
            // 5000 or the payload is empty.
            session.database.vodDao().insertAll(buffer)
            buffer.clear()

            val refreshModel = RefreshDataModel()
            refreshModel.connectionId = uid
            refreshModel.streamType = PSStreamType.VOD
            refreshModel.count = deserialized.size
            session.database.refreshDataDao().insert(refreshModel)

            launchOnMain {
                callback.onError(null)
            }
        } catch (e: Exception) {
            // The exception's message is not forwarded; the callback always receives the same
            // fixed text.
            e.printStackTrace()
            launchOnMain {
                callback.onError("Failed to refresh VOD content")
            }
        }
    }
}
