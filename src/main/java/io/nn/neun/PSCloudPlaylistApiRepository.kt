/*
 * PlaylistRepository is an empty open class, and PSCloudPlaylistApiRepository is an empty subclass
 * of it.
 */
package io.nn.neun

/**
 * The cloud user API's playlist calls (PCloudPlaylistRequest, which has no job yet).
 * PlaylistRepository is the type PlaylistRepositoryResolver asks Koin for.
 */
open class PlaylistRepository

class PSCloudPlaylistApiRepository : PlaylistRepository()
