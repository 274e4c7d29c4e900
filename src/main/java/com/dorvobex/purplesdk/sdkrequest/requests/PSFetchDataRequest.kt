/*
 * A FetchRequestBuilder picks one job: a list fetch, details, an actor search, or a TMDB or OMDb
 * lookup. On execute it copies its listeners to a new PSFetchDataRequest and launches the job on
 * the shared IO scope. The job reads the active connection through a Panel, which chooses the
 * Xtream or 1-Stream URL and gets a 1-Stream token when one is needed. Small replies are read
 * whole by get, while playlists and EPG are streamed to a worker by stream. Any exception other
 * than cancellation ends in FetchDataErrorHandler on the main thread, and workers report back
 * through FetchDone.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.SearchOMDBModel
import com.dorvobex.purplesdk.sdkmodels.Seasons
import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.builders.PSFetchDataRequestBuilder
import com.google.gson.Gson
import io.nn.neun.ApiEndpoints
import io.nn.neun.AppSession
import io.nn.neun.AuthParams
import io.nn.neun.CategorySyncTask
import io.nn.neun.DnsInfoModel
import io.nn.neun.EpgSyncTask
import io.nn.neun.ErrorCallback
import io.nn.neun.LiveChannelSyncTask
import io.nn.neun.LiveRefreshWorker
import io.nn.neun.LoginState
import io.nn.neun.SdkCallback
import io.nn.neun.SdkException
import io.nn.neun.SdkRepository
import io.nn.neun.SdkSettings
import io.nn.neun.SeriesRefreshTask
import io.nn.neun.VodRefreshWorker
import io.nn.neun.panelUrl
import io.nn.neun.requestUrlTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.HttpException
import java.io.InputStream
import java.net.URLEncoder
import java.util.ArrayList
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * One fetch from the current connection's panel: an Xtream panel (player_api.php actions,
 * xmltv.php), a 1-Stream panel (content, categories and xml-epg calls with a token from its auth)
 * or an M3U playlist. Lists are stored by the workers for that connection; details, actor searches
 * and the TMDB / OMDb lookups go to their own listeners. Listeners are called on the main thread.
 * Every fetch runs on one shared scope, which cancelPendingOperations cancels from any instance.
 */
class PSFetchDataRequest : KoinComponent {
    /**
     * Public so that execute can set them. They are set before launch, and this class does not
     * reassign them afterwards.
     */
    var hSuccessListener: ((Int) -> Unit)? = null
    var hErrorListener: ((PSError) -> Unit)? = null
    var hActorsSeriesListener: ((ArrayList<SeriesModel>) -> Unit)? = null
    var hActorsMoviesListener: ((ArrayList<VodModel>) -> Unit)? = null
    /**
     * The detail, catchup, TMDB and OMDb listeners are only invoked inside launchOnMain. A null
     * listener makes the result go nowhere.
     */
    private var hMediaInfoListener: ((MediaInfoModel) -> Unit)? = null
    private var hCatchupListener: ((ArrayList<CatchupShowModel>) -> Unit)? = null
    private var hTmdbListener: ((String) -> Unit)? = null
    private var hOmdbListener: ((SearchOMDBModel) -> Unit)? = null

    /**
     * Read from Koin on first use. fetch, details and the actor search take the active connection
     * from its connectionManager at the start of each job.
     */
    val psAuthData: AppSession by lazy { get<AppSession>() }

    @Suppress("UNCHECKED_CAST")
    val psApiRepository: SdkRepository by lazy(FetchDataApiRepositoryResolver(this) as () -> SdkRepository)

