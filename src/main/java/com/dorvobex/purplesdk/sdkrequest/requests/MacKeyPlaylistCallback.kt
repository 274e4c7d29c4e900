/*
 * Receives the MAC portal's reply and hands it to the login request. Only errors and plain
 * responses act; every other callback kind is ignored.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import io.nn.neun.DnsInfoModel
import io.nn.neun.LoginState
import io.nn.neun.SdkCallback
import java.io.InputStream
import java.util.ArrayList

/**
 * The MAC portal's answer (LoginMacKeyPlaylistFetcher): the playlist the key is linked to, stored
 * like every portal login. A key bound to another device is refused (2).
 */
class MacKeyPlaylistCallback(
    private val loginRequest: PSLoginRequest,
    private val loginState: LoginState
) : SdkCallback {
    override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
    }

    override fun onSdkError(t: Throwable) {
        // Errors here go to notifyFailure, not to notifyError with a type code as in the check-ip
        // step.
        loginRequest.notifyFailure(t)
    }

    override fun onSdkResponse(response: Any?) {
        // savePortalPlaylist gets the raw reply text. A reply that is not a String fails this cast
        // with ClassCastException.
        loginRequest.savePortalPlaylist(response as String, loginState, true)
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
