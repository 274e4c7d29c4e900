/*
 * Checks the stub title store directly over HTTP, outside the code under test. It polls the
 * store's search endpoint until a record with the exact title passes the caller's check.
 */
package com.dorvobex.imdbscrapper

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/** Reads the stub title store directly, waiting up to 10 s for a record to show up. */
class TitleStore(private val url: String) {
    /** The record of table titled exactly title that passes check, or null after 10 s. */
    fun await(table: String, title: String, check: (JsonObject) -> Boolean): JsonObject? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // The search may return near matches, so the title is compared exactly before check
            // runs.
            val record = search(table, title).firstOrNull { it["title"].asString == title && check(it) }
            if (record != null) {
                return record
            }
            Thread.sleep(20)
        }
        return null
    }

    private fun search(table: String, title: String): List<JsonObject> {
        val connection = URL("${url}search/$table?Instance=YOUR_INSTANCE_ID").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("{\"title\":\"$title\"}".toByteArray()) }
        val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        // A non-success status makes inputStream throw, which ends the wait with an exception
        // rather than null; a successful body must hold a data array of objects.
        return JsonParser.parseString(body).asJsonObject.getAsJsonArray("data").map { it.asJsonObject }
    }
}