    /**
     * Stops every fetch still running, of any request; their listeners are not called.
     */
    fun cancelPendingOperations() {
        // cancelChildren leaves the scope's own SupervisorJob alive, so fetches launched
        // afterwards still run.
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Every exception thrown by a job or its helpers, such as JSON errors, HttpException or the
     * M3U and actor-search checks, is caught here and handed to FetchDataErrorHandler on the main
     * thread.
     */
    private fun launch(job: suspend PSFetchDataRequest.() -> Unit) {
        scope.launch {
            try {
                job(this@PSFetchDataRequest)
            } catch (e: CancellationException) {
                // Rethrowing keeps a cancelled job from being reported as a failure.
                throw e
            } catch (e: Exception) {
                launchOnMain { FetchDataErrorHandler(this@PSFetchDataRequest).invoke(e) }
            }
        }
    }

    /**
     * LIVE, VOD and SERIES: the categories, then the streams. EPG: the panel's XMLTV. M3U (and LIVE
     * of an M3U playlist): the playlist into the live table.
     */
    private suspend fun fetch(streamType: PSStreamType) {
        // A change of activeConnection during the fetch does not redirect it, because Panel keeps
        // the model it was given.
        val panel = Panel(psAuthData.connectionManager.activeConnection)
        // The Job of this coroutine; FetchDone checks it so that reports arriving after
        // cancelPendingOperations are dropped.
        val done = FetchDone(coroutineContext[Job])
        when {
            // Checked first. M3U is chosen by the requested type, or by an M3U panel asked for
            // LIVE: LIVE on an M3U panel streams panel.url, while VOD on an Xtream panel falls
            // through to the last branch.
            streamType == PSStreamType.M3U || (panel.type == PSPlaylistType.M3U && streamType == PSStreamType.LIVE) ->
                stream(panel.url) { LiveRefreshWorker(psAuthData, it, done).refresh() }

            // This comes before the EPG branch, so EPG on an M3U panel throws "An M3U playlist has
            // no EPG list" instead of fetching XMLTV.
            panel.type == PSPlaylistType.M3U -> throw IllegalStateException("An M3U playlist has no ${streamType.name} list")

            streamType == PSStreamType.EPG -> stream(panel.epgUrl()) { EpgSyncTask(psAuthData, it, done).run() }

            else -> {
                // Categories are fetched and parsed before the streams are requested, so a bad
                // categories reply fails the fetch without a streams call.
                val categories = categories(get(panel.categoriesUrl(streamType)), streamType, panel)
                val streams = get(panel.streamsUrl(streamType))
                // A reply that is no list (such as a panel's auth-0 answer) fails here, before anything is replaced.
                if (panel.type == PSPlaylistType.ONESTREAM) JSONObject(streams).getJSONArray("content") else JSONArray(streams)
                // Categories are stored before the stream worker runs, and the worker gets the
                // same parsed list.
                CategorySyncTask(psAuthData, streamType, categories).run()
                when (streamType) {
                    // The LIVE and VOD workers report through done. SERIES instead gets a lambda
                    // that signals success only while done.active.
                    PSStreamType.LIVE -> LiveChannelSyncTask(psAuthData, panel.loginType, streams, categories, done).run()
                    PSStreamType.VOD -> VodRefreshWorker(psAuthData, panel.loginType, streams, categories, done).refresh()
                    else -> {
                        val signal = FetchDataSuccessSignal(this)
                        SeriesRefreshTask(psAuthData, panel.loginType, streams, categories) { if (done.active) signal.invoke() }.run()
                    }
                }
            }
        }
    }

    /** Xtream [{category_id, category_name}], 1-Stream {"content": [...]}, in the panel's order. */
    private fun categories(text: String, streamType: PSStreamType, panel: Panel): ArrayList<CategoryModel> {
        // Each CategoryModel keeps its position as categoryIndex, e.g. the third item gets 2. A
        // missing id or name becomes the empty string through optString.
        val list = if (panel.type == PSPlaylistType.ONESTREAM) JSONObject(text).getJSONArray("content") else JSONArray(text)
        val categories = ArrayList<CategoryModel>()
        for (i in 0 until list.length()) {
            val item = list.getJSONObject(i)
            categories.add(CategoryModel(categoryIndex = i, categoryId = item.optString("category_id"), categoryName = item.optString("category_name"), streamType = streamType))
        }
        return categories
    }

    /** VOD and SERIES: a MediaInfoModel; CATCHUP: the programmes of the stream that can be played back. */
    private suspend fun details(streamType: PSStreamType, streamId: String) {
        val panel = Panel(psAuthData.connectionManager.activeConnection)
        // The reply must be a JSON object. An array or empty text throws JSONException, which
        // reaches the error handler.
        val json = JSONObject(get(panel.detailsUrl(streamType, streamId)))
        // CATCHUP needs onCatchupResponse. Every other type is parsed by mediaInfo and goes to
        // onMediaInfoResponse.
        if (streamType == PSStreamType.CATCHUP) {
            val shows = catchupShows(json, streamId)
            launchOnMain { hCatchupListener?.invoke(shows) }
        } else {
            val mediaInfo = mediaInfo(json)
            launchOnMain { hMediaInfoListener?.invoke(mediaInfo) }
        }
    }

    /**
     * {"info": {releasedate|releaseDate, genre, rating, plot, name}, "seasons": [...], "episodes":
     * {"1": [{id, episode_num, title, container_extension, season, info: {plot}, links: [...]}]}}
     */
    private fun mediaInfo(json: JSONObject): MediaInfoModel {
        // A missing info object becomes an empty one, so its fields end up null instead of
        // failing.
        val info = json.optJSONObject("info") ?: JSONObject()
        val mediaInfo = MediaInfoModel(
            release_date = text(info, "releasedate", "releaseDate", "release_date"),
            genre = text(info, "genre"),
            rating = text(info, "rating"),
            plot = text(info, "plot")
        )
        val seasons = json.optJSONArray("seasons")
        val episodes = json.optJSONObject("episodes")
        // A movie reply has neither key, so its seriesInfoModel stays as built. A reply with only
        // one of the two still gets a SeriesInfoModel, with the other list empty.
        if (seasons != null || episodes != null) {
            val seasonList = ArrayList<Seasons>()
            for (i in 0 until (seasons?.length() ?: 0)) {
                // The !! holds: the loop runs zero times when seasons is null.
                val season = seasons!!.getJSONObject(i)
                seasonList.add(Seasons(text(season, "season_number"), text(season, "name")))
            }
            val episodeList = ArrayList<Episodes>()
            episodes?.keys()?.forEach { number ->
                val list = episodes.getJSONArray(number)
                for (i in 0 until list.length()) {
                    // Example: episodes {"2": [{"id": "7"}]} with no season field gives an episode
                    // with id "7" and season "2", taken from the key.
                    val episode = list.getJSONObject(i)
                    // With no links array, playingLinkList is null rather than an empty list.
                    val links = episode.optJSONArray("links")
                    episodeList.add(
                        Episodes(
                            id = text(episode, "id"),
                            container_extension = text(episode, "container_extension"),
                            title = text(episode, "title"),
                            seriesName = text(info, "name"),
                            season = text(episode, "season") ?: number,
                            episode_num = text(episode, "episode_num"),
                            episodeNameTitle = text(episode, "title"),
                            plot = episode.optJSONObject("info")?.let { text(it, "plot") },
                            playingLinkList = links?.let { array -> ArrayList((0 until array.length()).map { Episodes.PlayingLink(array.getString(it)) }) }
                        )
                    )
                }
            }
            mediaInfo.seriesInfoModel = MediaInfoModel.SeriesInfoModel(seasonList, episodeList)
        }
        return mediaInfo
    }

    /** {"epg_listings": [{title, description, start_timestamp, stop_timestamp, has_archive}]}, times in seconds. */
    private fun catchupShows(json: JSONObject, streamId: String): ArrayList<CatchupShowModel> {
        // A reply without epg_listings yields an empty list, which is still delivered to the
        // listener.
        val listings = json.optJSONArray("epg_listings") ?: JSONArray()
        val shows = ArrayList<CatchupShowModel>()
        for (i in 0 until listings.length()) {
            val listing = listings.getJSONObject(i)
            // optInt defaults to 0, so a listing without has_archive is dropped; a numeric string
            // "1" also counts, since optInt converts it.
            if (listing.optInt("has_archive") == 1) {
                // Seconds become milliseconds, e.g. start_timestamp 60 gives start_time 60000; a
                // missing timestamp gives 0.
                shows.add(
                    CatchupShowModel(
                        stream_id = streamId,
                        programTitle = text(listing, "title"),
                        description = text(listing, "description"),
                        start_time = listing.optLong("start_timestamp") * 1000,
                        end_time = listing.optLong("stop_timestamp") * 1000
                    )
                )
            }
        }
        return shows
    }

    /**
     * A 1-Stream search of the movies or series with this actor; LoginStreamTypeHandler reads the
     * answer into the actors listeners. An Xtream panel has no such search.
     */
    private suspend fun actorsMoviesOrSeries(streamType: PSStreamType, actorName: String) {
        val panel = Panel(psAuthData.connectionManager.activeConnection)
        // The exception ends the job and goes to the error handler like any other failure.
        if (panel.type != PSPlaylistType.ONESTREAM) throw UnsupportedOperationException("Only a 1-Stream panel searches by actor")
        // panel.token() runs first. The actor name is form-encoded, so "Tom Hanks" is sent as
        // "Tom+Hanks".
        val text = get(ApiEndpoints.contentSearchUrl(panel.url, panel.token(), path(streamType), encode(actorName)))
        // The raw reply text is handed on; no listener is called here directly.
        LoginStreamTypeHandler(LoginState(PSLoginType.ONESTREAM, streamType), this, text).invoke(PSLoginType.ONESTREAM, streamType)
    }

    /** TMDB's answer (details, a search or an actor search) as its JSON text. */
    private suspend fun tmdb(path: String, apiKey: String, query: String?) {
        // Example: path "movie/550", key K and no query give tmdbBaseUrl + "movie/550?api_key=K";
        // with query "Up" the URL also gets "&query=Up".
        val text = get(SdkSettings.tmdbBaseUrl + path + "?api_key=" + encode(apiKey) + (query?.let { "&query=" + encode(it) } ?: ""))
        // The reply text is passed on as it is, without parsing.
        launchOnMain { hTmdbListener?.invoke(text) }
    }

    /**
     * A movie by title, a series by title, or one episode when a season and episode are given.
     * OMDb's "Response": "False" (not found) reaches the listener too, with no imdbID.
     */
    private suspend fun omdb(streamType: PSStreamType, apiKey: String, movieTitle: String?, seriesTitle: String?, season: String?, episode: String?) {
        val query = StringBuilder(SdkSettings.omdbBaseUrl).append("?apikey=").append(encode(apiKey))
        if (streamType == PSStreamType.SERIES) {
            query.append("&t=").append(encode(seriesTitle ?: ""))
            // An episode lookup needs both season and episode; with only one of them the query
            // asks for the series. Example: title X, season 1, episode 2 gives
            // "&t=X&type=episode&Season=1&Episode=2".
            if (season != null && episode != null) {
                query.append("&type=episode&Season=").append(encode(season)).append("&Episode=").append(encode(episode))
            } else {
                query.append("&type=series")
            }
        } else {
            // Every type other than SERIES, LIVE included, is looked up as a movie. A null title
            // is sent as an empty t.
            query.append("&t=").append(encode(movieTitle ?: "")).append("&type=movie")
        }
        val text = get(query.toString())
        // A malformed reply makes Gson throw, so the error handler gets it instead of the
        // listener.
        val model = Gson().fromJson(text, SearchOMDBModel::class.java)
        launchOnMain { hOmdbListener?.invoke(model) }
    }

    private suspend fun get(url: String): String {
        // Each call gets its own FetchReply, so replies of parallel requests do not mix.
        val reply = FetchReply()
        requestUrlTask(reply, psApiRepository, url)
        // A reported error wins over any text. A missing or non-String reply becomes "", which the
        // JSON parsers then reject.
        reply.error?.let { throw it }
        return reply.text ?: ""
    }

    /** The body is read while work runs, then closed. */
    private suspend fun stream(url: String, work: suspend (InputStream) -> Unit) {
        // Unlike get, this calls psApiInterface.stream directly and works on the Response it
        // returns.
        val response = psApiRepository.psApiInterface.stream(url)
        val body = response.body()
        // A reply outside 200 to 299, or one without a body, throws HttpException before work
        // runs.
        if (!response.isSuccessful || body == null) throw HttpException(response)
        // use closes the body even when work throws.
        body.use { work(it.byteStream()) }
    }

    /**
     * Example: VOD gives "vod", so the Xtream actions become get_vod_categories and
     * get_vod_streams.
     */
    private fun path(streamType: PSStreamType): String = streamType.name.lowercase()

    /**
     * Form encoding: a space becomes "+" and "&" becomes "%26", so a value containing & stays one
     * parameter.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** The value at the first of keys that holds one; JSON null and "" count as none. */
    private fun text(json: JSONObject, vararg keys: String): String? =
        keys.firstNotNullOfOrNull { key -> json.opt(key)?.takeIf { it != JSONObject.NULL }?.toString()?.takeIf { it.isNotEmpty() } }

    /**
     * The panel of a connection. Its type is the playlist type (a code login is a PLAYLIST
     * connection of any playlist type); 1-Stream lists are read by the workers as ONESTREAM.
     */
    private inner class Panel(private val connection: ConnectionInfoModel) {
        /**
         * type decides every URL choice below, while loginType is what the workers get.
         */
        val type = connection.playlistType
        val url = connection.panelUrl()
        val loginType = if (type == PSPlaylistType.ONESTREAM) PSLoginType.ONESTREAM else connection.loginType
        /**
         * Cached by token(). Each fetch builds a new Panel, so each fetch logs in once.
         */
        private var oneStreamToken: String? = null

        /** A 1-Stream token from the panel's auth, asked once per fetch. */
        suspend fun token(): String = oneStreamToken ?: suspendCancellableCoroutine<String> { continuation ->
            val params = AuthParams()
            // A ONESTREAM login against this panel's URL, using the connection's own username and
            // password.
            params.loginType = PSLoginType.ONESTREAM
            params.domainUrl = url
            params.username = connection.username
            params.password = connection.password
            // Inside this object, token means FetchReply's field set by onSdkToken, so the token
            // must be reported before the response for the login to succeed.
            psApiRepository.loginWithConfig(params, object : FetchReply() {
                override fun onSdkError(t: Throwable) {
                    // Resuming with the error makes token() throw, which ends the fetch through
                    // launch's handler.
                    continuation.resumeWithException(t)
                }

                override fun onSdkResponse(response: Any?) {
                    val value = token
                    if (value != null) {
                        continuation.resume(value)
                    } else {
                        // The reply's "message" field, or "" when absent, becomes the SdkException
                        // text.
                        continuation.resumeWithException(SdkException(JSONObject(response as String).optString("message")))
                    }
                }
            })
        }.also { oneStreamToken = it }

        suspend fun categoriesUrl(streamType: PSStreamType): String =
            if (type == PSPlaylistType.ONESTREAM) {
                // In one fetch the calls here and in streamsUrl share the cached token.
                ApiEndpoints.categoriesUrl(url, token(), path(streamType))
            } else {
                // Xtream actions: get_live_categories, get_vod_categories or
                // get_series_categories.
                ApiEndpoints.actionUrl(url, connection.username, connection.password, "get_${path(streamType)}_categories")
            }

        suspend fun streamsUrl(streamType: PSStreamType): String =
            when {
                type == PSPlaylistType.ONESTREAM -> ApiEndpoints.contentUrl(url, token(), path(streamType))
                // Series is the exception: its Xtream action is get_series, not
                // get_series_streams.
                streamType == PSStreamType.SERIES -> ApiEndpoints.actionUrl(url, connection.username, connection.password, "get_series")
                else -> ApiEndpoints.actionUrl(url, connection.username, connection.password, "get_${path(streamType)}_streams")
            }

        suspend fun detailsUrl(streamType: PSStreamType, streamId: String): String =
            if (type == PSPlaylistType.ONESTREAM) {
                ApiEndpoints.contentItemUrl(url, token(), path(streamType), streamId)
            } else {
                ApiEndpoints.streamActionUrl(url, connection.username, connection.password, streamType, streamId)
            }

        suspend fun epgUrl(): String =
            if (type == PSPlaylistType.ONESTREAM) {
                ApiEndpoints.xmlEpgUrl(url, token())
            } else {
                "$url/xmltv.php?username=${connection.username}&password=${connection.password}"
            }
    }

    /**
     * The workers report here on the main thread. A fetch that was cancelled reports nothing.
     */
    private inner class FetchDone(private val job: Job?) : ErrorCallback {
        /**
         * Only cancellation makes it false. A job that completed normally, or a null job, still
         * counts as active.
         */
        val active: Boolean
            get() = job?.isCancelled != true

        override fun onSuccess() {
            if (active) FetchDataSuccessNotifier(this@PSFetchDataRequest).invoke()
        }

        override fun onError() {
            // Goes through onError(message), so the same active check applies.
            onError("Failed to refresh the content")
        }

        override fun onError(message: String?) {
            // A null message takes the success path: a worker calling onError(null) reports
            // success.
            if (message == null) {
                onSuccess()
            } else if (active) {
                FetchDataErrorHandler(this@PSFetchDataRequest).invoke(IllegalStateException(message))
            }
        }
    }

    /** Keeps what SdkRepository reported: the reply's text, its token or the error. */
    private open class FetchReply : SdkCallback {
        /**
         * Fields start null, and each callback overwrites its own field. get uses a new instance
         * for every request.
         */
        var text: String? = null
        var token: String? = null
        var error: Throwable? = null

        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            error = t
        }

        override fun onSdkResponse(response: Any?) {
            // A non-String reply leaves text null.
            text = response as? String
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
        }

        override fun onSdkToken(token: String) {
            this.token = token
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
        }
    }

