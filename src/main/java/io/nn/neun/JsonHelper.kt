/*
 * Stateless conversions between loosely typed values and JSON text. org.json reads replies and
 * builds arrays, and Gson serialises objects. Every helper maps null to an empty result, except
 * parseResponse, which returns null.
 */
package io.nn.neun

import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Small readers of the cloud replies and of the panels' list items.
 */
object JsonHelper {
    /**
     * True for both null and "".
     */
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * The "data" of a JSON reply as JSON text, or null when the reply has none. A reply that is not
     * a JSON object throws.
     */
    fun parseResponse(response: String): Any? {
        val data = JSONObject(response).opt("data")
        // A missing key and a JSON null both give null. Any other value comes back as its text
        // form, so {"data":[1]} gives "[1]" and {"data":"x"} gives "x".
        return if (data == null || data == JSONObject.NULL) null else data.toString()
    }

    /** A panel list item's loosely typed value as text; "" for null. A number read by Jackson gives its digits. */
    fun asString(value: Any?): String = value?.toString() ?: ""

    /** A list as a JSONArray; any other value gives an empty array. */
    fun toJsonArray(value: Any?): JSONArray = if (value is Collection<*>) JSONArray(value) else JSONArray()

    /** The value as JSON text; "" for null. */
    fun toJson(value: Any?): String = if (value == null) "" else Gson().toJson(value)
}
