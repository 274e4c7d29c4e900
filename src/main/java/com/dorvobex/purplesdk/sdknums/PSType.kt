/*
 * Three content kinds; each ad report pairs one of them with a PSStatus.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * The kind of content an ad status is reported for.
 */
enum class PSType {
    VIBEN,
    VABEN,
    HIBEN
}
