/*
 * Content kinds for cloud favourites and controls; markFavourite picks the local table by their
 * type text.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * type is the content_type sent to the media-management cloud for favourites and parental
 * controls.
 */
enum class PSContentType(val type: String) {
    LIVE_TV("live_tv"),
    MOVIE("movie"),
    SHOW("show")
}
