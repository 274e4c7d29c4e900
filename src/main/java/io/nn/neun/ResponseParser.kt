/*
 * Turns reply text from the cloud user API into the token string or the data part.
 */
package io.nn.neun

import org.json.JSONObject

/**
 * Readers of the cloud user API's replies. Both throw on a reply that is not a JSON object.
 */
object ResponseParser {
    /** The "token" of the reply, or null when it has none. */
    fun parseToken(response: String): String? {
        val json = JSONObject(response)
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // gives null.
        return if (json.isNull("token")) null else json.getString("token")
    }

    /** The "data" of the reply as JSON text, or null. */
    fun parse(response: String): Any? = JsonHelper.parseResponse(response)
}
