/*
 * Acts as one process-wide static entry point for an IPTV-style client: a companion object holds
 * the shared Context, database, URL and Countly request objects, the cloud-sync flag and two base
 * URLs. initialize must run first, from the Application's onCreate. It attaches the
 * "HS_PurpleSDK_Pref" SharedPreferences to PurpleStorage and creates the request objects that
 * ensureInitialization later checks. Most public methods call ensureInitialization, which throws
 * IllegalStateException before setup, and then return a fresh builder (login, cloud, media
 * management) or the shared fetch builder for the caller to configure. The stream URL helpers
 * instead return a string directly, or null when a required input is missing. The base-URL
 * accessors, the cloud flag, the token methods and saveCountriesData skip that check and work on
 * stored state alone.
 */
package com.dorvobex.purplesdk.sdkcore

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.annotation.Keep

import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkmodels.CatchupShowModel
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitleItem
import com.dorvobex.purplesdk.sdkmodels.OpenSubtitlesUrl
import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkmodels.PSCountryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModelForSc
import com.dorvobex.purplesdk.sdknums.PSCodeModeConfigurations
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.AccessProfileMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.ChangeProfileImageMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.ChangeProfileParentalPinMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.ChangeProfilePinMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.CreateDefaultProfileMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.CreateProfileMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.DeleteProfileMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.GetAllProfilesMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.GetProfileByProfileIdMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.LoginMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.RegisterMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudLoginRequest.RenameProfileMediaMUserBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.AddBulkFavToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.AddFavToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.AddParentalControlCategoryToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.DeleteBulkFavToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.DeleteFavToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.GetAllFavToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests.PMediaMCloudPlaylistRequest.GetAllParentalControlCategoryToCloudMediaMBuilder
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests.PCloudDeviceRequest
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests.PCloudLoginRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSAuthRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSCodeModeConfigurationsRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSConfigRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSDbRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSFetchDataRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSFetchDataRequest.FetchRequestBuilder
import com.dorvobex.purplesdk.sdkrequest.requests.PSLoginRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSParseDataRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSSwitchProfileRequest
import com.dorvobex.purplesdk.sdkrequest.requests.PSVpnRequest

import io.nn.neun.CountlyRequest
import io.nn.neun.PrefKey
import io.nn.neun.PurpleStorage
import io.nn.neun.UrlRequest
import io.nn.neun.isEmpty

import java.io.File

/**
 * Has no instance members; every entry point lives in the companion, so all callers share one set
 * of fields.
 */
class PurpleSDK {

