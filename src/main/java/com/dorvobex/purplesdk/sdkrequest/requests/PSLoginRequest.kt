/*
 * Turns one login request into a stored, current connection. init sends the request that matches
 * the PSLoginType, and the reply goes to one of four inner callbacks. Panel and portal replies
 * pass through checkAccount. M3U replies are checked for their header. Every path that succeeds
 * ends in saveConnection, which fills psData.info and then finishes on the main thread. Every
 * failure goes through notifyFailure or notifyError to the error listener. The h* fields must be
 * set before init, because the callbacks read them again when the answer arrives.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import android.content.Context
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdkrequest.builders.PSLoginRequestBuilder
import io.nn.neun.ApiEndpoints
import io.nn.neun.ApiService
import io.nn.neun.AppSession
import io.nn.neun.AuthParams
import io.nn.neun.CloudPostCall
import io.nn.neun.CountlyEvent
import io.nn.neun.DnsInfoModel
import io.nn.neun.LoginState
import io.nn.neun.PSData
import io.nn.neun.SdkCallback
import io.nn.neun.SdkException
import io.nn.neun.SdkRepository
import io.nn.neun.SdkResponseListener
import io.nn.neun.SdkSettings
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.HttpException
import java.io.InputStream
import java.util.ArrayList

/**
 * One login. A builder copies its values in and runs init once: the panel or portal is asked,
 * the account is checked, and the connection is stored and made current by saveLoginData.
 * Listeners are called on the main thread.
 */
class PSLoginRequest : KoinComponent {
    /**
     * Public plain field, set only by LoginBuilder.execute in this code; the result code it
     * receives comes from the handlers this request is passed to.
     */
    @JvmField
    var hSuccessListener: ((Int) -> Unit)? = null
    /**
     * When null, notifyError does nothing, so failures go unreported.
     */
    @JvmField
    var hErrorListener: ((PSError) -> Unit)? = null
    /**
     * Holds whatever the login type keys on: panel or playlist URL, DNS base, login or QR code,
     * device code or MAC key. Callbacks read it again later, for example as loginCode in
     * savePortalPlaylist.
     */
    private var hUrl: String? = null
    private var hUsername: String? = null
    private var hPassword: String? = null
    private var hPlaylistName: String? = null
    private var hResellerCode: String? = null
    /**
     * Copied into the stored connection as isDefaultLoginProfile.
     */
    private var hIsDefaultProfile: Boolean = false
    /**
     * Used only on the cloud sync path. M3uLoginCallback sets it before LoginPlaylistAction runs,
     * and addCloudSyncUserPlaylist reads it when the cloud answers. Until then it is an empty
     * AuthParams.
     */
    private var m3uParams = AuthParams()

    /**
     * Koin lookups are lazy, so a request resolves each dependency on first use, not when it is
     * built.
     */
    val psData: PSData by lazy { get<PSData>() }
    val psApiRepository: SdkRepository by lazy { get<SdkRepository>() }
    val psCountlyEvent: CountlyEvent by lazy { get<CountlyEvent>() }
    val psDatabase: PSDatabase by lazy { get<PSDatabase>() }
    private val psAuthData: AppSession by lazy { get<AppSession>() }

