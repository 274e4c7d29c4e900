/*
 * Each cloud user API call is a suspend block that takes a CoroutineScope, so ApiService can
 * launch it as it stands. The login, registration, password, device activation and add-device
 * calls all inherit one step from CloudPostCall: turn the body into JSON, POST it to the given
 * URL, and run that request through callback.exchange. The two fetch blocks instead hand a GET to
 * fetchCloudList. None of them uses the scope argument; it is there only so the classes match the
 * launch signature.
 */
@file:Suppress("UNUSED_PARAMETER")

package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.cloudsync.AddDeviceModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/*
 * The cloud user API calls the purple-sync request bodies launch on ApiService's scope. Each POSTs
 * its values as JSON (the user token goes with it) and hands the reply text to the callback.
 * completion is the parent the request bodies pass (always null) and is not used.
 */

/** POSTs body as JSON to url and hands the reply text to callback. */
open class CloudPostCall internal constructor(
    private val api: ApiService,
    private val url: String,
    private val body: Any,
    private val callback: SdkResponseListener
) : suspend (CoroutineScope) -> Unit {
    /**
     * The POST is wrapped in a lambda, so it is sent only when exchange invokes it, and the body
     * is turned into JSON at that moment rather than at construction.
     */
    override suspend fun invoke(scope: CoroutineScope) = callback.exchange({ api.service.post(url, body.toJsonBody()) })
}

/**
 * Login, registration and the password calls take an SdkCallback. Since that is an
 * SdkResponseListener, it is passed on unchanged.
 */
class LoginCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkCallback, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

class RegisterUserCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkCallback, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

class ForgetPasswordCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkCallback, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

class ResetPasswordCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkCallback, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

class ChangePasswordCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkCallback, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

class ActivateDeviceCall(api: ApiService, url: String, params: Map<String, String>, callback: SdkResponseListener, completion: Continuation<*>?) :
    CloudPostCall(api, url, params, callback)

/**
 * This is the only call whose body is a model rather than a string map.
 */
class AddDeviceCall(api: ApiService, url: String, addDeviceModel: AddDeviceModel, callback: SdkResponseListener, completion: Continuation<*>?) :
    CloudPostCall(api, url, addDeviceModel, callback)

/** GETs the cloud user's devices and hands the reply text to callback. */
class FetchDevicesBlock(private val api: ApiService, private val url: String, private val callback: SdkResponseListener) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchCloudList(api, url, callback)
}

/** GETs the plans and hands the reply text to callback. */
class FetchPlansBlock(private val api: ApiService, private val url: String, private val callback: SdkResponseListener) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fetchCloudList(api, url, callback)
}
