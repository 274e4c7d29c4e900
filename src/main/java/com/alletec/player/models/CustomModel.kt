package com.alletec.player.models

import com.dorvobex.purplesdk.sdkmodels.BaseModel

/**
 * A list entry that is not a stored item: "Add Playlist" on the playlist screen, "All",
 * "Favorites" and "Recently Added" (with their counts) in the category lists.
 */
class CustomModel(
    var title: String,
    var count: String = ""
) : BaseModel()
