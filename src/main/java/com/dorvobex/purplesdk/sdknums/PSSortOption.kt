/*
 * Six orders: the default order, by name either way, recently added, and newest or oldest first.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * The DAO queries receive the name and compare it in SQL, so each name must stay as the queries
 * spell it.
 */
enum class PSSortOption {
    DEFAULT,
    AtoZ,
    ZtoA,
    RECENTLY_ADDED,
    NEWEST_TO_OLDEST,
    OLDEST_TO_NEWEST
}
