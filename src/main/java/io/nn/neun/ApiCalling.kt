/*
 * Each call builds a POST request and queues it on one shared client, then reports back through
 * the callback that matches the HTTP outcome.
 */
package io.nn.neun

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Posts JSON to the title store. URLs are written against the store's public host and sent to
 * SdkSettings.titleStoreUrl instead. Both callbacks get the request code back, the success one
 * with a 2xx body, the error one with the error body or message; they run on OkHttp's thread.
 */
class ApiCalling {

    fun callApi(
        requestCode: Int,
        url: String,
        requestBody: String,
        onSuccess: (Int, String) -> Unit,
        onError: (Int, String) -> Unit
    ) {
        // removePrefix strips the public host only when url starts with it; any other url is
        // appended as it stands, e.g. "x/y" becomes titleStoreUrl + "x/y".
        val request = Request.Builder()
            .url(SdkSettings.titleStoreUrl + url.removePrefix(TITLE_STORE_URL))
            .post(requestBody.toRequestBody(JSON))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // When e.message is null, the error text passed on is the string "null".
                onError(requestCode, e.message.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response once the body has been read. The body is read for
                // failures too, so onError gets the server's error text.
                val body = response.use { it.body?.string().orEmpty() }
                if (response.isSuccessful) {
                    onSuccess(requestCode, body)
                } else {
                    onError(requestCode, body)
                }
            }
        })
    }

    companion object {
        private const val TITLE_STORE_URL = "https://api.nocodebackend.com/"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * One client is shared by every ApiCalling instance, so they all use the same connection
         * pool and dispatcher threads.
         */
        private val client = OkHttpClient()
    }
}
