/*
 * Every task follows one pattern. It makes the Retrofit call through psApiInterface and sends a
 * thrown exception to reportFailure. A failed status becomes an error through httpError, and the
 * body text goes to the callback. sdkLogin branches on the panel type. loadUrlRequest, the two
 * result mappers and the two collectors are flow pieces: a mapper passes on good reply text or
 * reports the failed status, and a collector delivers what passes through. An account reply that
 * carries user_info is kept even with a failed status, and jsonObjectOrNull lets any unreadable
 * reply fall through as plain text.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdknums.PSLoginType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * The work behind SdkRepository's calls. Each runs on the repository's IO scope and reports to its
 * callback on that thread. A refused login (HTTP 401, or an Xtream reply with auth 0) is reported
 * as SdkException, another HTTP status as HttpException, a network failure as its IOException.
 */

/** The account check a login sends: the Xtream player API URL with the credentials. */
class LoginRequest(val url: String)

suspend fun requestUrlTask(callback: SdkCallback, repository: SdkRepository, url: String) {
    try {
        // Anything the collect step throws is reported, including a failed request; reportFailure
        // rethrows cancellation.
        SdkRepository.fetchAndCollect(callback, repository, url)
    } catch (e: Exception) {
        reportFailure(callback, e)
    }
}

suspend fun sendGetTask(callback: SdkCallback, repository: SdkRepository, url: String) {
    val response = try {
        repository.psApiInterface.get(url)
    } catch (e: Exception) {
        reportFailure(callback, e)
        return
    }
    if (response.isSuccessful) {
        // A 2xx reply with no body is reported as an empty string.
        callback.onSdkResponse(response.body()?.string() ?: "")
    } else {
        callback.onSdkError(httpError(response))
    }
}

/**
 * The stream is open only while onSdkResponseInInputStream runs; it is closed when it returns.
 */
suspend fun fetchPageTask(callback: SdkCallback, repository: SdkRepository, url: String) {
    val response = try {
        repository.psApiInterface.stream(url)
    } catch (e: Exception) {
        reportFailure(callback, e)
        return
    }
    val body = response.body()
    // A 2xx reply without a body also goes to onSdkError.
    if (response.isSuccessful && body != null) {
        // use closes the body after the callback returns, even when the callback throws.
        body.use { callback.onSdkResponseInInputStream(it.byteStream()) }
    } else {
        callback.onSdkError(httpError(response))
    }
}

/**
 * With a domainPath the reply goes to onSdkResponseWithDns, naming that DNS; without one, to
 * onSdkResponse.
 */
suspend fun postRequestTask(
    repository: SdkRepository,
    url: String,
    body: MultipartBody,
    domainPath: String?,
    callback: SdkCallback
) {
    val response = try {
        repository.psApiInterface.post(url, body)
    } catch (e: Exception) {
        reportFailure(callback, e)
        return
    }
    if (!response.isSuccessful) {
        callback.onSdkError(httpError(response))
        return
    }
    val text = response.body()?.string() ?: ""
    if (domainPath != null) {
        callback.onSdkResponseWithDns(text, DnsInfoModel(domainPath))
    } else {
        callback.onSdkResponse(text)
    }
}

/**
 * Checks an account on a panel. 1-Stream takes the credentials as a form at its auth URL and
 * answers a token, which is reported before the reply. Every other type is an Xtream account
 * check at the player API.
 */
fun SdkRepository.sdkLogin(
    loginType: PSLoginType,
    username: String,
    password: String,
    host: String,
    callback: SdkCallback
) {
    // Returns at once; the login runs on the repository's scope and reports to callback later.
    scope.launch {
        if (loginType == PSLoginType.ONESTREAM) {
            oneStreamAuthTask(this@sdkLogin, username, password, host, callback)
        } else {
            try {
                // Any exception from the Xtream check is reported rather than thrown out of the
                // launched coroutine.
                SdkRepository.loginAndCollect(
                    this@sdkLogin,
                    LoginRequest(ApiEndpoints.playerApiUrl(host, username, password)),
                    true,
                    callback
                )
            } catch (e: Exception) {
                reportFailure(callback, e)
            }
        }
    }
}

/**
 * A reply that carries user_info is the panel's answer about the account, also when its status
 * is not 2xx (an expired account), so it is reported as the reply.
 */