    /**
     * Only starts the request and returns; every result arrives later through a callback.
     * recordEvent comes from the builder's hIsLogin.
     */
    private fun init(loginType: PSLoginType, recordEvent: Boolean) {
        // The same LoginState travels through every callback to saveLoginData and the result
        // handlers, carrying the login type that picks each branch there.
        val state = LoginState(loginType, null, recordEvent)
        when (loginType) {
            PSLoginType.XSTREAM, PSLoginType.ONESTREAM -> {
                val params = panelParams(loginType)
                // The same params object goes to the callback, so a token or DNS delivered before
                // the response is already on it when checkAccount runs.
                psApiRepository.loginWithConfig(params, PanelLoginCallback(params, state))
            }

            PSLoginType.DNS_LOGIN -> {
                val params = panelParams(loginType)
                // A null DNS becomes an empty string for both the URL and the DNS argument.
                val dns = hUrl ?: ""
                // The credentials go to the player API at the chosen DNS. The reply is checked
                // exactly like an Xtream panel login.
                psApiRepository.sendPost(
                    ApiEndpoints.getPlayerApiUrl(dns),
                    ApiEndpoints.credentialsQuery(hUsername ?: "", hPassword ?: ""),
                    dns,
                    PanelLoginCallback(params, state)
                )
            }

            // The page arrives as a stream in M3uLoginCallback.onSdkResponseInInputStream, not
            // through onSdkResponse.
            PSLoginType.M3U -> psApiRepository.fetchPage(M3uLoginCallback(state), hUrl ?: "")

            // All three code variants send the code appended to the code-login URL and are
            // answered with a playlist.
            PSLoginType.CODELOGIN, PSLoginType.LOGIN_WITH_CODE, PSLoginType.QR_CODE ->
                psApiRepository.sendPost(SdkSettings.codeLoginUrl + hUrl, ApiEndpoints.createCodeParams(), null, PortalLoginCallback(state))

            // The register reply is read only for its status; see PortalLoginCallback.
            PSLoginType.QR_CODE_REGISTER ->
                psApiRepository.sendPost(SdkSettings.qrCodeRegisterUrl, ApiEndpoints.createCodeParams(), null, PortalLoginCallback(state))

            // The user id and PIN travel in the query string built by credentialsUrl.
            PSLoginType.USER_ID_PIN ->
                psApiRepository.sendGet(PortalLoginCallback(state), ApiEndpoints.credentialsUrl(SdkSettings.userIdPinUrl, hUsername, hPassword))

            PSLoginType.USER_ID_PIN_REGISTER ->
                psApiRepository.sendGet(PortalLoginCallback(state), ApiEndpoints.credentialsUrl(SdkSettings.userIdPinRegisterUrl, hUsername, hPassword))

            // The first activation reply has no data array, so ActivateDeviceCallback hands its
            // status to LoginActivateDeviceHandler.
            PSLoginType.ACTIVATE_DEVICE ->
                psApiRepository.sendGet(ActivateDeviceCallback(state), SdkSettings.activateDeviceUrl + "?code=" + hUrl)

            // LoginCheckIpAction receives this request and the app's package name; none of this
            // file's callbacks is used on this path.
            PSLoginType.MAC_KEY -> LoginCheckIpAction(this, state).invoke(hUrl ?: "", get<Context>().packageName)
        }
    }

    /**
     * Used for XSTREAM, ONESTREAM and DNS_LOGIN. For example, ONESTREAM gives connection and
     * playlist type ONESTREAM, while XSTREAM and DNS_LOGIN give PORTAL and XSTREAM.
     */
    private fun panelParams(loginType: PSLoginType): AuthParams {
        val params = AuthParams()
        params.playlistName = hPlaylistName
        params.loginType = loginType
        params.connectionType = if (loginType == PSLoginType.ONESTREAM) PSConnectionType.ONESTREAM else PSConnectionType.PORTAL
        params.playlistType = if (loginType == PSLoginType.ONESTREAM) PSPlaylistType.ONESTREAM else PSPlaylistType.XSTREAM
        params.domainUrl = hUrl
        params.username = hUsername
        params.password = hPassword
        return params
    }

    /**
     * With cloud sync on, an M3U playlist is added to the cloud user first; the cloud's answer
     * (user, playlist name, type, reseller code and id) is stored with the connection.
     */
    fun addCloudSyncUserPlaylist(params: Map<String, String>, loginState: LoginState) {
        // ApiService is fetched on each call rather than held in a field.
        val api = get<ApiService>()
        val callback = object : SdkResponseListener {
            override fun onSdkError(t: Throwable) = notifyFailure(t)

            // Stores the params that M3uLoginCallback kept. Since state.loginType is M3U here,
            // saveLoginData reports the result.
            override fun onSdkResponse(response: Any?) = saveConnection(response, m3uParams, loginState, null)

            override fun onSdkToken(token: String) {
            }
        }
        // The call runs on ApiService's scope. The URL uses the purple user base URL as it is at
        // call time.
        api.scope.launch { CloudPostCall(api, ApiEndpoints.addPlaylistsUrl(PurpleSDK.getPurpleUserBaseUrl()), params, callback).invoke(this) }
    }

