/*
 * Handles the result of the check-ip step of a MAC-key login and starts the next step. Only
 * onSdkError and onSdkResponse act; every other callback kind is ignored.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import io.nn.neun.DnsInfoModel
import io.nn.neun.LoginState
import io.nn.neun.SdkCallback
import io.nn.neun.UrlRequest
import java.io.InputStream
import java.util.ArrayList

/**
 * The check-ip reply of a MAC-key login (LoginCheckIpAction). Once the device is online, its MAC
 * address and the key are posted to the MAC portal by LoginMacKeyPlaylistFetcher.
 */
class MacKeyCheckIpCallback(
    private val loginRequest: PSLoginRequest,
    private val loginState: LoginState,
    private val macKey: String,
    private val appName: String
) : SdkCallback {
    override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
    }

    override fun onSdkError(t: Throwable) {
        // A failed check ends the login with error type 1 through notifyError, and the MAC portal
        // is not contacted.
        loginRequest.notifyError(t, 1)
    }

    override fun onSdkResponse(response: Any?) {
        // The reply's content is not read, so any response counts as online. A new UrlRequest
        // supplies this device's MAC address to send with the key.
        LoginMacKeyPlaylistFetcher(loginRequest, loginState).invoke(UrlRequest().deviceInfo.getMacAddress(), macKey)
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
