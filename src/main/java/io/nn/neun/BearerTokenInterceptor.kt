/*
 * Adds a bearer Authorization header to each request through an interceptor, and builds the SDK's
 * Retrofit interface on a copy of a given OkHttp client.
 */
package io.nn.neun

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit

/**
 * Sends the stored token of a cloud API ("Authorization: Bearer ...") with every call, once there
 * is one.
 */
class BearerTokenInterceptor(private val token: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The supplier runs on every request, so a token stored after the client was built is sent
        // from then on; an empty token leaves the request untouched.
        val value = token()
        val request = chain.request()
        return chain.proceed(if (value.isEmpty()) request else request.newBuilder().header("Authorization", "Bearer $value").build())
    }
}

/** The SDK's Retrofit calls on client, with token sent as above. */
internal fun cloudApi(client: OkHttpClient, token: () -> String): PsApiInterface =
    Retrofit.Builder().baseUrl("http://localhost/").client(client.newBuilder().addInterceptor(BearerTokenInterceptor(token)).build())
        .build().create(PsApiInterface::class.java)