    /**
     * Lists the playlists of an activated device and logs in with the first one.
     */
    fun fetchActivateDeviceList(loginState: LoginState) {
        // Same callback as the activation step. This reply carries a data array, so the branch
        // that logs in with the first playlist is taken.
        psApiRepository.sendGet(ActivateDeviceCallback(loginState), SdkSettings.activateDeviceListUrl + "?code=" + hUrl)
    }

    /**
     * The account behind the reply must be active (handleAuthResponse gives 3) before anything is
     * stored. Not active (2) is error 3, refused credentials (4) error 2, an unreadable reply
     * error 1.
     */
    private fun checkAccount(response: Any?, params: AuthParams, state: LoginState, codeLoginData: String?) {
        // handleAuthResponse reports a code through the lambda, and that code alone decides
        // between storing and the error types below.
        psAuthData.handleAuthResponse(response, params) { code ->
            when (code) {
                3 -> saveConnection(response, params, state, codeLoginData)
                2 -> notifyError(null, 3)
                4 -> notifyError(null, 2)
                else -> notifyError(null, 1)
            }
        }
    }

    /**
     * saveLoginData reports XSTREAM, DNS_LOGIN and M3U itself. The other logins are reported by
     * LoginResultHandler with the stored row's uid, which is 0 when nothing was stored.
     */
    private fun saveConnection(response: Any?, params: AuthParams, state: LoginState, codeLoginData: String?) {
        // Always a fresh model; nothing from a previous connection carries over.
        val connection = ConnectionInfoModel()
        connection.playlistName = params.playlistName
        // A missing connection type falls back to PORTAL and, below, a missing playlist type to
        // XSTREAM.
        connection.type = params.connectionType ?: PSConnectionType.PORTAL
        connection.domainUrl = params.domainUrl
        connection.username = params.username
        connection.password = params.password
        // A DNS login is an Xtream panel login at the chosen DNS, stored as one so a restart finds it.
        connection.loginType = state.loginType?.takeIf { it != PSLoginType.DNS_LOGIN } ?: PSLoginType.XSTREAM
        connection.playlistType = params.playlistType ?: PSPlaylistType.XSTREAM
        connection.loginCode = params.loginCode
        connection.codeLoginData = codeLoginData
        // Only DnsLoginBuilder sets a reseller code; for other logins this is null.
        connection.resellerCode = hResellerCode
        connection.isDefaultLoginProfile = hIsDefaultProfile
        // psData.info is set here, synchronously, so saveLoginData, LoginResultHandler and the M3U
        // callback that reads it right after all see this connection.
        psData.info = connection
        launchOnMain {
            // saveLoginData runs before LoginResultHandler, because the uid passed there is read
            // from psData.info after it.
            saveLoginData(response, this@PSLoginRequest, state)
            when (state.loginType) {
                PSLoginType.XSTREAM, PSLoginType.DNS_LOGIN, PSLoginType.M3U -> {}
                else -> LoginResultHandler(this@PSLoginRequest, state).invoke(psData.info.uid)
            }
        }
    }

