package io.nn.neun

/**
 * The logger under its obfuscated name: s96.a.d(tag, msg) is AppLogger.d.
 */
object s96 {
    @JvmField
    val a = AppLogger
}
