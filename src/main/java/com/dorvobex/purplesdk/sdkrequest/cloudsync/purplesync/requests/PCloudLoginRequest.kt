/*
 * Builds and starts five cloud account requests: login, register, forgot password, reset password
 * and change password. Each nested builder collects its inputs and two listeners. Its execute()
 * copies the inputs into a CloudCredentials and a fresh PCloudLoginRequest, hands over the
 * listeners, and calls the matching private method. That method checks the required credentials
 * and then either invokes the matching request object with this instance or reports error code 6.
 * The callbacks in this package read hSuccessListener and hErrorListener back from the request, so
 * the listeners must be set before the private method runs, as execute() does.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.builders.PCloudLoginRequestBuilder
import io.nn.neun.ApiService
import io.nn.neun.CloudCredentials
import io.nn.neun.JsonHelper
import org.koin.core.component.KoinComponent
import io.nn.neun.safeLet2
import io.nn.neun.safeLet3

class PCloudLoginRequest : KoinComponent {
    /**
     * Receives every failure as a PSCloudError. When it is null, both the missing-credential
     * checks below and the callbacks drop errors silently.
     */
    internal var hErrorListener: ((PSCloudError) -> Unit)? = null
    /**
     * Called with an Int code and a String payload; the callbacks in this package pass 1, 4, 6, 7
     * or 8 depending on the flow.
     */
    internal var hSuccessListener: ((Int, String) -> Unit)? = null

    // Resolved through Koin on first use.
    val psCloudApiRepository: ApiService by lazy {
        // The as cast throws ClassCastException on first access if the resolver returns anything
        // other than an ApiService. lazy caches the result per instance, and each execute() builds
        // a new PCloudLoginRequest, so the lookup repeats for every request.
        LoginRepositoryResolver(this).invoke() as ApiService
    }

    /**
     * Collects email and password for a login. loginCloudUser needs both, so leaving either unset
     * ends in error 6 instead of a LoginRequest call.
     */
    class LoginCloudUserBuilder : PCloudLoginRequestBuilder {

        private var email: String? = null
        private var password: String? = null
        private var hSuccessListener: ((Int, String) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setEmail(email: String): LoginCloudUserBuilder {
            // A value that JsonHelper.isEmpty rejects is dropped without error, leaving the
            // previous value, or null, in place.
            if (JsonHelper.isEmpty(email)) return this
            this.email = email
            return this
        }

        fun setPassword(password: String): LoginCloudUserBuilder {
            if (JsonHelper.isEmpty(password)) return this
            this.password = password
            return this
        }

        override fun onSuccessResponse(listener: (Int, String) -> Unit): LoginCloudUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (PSCloudError) -> Unit): LoginCloudUserBuilder {
            this.hErrorListener = listener
            return this
        }

        /**
         * Each call builds a new CloudCredentials and PCloudLoginRequest, so calling it twice
         * starts two independent requests. Listener changes made on the builder afterwards don't
         * reach a request already started.
         */
        fun execute() {
            val credentials = CloudCredentials()
            credentials.email = email
            credentials.password = password

            PCloudLoginRequest().apply {
                // The label is required: inside apply the bare name resolves to the new request's
                // field, so without it the line would assign that null field to itself.
                hSuccessListener = this@LoginCloudUserBuilder.hSuccessListener
                hErrorListener = this@LoginCloudUserBuilder.hErrorListener
                loginCloudUser(credentials)
            }
        }
    }

    /**
     * Registration needs all four fields. Each setter ignores empty input, so a skipped or empty
     * name leads to error 6 at execute time.
     */
    class RegisterCloudUserBuilder : PCloudLoginRequestBuilder {

        private var firstName: String? = null
        private var lastName: String? = null
        private var email: String? = null
        private var password: String? = null
        private var hSuccessListener: ((Int, String) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setEmail(email: String): RegisterCloudUserBuilder {
            if (JsonHelper.isEmpty(email)) return this
            this.email = email
            return this
        }

        fun setFirstName(firstName: String): RegisterCloudUserBuilder {
            if (JsonHelper.isEmpty(firstName)) return this
            this.firstName = firstName
            return this
        }

        fun setLastName(lastName: String): RegisterCloudUserBuilder {
            if (JsonHelper.isEmpty(lastName)) return this
            this.lastName = lastName
            return this
        }

        fun setPassword(password: String): RegisterCloudUserBuilder {
            if (JsonHelper.isEmpty(password)) return this
            this.password = password
            return this
        }

        override fun onSuccessResponse(listener: (Int, String) -> Unit): RegisterCloudUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (PSCloudError) -> Unit): RegisterCloudUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val credentials = CloudCredentials()
            credentials.firstName = firstName
            credentials.lastName = lastName
            credentials.email = email
            credentials.password = password

            PCloudLoginRequest().apply {
                hSuccessListener = this@RegisterCloudUserBuilder.hSuccessListener
                hErrorListener = this@RegisterCloudUserBuilder.hErrorListener
                registerCloudUser(credentials)
            }
        }
    }

    /**
     * Only an email is collected; forgetPasswordCloudUser also needs apiKey, which is read from
     * CloudCredentials because none of these builders sets it.
     */
    class ForgetPasswordCloudUserBuilder : PCloudLoginRequestBuilder {

        private var email: String? = null
        private var hSuccessListener: ((Int, String) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setEmail(email: String): ForgetPasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(email)) return this
            this.email = email
            return this
        }

        override fun onSuccessResponse(listener: (Int, String) -> Unit): ForgetPasswordCloudUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (PSCloudError) -> Unit): ForgetPasswordCloudUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val credentials = CloudCredentials()
            credentials.email = email

            PCloudLoginRequest().apply {
                hSuccessListener = this@ForgetPasswordCloudUserBuilder.hSuccessListener
                hErrorListener = this@ForgetPasswordCloudUserBuilder.hErrorListener
                forgetPasswordCloudUser(credentials)
            }
        }
    }

    /**
     * The new and confirm passwords are passed through unchanged; nothing in this class compares
     * them.
     */
    class ResetPasswordCloudUserBuilder : PCloudLoginRequestBuilder {

        private var email: String? = null
        private var newPassword: String? = null
        private var confirmPassword: String? = null
        private var hSuccessListener: ((Int, String) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setConfirmPassword(confirmPassword: String): ResetPasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(confirmPassword)) return this
            this.confirmPassword = confirmPassword
            return this
        }

        fun setNewPassword(newPassword: String): ResetPasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(newPassword)) return this
            this.newPassword = newPassword
            return this
        }

        fun setEmail(email: String): ResetPasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(email)) return this
            this.email = email
            return this
        }

        override fun onSuccessResponse(listener: (Int, String) -> Unit): ResetPasswordCloudUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (PSCloudError) -> Unit): ResetPasswordCloudUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val credentials = CloudCredentials()
            credentials.email = email
            credentials.newPassword = newPassword
            credentials.confirmPassword = confirmPassword

            PCloudLoginRequest().apply {
                hSuccessListener = this@ResetPasswordCloudUserBuilder.hSuccessListener
                hErrorListener = this@ResetPasswordCloudUserBuilder.hErrorListener
                resetPasswordCloudUser(credentials)
            }
        }
    }

    /**
     * Unlike reset, change password takes no email; changePasswordCloudUser requires the current
     * and new passwords plus the apiKey.
     */
    class ChangePasswordCloudUserBuilder : PCloudLoginRequestBuilder {
        private var currentPassword: String? = null
        private var newPassword: String? = null
        private var hSuccessListener: ((Int, String) -> Unit)? = null
        private var hErrorListener: ((PSCloudError) -> Unit)? = null

        fun setCurrentPassword(currentPassword: String): ChangePasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(currentPassword)) return this
            this.currentPassword = currentPassword
            return this
        }

        fun setNewPassword(newPassword: String): ChangePasswordCloudUserBuilder {
            if (JsonHelper.isEmpty(newPassword)) return this
            this.newPassword = newPassword
            return this
        }

        override fun onSuccessResponse(listener: (Int, String) -> Unit): ChangePasswordCloudUserBuilder {
            this.hSuccessListener = listener
            return this
        }

        override fun onErrorResponse(listener: (PSCloudError) -> Unit): ChangePasswordCloudUserBuilder {
            this.hErrorListener = listener
            return this
        }

        fun execute() {
            val credentials = CloudCredentials()
            credentials.currentPassword = currentPassword
            credentials.newPassword = newPassword

            PCloudLoginRequest().apply {
                hSuccessListener = this@ChangePasswordCloudUserBuilder.hSuccessListener
                hErrorListener = this@ChangePasswordCloudUserBuilder.hErrorListener
                changePasswordCloudUser(credentials)
            }
        }
    }

    /**
     * This method is private but still callable from the nested builders, because Kotlin lets
     * nested classes use the outer class's private members.
     */
    private fun loginCloudUser(credentials: CloudCredentials) {
        // The ?: branch runs whenever safeLet3 yields null. It reports error 6 and uses the same
        // message as both the Throwable text and the detail.
        safeLet3(credentials.apiKey, credentials.email, credentials.password) { apiKey, email, password ->
            LoginRequest(this).invoke(apiKey, email, password)
        } ?: run {
            hErrorListener?.let { hErrorListener ->
                hErrorListener.invoke(PSCloudError(IllegalStateException("Do not forget to pass required credential"), 6, "Do not forget to pass required credential"))
            }
        }
    }


    /**
     * The five values are checked with plain != null tests, which also smart-cast the locals for
     * invoke. The if expression is null when any value is missing, or when invoke itself returns
     * null, and either way the elvis run reports error 6.
     */
    private fun registerCloudUser(credentials: CloudCredentials) {
        // The properties are copied into locals first because CloudCredentials properties are
        // mutable, and the compiler cannot smart-cast them directly.
        val apiKey = credentials.apiKey
        val firstName = credentials.firstName
        val lastName = credentials.lastName
        val email = credentials.email
        val password = credentials.password

        (if (apiKey != null && firstName != null && lastName != null && email != null && password != null) {
            RegisterUserRequest(this).invoke(apiKey, firstName, lastName, email, password)
        } else {
            null
        }) ?: run {
            hErrorListener?.let { hErrorListener ->
                hErrorListener.invoke(PSCloudError(IllegalStateException("Do not forget to pass required credential"), 6, "Do not forget to pass required credential"))
            }
        }
    }

    /**
     * Needs only apiKey and email; it follows the same null-to-error-6 rule as the other flows.
     */
    private fun forgetPasswordCloudUser(credentials: CloudCredentials) {
        safeLet2(credentials.apiKey, credentials.email) { apiKey, email ->
            ForgetPasswordRequest(this).invoke(apiKey, email)
        } ?: run {
            hErrorListener?.let { hErrorListener ->
                hErrorListener.invoke(PSCloudError(IllegalStateException("Do not forget to pass required credential"), 6, "Do not forget to pass required credential"))
            }
        }
    }

    /**
     * The value from setNewPassword goes in the password position of ResetPasswordRequest,
     * followed by the confirmation.
     */
    private fun resetPasswordCloudUser(credentials: CloudCredentials) {
        val apiKey = credentials.apiKey
        val email = credentials.email
        val password = credentials.newPassword
        val confirmPassword = credentials.confirmPassword

        (if (apiKey != null && email != null && password != null && confirmPassword != null) {
            ResetPasswordRequest(this).invoke(apiKey, email, password, confirmPassword)
        } else {
            null
        }) ?: run {
            hErrorListener?.let { hErrorListener ->
                hErrorListener.invoke(PSCloudError(IllegalStateException("Do not forget to pass required credential"), 6, "Do not forget to pass required credential"))
            }
        }
    }

    /**
     * Example: calling setCurrentPassword with a value that isEmpty rejects, then setNewPassword,
     * leaves currentPassword null. The credentials reach this method with only newPassword set,
     * and the fallback reports code 6.
     */
    private fun changePasswordCloudUser(credentials: CloudCredentials) {
        safeLet3(credentials.apiKey, credentials.currentPassword, credentials.newPassword) { apiKey, currentPassword, newPassword ->
            ChangePasswordRequest(this).invoke(apiKey, currentPassword, newPassword)
        } ?: run {
            hErrorListener?.let { hErrorListener ->
                hErrorListener.invoke(PSCloudError(IllegalStateException("Do not forget to pass required credential"), 6, "Do not forget to pass required credential"))
            }
        }
    }
}
