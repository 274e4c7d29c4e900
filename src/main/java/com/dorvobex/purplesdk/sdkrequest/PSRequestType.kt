/*
 * Names eight request kinds as a fixed set of enum constants.
 */
package com.dorvobex.purplesdk.sdkrequest

enum class PSRequestType { LOGIN, FETCH_DATA, GET_DESCRIPTION, GET_TMDB_INFO, SEARCH_TMDB, SEARCH_OMDB, TMDB_ACTOR_SEARCH, ACTORS_MOVIES_AND_SERIES }
