/*
 * Two decoder choices, each carrying the string value that is persisted for it.
 */
package io.nn.neun

/**
 * The decoder choice of the players, stored under KEY_APP_PLAYER_DECODER by its [nm].
 */
enum class DecoderType(val nm: String) {
    HARDWARE_DECODER("hardware"),
    SOFTWARE_DECODER("software"),
}
