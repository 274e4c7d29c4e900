package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A favourite as kept in the cloud profile. _id is the cloud record id.
 */
@Entity(tableName = "CloudMediaFavouriteModel")
data class CloudMediaFavouriteModel(
    @PrimaryKey
    @ColumnInfo(name = "_id")
    var _id: String = "",

    @ColumnInfo(name = "content_id")
    var content_id: String? = null,

    @ColumnInfo(name = "content_type")
    var content_type: String? = null,

    @ColumnInfo(name = "content_url")
    var content_url: String? = null,

    @ColumnInfo(name = "episode")
    var episode: String? = null,

    @ColumnInfo(name = "favorite_id")
    var favorite_id: String? = null,

    @ColumnInfo(name = "imdb")
    var imdb: String? = null,

    @ColumnInfo(name = "profile_id")
    var profile_id: String? = null,

    @ColumnInfo(name = "season")
    var season: String? = null,

    @ColumnInfo(name = "tmdb")
    var tmdb: String? = null
)