    /**
     * A portal answer {"status", "data": {playlist}, "user_info"}: data.url is the panel (or the
     * get.php URL of an M3U playlist) with its username and password. A code login keeps the
     * portal as its address, so that authLogin can check the code again.
     */
    internal fun savePortalPlaylist(response: String, state: LoginState, checkAccount: Boolean) {
        // A reply without a data object throws JSONException here.
        val data = JSONObject(response).getJSONObject("data")
        val params = AuthParams()
        params.loginType = state.loginType
        // For example, "onestream" gives ONESTREAM and "m3u" gives M3U; any other value, or none,
        // gives XSTREAM.
        params.playlistType = when (data.optString("type")) {
            "onestream" -> PSPlaylistType.ONESTREAM
            "m3u" -> PSPlaylistType.M3U
            else -> PSPlaylistType.XSTREAM
        }
        params.connectionType = when {
            // A CODELOGIN always counts as a playlist connection, whatever type the portal
            // reports.
            state.loginType == PSLoginType.CODELOGIN || params.playlistType == PSPlaylistType.M3U -> PSConnectionType.PLAYLIST
            params.playlistType == PSPlaylistType.ONESTREAM -> PSConnectionType.ONESTREAM
            else -> PSConnectionType.PORTAL
        }
        params.domainUrl = if (state.loginType == PSLoginType.CODELOGIN) SdkSettings.codeLoginUrl else data.optString("url")
        params.username = data.optString("username")
        params.password = data.optString("password")
        // Stores the code the login was made with: the login, QR or device code.
        params.loginCode = hUrl
        // Activated-device playlists pass false and are stored without the account check.
        if (checkAccount) {
            // The whole portal reply is kept as codeLoginData.
            checkAccount(response, params, state, response)
        } else {
            saveConnection(response, params, state, response)
        }
    }

    internal fun notifyError(error: Throwable?, type: Int) {
        // The error object is built and delivered on the main thread, so this may be called from
        // any callback thread.
        hErrorListener?.let { listener ->
            launchOnMain { ErrorNotifier.notify(error = error, type = type, listener = listener) }
        }
    }

    /**
     * Refused credentials (SdkException) or a portal that answers with an error status are
     * rejections (2); anything else, such as no connection, is 1.
     */
    internal fun notifyFailure(t: Throwable) {
        // For example, an IOException from a dropped connection gives type 1, and an HTTP error
        // status gives 2.
        notifyError(t, if (t is SdkException || t is HttpException) 2 else 1)
    }

    /**
     * Xtream and DNS replies come with user_info, 1-Stream replies with status and user_info.
     */
    private inner class PanelLoginCallback(private val params: AuthParams, private val state: LoginState) : SdkCallback {
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            notifyFailure(t)
        }

        override fun onSdkResponse(response: Any?) {
            checkAccount(response, params, state, null)
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
            // The DNS that answered replaces the requested address, so the stored connection
            // points at it.
            params.domainUrl = dnsInfoModel.dnsUrl
            checkAccount(response, params, state, null)
        }

