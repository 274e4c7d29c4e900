/*
 * Runs a re-authentication against the stored connection, with optional overrides of URL, username
 * and password. AuthBuilder collects listeners and overrides, and execute copies them into a fresh
 * PSAuthRequest and calls init. init checks the login state, builds AuthParams from stored
 * connection info and dispatches on connection type: PORTAL and ONESTREAM log in through
 * SdkRepository, code-login playlists go to CredentialChecker, and other playlists fetch the page.
 * Responses reach AppSession.handleAuthResponse with an AuthResultHandler for this request, and
 * failures reach the error listener, mostly through ErrorNotifier.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdkrequest.builders.PSAuthRequestBuilder
import io.nn.neun.AppSession
import io.nn.neun.AuthParams
import io.nn.neun.CredentialChecker
import io.nn.neun.DnsInfoModel
import io.nn.neun.PurpleUtils
import io.nn.neun.SdkCallback
import io.nn.neun.SdkException
import io.nn.neun.SdkRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.InputStream
import java.util.ArrayList

/**
 * Its fields are written only by AuthBuilder.execute before init runs. The listeners are internal
 * so AuthSdkListener and AuthResultHandler can reach them.
 */
class PSAuthRequest : KoinComponent {
    private val TAG = "PSAuthRequest"

    /**
     * The non-code playlist path invokes this with 0 directly, while other paths hand their
     * results to handleAuthResponse.
     */
    @JvmField internal var hSuccessListener: ((Int) -> Unit)? = null
    @JvmField internal var hErrorListener: ((PSError) -> Unit)? = null
    /**
     * Null means init falls back to the stored connection value for that field.
     */
    private var hBaseUrl: String? = null
    private var hUsername: String? = null
    private var hPassword: String? = null
    private var hIsUpdateConnection: Boolean = false

    /**
     * Both are resolved from Koin on first use, so a request that fails the login check never
     * resolves them.
     */
    internal val psAuthData: AppSession by lazy { get<AppSession>() }
    internal val psApiRepository: SdkRepository by lazy { get<SdkRepository>() }



    private fun init() {
        // Without a login, type 4 is reported and nothing else happens: no params are built and no
        // request is sent.
        if (!PurpleUtils.isLoggedIn()){
            hErrorListener?.let {
                ErrorNotifier.notify(error = null, type = 4, listener = it)
            }
            return
        }

        val connectionInfo = PurpleUtils.connectionInfo()
        val authParams = AuthParams()
        authParams.playlistName = connectionInfo.playlistName
        authParams.connectionType = connectionInfo.type
        // Each override replaces only its own field: with setUrl alone, the new URL is sent with
        // the stored username and password.
        authParams.domainUrl = hBaseUrl ?: connectionInfo.domainUrl
        authParams.username = hUsername ?: connectionInfo.username
        authParams.password = hPassword ?: connectionInfo.password
        authParams.loginType = connectionInfo.loginType
        authParams.playlistType = connectionInfo.playlistType
        authParams.loginCode = connectionInfo.loginCode
        authParams.playlistId = connectionInfo.playlistId
        authParams.isUpdateConnection = hIsUpdateConnection

        when (authParams.connectionType) {
            PSConnectionType.PORTAL, PSConnectionType.ONESTREAM -> {
                psApiRepository.loginWithConfig(authParams, object : SdkCallback {
                    override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
                    }

                    override fun onSdkError(t: Throwable) {
                        // An SdkException is reported as type 4, and any other throwable as type
                        // 1.
                        if (t is SdkException) {
                            hErrorListener?.let { ErrorNotifier.notify(error = t, type = 4, listener = it) }
                        } else {
                            hErrorListener?.let { ErrorNotifier.notify(error = t, type = 1, listener = it) }
                        }
                    }

                    override fun onSdkResponse(response: Any?) {
                        psAuthData.handleAuthResponse(response, authParams, AuthResultHandler(this@PSAuthRequest))
                    }

                    override fun onSdkResponseInInputStream(inputStream: InputStream) {
                    }

                    override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
                    }

                    // The same authParams is later passed to handleAuthResponse, so the token is
                    // there only if this callback runs before onSdkResponse.
                    override fun onSdkToken(token: String) {
                        authParams.token = token
                    }

                    override fun onSdkVpnResponse(vpn: VpnModel) {
                    }
                })
            }

            PSConnectionType.PLAYLIST -> {
                if (authParams.loginType == PSLoginType.CODELOGIN) {
                    // When check returns null, the error is raised here as a PSError of type 6,
                    // bypassing ErrorNotifier.
                    CredentialChecker.check(authParams.domainUrl, authParams.loginCode, CredentialCheckBlock(this, authParams)) ?: run {
                        hErrorListener?.invoke(PSError(IllegalStateException("Do not forget to pass required credential") , 6))
                    }
                } else {
                    // Only a stream response counts as success, reported as 0 without reading the
                    // stream. A missing domain URL is sent as an empty string.
                    psApiRepository.fetchPage(
                        object : SdkCallback {
                            override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
                            }

                            override fun onSdkError(t: Throwable) {
                                hErrorListener?.let { ErrorNotifier.notify(error = t, type = 1, listener = it) }
                            }

                            override fun onSdkResponseInInputStream(inputStream: InputStream) {
                                hSuccessListener?.invoke(0)
                            }

                            override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
                            }

                            override fun onSdkToken(token: String) {
                            }

                            override fun onSdkVpnResponse(vpn: VpnModel) {
                            }

                            override fun onSdkResponse(response: Any?) {
                            }
                        },
                        authParams.domainUrl ?: ""
                    )
                }
            }

            else -> hErrorListener?.let { ErrorNotifier.notify(error = null, type = 5, listener = it) }
        }

    }

    /**
     * Mirrors the request's settable fields. Every setter returns the builder so calls chain, and
     * nothing runs until execute.
     */
    class AuthBuilder : PSAuthRequestBuilder {
        private var hSuccessListener: ((Int) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null
        private var hBaseUrl: String? = null
        private var hUsername: String? = null
        private var hPassword: String? = null
        private var hIsUpdateConnection: Boolean = false

        override fun onResponse(listener: (Int) -> Unit): AuthBuilder {
            hSuccessListener = listener
            return this
        }

        override fun onError(listener: (PSError) -> Unit): AuthBuilder {
            hErrorListener = listener
            return this
        }

        fun setUrl(baseUrl: String): AuthBuilder {
            hBaseUrl = baseUrl
            return this
        }

        fun setUsername(username: String): AuthBuilder {
            hUsername = username
            return this
        }

        fun setPassword(password: String): AuthBuilder {
            hPassword = password
            return this
        }

        fun updateConnection(isUpdate: Boolean): AuthBuilder {
            hIsUpdateConnection = isUpdate
            return this
        }

        /**
         * A fresh request is built on every call, so one authParams can be executed more than once.
         */
        fun execute() {
            val request = PSAuthRequest()
            request.hSuccessListener = hSuccessListener
            request.hErrorListener = hErrorListener
            request.hBaseUrl = hBaseUrl
            request.hUsername = hUsername
            request.hPassword = hPassword
            request.hIsUpdateConnection = hIsUpdateConnection
            // init reads the copied fields, so it has to run after all the assignments above.
            request.init()
        }

    }
}