    /**
     * Holds one request until execute. Each of fetchData, getDetails, getActorsMovieOrSeries,
     * getTmdb, searchTmdb, tmdbActorSearch and searchOMDB starts a new request and clears the
     * listeners of the one before; execute runs it on a fresh PSFetchDataRequest.
     */
    class FetchRequestBuilder : PSFetchDataRequestBuilder {
        /**
         * Stays null until one of the job methods runs; execute does nothing without it.
         */
        private var hJob: (suspend PSFetchDataRequest.() -> Unit)? = null
        private var hSuccessListener: ((Int) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null
        private var hActorsSeriesListener: ((ArrayList<SeriesModel>) -> Unit)? = null
        private var hActorsMoviesListener: ((ArrayList<VodModel>) -> Unit)? = null
        private var hMediaInfoListener: ((MediaInfoModel) -> Unit)? = null
        private var hCatchupListener: ((ArrayList<CatchupShowModel>) -> Unit)? = null
        private var hTmdbListener: ((String) -> Unit)? = null
        private var hOmdbListener: ((SearchOMDBModel) -> Unit)? = null

        /**
         * Because the listeners are cleared here, listener setters must come after the job method:
         * onResponse(cb).fetchData(LIVE) loses cb, while fetchData(LIVE).onResponse(cb) keeps it.
         */
        private fun start(job: suspend PSFetchDataRequest.() -> Unit): FetchRequestBuilder {
            hJob = job
            hSuccessListener = null
            hErrorListener = null
            hActorsSeriesListener = null
            hActorsMoviesListener = null
            hMediaInfoListener = null
            hCatchupListener = null
            hTmdbListener = null
            hOmdbListener = null
            return this
        }

        /** Success is 3, once the data is stored. */
        fun fetchData(streamType: PSStreamType): FetchRequestBuilder = start { fetch(streamType) }

        /** Answers onMediaInfoResponse (VOD, SERIES) or onCatchupResponse (CATCHUP). */
        fun getDetails(streamType: PSStreamType, streamId: String): FetchRequestBuilder = start { details(streamType, streamId) }

        /**
         * Answers onActorsMoviesResponse (VOD) or onActorsSeriesResponse (SERIES). The panel's search
         * URL (ApiEndpoints.contentSearchUrl) always asks for page 1 of 100.
         */
        fun getActorsMovieOrSeries(streamType: PSStreamType, actorName: String, page: Int, perPage: Int): FetchRequestBuilder =
            start { actorsMoviesOrSeries(streamType, actorName) }

        /** TMDB movie (VOD) or tv details by id; without an id, a search by name. Answers onTmdbResponse. */
        fun getTmdb(streamType: PSStreamType, apiKey: String, tmdbId: String, name: String): FetchRequestBuilder {
            // Example: SERIES with id 1399 gives path tv/1399; VOD with a blank id and name Up
            // searches search/movie for Up.
            val kind = if (streamType == PSStreamType.SERIES) "tv" else "movie"
            return start { if (tmdbId.isBlank()) tmdb("search/$kind", apiKey, name) else tmdb("$kind/$tmdbId", apiKey, null) }
        }

        fun searchTmdb(streamType: PSStreamType, apiKey: String, searchText: String): FetchRequestBuilder =
            start { tmdb(if (streamType == PSStreamType.SERIES) "search/tv" else "search/movie", apiKey, searchText) }

        fun tmdbActorSearch(apiKey: String, searchText: String): FetchRequestBuilder = start { tmdb("search/person", apiKey, searchText) }

        /** Answers onOmdbResponse. */
        fun searchOMDB(
            streamType: PSStreamType,
            apiKey: String,
            movieTitle: String?,
            seriesTitle: String?,
            season: String?,
            episode: String?
        ): FetchRequestBuilder = start { omdb(streamType, apiKey, movieTitle, seriesTitle, season, episode) }

        override fun onResponse(callback: (Int) -> Unit): FetchRequestBuilder {
            hSuccessListener = callback
            return this
        }

        override fun onError(callback: (PSError) -> Unit): FetchRequestBuilder {
            hErrorListener = callback
            return this
        }

        fun onMediaInfoResponse(callback: (MediaInfoModel) -> Unit): FetchRequestBuilder {
            hMediaInfoListener = callback
            return this
        }

        fun onCatchupResponse(callback: (ArrayList<CatchupShowModel>) -> Unit): FetchRequestBuilder {
            hCatchupListener = callback
            return this
        }

        fun onActorsMoviesResponse(callback: (ArrayList<VodModel>) -> Unit): FetchRequestBuilder {
            hActorsMoviesListener = callback
            return this
        }

        fun onActorsSeriesResponse(callback: (ArrayList<SeriesModel>) -> Unit): FetchRequestBuilder {
            hActorsSeriesListener = callback
            return this
        }

        fun onTmdbResponse(callback: (String) -> Unit): FetchRequestBuilder {
            hTmdbListener = callback
            return this
        }

        fun onOmdbResponse(callback: (SearchOMDBModel) -> Unit): FetchRequestBuilder {
            hOmdbListener = callback
            return this
        }

        fun execute() {
            // With no job chosen, nothing is sent and no listener is called.
            val job = hJob ?: return
            // Each execute makes a fresh request, so executing the same builder twice runs the job
            // twice, each run with its own copy of the listeners.
            val request = PSFetchDataRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener
            request.hActorsSeriesListener = hActorsSeriesListener
            request.hActorsMoviesListener = hActorsMoviesListener
            request.hMediaInfoListener = hMediaInfoListener
            request.hCatchupListener = hCatchupListener
            request.hTmdbListener = hTmdbListener
            request.hOmdbListener = hOmdbListener
            // launch returns at once; the job runs on the shared IO scope.
            request.launch(job)
        }
    }

    private companion object {
        /**
         * Dispatchers.IO keeps the jobs off the main thread. SupervisorJob means one job's failure
         * does not cancel the others.
         */
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