    companion object {
        /**
         * Holds the Application passed to initialize, which lives as long as the process; the lint
         * suppression covers keeping a Context in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var sdkContext: Context? = null

        /**
         * These lateinit fields stay unset until initialize runs, and reading them earlier would
         * throw UninitializedPropertyAccessException; public accessors call ensureInitialization
         * first so callers get an IllegalStateException with a setup hint instead.
         */
        private lateinit var dbRequest: PSDbRequest
        private lateinit var urlRequest: UrlRequest
        private lateinit var countlyRequest: CountlyRequest
        /**
         * Created on the first fetch-style call and then reused by every fetch, details, TMDB,
         * actor and OMDB entry point, so any state this builder keeps carries from one of those
         * calls to the next; lazy's default mode makes that first creation synchronized across
         * threads.
         */
        private val fetchDataBuilder by lazy { PSFetchDataRequest.FetchRequestBuilder() }
        /**
         * Set during initialize through setCloudSyncOn and exposed read-only to apps through
         * isCloudSyncOn, because the setter is internal.
         */
        private var cloudSyncOn = false
        /**
         * Both base URLs start empty and are filled by initialize only when cloud sync is on; the
         * public setters can replace them at any time without validation or an initialization
         * check.
         */
        private var purpleUserBaseUrl: String = ""
        private var userMediaDataBaseUrl: String = ""
        // Ensure that necessary objects are initialized before using them
        private fun ensureInitialization() {
            // The Context is nullable, so a plain null test covers it, while the three lateinit
            // fields need the ::field.isInitialized reflection check; if any one of the four is
            // missing, the call fails before touching state that was never set up.
            if (sdkContext == null || !::dbRequest.isInitialized || !::urlRequest.isInitialized || !::countlyRequest.isInitialized) {
                throw IllegalStateException("Make sure to initialize PurpleSDK in Application class")
            }
        }

        /**
         * Returns whatever initialize or setPurpleUserBaseUrl last stored, which is the empty
         * string if cloud sync was off at initialize and no setter was called.
         */
        fun getPurpleUserBaseUrl(): String {
            return purpleUserBaseUrl
        }

        /**
         * Overwrites the value set by initialize; nothing checks the format of the URL.
         */
        fun setPurpleUserBaseUrl(url: String) {
            purpleUserBaseUrl = url
        }

        fun getUserMediaDataBaseUrl(): String {
            return userMediaDataBaseUrl
        }

        fun setUserMediaDataBaseUrl(url: String) {
            userMediaDataBaseUrl = url
        }

        /**
         * # This function is used to get db method
         */
        fun getDb(): PSDbRequest {
            // The check ensures the returned PSDbRequest is the one built in initialize and not an
            // unset lateinit.
            ensureInitialization()
            return dbRequest
        }

        /**
         * # This function is used to cancel pending call method.
         */
        fun cancelPendingAPICall(){
            ensureInitialization()
            // Builds a new PSFetchDataRequest just to call cancelPendingOperations instead of
            // going through the shared fetchDataBuilder.
            PSFetchDataRequest().cancelPendingOperations()
        }

        /**
         * # This function is used to get all urls
         */
        fun getLiveTvUrl(streamId: String?, extension: String?): String? {
            ensureInitialization()
            // Live URLs need both a stream id and an extension; if isEmpty reports either one, the
            // method returns null without calling urlRequest.
            if (isEmpty(streamId) || isEmpty(extension)) {
                return null
            }

            // The non-null assertions assume isEmpty treats null as empty; the trailing null fills
            // the last streamUrl parameter, which the series helper uses for an Episodes model.
            return urlRequest.streamUrl(PSStreamType.LIVE, streamId!!, extension!!, null)
        }

        fun getMovieUrl(streamId: String?, extension: String?, mediaInfoModel: MediaInfoModel? = null): String? {
            ensureInitialization()
            // Only the stream id is required here; a null or empty extension is still passed on to
            // movieUrl.
            if (isEmpty(streamId)) {
                return null
            }
            // The optional MediaInfoModel is forwarded as given, and the final argument is fixed
            // to null.
            return urlRequest.movieUrl(PSStreamType.VOD, streamId!!, extension, mediaInfoModel, null)
        }

        fun getSeriesEpisodeUrl(episodeId: String?, extension: String?, episodes: Episodes? = null): String? {
            ensureInitialization()
            // Like getMovieUrl, only the episode id is checked; the extension may be null.
            if (isEmpty(episodeId)) {
                return null
            }
            // Uses the same streamUrl call as live TV, but with the SERIES type and the caller's
            // Episodes model in the last slot.
            return urlRequest.streamUrl(PSStreamType.SERIES, episodeId!!, extension, episodes)
        }

        fun getCatchupUrl(catchupShowModel: CatchupShowModel?, isXstreamServer: Boolean): String? {
            ensureInitialization()
            // A null show returns null at once; the Xstream flag is passed through so urlRequest
            // can choose the URL form.
            if (catchupShowModel == null) {
                return null
            }
            return urlRequest.catchupUrl(catchupShowModel, isXstreamServer)
        }

        fun getEpgCatchupUrl(epgModelDescription: EPGModelDescription?, streamId: String?, isXstreamServer: Boolean): String? {
            ensureInitialization()
            // Both the programme description and a non-empty stream id are required; if either is
            // missing, the result is null.
            if (epgModelDescription == null || isEmpty(streamId)) {
                return null
            }
            return urlRequest.epgCatchupUrl(epgModelDescription, streamId!!, isXstreamServer)
        }

        fun getEpgCatchupUrl(liveChannelModelForSc: LiveChannelModelForSc?, isXstreamServer: Boolean): String? {
            ensureInitialization()
            // The safe call folds a null model and a null stream_id into one test, so either case
            // returns null before urlRequest is used.
            if (liveChannelModelForSc?.stream_id == null) {
                return null
            }
            return urlRequest.liveChannelCatchupUrl(model = liveChannelModelForSc, isXstreamServer = isXstreamServer)
        }

        /**
         * # This function is used to get config model
         */
        fun getConfigFromAPI(url: String): PSConfigRequest.ConfigRequestBuilder {
            ensureInitialization()
            // ConfigRequestBuilder is created through a new PSConfigRequest instance, so each call
            // gets its own builder bound to its own request object.
            return PSConfigRequest().ConfigRequestBuilder(url)
        }

        /**
         * # This function is used to get config model
         */
        fun getConfig(): ConfigModel? {
            ensureInitialization()
            // Reads the config only when PurpleStorage reports one is stored; otherwise the caller
            // gets null.
            return if (PurpleStorage.hasConfig()) PurpleStorage.config() else null
        }

        fun getMacAddress(): String {
            ensureInitialization()
            // The MAC address comes from the deviceInfo held by the shared UrlRequest.
            return urlRequest.deviceInfo.getMacAddress()
        }

        /**
         * # This function is used to clear preference method
         */
        fun clearPref() {
            ensureInitialization()
            // Both clear methods delegate to the PSDbRequest built in initialize; the keyed form
            // removes a single PrefKey.
            dbRequest.clearPref()
        }

        fun clearPrefWithKey(key: PrefKey) {
            ensureInitialization()
            dbRequest.clearPrefWithKey(key)
        }

        /**
         * # This function is used to get connection info
         */
        fun getConnection(): ConnectionInfoModel? {
            ensureInitialization()
            // The returned model is nullable, so callers must handle the case where PSDbRequest
            // holds no current connection.
            return dbRequest.currentConnectionModel
        }

        // ========== Initializations ==========
        /**
         * # Initialize method. This must be call in onCreate method of Application class.
         */
        fun initialize(
            application: Application,
            enableLog: Boolean,
            language: String,
            hasPurpleAppTab: Boolean = true,
            cloudSyncOn: Boolean,
            purpleUserBaseUrlLink: String,
            userMediaDataBaseUrlLink: String
        ) {
            // The Context is stored first and the Countly request created next; the first three
            // ensureInitialization checks can pass only once this and the assignments below have
            // run.
            setSdkContext(application)
            countlyRequest = CountlyRequest()
            // All SDK preferences live in this app-private file; PurpleStorage receives both the
            // preferences object and one shared editor.
            val pref = application.getSharedPreferences("HS_PurpleSDK_Pref", Context.MODE_PRIVATE)
            PurpleStorage.pref = pref
            // The save methods further down reuse this single editor and call commit on it, so
            // they depend on initialize having run even though they skip ensureInitialization.
            PurpleStorage.prefEditor = pref.edit()
            // The database and URL requests are built after PurpleStorage is wired, so if their
            // constructors read storage it is already available; keep this order.
            dbRequest = PSDbRequest()
            urlRequest = UrlRequest()
            setCloudSyncOn(cloudSyncOn)
            // With cloud sync off, the two link arguments are ignored and the base URLs keep their
            // earlier values, which start out empty; for example, initialize(..., cloudSyncOn =
            // false, "a", "b") leaves getPurpleUserBaseUrl() returning the empty string.
            if (cloudSyncOn) {
                purpleUserBaseUrl = purpleUserBaseUrlLink
                userMediaDataBaseUrl = userMediaDataBaseUrlLink
            }
            // Countly setup runs last, after every field that ensureInitialization checks is
            // assigned; if it throws, the SDK still passes those checks.
            countlyRequest.setup(application, enableLog, language, hasPurpleAppTab)
        }

        internal fun setCloudSyncOn(isCloudSyncOn: Boolean) {
            cloudSyncOn = isCloudSyncOn
        }

        internal fun getCloudSyncOn(): Boolean {
            return cloudSyncOn
        }

        /**
         * Public read-only view of the flag; only code in the same module can change it through
         * the internal setter.
         */
        fun isCloudSyncOn(): Boolean {
            return getCloudSyncOn()
        }

        /**
         * Internal and unchecked, so module code can replace or clear the Context; a null value
         * makes every later ensureInitialization call throw.
         */
        internal fun setSdkContext(context: Context?) {
            this.sdkContext = context
        }

        internal fun getSdkContext(): Context? {
            return sdkContext
        }

        /**
         * # Get countly request
         */
        fun getCountly(): CountlyRequest {
            // Returns the same CountlyRequest that initialize created and set up.
            ensureInitialization()
            return countlyRequest
        }

        // ========== Login Methods ==========
        /**
         * # This function is used for login to access data.
         */

        fun m3uLogin(url: String): PSLoginRequest.M3ULoginBuilder {
            ensureInitialization()
            // Each login entry point only constructs a builder tagged with a PSLoginType; no
            // request is sent here, and the login happens through the returned builder.
            return PSLoginRequest.M3ULoginBuilder(url, PSLoginType.M3U)
        }

        fun codeLogin(loginCode: String): PSLoginRequest.CodeLoginBuilder {
            ensureInitialization()
            return PSLoginRequest.CodeLoginBuilder(loginCode, PSLoginType.CODELOGIN)
        }

        fun oneStreamLogin(url: String): PSLoginRequest.OneStreamLoginBuilder {
            ensureInitialization()
            return PSLoginRequest.OneStreamLoginBuilder(url, PSLoginType.ONESTREAM)
        }

        fun xstreamLogin(url: String): PSLoginRequest.XstreamLoginBuilder {
            ensureInitialization()
            return PSLoginRequest.XstreamLoginBuilder(url, PSLoginType.XSTREAM)
        }

        fun loginWithCode(loginCode: String): PSLoginRequest.LoginWithCodeBuilder{
            ensureInitialization()
            return PSLoginRequest.LoginWithCodeBuilder(loginCode, PSLoginType.LOGIN_WITH_CODE)
        }

        fun qrCodeLogin(qrcode: String): PSLoginRequest.QrCodeLoginBuilder {
            ensureInitialization()
            return PSLoginRequest.QrCodeLoginBuilder(qrcode, PSLoginType.QR_CODE)
        }

        fun qrCodeRegister(): PSLoginRequest.QrCodeLoginBuilder {
            ensureInitialization()
            // Shares QrCodeLoginBuilder with qrCodeLogin; the QR_CODE_REGISTER type, not a
            // caller-supplied code, marks this as registration.
            return PSLoginRequest.QrCodeLoginBuilder("", PSLoginType.QR_CODE_REGISTER)
        }

        fun userIdPinLogin(userId: String, userPin: String): PSLoginRequest.UserIdPinBuilder {
            ensureInitialization()
            // Login and registration by user id and PIN use the same builder, with only the
            // PSLoginType differing.
            return PSLoginRequest.UserIdPinBuilder(userId, userPin, PSLoginType.USER_ID_PIN)
        }

        fun userIdPinRegister(userId: String, userPin: String): PSLoginRequest.UserIdPinBuilder {
            ensureInitialization()
            return PSLoginRequest.UserIdPinBuilder(userId, userPin, PSLoginType.USER_ID_PIN_REGISTER)
        }

        fun dnsLogin(username: String, password: String): PSLoginRequest.DnsLoginBuilder {
            ensureInitialization()
            // Unlike the other login builders, this one receives no PSLoginType argument.
            return PSLoginRequest.DnsLoginBuilder(username, password)
        }

        fun switchProfile(uid: Long): PSSwitchProfileRequest.SwitchProfileBuilder {
            ensureInitialization()
            // Switches to the profile identified by the numeric uid through its own request type,
            // not the login builders.
            return PSSwitchProfileRequest.SwitchProfileBuilder(uid)
        }

        fun activateDeviceLogin(deviceCode: String, isLogin: Boolean = false): PSLoginRequest.ActivateDeviceLoginBuilder {
            ensureInitialization()
            // isLogin defaults to false for both the device-code and MAC-key flows and is
            // forwarded to the builder unchanged.
            return PSLoginRequest.ActivateDeviceLoginBuilder(deviceCode, PSLoginType.ACTIVATE_DEVICE, isLogin)
        }

        fun macKeyLogin(macKey: String, isLogin: Boolean = false): PSLoginRequest.MacKeyLoginBuilder {
            ensureInitialization()
            return PSLoginRequest.MacKeyLoginBuilder(macKey, PSLoginType.MAC_KEY, isLogin)
        }

        //| Parse |
        fun parseFusionPlaylist(response: String): PSParseDataRequest.ParseDataBuilder {
            ensureInitialization()
            // The two parse entry points differ only in the integer format selector passed with
            // the raw response: 1 here and 0 for parseFisnikPlaylist.
            return PSParseDataRequest.ParseDataBuilder(response, 1)
        }

        fun parseFisnikPlaylist(response: String): PSParseDataRequest.ParseDataBuilder {
            ensureInitialization()
            return PSParseDataRequest.ParseDataBuilder(response, 0)
        }

        //| Fetch |
        fun fetchLiveTv(): FetchRequestBuilder {
            ensureInitialization()
            // Every fetch method returns the result of calling into the one shared
            // fetchDataBuilder, chosen by PSStreamType.
            return fetchDataBuilder.fetchData(PSStreamType.LIVE)
        }

        fun fetchActorsMoviesOrSeries(
            psStreamType: PSStreamType, actorName: String, page: Int = 1,
            perPage: Int = 100
        ): FetchRequestBuilder {
            ensureInitialization()
            // Paging defaults to page 1 with 100 items per page when the caller passes neither.
            return fetchDataBuilder.getActorsMovieOrSeries(psStreamType, actorName, page, perPage)
        }

        fun fetchVod(): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.fetchData(PSStreamType.VOD)
        }