private suspend fun oneStreamAuthTask(
    repository: SdkRepository,
    username: String,
    password: String,
    host: String,
    callback: SdkCallback
) {
    val form = FormBody.Builder().add("username", username).add("password", password).build()
    val response = try {
        repository.psApiInterface.post(ApiEndpoints.authUrl(host), form)
    } catch (e: Exception) {
        reportFailure(callback, e)
        return
    }
    // A failed status leaves its reply in errorBody, so the text is read from whichever body the
    // status fills. Each body can be read only once.
    val text = (if (response.isSuccessful) response.body() else response.errorBody())?.string() ?: ""
    val reply = jsonObjectOrNull(text)
    // For example, status 403 with a user_info object continues as a reply, while status 500 with
    // an HTML page goes to onSdkError. A 2xx reply always continues, readable or not.
    if (reply?.has("user_info") != true && !response.isSuccessful) {
        callback.onSdkError(httpError(response, text))
        return
    }
    // optString gives an empty string for a missing token, so only a non-empty token is reported,
    // always before onSdkResponse.
    reply?.optString("token")?.takeIf { it.isNotEmpty() }?.let { callback.onSdkToken(it) }
    callback.onSdkResponse(text)
}

/**
 * A cold flow: the GET is made only when the flow is collected, and each collection emits one
 * response.
 */
fun loadUrlRequest(repository: SdkRepository, url: String): Flow<Response<ResponseBody>> = flow {
    emit(repository.psApiInterface.get(url))
}

/** Passes on the text of a 2xx reply; reports any other status. */
suspend fun FlowCollector<String>.fetchResultMapper(callback: SdkCallback, response: Response<ResponseBody>) {
    if (response.isSuccessful) {
        emit(response.body()?.string() ?: "")
    } else {
        callback.onSdkError(httpError(response))
    }
}

class FetchResultCollector(private val callback: SdkCallback) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        callback.onSdkResponse(value)
    }
}

/**
 * Passes on the text of the account check, whatever its status when it carries user_info; reports
 * any other failed status. initialConnection tells a first check of a panel from a later one; both
 * are treated alike here.
 */
suspend fun FlowCollector<String>.loginResultMapper(
    initialConnection: Boolean,
    callback: SdkCallback,
    response: Response<ResponseBody>
) {
    if (response.isSuccessful) {
        emit(response.body()?.string() ?: "")
        return
    }
    // For example, a 403 whose body holds user_info is emitted like a success, while a 404 with a
    // plain error page is reported.
    val text = response.errorBody()?.string() ?: ""
    if (jsonObjectOrNull(text)?.has("user_info") == true) {
        emit(text)
    } else {
        callback.onSdkError(httpError(response, text))
    }
}

/**
 * Reads the Xtream account check: auth 0 means the panel refused the credentials. Any other reply,
 * readable or not, is reported as it came; judging the account is AppSession.handleAuthResponse's.
 */
class LoginResultCollector(
    repository: SdkRepository,
    private val callback: SdkCallback,
    loginRequest: LoginRequest,
    initialConnection: Boolean
) : FlowCollector<String> {
    /**
     * For example, a user_info with auth 0 becomes SdkException. A missing auth reads as 1 through
     * optInt's default, and text that is not a JSON object has no user_info, so both of those are
     * passed on as the reply.
     */
    override suspend fun emit(value: String) {
        val userInfo = jsonObjectOrNull(value)?.optJSONObject("user_info")
        if (userInfo != null && userInfo.optInt("auth", 1) == 0) {
            callback.onSdkError(SdkException("Invalid username or password"))
        } else {
            callback.onSdkResponse(value)
        }
    }
}

private fun reportFailure(callback: SdkCallback, e: Exception) {
    // Cancellation is rethrown so the coroutine still stops, instead of being reported as an
    // error.
    if (e is CancellationException) throw e
    callback.onSdkError(e)
}

/**
 * 401 is the panel refusing the credentials: SdkException with the reply's message when it has
 * one. Any other status: HttpException. errorText is the error body when the caller read it already.
 */
private fun httpError(response: Response<ResponseBody>, errorText: String? = null): Exception {
    // For example, a 404 gives HttpException(response); only a 401 reads the error text.
    if (response.code() != 401) return HttpException(response)
    // errorText is tried first because an OkHttp body can be consumed only once.
    val text = errorText ?: response.errorBody()?.string() ?: ""
    val message = ApiEndpoints.parseApiError(text.toResponseBody()).message
    // Without a parsed message, the text is HTTP 401 followed by the status line's reason phrase.
    return SdkException(message ?: "HTTP 401 ${response.message()}")
}

/**
 * Any parse failure, such as an HTML page or a JSON array, gives null, so callers treat the reply
 * as having no user_info.
 */
private fun jsonObjectOrNull(text: String): JSONObject? =
    try {
        JSONObject(text)
    } catch (e: Exception) {
        null
    }
