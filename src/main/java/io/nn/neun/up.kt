package io.nn.neun

/**
 * The preference store under its obfuscated name: up.a.j(key, default) reads a string,
 * up.a.m(key, value) stores one. Both go to AppPreferences.
 */
class up private constructor() {
    fun j(key: PrefKey, default: String): String = AppPreferences.getString(key, default)

    fun m(key: PrefKey, value: String) = AppPreferences.put(key, value)

    companion object {
        @JvmField
        val a = up()
    }
}
