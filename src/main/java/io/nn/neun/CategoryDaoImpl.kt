/*
 * Implements the category reads and writes on Room. Writes go through shared UPDATE statements run
 * in a transaction. Reads build a RoomSQLiteQuery and run it with a cancellation signal, and the
 * callables below turn the rows into models. Every query filters by connectionId and by the stream
 * type's enum name, so rows written under one name are found only under that same name.
 */
package io.nn.neun

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteProgram
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdknums.PSStreamType

/** CategoryModel queries. Stream types are stored by their enum name. */
class CategoryDaoImpl(@JvmField val database: RoomDatabase) : CategoryDao {
    val db: RoomDatabase
        get() = database

    /**
     * Each SharedSQLiteStatement is compiled once and reused. The three differ only in the column
     * they set, which lets one CategoryFlagCallable bind all of them.
     */
    val updateHiddenStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE CategoryModel SET hidden = ? WHERE connectionId = ? AND categoryId = ? AND streamType = ?"
    }

    val updateParentalStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE CategoryModel SET parental_control = ? WHERE connectionId = ? AND categoryId = ? AND streamType = ?"
    }

    val updateCatchupStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "UPDATE CategoryModel SET isCatchupCategory = ? WHERE connectionId = ? AND categoryId = ? AND streamType = ?"
    }

    override suspend fun setCategoryHidden(connectionId: Long, categoryId: String?, isHidden: Boolean, streamType: PSStreamType) {
        // true runs the update inside a transaction.
        CoroutinesRoom.execute(database, true, HiddenStreamCallable(this, isHidden, connectionId, categoryId, streamType))
    }

    override suspend fun setCategoryParental(connectionId: Long, categoryId: String?, isParentalControl: Boolean, streamType: PSStreamType) {
        CoroutinesRoom.execute(database, true, ParentalStreamCallable(this, isParentalControl, connectionId, categoryId, streamType))
    }

    override suspend fun getHiddenCategoryNames(connectionId: Long, streamType: PSStreamType): List<String> {
        // The 2 is the number of placeholders; acquire hands back a pooled query object sized for
        // them.
        val query = RoomSQLiteQuery.acquire("SELECT categoryName FROM CategoryModel WHERE connectionId = ? AND streamType = ? AND hidden = 1", 2)
        query.bindLong(1, connectionId)
        query.bindString(2, streamType.name)
        // false makes this a plain read without a transaction; the cancellation signal lets a
        // cancelled coroutine abort the query.
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), HiddenCategoryNamesCallable(this, query))
    }

    override suspend fun getChannelsByType(connectionId: Long, streamType: PSStreamType, isExcludeHidden: Boolean, sortType: String, isCatchup: Boolean): List<CategoryModel> {
        // The CASEs act as optional filters. With isExcludeHidden false the clause becomes hidden
        // = 1 OR hidden = 0, so both states pass, while true keeps only hidden = 0; isCatchup
        // works the same way on isCatchupCategory. In ORDER BY each CASE yields NULL unless
        // sortType matches it. For 'AtoZ' the first key is NULL on every row, so categoryName
        // ascending decides; a sortType matching none of the three leaves the order unspecified.
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM CategoryModel WHERE connectionId = ? AND streamType = ? AND (CASE WHEN (?) THEN hidden = 0 ELSE hidden = 1 OR hidden = 0 END) AND (CASE WHEN (?) THEN isCatchupCategory = 1 ELSE isCatchupCategory = 1 OR isCatchupCategory = 0 END) ORDER BY CASE WHEN (? == 'DEFAULT') THEN categoryIndex END, CASE WHEN (? == 'AtoZ') THEN categoryName END ASC, CASE WHEN (? == 'ZtoA') THEN categoryName END DESC",
            7
        )
        query.bindLong(1, connectionId)
        query.bindString(2, streamType.name)
        query.bindFlag(3, isExcludeHidden)
        query.bindFlag(4, isCatchup)
        // sortType is bound three times because each ? in ORDER BY is its own placeholder,
        // numbered 5 to 7 in query order.
        query.bindString(5, sortType)
        query.bindString(6, sortType)
        query.bindString(7, sortType)
        return CoroutinesRoom.execute(database, false, createCancellationSignal(), CategoriesByTypeCallable(this, query))
    }

    override suspend fun updateTvArchiveStreams(isCatchupCategory: Boolean, connectionId: Long, categoryId: String?, streamType: PSStreamType) {
        // The catch-up update builds the generic callable directly with the shared statement and
        // uses the same binding order as the hidden and parental updates.
        CoroutinesRoom.execute(database, true, CategoryFlagCallable(database, updateCatchupStatement, isCatchupCategory, connectionId, categoryId, streamType))
    }
}

