/*
 * Wraps a group of remote account and profile calls (login, registration, and creating, reading,
 * renaming, re-imaging, re-pinning, accessing, deleting and listing profiles) behind fluent
 * builders. Each builder gathers its inputs and two optional listeners. Its execute packs the
 * inputs into an MNRequestParams, creates a fresh PMediaMCloudLoginRequest, copies the listeners
 * onto it and calls one private send method. That method checks that the values it needs are
 * present, then hands them to the lazily built repository; a missing value, or a null result, goes
 * to the error listener with code 6. The inner callback classes turn repository responses into
 * success calls tagged with a request-type number, or into PSCloudError values whose code depends
 * on the throwable's type or on how parsing went.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.builders.PMediaMLoginRequestBuilder

import io.nn.neun.ApiEndpoints
import io.nn.neun.ApiException
import io.nn.neun.ApiMessageException
import io.nn.neun.MediaManagementCloudApiRepository
import io.nn.neun.JsonHelper
import io.nn.neun.MNRequestParams
import io.nn.neun.SdkResponseListener
import io.nn.neun.safeLet2
import io.nn.neun.safeLet3
import org.koin.core.component.KoinComponent

/**
 * Shared text for every missing-input error raised in this class; each such error also carries
 * code 6 and an IllegalStateException built from this same text.
 */
private const val PROFILE_EXCEPTION_MESSAGE = "Do not forget to pass required credential"

/**
 * One instance serves one request: it holds that request's two listeners and the repository. Every
 * builder's execute creates a new instance, so listeners from one request are not carried into the
 * next. The send methods pass this instance, or a callback wrapping it, to the repository, and
 * that is how responses find the listeners.
 */
class PMediaMCloudLoginRequest : KoinComponent {

    /**
     * The base URL is read from PurpleSDK.userMediaDataBaseUrl when the builder is constructed. A
     * later change to that property does not reach a builder that already exists.
     */
    class LoginMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var userName: String? = null
        /**
         * The password stays null until a non-blank setPassword, so the presence check in
         * loginMediaMUser refuses a builder that never got one.
         */
        private var password: String? = null
        private var baseUrl: String? = PurpleSDK.userMediaDataBaseUrl

        /**
         * Both listeners are optional. When one is left null, the matching results or errors are
         * dropped without notice, because every call site uses ?.invoke.
         */
        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for loginMediaMUser user
         *
         * @param userName User Name
         */
        fun setUserName(userName: String): LoginMediaMUserBuilder {
            // Blank input such as "" or "   " returns without touching the field. So
            // setUserName("bob") followed by setUserName(" ") still sends "bob", and a name that
            // was never set non-blank stays null.
            if (userName.isBlank()) return this
            this.userName = userName
            return this
        }

        fun setPassword(password: String): LoginMediaMUserBuilder {
            // A blank password is ignored, keeping the previous value.
            if (password.isBlank()) return this
            this.password = password
            return this
        }

