/*
 * Holds integer counts for live TV, movies and shows, and is embedded with a column prefix into
 * the profile table.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import java.io.Serializable

data class MediaMCounts(
    @ColumnInfo(name = "live_tv")
    var live_tv: Int = 0,
    @ColumnInfo(name = "movie")
    var movie: Int = 0,
    @ColumnInfo(name = "show")
    var show: Int = 0
) : Serializable