class HiddenCategoryNamesCallable(dao: CategoryDaoImpl, query: RoomSQLiteQuery) : TextListCallable(dao.database, query)

class CategoriesByTypeCallable(dao: CategoryDaoImpl, query: RoomSQLiteQuery) :
    CursorCallable<MutableList<CategoryModel>>(dao.database, query) {
    /**
     * Column indexes are resolved once before the loop; getColumnIndexOrThrow fails if the result
     * lacks a column.
     */
    override fun read(cursor: Cursor): MutableList<CategoryModel> {
        val uid = getColumnIndexOrThrow(cursor, "uid")
        val connectionId = getColumnIndexOrThrow(cursor, "connectionId")
        val categoryIndex = getColumnIndexOrThrow(cursor, "categoryIndex")
        val categoryId = getColumnIndexOrThrow(cursor, "categoryId")
        val countryIndex = getColumnIndexOrThrow(cursor, "countryIndex")
        val categoryName = getColumnIndexOrThrow(cursor, "categoryName")
        val streamType = getColumnIndexOrThrow(cursor, "streamType")
        val countryName = getColumnIndexOrThrow(cursor, "countryName")
        val countryCode = getColumnIndexOrThrow(cursor, "countryCode")
        val categoryImage = getColumnIndexOrThrow(cursor, "categoryImage")
        val countryNameByCatId = getColumnIndexOrThrow(cursor, "countryNameByCatId")
        val countryCodeByCatId = getColumnIndexOrThrow(cursor, "countryCodeByCatId")
        val parentalControl = getColumnIndexOrThrow(cursor, "parental_control")
        val isCatchupCategory = getColumnIndexOrThrow(cursor, "isCatchupCategory")
        val hidden = getColumnIndexOrThrow(cursor, "hidden")
        // Sized to the row count so the list does not grow while it fills.
        val result = ArrayList<CategoryModel>(cursor.count)
        while (cursor.moveToNext()) {
            // The stream type is read back with valueOf, which throws for a stored name that no
            // PSStreamType constant has; the flag columns count any non-zero value as true.
            result.add(
                CategoryModel(
                    uid = cursor.getLong(uid),
                    connectionId = cursor.getLong(connectionId),
                    categoryIndex = cursor.getInt(categoryIndex),
                    categoryId = cursor.textOrNull(categoryId),
                    countryIndex = cursor.getInt(countryIndex),
                    categoryName = cursor.textOrNull(categoryName),
                    streamType = PSStreamType.valueOf(cursor.getString(streamType)),
                    countryName = cursor.textOrNull(countryName),
                    countryCode = cursor.textOrNull(countryCode),
                    categoryImage = cursor.textOrNull(categoryImage),
                    countryNameByCatId = cursor.textOrNull(countryNameByCatId),
                    countryCodeByCatId = cursor.textOrNull(countryCodeByCatId),
                    parental_control = cursor.getInt(parentalControl) != 0,
                    isCatchupCategory = cursor.getInt(isCatchupCategory) != 0,
                    hidden = cursor.getInt(hidden) != 0,
                )
            )
        }
        return result
    }
}

/**
 * Runs a CategoryModel statement of the form
 * `SET <flag> = ? WHERE connectionId = ? AND categoryId = ? AND streamType = ?`.
 */
open class CategoryFlagCallable(
    database: RoomDatabase,
    statement: SharedSQLiteStatement,
    private val flag: Boolean,
    private val connectionId: Long,
    private val categoryId: String?,
    private val streamType: PSStreamType,
) : StatementCallable(database, statement) {
    /**
     * The indexes follow the placeholders shared by all three statements: the flag first, then
     * connectionId, categoryId and the stream type's name.
     */
    override fun bindArgs(program: SupportSQLiteProgram) {
        program.bindFlag(1, flag)
        program.bindLong(2, connectionId)
        program.bindText(3, categoryId)
        program.bindString(4, streamType.name)
    }
}

/**
 * The hidden and parental callables differ only in which of the DAO's statements they pass.
 */
class HiddenStreamCallable(dao: CategoryDaoImpl, isHidden: Boolean, connectionId: Long, categoryId: String?, streamType: PSStreamType) :
    CategoryFlagCallable(dao.database, dao.updateHiddenStatement, isHidden, connectionId, categoryId, streamType)

class ParentalStreamCallable(dao: CategoryDaoImpl, isParentalControl: Boolean, connectionId: Long, categoryId: String?, streamType: PSStreamType) :
    CategoryFlagCallable(dao.database, dao.updateParentalStatement, isParentalControl, connectionId, categoryId, streamType)