        /**
         * A second call replaces the earlier listener; only the one held when execute runs is
         * used.
         */
        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): LoginMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): LoginMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        /**
         * The listeners are copied at this moment, so setting them after execute has no effect on
         * the request already sent. Calling execute again sends a second request through another
         * new instance.
         */
        fun execute() {
            // Only the base URL, user name and password are filled; the other MNRequestParams
            // fields keep the values the class gives them on construction.
            val requestParams = MNRequestParams().apply {
                m_baseURL = baseUrl
                m_userName = userName
                m_password = password
            }

            // Kotlin lets a nested class call its outer class's private methods, which is how
            // loginMediaMUser is reached from here on the new instance.
            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@LoginMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@LoginMediaMUserBuilder.hErrorListener
            }.loginMediaMUser(requestParams)
        }
    }

    /**
     * Takes the same inputs under the same blank-input rules as the login builder; only the
     * private method that execute reaches differs.
     */
    class RegisterMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var userName: String? = null
        private var password: String? = null
        private var baseUrl: String? = PurpleSDK.userMediaDataBaseUrl

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for registerMediaMUser user
         *
         * @param userName User Name
         */
        fun setUserName(userName: String): RegisterMediaMUserBuilder {
            // As in the login builder, a blank-only or never-set name leaves the field null, and
            // registerMediaMUser then reports code 6 instead of sending.
            if (userName.isBlank()) return this
            this.userName = userName
            return this
        }

        fun setPassword(password: String): RegisterMediaMUserBuilder {
            // A blank password is ignored, keeping the previous value.
            if (password.isBlank()) return this
            this.password = password
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): RegisterMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): RegisterMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        /**
         * Works like the login builder's execute: a fresh request instance with copied listeners,
         * then registerMediaMUser.
         */
        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_baseURL = baseUrl
                m_userName = userName
                m_password = password
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@RegisterMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@RegisterMediaMUserBuilder.hErrorListener
            }.registerMediaMUser(requestParams)
        }
    }

    /**
     * Collects six profile fields and an optional header token. setRequiredParams stores nullable
     * values exactly as given, so passing null clears a field that was set earlier.
     */
    class CreateProfileMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var baseUrl: String? = PurpleSDK.userMediaDataBaseUrl
        private var playlistId: String? = null
        private var profileName: String? = null
        private var pin: String? = null
        private var profileImage: String? = null
        private var parentalPin: String? = null
        private var deviceId: String? = null
        private var token: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for createProfileMediaMUser user
         */
        fun setRequiredParams(
            playlistId: String?,
            profileName: String?,
            pin: String?,
            profileImage: String?,
            parentalPin: String?,
            deviceId: String?
        ): CreateProfileMediaMUserBuilder {
            // There is no blank check here. An empty string counts as present and reaches the
            // repository, while null makes createProfileMediaMUser report code 6 without sending
            // anything.
            this.playlistId = playlistId
            this.profileName = profileName
            this.pin = pin
            this.profileImage = profileImage
            this.parentalPin = parentalPin
            this.deviceId = deviceId
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): CreateProfileMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): CreateProfileMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        /**
         * Unlike setRequiredParams, a blank token is ignored, so the previous token stays in
         * place.
         */
        fun setHeaderToken(token: String): CreateProfileMediaMUserBuilder {
            if (token.isBlank()) return this
            this.token = token
            return this
        }

        /**
         * deviceId is copied as well, although createProfileMediaMUser does not require it to be
         * non-null.
         */
        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_baseURL = baseUrl
                m_playlistId = playlistId
                m_profileName = profileName
                m_pin = pin
                m_profileImage = profileImage
                m_parentalPin = parentalPin
                m_deviceId = deviceId
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@CreateProfileMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@CreateProfileMediaMUserBuilder.hErrorListener
            }.createProfileMediaMUser(requestParams)
        }
    }

    /**
     * Takes only a playlist id and a device id, and both may be null.
     * createDefaultProfileMediaMUser requires the playlist id; the device id travels only inside
     * requestParams.
     */
    class CreateDefaultProfileMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var playlistId: String? = null
        private var deviceId: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for createDefaultProfileMediaMUser user
         */
        fun setRequiredParams(
            playlistId: String?,
            deviceId: String?
        ): CreateDefaultProfileMediaMUserBuilder {
            // Each call overwrites both fields, so calling with a null playlist id after a valid
            // one clears it.
            this.playlistId = playlistId
            this.deviceId = deviceId
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): CreateDefaultProfileMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): CreateDefaultProfileMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_playlistId = playlistId
                m_deviceId = deviceId
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@CreateDefaultProfileMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@CreateDefaultProfileMediaMUserBuilder.hErrorListener
            }.createDefaultProfileMediaMUser(requestParams)
        }
    }

    /**
     * Carries a single profile id. Null is accepted here and turns into a code-6 error once
     * execute reaches getProfileByProfileIdMediaMUser.
     */
    class GetProfileByProfileIdMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for getProfileByProfileIdMediaMUser user
         */
        fun setRequiredParams(profileId: String?): GetProfileByProfileIdMediaMUserBuilder {
            this.profileId = profileId
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): GetProfileByProfileIdMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): GetProfileByProfileIdMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@GetProfileByProfileIdMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@GetProfileByProfileIdMediaMUserBuilder.hErrorListener
            }.getProfileByProfileIdMediaMUser(requestParams)
        }
    }

    /**
     * Pairs a profile id with the new name. Both must be non-null by the time
     * renameProfileMediaMUser runs; blank strings pass through unchecked.
     */
    class RenameProfileMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null
        private var profileName: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for renameProfileMediaMUser user
         */
        fun setRequiredParams(
            profileId: String?,
            profileName: String?
        ): RenameProfileMediaMUserBuilder {
            this.profileId = profileId
            this.profileName = profileName
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): RenameProfileMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): RenameProfileMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_profileName = profileName
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@RenameProfileMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@RenameProfileMediaMUserBuilder.hErrorListener
            }.renameProfileMediaMUser(requestParams)
        }
    }

    /**
     * newImage is stored under m_newProfileImage, the field that changeProfileImageMediaMUser
     * reads, not under m_profileImage, which the create builder uses.
     */
    class ChangeProfileImageMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null
        private var newImage: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for changeProfileImageMediaMUser user
         */
        fun setRequiredParams(
            profileId: String?,
            newImage: String?
        ): ChangeProfileImageMediaMUserBuilder {
            this.profileId = profileId
            this.newImage = newImage
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): ChangeProfileImageMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): ChangeProfileImageMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_newProfileImage = newImage
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@ChangeProfileImageMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@ChangeProfileImageMediaMUserBuilder.hErrorListener
            }.changeProfileImageMediaMUser(requestParams)
        }
    }

    /**
     * newPin goes into m_newPin. m_pin, which the create and access builders use, is left
     * untouched.
     */
    class ChangeProfilePinMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null
        private var newPin: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for changeProfilePinMediaMUser user
         */
        fun setRequiredParams(
            profileId: String?,
            newPin: String?
        ): ChangeProfilePinMediaMUserBuilder {
            this.profileId = profileId
            this.newPin = newPin
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): ChangeProfilePinMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): ChangeProfilePinMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_newPin = newPin
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@ChangeProfilePinMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@ChangeProfilePinMediaMUserBuilder.hErrorListener
            }.changeProfilePinMediaMUser(requestParams)
        }
    }

    /**
     * Same shape as the pin builder, but it writes m_newParentalPin rather than m_parentalPin.
     */
    class ChangeProfileParentalPinMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null
        private var newParentalPin: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for changeProfileParentalPinMediaMUser user
         */
        fun setRequiredParams(
            profileId: String?,
            newParentalPin: String?
        ): ChangeProfileParentalPinMediaMUserBuilder {
            this.profileId = profileId
            this.newParentalPin = newParentalPin
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): ChangeProfileParentalPinMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): ChangeProfileParentalPinMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
                m_newParentalPin = newParentalPin
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@ChangeProfileParentalPinMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@ChangeProfileParentalPinMediaMUserBuilder.hErrorListener
            }.changeProfileParentalPinMediaMUser(requestParams)
        }
    }

    /**
     * Unlike the other builders, pin is kept non-null, so execute always puts some pin value into
     * requestParams. accessProfileMediaMUser does not check the pin itself.
     */
    class AccessProfileMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null
        private var pin: String = ""
        private var baseUrl: String? = PurpleSDK.userMediaDataBaseUrl

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? =
            null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for accessProfileMediaMUser user
         */
        fun setRequiredParams(
            profileId: String?,
            pin: String?
        ): AccessProfileMediaMUserBuilder {
            this.profileId = profileId
            // Example: setRequiredParams("p1", null) stores profileId "p1" and pin "". The empty
            // string then reaches the repository inside requestParams.
            this.pin = pin ?: ""
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): AccessProfileMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): AccessProfileMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_baseURL = baseUrl
                m_profileId = profileId
                m_pin = pin
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@AccessProfileMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@AccessProfileMediaMUserBuilder.hErrorListener
            }.accessProfileMediaMUser(requestParams)
        }
    }

    /**
     * Holds only the profile id. The request goes out only if deleteProfileMediaMUser finds both a
     * base URL and this id present.
     */
    class DeleteProfileMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var profileId: String? = null

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        /**
         * set Required Field for deleteProfileMediaMUser user
         */
        fun setRequiredParams(profileId: String?): DeleteProfileMediaMUserBuilder {
            this.profileId = profileId
            return this
        }

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): DeleteProfileMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): DeleteProfileMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_profileId = profileId
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@DeleteProfileMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@DeleteProfileMediaMUserBuilder.hErrorListener
            }.deleteProfileMediaMUser(requestParams)
        }
    }

    /**
     * Has no inputs beyond the base URL captured at construction and the two listeners.
     */
    class GetAllProfilesMediaMUserBuilder : PMediaMLoginRequestBuilder {
        private var baseUrl: String? = PurpleSDK.userMediaDataBaseUrl

        private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
        private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

        override fun onSuccessResponse(listener: (requestType: Int, response: Any?) -> Unit): GetAllProfilesMediaMUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (psCloudError: PSCloudError) -> Unit): GetAllProfilesMediaMUserBuilder {
            this.hErrorListener = listener
            return this
        }

        /**
         * This execute leads to the only send method that wraps the instance in a callback object
         * instead of passing the instance itself to the repository.
         */
        fun execute() {
            val requestParams = MNRequestParams().apply {
                m_baseURL = baseUrl
            }

            PMediaMCloudLoginRequest().apply {
                this.hSuccessListener = this@GetAllProfilesMediaMUserBuilder.hSuccessListener
                this.hErrorListener = this@GetAllProfilesMediaMUserBuilder.hErrorListener
            }.getAllProfilesMediaMUser(requestParams)
        }
    }

    /**
     * Set only by a builder's execute, right after construction and before the send method runs.
     * The callbacks read these fields through their request reference when a response arrives.
     */
    private var hSuccessListener: ((requestType: Int, response: Any?) -> Unit)? = null
    private var hErrorListener: ((psCloudError: PSCloudError) -> Unit)? = null

    /**
     * Built on first access, which is the first send method that runs. LoginRepositoryProvider
     * receives this instance, and its result is cast, so a provider returning another type throws
     * ClassCastException at that point. Kotlin's default lazy is synchronized, so concurrent first
     * access still builds it once.
     */
    val psMediaManagementCloudApiRepository: MediaManagementCloudApiRepository by lazy { LoginRepositoryProvider(this).invoke() as MediaManagementCloudApiRepository }

    /**
     * Login needs a base URL, a user name and a password.
     */
    private fun loginMediaMUser(requestParams: MNRequestParams) {
        // The value that safeLet3 yields, including whatever startLoginRequest returns through the
        // lambda, becomes loginStatus and decides the branch below. This instance is passed as the
        // target for the response.
        val loginStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_userName,
            requestParams.m_password
        ) { baseUrl, userName, password ->
            psMediaManagementCloudApiRepository.startLoginRequest(
                baseUrl,
                userName,
                password,
                this@PMediaMCloudLoginRequest
            )
        }
        // The error path here depends only on a null result. Code 6 is shared by every
        // missing-input case in this class, so the listener cannot tell from the code which field
        // was absent.
        if (loginStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    private fun registerMediaMUser(requestParams: MNRequestParams) {
        // Checks the same three values as login and sends them to startRegisterRequest, with this
        // instance as the response target.
        val registerStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_userName,
            requestParams.m_password
        ) { baseUrl, userName, password ->
            psMediaManagementCloudApiRepository.startRegisterRequest(
                baseUrl,
                userName,
                password,
                this@PMediaMCloudLoginRequest
            )
        }
        // A null result gets the same code 6 and message as a failed login check.
        if (registerStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * The values are read into local vals so that the null checks below smart-cast them to
     * non-null String. Six values are too many for the safeLet helpers used elsewhere.
     */
    private fun createProfileMediaMUser(requestParams: MNRequestParams) {
        val baseUrl = requestParams.m_baseURL
        val playlistId = requestParams.m_playlistId
        val profileName = requestParams.m_profileName
        val pin = requestParams.m_pin
        val profileImage = requestParams.m_profileImage
        val parentalPin = requestParams.m_parentalPin

        // The request is sent only when all six values are present; the device id is passed as it is.
        val createProfileStatus =
            if (baseUrl != null && playlistId != null && profileName != null && pin != null && profileImage != null && parentalPin != null) {
                // requestParams is passed whole along with the checked values, so the repository
                // can also read fields not checked here, such as m_deviceId.
                psMediaManagementCloudApiRepository.startCreateProfileRequest(
                    baseUrl,
                    playlistId,
                    profileName,
                    pin,
                    profileImage,
                    parentalPin,
                    requestParams,
                    this@PMediaMCloudLoginRequest
                )
            } else {
                // Any missing value yields null. The repository is then not called at all, and the
                // check below reports code 6.
                null
            }

        if (createProfileStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Requires the base URL and playlist id. requestParams also goes to the repository and carries
     * the device id, which is not checked.
     */
    private fun createDefaultProfileMediaMUser(requestParams: MNRequestParams) {
        val createDefaultStatus = safeLet2(
            requestParams.m_baseURL,
            requestParams.m_playlistId
        ) { baseUrl, playlistId ->
            psMediaManagementCloudApiRepository.startCreateDefaultProfileRequest(
                baseUrl,
                playlistId,
                requestParams,
                this@PMediaMCloudLoginRequest
            )
        }

        if (createDefaultStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Needs the base URL and profile id. The repository gets this instance, so its response
     * reaches this request's listeners.
     */
    private fun getProfileByProfileIdMediaMUser(requestParams: MNRequestParams) {
        val status = safeLet2(
            requestParams.m_baseURL,
            requestParams.m_profileId
        ) { baseUrl, profileId ->
            psMediaManagementCloudApiRepository.startGetProfileByProfileIdRequest(
                baseUrl,
                profileId,
                this@PMediaMCloudLoginRequest
            )
        }

        if (status == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * The base URL, profile id and new name must all be present; the name is sent exactly as the
     * builder stored it.
     */
    private fun renameProfileMediaMUser(requestParams: MNRequestParams) {
        val renameProfileStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_profileId,
            requestParams.m_profileName
        ) { baseUrl, profileId, profileName ->
            psMediaManagementCloudApiRepository.startRenameProfileRequest(
                baseUrl,
                profileId,
                profileName,
                this@PMediaMCloudLoginRequest
            )
        }

        if (renameProfileStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Reads m_newProfileImage, so a value placed only in m_profileImage would not satisfy this
     * check.
     */
    private fun changeProfileImageMediaMUser(requestParams: MNRequestParams) {
        val changeProfileStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_profileId,
            requestParams.m_newProfileImage
        ) { baseUrl, profileId, newImage ->
            psMediaManagementCloudApiRepository.startChangeProfileImagesRequest(
                baseUrl,
                profileId,
                newImage,
                this@PMediaMCloudLoginRequest
            )
        }

        if (changeProfileStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Reads m_newPin rather than m_pin; a missing new pin gives the code-6 error.
     */
    private fun changeProfilePinMediaMUser(requestParams: MNRequestParams) {
        val changeProfilePinStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_profileId,
            requestParams.m_newPin
        ) { baseUrl, profileId, newPin ->
            psMediaManagementCloudApiRepository.startChangeProfilePinRequest(
                baseUrl,
                profileId,
                newPin,
                this@PMediaMCloudLoginRequest
            )
        }

        if (changeProfilePinStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * The base URL, profile id and m_newParentalPin are required before
     * startChangeProfileParentalPinRequest is called.
     */
    private fun changeProfileParentalPinMediaMUser(requestParams: MNRequestParams) {
        val changeProfileParentalPinStatus = safeLet3(
            requestParams.m_baseURL,
            requestParams.m_profileId,
            requestParams.m_newParentalPin
        ) { baseUrl, profileId, newParentalPin ->
            psMediaManagementCloudApiRepository.startChangeProfileParentalPinRequest(
                baseUrl,
                profileId,
                newParentalPin,
                this@PMediaMCloudLoginRequest
            )
        }

        if (changeProfileParentalPinStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Only the base URL and profile id are checked. The pin rides inside requestParams, and the
     * access builder makes sure it is at least "".
     */
    private fun accessProfileMediaMUser(requestParams: MNRequestParams) {
        val accessProfileStatus = safeLet2(
            requestParams.m_baseURL,
            requestParams.m_profileId
        ) { baseUrl, profileId ->
            psMediaManagementCloudApiRepository.startAccessProfileRequest(
                baseUrl,
                profileId,
                requestParams,
                this@PMediaMCloudLoginRequest
            )
        }

        if (accessProfileStatus == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * Needs the base URL and profile id; any null from safeLet2 means no request and a code-6
     * error.
     */
    private fun deleteProfileMediaMUser(requestParams: MNRequestParams) {
        val status = safeLet2(
            requestParams.m_baseURL,
            requestParams.m_profileId
        ) { baseUrl, profileId ->
            psMediaManagementCloudApiRepository.startDeleteProfileRequest(
                baseUrl,
                profileId,
                this@PMediaMCloudLoginRequest
            )
        }

        if (status == null) {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }

    /**
     * A plain null check is enough for one value. ApiEndpoints.profilesListUrl turns the base URL
     * into the address to call, and a new GetAllProfilesCallback wraps this instance so its
     * listeners get the result. The repository's return value is not examined, so only a null base
     * URL leads to code 6.
     */
    private fun getAllProfilesMediaMUser(requestParams: MNRequestParams) {
        val baseUrl = requestParams.m_baseURL
        if (baseUrl != null) {
            psMediaManagementCloudApiRepository.startGetAllProfilesRequest(
                ApiEndpoints.profilesListUrl(baseUrl),
                GetAllProfilesCallback(this@PMediaMCloudLoginRequest)
            )
        } else {
            hErrorListener?.invoke(
                PSCloudError(
                    IllegalStateException(PROFILE_EXCEPTION_MESSAGE),
                    6,
                    PROFILE_EXCEPTION_MESSAGE
                )
            )
        }
    }


    /**
     * Passes a String response through unparsed as request type 1. Any other value, null included,
     * becomes error code 0.
     */
    internal inner class LoginCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let {
                request.hSuccessListener?.invoke(1, it)
            } ?: run {
                // Throwable() carries no message, so the listener gets only code 0 for a response
                // that is not a String.
                request.hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        /**
         * Token notifications are ignored: nothing is stored or forwarded.
         */
        override fun onSdkToken(token: String) {}

        /**
         * Maps the error three ways: ApiException gives 27 with its message, ApiMessageException
         * gives 30 with its message, and anything else gives 1 with no message. when takes the
         * first branch that matches, so a throwable of both types gets 27.
         */
        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                is ApiMessageException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 30,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Unlike the login callback, the String response goes through JsonHelper.parseResponse. A
     * parsed value goes out as request type 4, a null parse result becomes error 28, and an
     * exception thrown while parsing becomes error 26.
     */
    internal inner class RegisterCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    // With no success listener set, this let yields null, so even a parsed
                    // response triggers the error 28 call.
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(4, it)
                    } ?: request.hErrorListener?.invoke(PSCloudError(Throwable(), 28))
                } catch (e: Exception) {
                    // The new Throwable carries only the caught exception's localized message; the
                    // exception's type and stack trace are not passed on.
                    request.hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                request.hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        /**
         * There is no ApiMessageException branch here, so such a throwable gets code 1 unless it
         * is also an ApiException.
         */
        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Forwards whatever arrives, null included, as request type 12, with no type check or parsing.
     */
    internal inner class CreateProfileCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            request.hSuccessListener?.invoke(12, response)
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Behaves exactly like CreateProfileCallback, down to type 12, so a listener shared by both
     * requests cannot tell them apart by the number.
     */
    internal inner class CreateDefaultProfileCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            request.hSuccessListener?.invoke(12, response)
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * A null parse result is not an error here: the raw string goes to the success listener
     * instead, still as type 18.
     */
    internal inner class GetProfileByProfileIdCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(18, it)
                    } ?: request.hSuccessListener?.invoke(18, responseString)
                } catch (e: Exception) {
                    // Only an exception thrown by parseResponse reaches this branch, and it is
                    // reported as code 26 with its message.
                    request.hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                request.hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * A null parse result becomes a success with an empty string and type 16. Only a thrown parse
     * exception, or a response that is not a String, ends up as an error.
     */
    internal inner class RenameProfileCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(16, it)
                    } ?: request.hSuccessListener?.invoke(16, "")
                } catch (e: Exception) {
                    request.hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                request.hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Reports type 18, the same number GetProfileByProfileIdCallback uses. A null parse result
     * becomes an empty-string success.
     */
    internal inner class ChangeProfileImageCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(18, it)
                    } ?: request.hSuccessListener?.invoke(18, "")
                } catch (e: Exception) {
                    hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        /**
         * The error mapping matches the other profile callbacks: 27 for ApiException, otherwise 1.
         */
        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Parses like the rename callback but reports type 17, which DeleteProfileCallback also uses.
     */
    internal inner class ChangeProfilePinCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(17, it)
                    } ?: request.hSuccessListener?.invoke(17, "")
                } catch (e: Exception) {
                    hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Reports type 19. A null parse result gives an empty-string success, as in the other change
     * callbacks.
     */
    internal inner class ChangeProfileParentalPinCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(19, it)
                    } ?: request.hSuccessListener?.invoke(19, "")
                } catch (e: Exception) {
                    hErrorListener?.invoke(PSCloudError(Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Forwards the response unchanged, null included, as type 200, with no parsing.
     */
    internal inner class AccessProfileCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            request.hSuccessListener?.invoke(200, response)
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Parses like the rename callback but reports type 17, which it shares with
     * ChangeProfilePinCallback.
     */
    internal inner class DeleteProfileCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            (response as? String)?.let { responseString ->
                try {
                    JsonHelper.parseResponse(responseString)?.let {
                        request.hSuccessListener?.invoke(17, it)
                    } ?: request.hSuccessListener?.invoke(17, "")
                } catch (e: Exception) {
                    // Only the message is wrapped, as in the other parse-failure branches, with
                    // code 26.
                    request.hErrorListener?.invoke(PSCloudError(
                        Throwable(e.localizedMessage), 26, e.localizedMessage))
                }
            } ?: run {
                request.hErrorListener?.invoke(PSCloudError(Throwable(), 0))
            }
        }

        override fun onSdkToken(token: String) {}

        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }

    /**
     * Forwards the response unchanged as type 12, the same number the two create callbacks use. It
     * is created in getAllProfilesMediaMUser.
     */
    internal inner class GetAllProfilesCallback(private val request: PMediaMCloudLoginRequest) :
        SdkResponseListener {
        override fun onSdkResponse(response: Any?) {
            request.hSuccessListener?.invoke(12, response)
        }

        override fun onSdkToken(token: String) {}

        /**
         * ApiException becomes 27 with its message; every other throwable becomes 1 with no
         * message.
         */
        override fun onSdkError(t: Throwable) {
            when (t) {
                is ApiException -> {
                    request.hErrorListener?.invoke(
                        PSCloudError(
                            t, 27,
                            t.message
                        )
                    )
                }
                else -> {
                    request.hErrorListener?.invoke(PSCloudError(t, 1))
                }
            }
        }
    }
}