        override fun onSdkToken(token: String) {
            // Kept on the shared params that checkAccount later receives with the response.
            params.token = token
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
        }
    }

    /**
     * The playlist must start with #EXTM3U; saveLoginData gets an empty JSON object, so the
     * connection is stored as built here.
     */
    private inner class M3uLoginCallback(private val state: LoginState) : SdkCallback {
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            notifyFailure(t)
        }

        override fun onSdkResponse(response: Any?) {
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
            // Only the first line is read, trimmed, so leading or trailing spaces around the
            // header still pass.
            val firstLine = inputStream.bufferedReader().readLine()?.trim()
            if (firstLine == null || !firstLine.startsWith("#EXTM3U")) {
                // An empty body or a missing header are both reported as rejections (2).
                notifyError(null, 2)
                return
            }
            val params = AuthParams()
            params.playlistName = hPlaylistName
            params.connectionType = PSConnectionType.PLAYLIST
            params.playlistType = PSPlaylistType.M3U
            params.domainUrl = hUrl
            // With cloud sync on, nothing is stored here. The playlist is parked in m3uParams and
            // playlistData, and LoginPlaylistAction continues the login.
            if (PurpleSDK.isCloudSyncOn()) {
                m3uParams = params
                psData.playlistData = ConnectionInfoModel().apply { playlistName = hPlaylistName; domainUrl = hUrl }
                launchOnMain { LoginPlaylistAction(this@PSLoginRequest, state).invoke() }
                return
            }
            // The reply handed on is the text of an empty JSON object.
            saveConnection(JSONObject().toString(), params, state, null)
            // Safe to read right away, because saveConnection set psData.info before it returned.
            psData.playlistData = psData.info
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
        }

        override fun onSdkToken(token: String) {
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
        }
    }

    /**
     * Code, QR and user-id/PIN portals answer with the playlist. The register calls only answer
     * with their status, so nothing is stored for them.
     */
    private inner class PortalLoginCallback(private val state: LoginState) : SdkCallback {
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            notifyFailure(t)
        }

        override fun onSdkResponse(response: Any?) {
            if (state.loginType == PSLoginType.QR_CODE_REGISTER || state.loginType == PSLoginType.USER_ID_PIN_REGISTER) {
                // A missing or non-boolean status reads as false, which is reported as 0.
                val registered = JSONObject(response as String).optBoolean("status")
                launchOnMain { LoginResultHandler(this@PSLoginRequest, state).invoke(if (registered) 1 else 0) }
                return
            }
            // Portal logins always go through the account check.
            savePortalPlaylist(response as String, state, true)
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
        }

        override fun onSdkToken(token: String) {
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
        }
    }

    /**
     * First the activation status {"status": 1|0} goes to LoginActivateDeviceHandler; then the
     * device's playlist list {"status", "data": [playlist...]} logs in with its first playlist.
     */
    private inner class ActivateDeviceCallback(private val state: LoginState) : SdkCallback {
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            notifyFailure(t)
        }

        override fun onSdkResponse(response: Any?) {
            val json = JSONObject(response as String)
            val playlists = json.optJSONArray("data")
            // With no data array the reply is the activation status; a missing status reads as 0.
            if (playlists == null) {
                val status = json.optInt("status")
                launchOnMain { LoginActivateDeviceHandler(this@PSLoginRequest, state).invoke(status) }
            } else if (playlists.length() == 0) {
                // A device with an empty playlist list is error 7.
                notifyError(null, 7)
            } else {
                // The first playlist is wrapped as {"data": playlist}, the shape
                // savePortalPlaylist reads, and that wrapped text becomes codeLoginData.
                savePortalPlaylist(JSONObject().put("data", playlists.getJSONObject(0)).toString(), state, false)
            }
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
        }

        override fun onSdkToken(token: String) {
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
        }
    }

    /**
     * Holds the values until execute, which builds a fresh request each time. onResponse and
     * onError return the concrete builder, so a chain keeps its setters.
     */
    abstract class LoginBuilder<B : LoginBuilder<B>>(private val loginType: PSLoginType) : PSLoginRequestBuilder {
        /**
         * Protected so that subclass init blocks and setters can fill them; execute copies them
         * all.
         */
        protected var hUrl: String? = null
        protected var hUsername: String? = null
        protected var hPassword: String? = null
        protected var hPlaylistName: String? = null
        protected var hResellerCode: String? = null
        /**
         * True unless a device or MAC-key builder passes false.
         */
        protected var hIsLogin: Boolean = true
        private var hIsDefaultProfile: Boolean = false
        private var hSuccessListener: ((Int) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null

        /**
         * The cast holds because every subclass names itself as B.
         */
        @Suppress("UNCHECKED_CAST")
        private fun self(): B = this as B

        override fun setAsDefaultProfile(): B {
            hIsDefaultProfile = true
            return self()
        }

        override fun onResponse(callback: (Int) -> Unit): B {
            hSuccessListener = callback
            return self()
        }

        override fun onError(callback: (PSError) -> Unit): B {
            hErrorListener = callback
            return self()
        }

        /**
         * Values are copied when execute is called, so later setter calls do not affect a request
         * already started. The builder can be executed again.
         */
        fun execute() {
            val request = PSLoginRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener
            request.hUrl = hUrl
            request.hUsername = hUsername
            request.hPassword = hPassword
            request.hPlaylistName = hPlaylistName
            request.hResellerCode = hResellerCode
            request.hIsDefaultProfile = hIsDefaultProfile
            // init comes last, after every field it and its callbacks read has been set.
            request.init(loginType, hIsLogin)
        }
    }

    /**
     * The setters return the concrete builder, so they can be chained with onResponse and onError.
     */
    class XstreamLoginBuilder(url: String, loginType: PSLoginType) : LoginBuilder<XstreamLoginBuilder>(loginType) {
        init {
            hUrl = url
        }

        fun setUsername(username: String): XstreamLoginBuilder {
            hUsername = username
            return this
        }

        fun setPassword(password: String): XstreamLoginBuilder {
            hPassword = password
            return this
        }

        fun setPlaylistName(playlistName: String): XstreamLoginBuilder {
            hPlaylistName = playlistName
            return this
        }
    }

    class OneStreamLoginBuilder(url: String, loginType: PSLoginType) : LoginBuilder<OneStreamLoginBuilder>(loginType) {
        init {
            hUrl = url
        }

        fun setUsername(username: String): OneStreamLoginBuilder {
            hUsername = username
            return this
        }

        fun setPassword(password: String): OneStreamLoginBuilder {
            hPassword = password
            return this
        }

        fun setPlaylistName(playlistName: String): OneStreamLoginBuilder {
            hPlaylistName = playlistName
            return this
        }
    }

    class M3ULoginBuilder(url: String, loginType: PSLoginType) : LoginBuilder<M3ULoginBuilder>(loginType) {
        init {
            hUrl = url
        }
    }

    /**
     * setDns takes the DNS base URL the panel is asked at.
     */
    class DnsLoginBuilder(username: String, password: String) : LoginBuilder<DnsLoginBuilder>(PSLoginType.DNS_LOGIN) {
        /**
         * The login type is fixed to DNS_LOGIN, and the DNS is given later through setDns.
         */
        init {
            hUsername = username
            hPassword = password
        }

        fun setResellerCode(resellerCode: String): DnsLoginBuilder {
            hResellerCode = resellerCode
            return this
        }

        fun setPlaylistName(playlistName: String): DnsLoginBuilder {
            hPlaylistName = playlistName
            return this
        }

        fun setDns(dns: String): DnsLoginBuilder {
            hUrl = dns
            return this
        }
    }

    class CodeLoginBuilder(loginCode: String, loginType: PSLoginType) : LoginBuilder<CodeLoginBuilder>(loginType) {
        /**
         * The code travels in hUrl, where init appends it to the code-login URL.
         */
        init {
            hUrl = loginCode
        }
    }

    class LoginWithCodeBuilder(loginCode: String, loginType: PSLoginType) : LoginBuilder<LoginWithCodeBuilder>(loginType) {
        init {
            hUrl = loginCode
        }
    }

    class QrCodeLoginBuilder(qrCode: String, loginType: PSLoginType) : LoginBuilder<QrCodeLoginBuilder>(loginType) {
        init {
            hUrl = qrCode
        }
    }

    class UserIdPinBuilder(userId: String, userPin: String, loginType: PSLoginType) : LoginBuilder<UserIdPinBuilder>(loginType) {
        /**
         * The user id and PIN travel in the username and password fields.
         */
        init {
            hUsername = userId
            hPassword = userPin
        }
    }

    /**
     * isLogin decides whether the login event is recorded.
     */
    class ActivateDeviceLoginBuilder(deviceCode: String, loginType: PSLoginType, isLogin: Boolean) :
        LoginBuilder<ActivateDeviceLoginBuilder>(loginType) {
        /**
         * Passing false for isLogin makes init run with recordEvent off.
         */
        init {
            hUrl = deviceCode
            hIsLogin = isLogin
        }
    }

    class MacKeyLoginBuilder(macKey: String, loginType: PSLoginType, isLogin: Boolean) : LoginBuilder<MacKeyLoginBuilder>(loginType) {
        init {
            // The MAC key travels in hUrl and reaches LoginCheckIpAction from there.
            hUrl = macKey
            hIsLogin = isLogin
        }
    }
}
