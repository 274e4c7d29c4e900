/*
 * Turns a MediaFavouriteModel received from cloud sync into a CloudMediaFavouriteModel entity by
 * copying ten fields one to one, with no conversion or defaults.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.MediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel

/** A fetched cloud favourite as the row kept in CloudMediaFavouriteModel. */
object MediaFavouriteMapper {
    /**
     * Each argument takes the same-named property, so a field added to either model must be added
     * here too.
     */
    fun toEntity(model: MediaFavouriteModel): CloudMediaFavouriteModel = CloudMediaFavouriteModel(
        _id = model._id,
        content_id = model.content_id,
        content_type = model.content_type,
        content_url = model.content_url,
        episode = model.episode,
        favorite_id = model.favorite_id,
        imdb = model.imdb,
        profile_id = model.profile_id,
        season = model.season,
        tmdb = model.tmdb
    )
}
