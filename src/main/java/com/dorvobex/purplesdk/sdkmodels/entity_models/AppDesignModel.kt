/*
 * Stores one app design asset row: its kind, its media type, its URLs and optionally its raw
 * bytes.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * byteArray is stored as a BLOB; a data class compares arrays by reference, so two rows with equal
 * bytes are not equal().
 */
@Entity(tableName = "AppDesignModel")
data class AppDesignModel(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var uid: Long = 0,

    @ColumnInfo(name = "type")
    var type: String? = null,

    @ColumnInfo(name = "media_type")
    var media_type: String? = null,

    @ColumnInfo(name = "urls")
    var urls: String? = null,

    @ColumnInfo(name = "byteArray")
    var byteArray: ByteArray? = null
)
