/*
 * Room entity for one user profile row, keyed by _id. It stores the profile's pins, image, name,
 * playlist, user and device, and embeds two MediaMCounts groups for favorite and history counts.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * MediaMCounts is embedded twice, so each copy needs its own prefix. This gives columns such as
 * favorite_live_tv and history_live_tv; without the prefixes both copies would map to the same
 * live_tv, movie and show columns.
 */
@Entity(tableName = "MediaMUserProfileModel")
data class MediaMUserProfileModel(
    @PrimaryKey
    var _id: String = "",
    @ColumnInfo(name = "activate_profile")
    var activate_profile: Int = 0,
    @ColumnInfo(name = "last_used")
    var last_used: String? = null,
    @ColumnInfo(name = "parental_pin")
    var parental_pin: String? = null,
    @ColumnInfo(name = "pin")
    var pin: String? = null,
    @ColumnInfo(name = "playlist_id")
    var playlist_id: String? = null,
    @ColumnInfo(name = "profile_id")
    var profile_id: String? = null,
    @ColumnInfo(name = "profile_image")
    var profile_image: String? = null,
    @ColumnInfo(name = "profile_name")
    var profile_name: String? = null,
    @ColumnInfo(name = "user_id")
    var user_id: String? = null,
    @Embedded(prefix = "favorite_")
    var favorite_: MediaMCounts = MediaMCounts(),
    @Embedded(prefix = "history_")
    var history_: MediaMCounts = MediaMCounts(),
    @ColumnInfo(name = "deviceId")
    var deviceId: String? = null
) : Serializable
