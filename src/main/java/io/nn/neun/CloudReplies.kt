/*
 * Shared plumbing for the cloud API calls. It serialises a request to a JSON body, pulls the
 * "data" member out of a reply, and routes each Retrofit response to one listener callback.
 */
package io.nn.neun

import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.lang.reflect.Type

/** The JSON body the cloud APIs take. */
internal fun Any.toJsonBody(): RequestBody = Gson().toJson(this).toRequestBody("application/json".toMediaType())

/** The "data" of a cloud reply read as type. */
internal fun <T> readData(reply: String, type: Type): T =
    Gson().fromJson(JsonParser.parseString(reply).asJsonObject.get("data"), type)

/**
 * Sends call and hands its reply to this listener: read(body text) for a 2xx reply, else the
 * exception errors makes of the error body. A failed send is reported as it is.
 */
internal suspend fun SdkResponseListener.exchange(
    call: suspend () -> Response<ResponseBody>,
    errors: (ResponseBody) -> Exception = ApiEndpoints::parseApiError,
    read: (String) -> Any? = { it }
) {
    val response = try {
        call()
    } catch (e: Exception) {
        onSdkError(e)
        return
    }
    val body = response.body()
    // Retrofit leaves body null for any non-2xx reply; errors turns the error body into an
    // exception, and use then closes it. A success without a body, such as 204, has no error body
    // either and reports "Null response from API".
    if (body == null) {
        onSdkError(response.errorBody()?.use(errors) ?: Exception("Null response from API"))
        return
    }
    val value = try {
        // use closes the body even when read throws, and a parse failure is reported the same way
        // as a failed send.
        body.use { read(it.string()) }
    } catch (e: Exception) {
        onSdkError(e)
        return
    }
    onSdkResponse(value)
}

/** GETs url on the cloud user API (ApiCallFlow) and hands the reply text to callback. */
internal suspend fun fetchCloudList(api: ApiService, url: String, callback: SdkResponseListener) {
    try {
        // Each emitted response passes through exchange with the default error parser and the
        // reply text unchanged. An exception thrown by the flow itself reaches onSdkError.
        ApiCallFlow(api, url, emptyMap()).collect { response -> callback.exchange({ response }) }
    } catch (e: Exception) {
        callback.onSdkError(e)
    }
}
