/*
 * A builder keeps a run's values and listeners until execute, which copies them into a new
 * MNRequestParams and passes them to a fresh request from request(). That request's private
 * dispatcher checks the required values, then either starts the matching body
 * (FetchAllFavoritesTask, AddFavToCloudLambda and the others) or reports error 6 at once. The
 * public local steps (the update…InDB functions and the set…/remove…Favourite functions) write
 * through psDatabase, and most then post a notifier on the main thread that reads hSuccessListener
 * from the same object. The subtitle search runs from searchSubtitle through an OMDb lookup to
 * internalAPICall, and the download writes a file and a subtitle row.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.DataFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl
import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.BulkFavouriteRequest
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.MediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudMediaFavouriteModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SubtitleModel
import com.dorvobex.purplesdk.sdknums.PSContentType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.builders.PMediaMPlaylistRequestBuilder
import com.dorvobex.purplesdk.sdkrequest.requests.PSFetchDataRequest
import io.nn.neun.LiveChannelDaoImpl
import io.nn.neun.MNRequestParams
import io.nn.neun.MediaManagementCloudApiRepository
import io.nn.neun.PSData
import io.nn.neun.PlaylistCloudService
import io.nn.neun.ResetFavouriteCallable
import io.nn.neun.SdkSettings
import io.nn.neun.SeriesDaoImpl
import io.nn.neun.VodDaoImpl
import io.nn.neun.ResultChecks
import io.nn.neun.safeLet2
import io.nn.neun.safeLet3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * This is the shared message for every presence-check failure in this class, always paired with
 * code 6.
 */
private const val PLAYLIST_EXCEPTION_MESSAGE = "Do not forget to pass required credential"

/**
 * Media-management favourites and parental controls of a profile, kept in the cloud and mirrored
 * in the local tables, and the subtitle search and download. A builder fills one request and runs
 * one job; its request body (the lambdas of this package) sends the call, and the listener of the
 * job stores the answer and reports it through the two listeners here.
 *
 * Success codes: 13 favourite(s) added, 14 favourite deleted, 15 favourites fetched (the list),
 * 22 parental control added, 23 parental controls fetched (the list). Errors: 6 missing value,
 * 27 API error, 30 API message (the two fetches), 0 unexpected reply, 1 anything else.
 */
class PMediaMCloudPlaylistRequest : KoinComponent {

    /**
     * Read by the listeners and notifiers of this package (the Java ones as fields). Either may be
     * null, in which case that outcome is not reported.
     */
    @JvmField
    var hSuccessListener: ((Int, Any) -> Unit)? = null

    /**
     * invokeError calls this listener on the thread that ran execute, before any coroutine starts;
     * every presence-check failure takes that path.
     */
    @JvmField
    var hErrorListener: ((PSCloudError) -> Unit)? = null

    /** The local database steps and the subtitle calls run here. */
    @JvmField
    val dbScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Built by GetDatabaseLambda on first access and reused after that. lazy is synchronized by
     * default, so concurrent first reads build it only once, and a result of another type fails
     * the cast at that point. Each execute makes a new request, so each run resolves the database
     * anew.
     */
    val psDatabase: PSDatabase by lazy { GetDatabaseLambda(this).invoke() as PSDatabase }

    val psMediaManagementCloudApiRepository: MediaManagementCloudApiRepository by lazy {
        PlaylistRepositoryProvider(this).invoke() as MediaManagementCloudApiRepository
    }

    /**
     * Private, so only internalAPICall and downloadSubtitleInternal reach it; favourite and
     * parental-control runs never build it.
     */
    private val playlistCloudService: PlaylistCloudService by lazy { PlaylistServiceProvider(this).invoke() as PlaylistCloudService }

    /** The connection whose streams the local favourite marks belong to. */
    private val psData: PSData by lazy { getKoin().get<PSData>() }

    /**
     * Fetches a profile's cloud favourites. With resetLocal the local favourite marks are replaced
     * by the fetched ones; the fetched list is kept in the local cloud-favourite table either way.
     */
    class GetAllFavToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        private var profileId: String? = null
        private var resetLocal: Boolean = false

