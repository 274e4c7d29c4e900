/*
 * Sends the app's identifiers to a config URL as a multipart form and turns the JSON reply into a
 * ConfigModel. A caller makes a ConfigRequestBuilder with the URL, sets ids and listeners in any
 * order, and calls execute. The listeners are handed to ConfigCallback at that moment, so one set
 * after execute is not used for that request. ConfigCallback parses, saves and then posts to the
 * success listener, or posts a PSError to the error listener. Both listeners are optional; a
 * missing one drops that outcome silently.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkrequest.builders.PSConfigRequestBuilder
import com.google.gson.Gson
import io.nn.neun.CountlyEvent
import io.nn.neun.DnsInfoModel
import io.nn.neun.PurpleStorage
import io.nn.neun.SdkCallback
import io.nn.neun.SdkRepository
import okhttp3.MultipartBody
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.InputStream
import java.util.ArrayList

/**
 * Loads the app's remote config. The config is stored in PurpleStorage, where getConfig and the
 * code-mode configurations read it, before onResponse gets it on the main thread.
 */
class PSConfigRequest : KoinComponent {
    /**
     * Resolved on first access by PSConfigCountlyResolver. The cast throws ClassCastException if
     * the resolver returns anything but a CountlyEvent.
     */
    val psCountlyEvent: CountlyEvent by lazy { PSConfigCountlyResolver(this).invoke() as CountlyEvent }
    /**
     * Taken from Koin on first use and shared by every builder of this instance, since
     * ConfigRequestBuilder is an inner class.
     */
    private val psApiRepository: SdkRepository by lazy { get<SdkRepository>() }

    /**
     * The ids are posted as form fields with the request; unset ones are sent empty.
     */
    inner class ConfigRequestBuilder(private val url: String) : PSConfigRequestBuilder {
        private var applicationId: String = ""
        private var appCode: String = ""
        /**
         * Sent as the text "true" or "false".
         */
        private var isDebug: Boolean = false
        private var firebaseAppName: String = ""
        private var hSuccessListener: ((ConfigModel) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null

        override fun setApplicationId(applicationId: String): ConfigRequestBuilder {
            this.applicationId = applicationId
            return this
        }

        override fun setAppCode(appCode: String): ConfigRequestBuilder {
            this.appCode = appCode
            return this
        }

        override fun setIsDebug(isDebug: Boolean): ConfigRequestBuilder {
            this.isDebug = isDebug
            return this
        }

        override fun setFirebaseAppName(firebaseAppName: String): ConfigRequestBuilder {
            this.firebaseAppName = firebaseAppName
            return this
        }

        override fun onResponse(callback: (ConfigModel) -> Unit): ConfigRequestBuilder {
            hSuccessListener = callback
            return this
        }

        override fun onError(callback: (PSError) -> Unit): ConfigRequestBuilder {
            hErrorListener = callback
            return this
        }

        /**
         * execute can be called more than once; each call posts again with the values set at that
         * time.
         */
        fun execute() {
            val body = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("application_id", applicationId)
                .addFormDataPart("app_code", appCode)
                .addFormDataPart("is_debug", isDebug.toString())
                .addFormDataPart("firebase_app_name", firebaseAppName)
                .build()
            psApiRepository.sendPost(url, body, null, ConfigCallback(hSuccessListener, hErrorListener))
        }
    }

    /**
     * A reply that is not a config JSON object is reported as error 1, like a failed request.
     */
    private class ConfigCallback(
        private val hSuccessListener: ((ConfigModel) -> Unit)?,
        private val hErrorListener: ((PSError) -> Unit)?
    ) : SdkCallback {
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            // The PSError is built inside launchOnMain, so it is created on the main thread, not
            // on the callback's thread.
            hErrorListener?.let { listener -> launchOnMain { ErrorNotifier.notify(error = t, type = 1, listener = listener) } }
        }

        override fun onSdkResponse(response: Any?) {
            val config = try {
                // A reply that is not a String fails the cast inside the try, so it is reported
                // just like malformed JSON.
                Gson().fromJson(response as String, ConfigModel::class.java)
            } catch (e: Exception) {
                onSdkError(e)
                return
            }
            PurpleStorage.saveConfig(config)
            // Only after the save; without a success listener the config is still stored.
            hSuccessListener?.let { listener -> launchOnMain { listener(config) } }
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
}