        fun fetchSeries(): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.fetchData(PSStreamType.SERIES)
        }

        fun fetchEpg(): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.fetchData(PSStreamType.EPG)
        }

        fun fetchM3UData(): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.fetchData(PSStreamType.M3U)
        }

        fun getCatchup(streamId: String): FetchRequestBuilder {
            ensureInitialization()
            // Catchup, VOD and series details all use getDetails with the stream id, and differ
            // only in the stream type.
            return fetchDataBuilder.getDetails(PSStreamType.CATCHUP, streamId)
        }

        fun getVodDetails(streamId: String): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.getDetails(PSStreamType.VOD, streamId)
        }

        fun getSeriesDetails(streamId: String): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.getDetails(PSStreamType.SERIES, streamId)
        }

        /**
         * # This function is used to get vpn list
         */
        fun getVpnList(url: String): PSVpnRequest.VpnBuilder {
            ensureInitialization()
            return PSVpnRequest.VpnBuilder(url)
        }

        /**
         * # This function is used to get code mode configurations.
         */
        fun getCodeModeConfigurations(): PSCodeModeConfigurations {
            ensureInitialization()
            // Returns a finished PSCodeModeConfigurations value from a new request object, not a
            // builder.
            return PSCodeModeConfigurationsRequest().init()
        }

        /**
         * # This function is used for authentication or validation.
         */
        fun authLogin(): PSAuthRequest.AuthBuilder {
            ensureInitialization()
            // Each call returns a new AuthBuilder.
            return PSAuthRequest.AuthBuilder()
        }

        /**
         * # This function is used to search
         */
        fun getVodTMDBDetails(apiKey: String, tmdbId: String, movieName: String): FetchRequestBuilder {
            ensureInitialization()
            // The TMDB detail lookups share getTmdb and pass the title with the id; only the
            // stream type differs between movies and series.
            return fetchDataBuilder.getTmdb(PSStreamType.VOD, apiKey, tmdbId, movieName)
        }

        fun getSeriesTMDBDetails(apiKey: String, tmdbId: String, seriesName: String): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.getTmdb(PSStreamType.SERIES, apiKey, tmdbId, seriesName)
        }

        fun searchTMDBDetails(streamId: PSStreamType, apiKey: String, searchText: String): FetchRequestBuilder {
            ensureInitialization()
            // Despite its name, the streamId parameter is a PSStreamType that selects which TMDB
            // category is searched.
            return fetchDataBuilder.searchTmdb(streamId, apiKey, searchText)
        }

        fun tmdbActorSearch(apiKey: String, searchText: String): FetchRequestBuilder {
            ensureInitialization()
            return fetchDataBuilder.tmdbActorSearch(apiKey, searchText)
        }

        // cloud --------------------------------------------
        fun getPlanListCloud(): PCloudDeviceRequest.GetPlanListCloudBuilder {
            ensureInitialization()
            // Every cloud account and device method returns a newly constructed builder, so
            // configuration set on one builder does not carry over to the next call.
            return PCloudDeviceRequest.GetPlanListCloudBuilder()
        }
        fun loginCloudUser(): PCloudLoginRequest.LoginCloudUserBuilder {
            ensureInitialization()
            return PCloudLoginRequest.LoginCloudUserBuilder()
        }

        fun registerCloudUser(): PCloudLoginRequest.RegisterCloudUserBuilder {
            ensureInitialization()
            return PCloudLoginRequest.RegisterCloudUserBuilder()
        }

        fun changePasswordCloudUser(): PCloudLoginRequest.ChangePasswordCloudUserBuilder {
            ensureInitialization()
            return PCloudLoginRequest.ChangePasswordCloudUserBuilder()
        }

        fun forgetPasswordCloudUser(): PCloudLoginRequest.ForgetPasswordCloudUserBuilder {
            ensureInitialization()
            return PCloudLoginRequest.ForgetPasswordCloudUserBuilder()
        }

        fun resetPasswordCloudUser(): PCloudLoginRequest.ResetPasswordCloudUserBuilder {
            ensureInitialization()
            return PCloudLoginRequest.ResetPasswordCloudUserBuilder()
        }

        fun addDeviceCloudUser(): PCloudDeviceRequest.AddDeviceCloudUserBuilder {
            ensureInitialization()
            return PCloudDeviceRequest.AddDeviceCloudUserBuilder()
        }

        fun getDeviceListCloudUser(): PCloudDeviceRequest.GetDevicesListCloudUserBuilder {
            ensureInitialization()
            return PCloudDeviceRequest.GetDevicesListCloudUserBuilder()
        }

        fun activateDeviceCloudUser(): PCloudDeviceRequest.ActivateDeviceCloudUserBuilder {
            ensureInitialization()
            return PCloudDeviceRequest.ActivateDeviceCloudUserBuilder()
        }

        fun getPurpleMediaAccessToken(): String{
            // Reads the stored token through PurpleStorage without an initialization check.
            return PurpleStorage.mediaAccessToken()
        }

        fun savePurpleMediaAccessToken(accessToken: String){
            // Writes the token under a literal key through the shared editor created in
            // initialize.
            val editor = PurpleStorage.prefEditor
            editor.putString("PS_KEY_MEDIA_M_ACCESS_TOKEN", accessToken)
            // commit writes synchronously and blocks the calling thread until the preferences are
            // saved.
            editor.commit()
        }

        fun getPurpleUserAccessToken(accessToken: String): String {
            return PurpleStorage.purpleUserAccessToken()
        }

        fun savePurpleUserAccessToken(accessToken: String){
            // Same write pattern as the media token, under a separate key.
            val editor = PurpleStorage.prefEditor
            editor.putString("PS_KEY_PURPLE_LOGIN_M_ACCESS_TOKEN", accessToken)
            editor.commit()
        }

        // Media Management Cloud to use OMDb api
        fun searchOMDBDetails(
            context: Activity,
            psStreamType: PSStreamType,
            omdbApiKey: String = "YOUR_OMDB_API_KEY", // API KEY
            movieTitle: String? = null,
            seriesTitle: String? = null,
            season: String? = null,
            episode: String? = null
        ): FetchRequestBuilder {
            ensureInitialization()
            // Titles, season and episode are nullable and forwarded as-is to the shared builder's
            // OMDB search, with the stream type choosing what is searched.
            return fetchDataBuilder.searchOMDB(psStreamType, omdbApiKey, movieTitle, seriesTitle, season, episode)
        }

        fun searchSubtitle(context: Activity, openSubtitlesUrl: OpenSubtitlesUrl, omdbApiKey: String = "YOUR_OMDB_API_KEY", hSuccessListener: (total_page: Int,List<OpenSubtitleItem>) -> Unit, hErrorListener: (PSCloudError) -> Unit) {
            ensureInitialization()
            // Unlike the builder methods, this starts the subtitle search right away; results
            // arrive through the callbacks, the success one receiving the total page count and the
            // item list.
            PMediaMCloudPlaylistRequest().searchSubtitle(context, openSubtitlesUrl, omdbApiKey, hSuccessListener, hErrorListener)
        }

        // | Create or Register MULTI USER Custom Save profile
        fun createProfileMMUser(): CreateProfileMediaMUserBuilder {
            ensureInitialization()
            // Each media-management profile method returns a new builder for the caller to
            // configure and run.
            return CreateProfileMediaMUserBuilder()
        }

        // | Login MEDIA Media Management user
        fun loginMMUser(): LoginMediaMUserBuilder {
            ensureInitialization()
            return LoginMediaMUserBuilder()
        }

        // Create or Register MULTI USER Default Profile
        fun createDefaultProfileMMUser(): CreateDefaultProfileMediaMUserBuilder {
            ensureInitialization()
            return CreateDefaultProfileMediaMUserBuilder()
        }

        // Access USER Profile - Media Management
        fun accessProfileMMUser(): AccessProfileMediaMUserBuilder {
            ensureInitialization()
            return AccessProfileMediaMUserBuilder()
        }

        // Register New MEDIA Media Management - New Account
        fun registerMMUser(): RegisterMediaMUserBuilder {
            ensureInitialization()
            return RegisterMediaMUserBuilder()
        }

        // Get All Profile Media Management
        fun getAllProfilesMMUser(): GetAllProfilesMediaMUserBuilder {
            ensureInitialization()
            return GetAllProfilesMediaMUserBuilder()
        }

        // Get Profile By Profile Id STATUS - Media Management
        fun getProfileByProfileIdMMUser(): GetProfileByProfileIdMediaMUserBuilder {
            ensureInitialization()
            return GetProfileByProfileIdMediaMUserBuilder()
        }

        // Change PROFILE Pin - Media Management
        fun changeProfilePinMMUser(): ChangeProfilePinMediaMUserBuilder {
            ensureInitialization()
            return ChangeProfilePinMediaMUserBuilder()
        }

        // Change PROFILE Parental Pin - Media Management
        fun changeProfileParentalPinMMUser(): ChangeProfileParentalPinMediaMUserBuilder {
            ensureInitialization()
            return ChangeProfileParentalPinMediaMUserBuilder()
        }

        // Rename PROFILE - Media Management
        fun renameProfileMMUser(): RenameProfileMediaMUserBuilder {
            ensureInitialization()
            return RenameProfileMediaMUserBuilder()
        }

        // Delete PROFILE STATUS - Media Management
        fun deleteProfileMMUser(): DeleteProfileMediaMUserBuilder {
            ensureInitialization()
            return DeleteProfileMediaMUserBuilder()
        }

        // Change PROFILE Image - Media Management user
        fun changeProfileImageMMUser(): ChangeProfileImageMediaMUserBuilder {
            ensureInitialization()
            return ChangeProfileImageMediaMUserBuilder()
        }

        /** Download subtitle file into the app's files directory */
        @Keep
        fun downloadSubtitle(openSubtitleItem: OpenSubtitleItem, streamId: String, resultSuccess: (String) -> Unit, resultFailed: (Throwable) -> Unit) {
            ensureInitialization()
            // The subtitle is saved in the app's private files directory, under a name made from
            // the language name, a hyphen and the subtitle file name.
            val filesDir = sdkContext?.filesDir
            val subtitleFile = File(filesDir, openSubtitleItem.languageName + "-" + openSubtitleItem.subFileName)
            // The name comes from server data, so it is checked to stay inside filesDir; for
            // example, languageName "../x" with subFileName "a.srt" resolves to x-a.srt in the
            // parent directory and is rejected through resultFailed without any download.
            if (filesDir != null && !isInsideDirectory(filesDir, subtitleFile)) {
                resultFailed(IllegalArgumentException("Invalid subtitle file name"))
                return
            }
            // A file Uri for the target path is handed to the internal download along with the
            // stored Context and both callbacks.
            val localPath: Uri = Uri.fromFile(subtitleFile)
            PMediaMCloudPlaylistRequest().downloadSubtitleInternal(sdkContext, openSubtitleItem, streamId, localPath, resultSuccess, resultFailed)
        }


        /**
         * Compares canonical paths, so "..", "." and symbolic links are resolved before the test.
         */
        private fun isInsideDirectory(baseDir: File, file: File): Boolean {
            return try {
                val basePath = baseDir.canonicalPath
                val filePath = file.canonicalPath
                // The appended separator stops a sibling with a shared prefix from passing; for
                // example, base /data/files and file /data/files2/a give
                // "/data/files2/a".startsWith("/data/files/") as false, and the directory itself
                // is rejected as well.
                filePath.startsWith(basePath + File.separator)
            } catch (e: java.io.IOException) {
                // canonicalPath can throw IOException; such a path is treated as outside the
                // directory.
                false
            }
        }

        //| Get all FAVOURITES from Cloud Media Management |
        fun getAllFavToCloudMMUser(): GetAllFavToCloudMediaMBuilder {
            ensureInitialization()
            // Favourite and parental-control methods also return a new builder on each call.
            return GetAllFavToCloudMediaMBuilder()
        }

        /** Add FAV to Cloud Media Management */
        fun addFavToCloudMMUser(): AddFavToCloudMediaMBuilder {
            ensureInitialization()
            return AddFavToCloudMediaMBuilder()
        }

        /** Delete FAV to Cloud Media Management */
        fun deleteFavToCloudMMUser(): DeleteFavToCloudMediaMBuilder {
            ensureInitialization()
            return DeleteFavToCloudMediaMBuilder()
        }

        /** Add Bulk FAV to Cloud Media Management */
        fun addBulkFavToCloudMMUser(): AddBulkFavToCloudMediaMBuilder {
            ensureInitialization()
            return AddBulkFavToCloudMediaMBuilder()
        }

        /** Delete Bulk FAV to Cloud Media Management */
        fun deleteBulkFavToCloudMMUser(): DeleteBulkFavToCloudMediaMBuilder {
            ensureInitialization()
            return DeleteBulkFavToCloudMediaMBuilder()
        }

        /** Add Parental Control Category to Cloud Media Management */
        fun addParentalControlCategoryToCloudMM(): AddParentalControlCategoryToCloudMediaMBuilder {
            ensureInitialization()
            return AddParentalControlCategoryToCloudMediaMBuilder()
        }

        /** Get all Parental Control Categories from Cloud Media Management */
        fun getAllParentalControlCategoryToCloudMM(): GetAllParentalControlCategoryToCloudMediaMBuilder {
            ensureInitialization()
            return GetAllParentalControlCategoryToCloudMediaMBuilder()
        }

        /**
         * Skips ensureInitialization and relies on the editor set up by initialize.
         */
        fun saveCountriesData(countries: List<PSCountryModel>) {
            val editor = PurpleStorage.prefEditor
            // Gson turns the list into a JSON array string, so an empty list is stored as "[]" and
            // not left unset.
            editor.putString("PS_KEY_COUNTRY", Gson().toJson(countries))
            // A synchronous commit, matching the token save methods above.
            editor.commit()
        }
    }

}
