/*
 * respond runs one Retrofit call and passes the result either to the listener's error path or to
 * an ApiResponseHandler built for that reply.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The media-management API side: its Retrofit calls (sent with the media token), the database its
 * replies are logged and saved in, and the scope its requests run on. The object Koin serves is a
 * MediaManagementCloudApiRepository.
 */
open class ApiRepository(@JvmField val database: PSDatabase, @JvmField val service: PsApiInterface) {
    /**
     * SupervisorJob keeps one failed request from cancelling the others launched on this scope.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Sends call and hands the reply text to listener through ApiResponseHandler. */
    internal suspend fun respond(url: String, listener: SdkResponseListener, call: suspend PsApiInterface.() -> Response<ResponseBody>) {
        // A call that throws, such as on a network failure, reaches onSdkError, and no handler is
        // created.
        val response = try {
            service.call()
        } catch (e: Exception) {
            listener.onSdkError(e)
            return
        }
        // The media token is read at reply time, so a token changed between calls is the one
        // passed along.
        ApiResponseHandler(scope, this, url, PurpleStorage.mediaAccessToken(), listener).handleResponse(response)
    }
}