        /**
         * The listeners stay in the builder until execute copies them into the new request, so
         * setting one after execute does not reach that run. The other builders work the same way.
         */
        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        /**
         * Calling this again before execute overwrites both values. execute reads whatever is set
         * at that moment, so one builder can start several runs.
         */
        fun setRequiredParams(profileId: String?, resetLocal: Boolean): GetAllFavToCloudMediaMBuilder {
            this.profileId = profileId
            this.resetLocal = resetLocal
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): GetAllFavToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): GetAllFavToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        /**
         * The presence check, and any error 6 it produces, run on the caller's thread before this
         * returns.
         */
        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                // Qualified because inside apply, an unqualified resetLocal names the
                // MNRequestParams property, and the line would copy that property onto itself.
                resetLocal = this@GetAllFavToCloudMediaMBuilder.resetLocal
            }

            // request() makes a new request for every execute, so runs share no listeners, no
            // scope and no lazily built services.
            request(hSuccessListener, hErrorListener).getAllFavToCloudMediaM(requestParams)
        }
    }

    /**
     * Adds a favourite to a profile. Once the cloud keeps it, the stream (contentId, in the local
     * table of contentType; a live channel also by favName) is marked as a favourite.
     */
    class AddFavToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        private var profileId: String? = null
        /**
         * Its type text picks the local table that markFavourite writes: live_tv goes to channels,
         * movie to VOD, show to series.
         */
        private var contentType: PSContentType? = null
        private var contentId: String? = null
        private var contentUrl: String? = null
        /**
         * addFavToCloudMediaM does not require this value; markFavourite passes it on only for
         * live channels.
         */
        private var favName: String? = null

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(
            profileId: String?,
            contentType: PSContentType?,
            contentId: String?,
            contentUrl: String?,
            favName: String?
        ): AddFavToCloudMediaMBuilder {
            this.profileId = profileId
            this.contentType = contentType
            this.contentId = contentId
            this.contentUrl = contentUrl
            this.favName = favName
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): AddFavToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): AddFavToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_contentType = contentType
                m_contentId = contentId
                m_contentUrl = contentUrl
                m_favName = favName
            }

            // addFavToCloudMediaM needs the base URL, profile id, content type, content id and
            // content URL; any of them being null gives error 6.
            request(hSuccessListener, hErrorListener).addFavToCloudMediaM(requestParams)
        }
    }

    /**
     * Deletes a cloud favourite by its favorite id; the stream (contentIdOrSeriesId in the local
     * table of contentType) loses its favourite mark.
     */
    class DeleteFavToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        /**
         * The cloud favourite id that the delete goes by; the content id serves only the local
         * mark.
         */
        private var favoriteId: String? = null
        private var contentType: PSContentType? = null
        private var contentIdOrSeriesId: String? = null
        private var isSeries: Boolean = false
        /**
         * Unlike on the add, deleteFavToCloudMediaM requires this value: a null favName gives
         * error 6 whatever the content type.
         */
        private var favName: String? = null

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(
            favoriteId: String?,
            contentType: PSContentType?,
            contentIdOrSeriesId: String?,
            isSeries: Boolean,
            favName: String?
        ): DeleteFavToCloudMediaMBuilder {
            this.favoriteId = favoriteId
            this.contentType = contentType
            this.contentIdOrSeriesId = contentIdOrSeriesId
            this.isSeries = isSeries
            this.favName = favName
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): DeleteFavToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): DeleteFavToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_favoriteId = favoriteId
                m_contentType = contentType
                // The content or series id goes into m_contentId, the field localFavouriteRemoval
                // reads when it clears the mark.
                m_contentId = contentIdOrSeriesId
                m_isSeries = isSeries
                m_favName = favName
            }

            request(hSuccessListener, hErrorListener).deleteFavToCloudMediaM(requestParams)
        }
    }

    /** Adds several favourites to a profile in one call and marks their streams. */
    class AddBulkFavToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        /**
         * The whole batch travels as one object. A null batch gives error 6, and its contents are
         * not checked here.
         */
        private var bulkFavourite: BulkFavouriteRequest? = null

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(bulkFavourite: BulkFavouriteRequest?): AddBulkFavToCloudMediaMBuilder {
            this.bulkFavourite = bulkFavourite
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): AddBulkFavToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): AddBulkFavToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_bulkFavourite = bulkFavourite
            }

            request(hSuccessListener, hErrorListener).addBulkFavToCloudMediaM(requestParams)
        }
    }

    /**
     * Deletes several cloud favourites by their favorite ids. Only a failure is reported: a
     * successful delete calls no listener.
     */
    class DeleteBulkFavToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        /**
         * A null list gives error 6 through safeLet3; an empty list is not null and passes the
         * check.
         */
        private var favList: List<String>? = null
        private var profileId: String? = null

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(favList: List<String>?, profileId: String?): DeleteBulkFavToCloudMediaMBuilder {
            this.favList = favList
            this.profileId = profileId
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): DeleteBulkFavToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): DeleteBulkFavToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_favList = favList
                m_profileId = profileId
            }

            request(hSuccessListener, hErrorListener).deleteBulkFavToCloudMediaM(requestParams)
        }
    }

    /** Locks and/or hides a category of a profile; the control is also kept locally. */
    class AddParentalControlCategoryToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        private var profileId: String? = null
        private var contentType: PSContentType? = null
        private var contentId: String? = null
        private var contentUrl: String? = null
        private var categoryId: String? = null
        private var categoryName: String? = null
        /**
         * lock and hide are Booleans with false defaults, so they cannot be missing and are never
         * part of the check; a control with both false is still sent.
         */
        private var lock: Boolean = false
        private var hide: Boolean = false

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(
            profileId: String?,
            contentType: PSContentType?,
            contentId: String?,
            contentUrl: String?,
            categoryId: String?,
            categoryName: String?,
            lock: Boolean,
            hide: Boolean
        ): AddParentalControlCategoryToCloudMediaMBuilder {
            this.profileId = profileId
            this.contentType = contentType
            this.contentId = contentId
            this.contentUrl = contentUrl
            this.categoryId = categoryId
            this.categoryName = categoryName
            this.lock = lock
            this.hide = hide
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): AddParentalControlCategoryToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): AddParentalControlCategoryToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_contentType = contentType
                m_contentId = contentId
                m_contentUrl = contentUrl
                m_categoryId = categoryId
                m_categoryName = categoryName
                m_lock = lock
                m_hide = hide
            }

            // Seven values must be non-null: base URL, profile id, content type, content id,
            // content URL, category id and category name.
            request(hSuccessListener, hErrorListener).addParentalControlCategoryToCloudMediaM(requestParams)
        }
    }

    /** Fetches a profile's parental controls; they replace the local ones. */
    class GetAllParentalControlCategoryToCloudMediaMBuilder : PMediaMPlaylistRequestBuilder {
        private var profileId: String? = null
        private var resetLocal: Boolean = false

        private var hSuccessListener: ((Int, Any) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setRequiredParams(profileId: String?, resetLocal: Boolean): GetAllParentalControlCategoryToCloudMediaMBuilder {
            this.profileId = profileId
            this.resetLocal = resetLocal
            return this
        }

        override fun onSuccessResponse(callback: (action: Int, payload: Any) -> Unit): GetAllParentalControlCategoryToCloudMediaMBuilder {
            this.hSuccessListener = callback
            return this
        }

        override fun onErrorResponse(callback: (error: PSCloudError) -> Unit): GetAllParentalControlCategoryToCloudMediaMBuilder {
            this.hErrorListener = callback
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                // Qualified for the same reason as in the favourite fetch: unqualified, the name
                // would mean the MNRequestParams property.
                resetLocal = this@GetAllParentalControlCategoryToCloudMediaMBuilder.resetLocal
            }

            request(hSuccessListener, hErrorListener).getAllParentalControlCategoryToCloudMediaM(requestParams)
        }
    }

    /**
     * Holds the helpers that need no instance: request(), and the subtitle search body, which
     * receives its request as an argument.
     */
    companion object {
        /** A new request with the builder's listeners, copied at execute. */
        private fun request(success: ((Int, Any) -> Unit)?, error: ((PSCloudError) -> Unit)?) = PMediaMCloudPlaylistRequest().apply {
            // Both listeners are set before the dispatcher runs, so even a synchronous error 6
            // finds the error listener.
            hSuccessListener = success
            hErrorListener = error
        }

        /**
         * The subtitle search for imdbId (the body of searchSubtitle, run again by the lookups
         * that find the id later): the items go to onSuccess with 200 on the main thread, a
         * failure to onError.
         */
        @JvmStatic
        @JvmName("searchSubtitle\$internalAPICall")
        fun internalAPICall(
            openSubtitlesUrl: OpenSubtitlesUrl,
            request: PMediaMCloudPlaylistRequest,
            onError: (PSCloudError) -> Unit,
            onSuccess: (Int, List<OpenSubtitleItem>) -> Unit,
            imdbId: String?
        ) {
            // Runs on the passed request's dbScope with the IO dispatcher, so the network call
            // stays off the caller's thread. Any Exception thrown by the search is caught below.
            request.dbScope.launch {
                try {
                    // The address is SdkSettings.openSubtitlesUrl followed by search/imdbid- and
                    // the id, so imdbId tt123 ends it in search/imdbid-tt123. A null imdbId is
                    // concatenated as the text null.
                    val items = request.playlistCloudService.searchSubtitles(SdkSettings.openSubtitlesUrl + "search/imdbid-" + imdbId)
                    // The items are handed to the main thread through launchOnMain, rather than
                    // passed to onSuccess from the IO thread.
                    launchOnMain { notifySubtitleSuccess(onSuccess, items) }
                } catch (e: Exception) {
                    // Network failures and parse failures of the search both go to onError,
                    // through notifyThrowableError.
                    notifyThrowableError(onError, e)
                }
            }
        }
    }

    /**
     * safeLet2 passes the base URL and profile id to the task; when it yields null, the error
     * listener gets code 6.
     */
    private fun getAllFavToCloudMediaM(requestParams: MNRequestParams) {
        safeLet2(requestParams.m_baseURL, requestParams.m_profileId, FetchAllFavoritesTask(this, requestParams))
            ?: invokeError()
    }

    /**
     * The values are copied into locals because properties of another object cannot be smart-cast
     * after a null check, while these locals can.
     */
    private fun addFavToCloudMediaM(requestParams: MNRequestParams) {
        val baseUrl = requestParams.m_baseURL
        val profileId = requestParams.m_profileId
        val contentType = requestParams.m_contentType
        val contentId = requestParams.m_contentId
        val contentUrl = requestParams.m_contentUrl

        // For example, a null contentUrl with every other value set sends error 6, and
        // AddFavToCloudLambda is never invoked.
        if (baseUrl != null && profileId != null && contentType != null && contentId != null && contentUrl != null) {
            AddFavToCloudLambda(this, requestParams).invoke(baseUrl, profileId, contentType, contentId, contentUrl)
        } else {
            invokeError()
        }
    }

    private fun deleteFavToCloudMediaM(requestParams: MNRequestParams) {
        val baseUrl = requestParams.m_baseURL
        val favoriteId = requestParams.m_favoriteId
        val contentType = requestParams.m_contentType
        val contentIdOrSeriesId = requestParams.m_contentId
        val favName = requestParams.m_favName

        if (baseUrl != null && favoriteId != null && contentType != null && contentIdOrSeriesId != null && favName != null) {
            // m_isSeries goes unchecked; the five other values are non-null at this point, and the
            // params object goes along as well.
            DeleteFavLambda(this, requestParams).invoke(baseUrl, favoriteId, contentType, contentIdOrSeriesId, requestParams.m_isSeries, favName)
        } else {
            invokeError()
        }
    }

    private fun addBulkFavToCloudMediaM(requestParams: MNRequestParams) {
        // A null base URL or a null batch makes safeLet2 yield null, and so error 6.
        safeLet2(requestParams.m_baseURL, requestParams.m_bulkFavourite, AddBulkFavLambda(this)) ?: invokeError()
    }

    private fun deleteBulkFavToCloudMediaM(requestParams: MNRequestParams) {
        // The base URL, id list and profile id all go to DeleteBulkFavLambda; a null result sends
        // error 6.
        safeLet3(requestParams.m_baseURL, requestParams.m_favList, requestParams.m_profileId, DeleteBulkFavLambda(this))
            ?: invokeError()
    }

    private fun addParentalControlCategoryToCloudMediaM(requestParams: MNRequestParams) {
        val baseUrl = requestParams.m_baseURL
        val profileId = requestParams.m_profileId
        val contentType = requestParams.m_contentType
        val contentId = requestParams.m_contentId
        val contentUrl = requestParams.m_contentUrl
        val categoryId = requestParams.m_categoryId
        val categoryName = requestParams.m_categoryName

        if (baseUrl != null && profileId != null && contentType != null && contentId != null && contentUrl != null && categoryId != null && categoryName != null) {
            // AddParentalCategoryLambda receives only this request, so every value it needs, lock
            // and hide included, is passed as an argument.
            AddParentalCategoryLambda(this).invoke(
                baseUrl, profileId, contentType, contentId, contentUrl, categoryId, categoryName,
                requestParams.m_lock, requestParams.m_hide
            )
        } else {
            invokeError()
        }
    }

    private fun getAllParentalControlCategoryToCloudMediaM(requestParams: MNRequestParams) {
        // Same check as the favourite fetch, and here too the params object goes along to the
        // body.
        safeLet2(requestParams.m_baseURL, requestParams.m_profileId, ParentalControlCategoriesLambda(this, requestParams))
            ?: invokeError()
    }

    private fun invokeError() {
        // Code 6 with an IllegalStateException carrying the shared message. If no error listener
        // is set, the missing value is not reported at all.
        hErrorListener?.invoke(PSCloudError(IllegalStateException(PLAYLIST_EXCEPTION_MESSAGE), 6, PLAYLIST_EXCEPTION_MESSAGE))
    }

    /** Keeps a fetched favourite list locally (syncFavouritesToDb), then reports 15. */
    fun updateFavListInDB(body: Any?, resetLocal: Boolean) {
        // Returns at once: the write runs on dbScope, so the table is not yet updated when this
        // returns, and the 15 follows only after the write.
        dbScope.launch { syncFavouritesToDb(body, resetLocal) }
    }

    /**
     * Replaces the local parental controls with a fetched list, then reports 23. They are replaced
     * whether or not resetLocal is set.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateParentalControlCategoryListInDB(body: Any?, resetLocal: Boolean) {
        // A null body does nothing: no table changes and no listener call.
        body?.let { dbScope.launch { replaceParentalHiddenControls(it) } }
    }

    /*
     * The local favourite steps below are suspending functions whose suspended state lives in the
     * continuation classes of this package (SetLocalFavouriteContinuation and the others): each
     * step keeps its state there, and a continuation resumed after a database write re-enters its
     * function, which goes on from the stored state.
     */

    /** Marks the stream of params as a favourite, then reports 13. */
    suspend fun setLocalFavourite(params: MNRequestParams?): Any? = suspendCoroutineUninterceptedOrReturn { localFavourite(params, it) }

    /**
     * A hand-written state machine. The first entry comes with the caller's continuation, which is
     * wrapped in a new SetLocalFavouriteContinuation. The function is entered again with that
     * wrapper once a suspended markFavourite resumes.
     */
    private fun localFavourite(params: MNRequestParams?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? SetLocalFavouriteContinuation
        // A set sign bit in state marks a re-entry with this function's own continuation. State 1
        // arrives as 1 + Int.MIN_VALUE = -2147483647, and subtracting Int.MIN_VALUE restores 1.
        // Any other continuation is wrapped instead.
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            SetLocalFavouriteContinuation(this, completion)
        }
        // State 0 is the first entry. The request is saved because after a resume only the
        // continuation is left to carry it.
        if (continuation.state == 0) {
            continuation.savedRequest = this
            continuation.state = 1
            // A null params throws at params!!. A null content type matches no branch of
            // markFavourite, so nothing is marked, yet 13 is still reported.
            val result = suspend { markFavourite(params!!.m_contentType?.type, params.m_contentId, params.m_favName, true) }
                .startCoroutineUninterceptedOrReturn(continuation)
            // COROUTINE_SUSPENDED goes straight back to the caller; in that case the notifier is
            // posted only on the re-entry.
            if (result === COROUTINE_SUSPENDED) return result
        } else {
            // On re-entry, a failed markFavourite is rethrown here, so no success is reported for
            // it.
            ResultChecks.throwOnFailure(continuation.result)
        }
        // Reached directly when markFavourite finished without suspending, otherwise on the
        // re-entry. In both cases the notifier reads the saved request.
        launchOnMain(FavSuccessNotifier(continuation.savedRequest, null))
        return Unit
    }

    /** Marks the stream of each cloud favourite as a favourite, then reports 13. */
    suspend fun setBulkLocalFavourite(favourites: List<CloudMediaFavouriteModel>?): Any? =
        suspendCoroutineUninterceptedOrReturn { bulkLocalFavourite(favourites, it) }

    /**
     * Same pattern as localFavourite, but the loop position lives in the continuation, so after a
     * resume the loop goes on with the next favourite instead of starting over.
     */
    private fun bulkLocalFavourite(favourites: List<CloudMediaFavouriteModel>?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? SetBulkLocalFavouriteContinuation
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            SetBulkLocalFavouriteContinuation(this, completion)
        }
        if (continuation.state == 0) {
            continuation.savedRequest = this
            // A null list throws here. An empty list skips the loop and reports 13 with nothing
            // marked.
            continuation.iterator = favourites!!.iterator()
            continuation.state = 1
        } else {
            ResultChecks.throwOnFailure(continuation.result)
        }
        val request = continuation.savedRequest
        val iterator = continuation.iterator
        while (iterator.hasNext()) {
            // The cast makes any other element type throw ClassCastException. No favourite in the
            // batch carries a name.
            val favourite = iterator.next() as CloudMediaFavouriteModel
            val result = suspend { request.markFavourite(favourite.content_type, favourite.content_id, null, true) }
                .startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        }
        // Reached once the iterator is exhausted, after the last mark completed, whether or not
        // any step suspended.
        launchOnMain(BulkFavSuccessNotifier(request, null))
        return Unit
    }

    /** Marks the stream of a favourite in the user-data form as a favourite, then reports 13. */
    suspend fun setDataUserFavourite(favourite: DataFavouriteModel?): Any? =
        suspendCoroutineUninterceptedOrReturn { dataUserFavourite(favourite, it) }

    /**
     * Same steps as localFavourite for one DataFavouriteModel. Its contentType is already the type
     * text, so it goes to markFavourite as it is.
     */
    private fun dataUserFavourite(favourite: DataFavouriteModel?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? SetDataUserFavouriteContinuation
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            SetDataUserFavouriteContinuation(this, completion)
        }
        if (continuation.state == 0) {
            continuation.playlistRequestSpill = this
            continuation.state = 1
            // A null favourite throws at favourite!! when the block runs, which happens inside
            // this call.
            val result = suspend { markFavourite(favourite!!.contentType, favourite.contentId, null, true) }
                .startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        } else {
            ResultChecks.throwOnFailure(continuation.resultSpill)
        }
        launchOnMain(DataUserFavouriteSuccessNotifier(continuation.playlistRequestSpill, null))
        return Unit
    }

    /** Marks the stream of each favourite in the user-data form as a favourite, then reports 13. */
    suspend fun setBulkDataUserFavouriteList(favourites: List<DataFavouriteModel>?): Any? =
        suspendCoroutineUninterceptedOrReturn { bulkDataUserFavouriteList(favourites, it) }

    /**
     * Unlike bulkLocalFavourite, the whole loop runs inside one started block. A suspension
     * therefore resumes inside that block, and this function is re-entered only once, after the
     * last favourite.
     */
    private fun bulkDataUserFavouriteList(favourites: List<DataFavouriteModel>?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? BulkFavouriteListContinuation
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            BulkFavouriteListContinuation(this, completion)
        }
        if (continuation.state == 0) {
            continuation.playlistRequestSpill = this
            continuation.state = 1
            // A null list throws at favourites!!. An empty list marks nothing, and 13 is still
            // reported.
            val result = suspend { favourites!!.forEach { markFavourite(it.contentType, it.contentId, null, true) } }
                .startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        } else {
            ResultChecks.throwOnFailure(continuation.resultSpill)
        }
        launchOnMain(BulkDataUserFavouriteSuccessNotifier(continuation.playlistRequestSpill, null))
        return Unit
    }

    /** Clears the favourite mark of the stream of params, then reports 14 with id. */
    suspend fun removeLocalFavourite(params: MNRequestParams?, id: String?): Any? =
        suspendCoroutineUninterceptedOrReturn { localFavouriteRemoval(params, id, it) }

    /**
     * Same steps as localFavourite, but the mark is cleared. id is kept in the continuation, so
     * the report of 14 still has it after a suspension.
     */
    private fun localFavouriteRemoval(params: MNRequestParams?, id: String?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? RemoveLocalFavouriteContinuation
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            RemoveLocalFavouriteContinuation(this, completion)
        }
        if (continuation.state == 0) {
            continuation.playlistRequestSpill = this
            continuation.idSpill = id
            continuation.state = 1
            // false clears the mark. As on the add, a null content type matches no table, and the
            // 14 still follows.
            val result = suspend { markFavourite(params!!.m_contentType?.type, params.m_contentId, params.m_favName, false) }
                .startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        } else {
            ResultChecks.throwOnFailure(continuation.resultSpill)
        }
        // SuccessNotifyCoroutine gets the saved id, the one the caller passed in.
        launchOnMain(SuccessNotifyCoroutine(continuation.playlistRequestSpill, continuation.idSpill, null))
        return Unit
    }

    /**
     * Clears every favourite mark of the connection, then marks the streams of the fetched cloud
     * favourites. Reports nothing: the fetch reports 15 afterwards.
     */
    suspend fun resetAndSetLocalDBFavourite(favourites: List<MediaFavouriteModel>?): Any? =
        suspendCoroutineUninterceptedOrReturn { localFavouritesReset(favourites, it) }

    /**
     * Two steps in a fixed order: clear every mark of the connection, then mark the fetched
     * favourites. In the other order the clear would wipe the new marks. State 0 starts the clear,
     * state 1 the marking, and state 2 means done.
     */
    private fun localFavouritesReset(favourites: List<MediaFavouriteModel>?, completion: Continuation<Any?>): Any? {
        val resumed = completion as? ResetLocalDbFavouriteContinuation
        val continuation = if (resumed != null && resumed.state and Int.MIN_VALUE != 0) {
            resumed.state -= Int.MIN_VALUE
            resumed
        } else {
            ResetLocalDbFavouriteContinuation(this, completion)
        }
        if (continuation.state == 0) {
            continuation.playlistRequestSpill = this
            continuation.listSpill = favourites
            continuation.state = 1
            // If the clear finishes without suspending, state is already 1, and the block below
            // starts the marking in the same call.
            val result = suspend { clearFavourites() }.startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        } else {
            ResultChecks.throwOnFailure(continuation.resultSpill)
        }
        // On re-entry with state 1 the clear has just finished. With state 2 the marking has
        // finished, and the function only returns.
        if (continuation.state == 1) {
            val request = continuation.playlistRequestSpill
            val list = continuation.listSpill
            continuation.state = 2
            val result = suspend {
                // Each fetched favourite is marked with no name; a content type other than the
                // three type texts is left unmarked.
                list.forEach { request.markFavourite((it as MediaFavouriteModel).content_type, it.content_id, null, true) }
            }.startCoroutineUninterceptedOrReturn(continuation)
            if (result === COROUTINE_SUSPENDED) return result
        }
        return Unit
    }

    /** Sets the favourite mark of stream contentId in the local table of contentType. */
    private suspend fun markFavourite(contentType: String?, contentId: String?, name: String?, favourite: Boolean) {
        // uid is the current connection's uid from psData, so only that connection's rows change.
        // For example, contentType movie, contentId 42 and favourite true call
        // updateFavouriteVod(uid, 42, true).
        val uid = psData.info.uid
        // There is no else branch: null or any other type text changes nothing and throws nothing.
        when (contentType) {
            // Live channels also get the name, and contentId is passed even when it is null.
            // Movies and series are skipped when contentId is null.
            PSContentType.LIVE_TV.type -> psDatabase.liveChannelDao().setFavourite(uid, contentId, favourite, name)
            PSContentType.MOVIE.type -> contentId?.let { psDatabase.vodDao().updateFavouriteVod(uid, it, favourite) }
            PSContentType.SHOW.type -> contentId?.let { psDatabase.seriesDao().updateFavourite(uid, it, favourite) }
        }
    }

    /** Clears the favourite mark of every live, VOD and series stream of the connection. */
    private suspend fun clearFavourites() {
        // Three separate transactions run one after another. If the VOD or series reset fails, the
        // resets already done stay committed.
        val uid = psData.info.uid
        // The casts require each DAO to be its Impl class. CoroutinesRoom.execute with true runs
        // the callable inside a transaction and suspends until it finishes.
        CoroutinesRoom.execute(psDatabase, true, ResetFavouriteCallable(psDatabase.liveChannelDao() as LiveChannelDaoImpl, false, uid))
        CoroutinesRoom.execute(psDatabase, true, ResetFavouriteCallable(psDatabase.vodDao() as VodDaoImpl, false, uid))
        CoroutinesRoom.execute(psDatabase, true, ResetFavouriteCallable(psDatabase.seriesDao() as SeriesDaoImpl, false, uid))
    }

    /**
     * Searches subtitles for a VOD title, or a series episode (query, season, episode). The IMDb id
     * comes from the OMDb lookup (OmdbSearchHandler), or, when OMDb has none, from PScrapper; then
     * the subtitle search runs (internalAPICall). The items go to hSuccessListener with 200.
     */
    fun searchSubtitle(
        context: Activity,
        openSubtitlesUrl: OpenSubtitlesUrl,
        omdbApiKey: String,
        hSuccessListener: (Int, List<OpenSubtitleItem>) -> Unit,
        hErrorListener: (PSCloudError) -> Unit
    ) {
        // For a series, the query goes in the second of the two OMDb arguments and the first is
        // null; for any other type it is the other way round. Season and episode are passed either
        // way.
        val series = openSubtitlesUrl.streamType == PSStreamType.SERIES
        // The handler objects are cast to plain function types. Only the function class is
        // checked, not the argument types, so a mismatch would surface only when the handler is
        // called.
        @Suppress("UNCHECKED_CAST")
        PSFetchDataRequest.FetchRequestBuilder()
            .searchOMDB(
                openSubtitlesUrl.streamType, omdbApiKey,
                if (series) null else openSubtitlesUrl.query, if (series) openSubtitlesUrl.query else null,
                openSubtitlesUrl.season, openSubtitlesUrl.episode
            )
            .onOmdbResponse(OmdbSearchHandler(openSubtitlesUrl, context, this, hErrorListener, hSuccessListener) as (SearchOMDBModel) -> Unit)
            .onError(ErrorForwardLambda(this, hErrorListener) as (PSError) -> Unit)
            .execute()
    }

    /**
     * Downloads item's file to localPath (a file Uri in the app's files), keeps it as a subtitle of
     * stream streamId, and passes the file's path to resultSuccess on the main thread; a failure
     * goes to resultFailed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun downloadSubtitleInternal(
        context: Context?,
        item: OpenSubtitleItem,
        streamId: String,
        localPath: Uri,
        resultSuccess: (String) -> Unit,
        resultFailed: (Throwable) -> Unit
    ) {
        // Runs on dbScope's IO dispatcher. Any Exception inside, the two null checks included,
        // goes to resultFailed.
        dbScope.launch {
            try {
                // A Uri without a path throws here, as does an item with no download link, and in
                // both cases nothing is written.
                val path = localPath.path!!
                // use closes the response body and the file stream on success and failure alike.
                // outputStream replaces any file already at the path.
                playlistCloudService.downloadSubtitle(item.subDownloadLink!!).use { body ->
                    File(path).outputStream().use { body.byteStream().copyTo(it) }
                }
                // The row is inserted only after the copy finishes, so each row added here names a
                // fully written file. Its connectionId is the current connection's uid.
                psDatabase.subtitleDao().insert(
                    SubtitleModel(
                        connectionId = psData.info.uid,
                        contentId = streamId,
                        imdbId = item.iDMovieImdb,
                        subtitleId = item.iDSubtitle,
                        languageName = item.languageName,
                        subFileName = item.subFileName,
                        downloadedPath = path
                    )
                )
                // Posted to the main thread only once both the file and the row exist.
                launchOnMain(PathCallbackCoroutine(resultSuccess, localPath, null))
            } catch (e: Exception) {
                // Failures are posted to the main thread as well, so neither callback runs on the
                // IO thread.
                launchOnMain(ErrorNotifyCoroutine(resultFailed, e, null))
            }
        }
    }
}
