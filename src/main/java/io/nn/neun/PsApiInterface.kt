/*
 * Generic HTTP verbs for the SDK's traffic: callers build the URL and body themselves and parse
 * the raw reply.
 */
package io.nn.neun

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The SDK's Retrofit calls. Every URL is absolute (panel, playlist, portal or cloud address), so
 * the Retrofit base URL is never used; replies stay raw bodies.
 */
interface PsApiInterface {
    /**
     * Not suspend, so the caller must execute or enqueue the returned Call; queryParams are
     * appended as the query string.
     */
    @GET
    fun getRequest(@Url url: String, @QueryMap queryParams: Map<String, String>): Call<ResponseBody>

    /**
     * Returning Response means a non-2xx status comes back as a value instead of an exception, so
     * callers must check it.
     */
    @GET
    suspend fun get(@Url url: String): Response<ResponseBody>

    /** The body is not read into memory, for playlists that can be large. */
    @Streaming
    @GET
    suspend fun stream(@Url url: String): Response<ResponseBody>

    /**
     * The body is sent exactly as built, with its own content type.
     */
    @POST
    suspend fun post(@Url url: String, @Body body: RequestBody): Response<ResponseBody>

    @DELETE
    suspend fun delete(@Url url: String): Response<ResponseBody>
}
