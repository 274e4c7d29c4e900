/*
 * Reads and writes category rows scoped to one connection: reads go through the category DAO, and
 * writes go through one compiled INSERT statement. Every method launches on scope and reports back
 * through launchOnMain after the database step; if that step throws, the callback is skipped along
 * with it. Inserted models are changed in place and gain this connection's uid and their new row
 * id.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.bindFlag
import io.nn.neun.bindText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Callable

/**
 * Categories of the connection given at construction, per stream type.
 */
class CategoryDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    /**
     * isExcludeHidden leaves out hidden categories, isCatchup keeps only catch-up categories.
     * DEFAULT sorts by the category index, AtoZ / ZtoA by name.
     */
    fun getCategories(
        streamType: PSStreamType,
        sortOption: PSSortOption = PSSortOption.DEFAULT,
        isExcludeHidden: Boolean = false,
        isCatchup: Boolean = false,
        onDbOperation: (List<CategoryModel>) -> Unit
    ) {
        scope.launch {
            // The sort option travels as its enum constant name, so the DAO receives a string such
            // as "AtoZ". Renaming a PSSortOption constant changes what the DAO receives.
            val categories = psDatabase.categoryDao().getChannelsByType(
                connectionModel.uid,
                streamType,
                isExcludeHidden,
                sortOption.name,
                isCatchup
            )
            launchOnMain { onDbOperation(categories) }
        }
    }

    /**
     * Stores the categories under this connection, in one transaction.
     */
    fun insert(categories: List<CategoryModel>, onDbOperation: () -> Unit) {
        scope.launch {
            // The whole list is inserted in one transaction, so if any row fails, none of the
            // earlier rows stay. An empty list runs no inserts, but the callback still fires.
            CoroutinesRoom.execute(psDatabase, true, Callable {
                // The statement is compiled once and reused for every category; each pass rebinds
                // all fourteen placeholders before executing.
                psDatabase.compileStatement(
                    "INSERT INTO CategoryModel (connectionId, categoryIndex, categoryId, countryIndex, categoryName, streamType, countryName, countryCode, categoryImage, countryNameByCatId, countryCodeByCatId, parental_control, isCatchupCategory, hidden) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
                ).use { statement ->
                    for (category in categories) {
                        // This overwrites whatever connectionId the caller set, so each category
                        // is stored under this builder's connection.
                        category.connectionId = connectionModel.uid
                        statement.bindLong(1, category.connectionId)
                        statement.bindLong(2, category.categoryIndex.toLong())
                        statement.bindText(3, category.categoryId)
                        statement.bindLong(4, category.countryIndex.toLong())
                        statement.bindText(5, category.categoryName)
                        // The stream type is stored as its enum constant name, for example LIVE
                        // for PSStreamType.LIVE.
                        statement.bindString(6, category.streamType.name)
                        statement.bindText(7, category.countryName)
                        statement.bindText(8, category.countryCode)
                        statement.bindText(9, category.categoryImage)
                        statement.bindText(10, category.countryNameByCatId)
                        statement.bindText(11, category.countryCodeByCatId)
                        statement.bindFlag(12, category.parental_control)
                        statement.bindFlag(13, category.isCatchupCategory)
                        statement.bindFlag(14, category.hidden)
                        // The row id from executeInsert is kept on the model, so the caller's list
                        // holds the uids by the time the callback runs.
                        category.uid = statement.executeInsert()
                    }
                }
            })
            launchOnMain { onDbOperation() }
        }
    }
}
