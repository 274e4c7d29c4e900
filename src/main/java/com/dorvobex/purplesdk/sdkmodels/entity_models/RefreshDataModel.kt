package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvobex.purplesdk.sdknums.PSStreamType

/**
 * When a stream type of a connection was last fetched, and how many items came in. The writers set
 * only connectionId, streamType and count, so both times default to the moment the row is made.
 */
@Entity(tableName = "RefreshDataModel")
data class RefreshDataModel(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var uid: Long = 0,

    @ColumnInfo(name = "connectionId")
    var connectionId: Long = 0,

    @ColumnInfo(name = "stream_type")
    var streamType: PSStreamType = PSStreamType.LIVE,

    @ColumnInfo(name = "created_at")
    var created_at: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "updated_at")
    var updated_at: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "count")
    var count: Int? = null
)
