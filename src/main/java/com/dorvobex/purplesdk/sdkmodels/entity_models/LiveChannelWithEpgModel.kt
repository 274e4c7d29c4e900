/*
 * Room query result that combines one live channel with two related lists, EPG rows and EPG
 * description rows, both matched on epg_channel_id.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.Embedded
import androidx.room.Relation
import com.dorvobex.purplesdk.sdkmodels.BaseModel

/**
 * Room fills each relation list with its own query, keyed on the embedded channel's epg_channel_id
 * column.
 */
class LiveChannelWithEpgModel(
    @Embedded
    var liveChannelModel: LiveChannelModel? = LiveChannelModel(),

    @Relation(entity = EPGModel::class, parentColumn = "epg_channel_id", entityColumn = "epg_channel_id")
    var epg_list: List<EPGModel>? = ArrayList(),

    @Relation(entity = EPGModelDescription::class, parentColumn = "epg_channel_id", entityColumn = "epg_channel_id")
    var epgModelDescription: List<EPGModelDescription>? = ArrayList()
) : BaseModel()
