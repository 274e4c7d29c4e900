/*
 * Room entity for one user-data entry about a piece of content, for a profile and a playlist. It
 * records whether the content is a favourite (with its favouriteId), and its category's hide and
 * lock controls. season and episode are nullable numbers.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Unlike the connection-bound tables there is no foreign key, and connectionId is nullable, so an
 * entry need not belong to a connection. Flags default to false and ids to null.
 */
@Entity(tableName = "UserDataManageModel")
data class UserDataManageModel(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "uid")
    var uid: Long = 0,

    @ColumnInfo(name = "contentId")
    var contentId: String? = null,

    @ColumnInfo(name = "contentType")
    var contentType: String? = null,

    @ColumnInfo(name = "contentUrl")
    var contentUrl: String? = null,

    @ColumnInfo(name = "episode")
    var episode: Int? = null,

    @ColumnInfo(name = "favouriteId")
    var favouriteId: String? = null,

    @ColumnInfo(name = "imdbId")
    var imdbId: String? = null,

    @ColumnInfo(name = "season")
    var season: Int? = null,

    @ColumnInfo(name = "tmdbId")
    var tmdbId: String? = null,

    @ColumnInfo(name = "favourite")
    var favourite: Boolean = false,

    @ColumnInfo(name = "categoryId")
    var categoryId: String? = null,

    @ColumnInfo(name = "categoryTitle")
    var categoryTitle: String? = null,

    @ColumnInfo(name = "controlId")
    var controlId: String? = null,

    @ColumnInfo(name = "hide")
    var hide: Boolean = false,

    @ColumnInfo(name = "lock")
    var lock: Boolean = false,

    @ColumnInfo(name = "archive")
    var archive: Boolean = false,

    @ColumnInfo(name = "profileId")
    var profileId: String? = null,

    @ColumnInfo(name = "playlistId")
    var playlistId: String? = null,

    @ColumnInfo(name = "connectionId")
    var connectionId: Long? = null
)
