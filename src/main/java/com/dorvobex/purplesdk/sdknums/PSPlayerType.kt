/*
 * The three named players, plus DEFAULT as the fallback for unmatched names.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * The player a stream opens in. Settings store the name; DEFAULT stands for a name that matches
 * none of the others.
 */
enum class PSPlayerType {
    VLC,
    EXO,
    PURPLE,
    DEFAULT
}
