/*
 * Wraps one private SharedPreferences file with typed put and get calls keyed by PrefKey. Writes
 * use apply, so they return at once and reach disk in the background.
 */
package io.nn.neun

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preference store (the SDK keeps its own, PurpleStorage). Each key is stored under
 * its PrefKey name. App.onCreate opens it before any screen reads it.
 */
object AppPreferences {
    /**
     * Any read or write before init throws UninitializedPropertyAccessException.
     */
    private lateinit var pref: SharedPreferences

    fun init(context: Context) {
        pref = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    fun put(key: PrefKey, value: String) {
        // The key is the enum constant's name, so renaming a PrefKey constant loses the values
        // stored under the old name.
        pref.edit().putString(key.name, value).apply()
    }

    fun put(key: PrefKey, value: Int) {
        pref.edit().putInt(key.name, value).apply()
    }

    fun put(key: PrefKey, value: Boolean) {
        pref.edit().putBoolean(key.name, value).apply()
    }

    /**
     * A missing key gives the default, while a key stored with another type makes the platform
     * getter throw ClassCastException.
     */
    fun getString(key: PrefKey, default: String = ""): String = pref.getString(key.name, default) ?: default

    fun getInt(key: PrefKey, default: Int = 0): Int = pref.getInt(key.name, default)

    fun getBoolean(key: PrefKey, default: Boolean = false): Boolean = pref.getBoolean(key.name, default)
}
