package io.nn.neun

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's own preference store (the SDK keeps its own, PurpleStorage). Each key is stored under
 * its PrefKey name. App.onCreate opens it before any screen reads it.
 */
object AppPreferences {
    private lateinit var pref: SharedPreferences

    /** The store itself, for callers that reach it through an instance. */
    @JvmStatic
    val instance: AppPreferences
        get() = this

    fun init(context: Context) {
        pref = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    fun put(key: PrefKey, value: String) {
        pref.edit().putString(key.name, value).apply()
    }

    fun put(key: PrefKey, value: Int) {
        pref.edit().putInt(key.name, value).apply()
    }

    fun put(key: PrefKey, value: Boolean) {
        pref.edit().putBoolean(key.name, value).apply()
    }

    fun putString(key: PrefKey, value: String) = put(key, value)

    fun setInt(key: PrefKey, value: Int) = put(key, value)

    fun saveData(key: PrefKey, value: Boolean) = put(key, value)

    fun getString(key: PrefKey, default: String = ""): String = pref.getString(key.name, default) ?: default

    fun getInt(key: PrefKey, default: Int = 0): Int = pref.getInt(key.name, default)

    fun getBoolean(key: PrefKey, default: Boolean = false): Boolean = pref.getBoolean(key.name, default)

    /** Values are kept as plain strings; the name stays for the callers that use it. */
    fun getEncryptedPrefs(key: PrefKey, default: String): String = getString(key, default)
}
