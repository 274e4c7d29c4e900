/*
 * Turns callback-style SDK calls into coroutine work. Each public request method launches a task
 * on one shared scope and reports back through the SdkCallback it was given. The companion helpers
 * build the request pipeline: loadUrlRequest produces a flow, a mapper transforms each result and
 * may report through the callback, and a collector consumes the outcome.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

class SdkRepository(
    internal val psApiInterface: PsApiInterface,
    private val psData: PSData,
    private val psDatabase: PSDatabase
) {

    /**
     * SupervisorJob keeps one failing request from cancelling its siblings or the scope.
     * Dispatchers.IO runs every launched task off the main thread.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun requestUrl(callback: SdkCallback, url: String) {
        scope.launch { requestUrlTask(callback, this@SdkRepository, url) }
    }

    fun fetchPage(callback: SdkCallback, url: String) {
        scope.launch { fetchPageTask(callback, this@SdkRepository, url) }
    }
    fun loginWithConfig(psConfig: AuthParams, callback: SdkCallback) {
        with(psConfig) {
            // All four credentials must be non-null. If any is null, the chain ends in null and
            // the elvis reports an IllegalStateException through the callback instead of logging
            // in.
            return loginType?.let { psLoginType ->
                username?.let { user ->
                    password?.let { pass ->
                        host?.let { serverUrl ->
                            sdkLogin(psLoginType, user, pass, serverUrl, callback)
                        }
                    }
                }
            } ?: callback.onSdkError(IllegalStateException("Do not forget to pass required credential"))
        }
    }
    
    fun sendPost(postUrl: String, postBody: MultipartBody, domainPath: String?, callback: SdkCallback) {
        scope.launch {
            postRequestTask(this@SdkRepository, postUrl, postBody, domainPath, callback)
        }
    }

    fun sendGet(callback: SdkCallback, getUrl: String) {
        scope.launch { sendGetTask(callback, this@SdkRepository, getUrl) }
    }

    companion object {
        suspend fun fetchAndCollect(callback: SdkCallback, repository: SdkRepository, getUrl: String) {
            // flowOn moves only the upstream request onto IO. transform and collect run in the
            // caller's context.
            loadUrlRequest(repository, getUrl)
                .flowOn(Dispatchers.IO)
                .transform { values -> fetchResultMapper(callback, values) }
                .collect(
                    FetchResultCollector(
                        callback
                    )
                )
        }

        suspend fun loginAndCollect(
            repository: SdkRepository,
            loginRequest: LoginRequest,
            initialConnection: Boolean,
            callback: SdkCallback
        ) {
            // Login fetches loginRequest.url. The collector also receives the repository, the
            // request and initialConnection.
            loadUrlRequest(repository, loginRequest.url)
                .flowOn(Dispatchers.IO)
                .transform { values -> loginResultMapper(initialConnection, callback, values) }
                .collect(
                    LoginResultCollector(
                        repository,
                        callback,
                        loginRequest,
                        initialConnection
                    )
                )
        }
    }
}
