/*
 * Room query result that pairs one live channel row with every EPG description row whose
 * epg_channel_id equals the channel's epg_channel_id.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.Embedded
import androidx.room.Relation
import com.dorvobex.purplesdk.sdkmodels.BaseModel

class LiveChannelWithEpgDescModel(
    @Embedded
    var liveChannelModel: LiveChannelModel? = LiveChannelModel(),

    @Relation(entity = EPGModelDescription::class, parentColumn = "epg_channel_id", entityColumn = "epg_channel_id")
    var epg_list: List<EPGModelDescription>? = ArrayList()
) : BaseModel()
