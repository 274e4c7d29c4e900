package io.nn.neun

/**
 * The cloud user API's playlist calls (PCloudPlaylistRequest, which has no job yet).
 * PlaylistRepository is the name its decompiled resolver gives it.
 */
open class PlaylistRepository

class PSCloudPlaylistApiRepository : PlaylistRepository()
