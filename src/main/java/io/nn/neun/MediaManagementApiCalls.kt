/*
 * Each call class is a suspend function of a CoroutineScope, so an instance can be handed to
 * launch as its block, and building one sends nothing. The subclasses only choose constructor
 * arguments: the HTTP verb and body inside the call lambda, plus, for MediaReadCall, the error
 * parser and the reader of the reply text. MediaApiCall gives url, listener and the lambda to the
 * repository's respond, while MediaReadCall gives the lambda, errors and read to the listener's
 * exchange. Request bodies are built from params inside the lambda, so they are made only when
 * that lambda runs.
 */
@file:Suppress("UNUSED_PARAMETER")

package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.BulkFavouriteRequest
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.MediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import java.lang.reflect.Type
import kotlin.coroutines.Continuation

/*
 * The media-management calls the request bodies launch on the repository's scope. Each sends one
 * request (a JSON body; the media token goes with it) and hands the reply to the listener. The
 * account and profile calls pass the reply text on (ApiResponseHandler); the favourite and
 * parental-control calls pass its "data" read as models. completion is the parent the request
 * bodies pass (always null) and is not used.
 */

/** Hands listener the reply text of call. */
open class MediaApiCall internal constructor(
    private val repository: ApiRepository,
    private val url: String,
    private val listener: SdkResponseListener,
    private val call: suspend PsApiInterface.() -> Response<ResponseBody>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each invoke passes the same url, listener and request lambda to repository.respond. The
     * lambda alone decides verb and body, so the subclasses below differ only in what they put in
     * it. The url is given both to respond and to the lambda, so both name one endpoint.
     */
    override suspend fun invoke(scope: CoroutineScope) = repository.respond(url, listener, call)
}

/** Hands listener read(reply text) of call; error bodies become exceptions through errors. */
open class MediaReadCall internal constructor(
    private val repository: ApiRepository,
    private val listener: SdkResponseListener,
    private val errors: (ResponseBody) -> Exception,
    private val read: (String) -> Any?,
    private val call: suspend PsApiInterface.() -> Response<ResponseBody>
) : suspend (CoroutineScope) -> Unit {
    /**
     * repository.service.call() runs the request lambda with the service as receiver, so get, post
     * and delete in the subclasses are service methods. exchange receives that lambda with errors,
     * which turns an error body into an exception, and with read, which turns the reply text into
     * the value the listener gets, such as a List for AllFavoritesApiCall.
     */
    override suspend fun invoke(scope: CoroutineScope) = listener.exchange({ repository.service.call() }, errors, read)
}

/**
 * Builds the runtime Type List<type>: for MediaFavouriteModel it gives List<MediaFavouriteModel>.
 * List::class.java alone carries no element type, so the list readers below pass this Type to get
 * elements of the named model class.
 */
private fun listType(type: Type): Type = TypeToken.getParameterized(List::class.java, type).type

/** Media login: the reply text; an error body's "msg" becomes ApiMessageException. */
class LoginApiCall(repository: ApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiErrorAlt, { it }, { post(url, params.toJsonBody()) })

/**
 * Register answers through respond like the other MediaApiCall subclasses. Login is built the same
 * way but goes through MediaReadCall, so it gets its errors from parseApiErrorAlt, and the two
 * calls report failures by different paths.
 */
class RegisterApiCall(repository: ApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/**
 * The profile calls from here on take the concrete MediaManagementCloudApiRepository, except
 * rename and parental pin, which accept any ApiRepository. Values in params may be of any type, or
 * null, and toJsonBody puts them into the JSON body.
 */
class CreateProfileApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, Any?>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** Default profile. */
class DefaultProfileApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, Any?>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** One profile (GET). */
class GetProfileApiCall(repository: MediaManagementCloudApiRepository, url: String, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { get(url) })

/**
 * Same request shape as CreateProfileApiCall, but every value in params is a String.
 */
class RenameProfileApiCall(repository: ApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** New profile image; the image and profile id are also in url and params. */
class ChangeProfileImageApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, newImage: String, profileId: String, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** New profile pin; the pin and profile id are also in url and params. */
class ChangeProfilePinApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, newPin: String, profileId: String, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/**
 * The request carries url and params alone, so the server learns the new pin only from them.
 */
class ChangeParentalPinApiCall(repository: ApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, newParentalPin: String, profileId: String, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** Profile access with its pin. */
class AccessProfileApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, String>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, params.toJsonBody()) })

/** Profile delete (DELETE); the profile id is also in url. */
class DeleteProfileApiCall(repository: MediaManagementCloudApiRepository, url: String, callback: SdkResponseListener, profileId: String, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { delete(url) })

/** Adds a favourite: a CloudMediaFavouriteModel. */
class AddFavouriteApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, Any?>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiError, { readData<CloudMediaFavouriteModel>(it, CloudMediaFavouriteModel::class.java) }, { post(url, params.toJsonBody()) })

/** Adds favourites: a list of CloudMediaFavouriteModel. */
class AddBulkFavouriteApiCall(repository: MediaManagementCloudApiRepository, url: String, bulkFavourite: BulkFavouriteRequest, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiError, { readData<List<CloudMediaFavouriteModel>>(it, listType(CloudMediaFavouriteModel::class.java)) }, { post(url, bulkFavourite.toJsonBody()) })

/** Deletes a favourite (DELETE): the reply text. */
class DeleteFavouriteApiCall(repository: MediaManagementCloudApiRepository, url: String, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { delete(url) })

/** Deletes favourites; requestBody is the JSON {"favorite_ids":[..]}. */
class DeleteBulkFavouriteApiCall(repository: MediaManagementCloudApiRepository, url: String, requestBody: RequestBody, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaApiCall(repository, url, callback, { post(url, requestBody) })

/** A profile's favourites (GET): a list of MediaFavouriteModel; an error body's "msg" becomes ApiMessageException. */
class AllFavoritesApiCall(repository: ApiRepository, url: String, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiErrorAlt, { readData<List<MediaFavouriteModel>>(it, listType(MediaFavouriteModel::class.java)) }, { get(url) })

/** Adds a parental control: a ParentalHiddenControlModel. */
class AddParentalControlCategoryApiCall(repository: MediaManagementCloudApiRepository, url: String, params: Map<String, Any?>, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiError, { readData<ParentalHiddenControlModel>(it, ParentalHiddenControlModel::class.java) }, { post(url, params.toJsonBody()) })

/** A profile's parental controls (GET): a list of ParentalHiddenControlModel; "msg" errors as in AllFavoritesApiCall. */
class ParentalControlCategoriesApiCall(repository: MediaManagementCloudApiRepository, url: String, callback: SdkResponseListener, completion: Continuation<*>?) :
    MediaReadCall(repository, callback, ApiEndpoints::parseApiErrorAlt, { readData<List<ParentalHiddenControlModel>>(it, listType(ParentalHiddenControlModel::class.java)) }, { get(url) })
