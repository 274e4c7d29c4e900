/*
 * Receives each emitted response and routes it: an error body is parsed and sent to onSdkError, a
 * response with neither body gets a generic null-response error, and a successful body first runs
 * the request-insert callable in a Room transaction, then passes the body text to onSdkResponse.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class ApiResponseHandler(private val scope: CoroutineScope, private val repository: ApiRepository, private val endpoint: String, private val authToken: String, private val listener: SdkResponseListener) : FlowCollector<Response<ResponseBody>> {
    override suspend fun emit(value: Response<ResponseBody>) = handleResponse(value)

    suspend fun handleResponse(response: Response<ResponseBody>) {
        val body = response.body()
        if (body == null) {
            val errorBody = response.errorBody()
            if (errorBody != null) {
                errorBody.use { listener.onSdkError(ApiEndpoints.parseApiError(it)) }
            } else {
                scope.error("Null response from API", listener)
            }
            return
        }
        body.use {
            val requestDao = repository.database.apiRequestDao() as ApiRequestDaoImpl
            // The insert completes before the body is read, so the request is recorded even if
            // reading the string then throws.
            CoroutinesRoom.execute(requestDao.database, true, ApiRequestInsertCallable(requestDao, endpoint, authToken))
            listener.onSdkResponse(it.string())
        }
    }
}
