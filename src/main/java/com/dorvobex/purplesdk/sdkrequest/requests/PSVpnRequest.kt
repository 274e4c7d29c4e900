/*
 * Fetches a VPN server list through SdkRepository.requestUrl. VpnBuilder collects the URL and
 * listeners, and execute wraps the listeners in a VpnCallback that the repository calls back with
 * the raw reply. onSdkResponse parses the reply with Gson and passes the model to
 * onSdkVpnResponse, and any parse failure is routed to onSdkError instead.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import com.dorvobex.purplesdk.sdkrequest.builders.PSVpnRequestBuilder
import com.google.gson.Gson
import io.nn.neun.DnsInfoModel
import io.nn.neun.SdkCallback
import io.nn.neun.SdkRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.io.InputStream
import java.util.ArrayList

/**
 * Loads a VPN server list, {"vpn": [{name, country, url, username, password}]}, from the caller's
 * URL. The servers go to onResponse on the main thread; a failed request or a reply that is not
 * such a list is error 1.
 */
class PSVpnRequest : KoinComponent {
    private val psApiRepository: SdkRepository by lazy { get<SdkRepository>() }

    class VpnBuilder(private val url: String) : PSVpnRequestBuilder {
        private var hSuccessListener: ((ArrayList<VPN>) -> Unit)? = null
        private var hErrorListener: ((PSError) -> Unit)? = null

        override fun onResponse(callback: (ArrayList<VPN>) -> Unit): VpnBuilder {
            hSuccessListener = callback
            return this
        }

        override fun onError(callback: (PSError) -> Unit): VpnBuilder {
            hErrorListener = callback
            return this
        }

        /**
         * A PSVpnRequest is created only to reach its Koin-resolved repository. The listeners are
         * captured at this point, so later builder calls do not reach a request already sent.
         */
        fun execute() {
            PSVpnRequest().psApiRepository.requestUrl(VpnCallback(hSuccessListener, hErrorListener), url)
        }
    }

    private class VpnCallback(
        private val hSuccessListener: ((ArrayList<VPN>) -> Unit)?,
        private val hErrorListener: ((PSError) -> Unit)?
    ) : SdkCallback {
        /**
         * The category, stream, DNS and token callbacks belong to SdkCallback but carry nothing
         * this request uses, so they are left empty.
         */
        override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
        }

        override fun onSdkError(t: Throwable) {
            hErrorListener?.let { listener -> launchOnMain { ErrorNotifier.notify(error = t, type = 1, listener = listener) } }
        }

        override fun onSdkResponse(response: Any?) {
            val vpn = try {
                // A reply that is not a String, or that Gson parses to null, throws here. The cast
                // and !! turn both cases into the error path.
                Gson().fromJson(response as String, VpnModel::class.java)!!
            } catch (e: Exception) {
                onSdkError(e)
                // Returning here ends the method, so a failed parse never reaches the success
                // listener.
                return
            }
            onSdkVpnResponse(vpn)
        }

        override fun onSdkResponseInInputStream(inputStream: InputStream) {
        }

        override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {
        }

        override fun onSdkToken(token: String) {
        }

        override fun onSdkVpnResponse(vpn: VpnModel) {
            // Only the list inside the model is passed on, posted to the main thread. Nothing
            // happens if no success listener is set.
            hSuccessListener?.let { listener -> launchOnMain { listener(vpn.vpn) } }
        }
    }
}
