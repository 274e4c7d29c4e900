/*
 * Two status values; each report pairs one of them with a PSType.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * The ad status reported for a piece of content.
 */
enum class PSStatus {
    BENLO,
    BENFL
}
