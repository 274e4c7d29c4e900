/*
 * Executes one synchronous request for the URL and query map and emits the raw response, error
 * status included, to the collector.
 */
package io.nn.neun

import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody
import retrofit2.Response

internal class ApiCallFlow(private val api: ApiService, private val url: String, private val queryParams: Map<String, String>) {
    suspend fun collect(collector: FlowCollector<Response<ResponseBody>>) {
        val response = api.service.getRequest(url, queryParams).execute()
        collector.emit(response)
    }
}
