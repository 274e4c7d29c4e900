/*
 * Bridges SDK callbacks back to a PSAuthRequest for one set of AuthParams. A plain response goes,
 * with those params, to the request's AppSession.handleAuthResponse along with a new
 * AuthResultHandler for the same request, and an error goes to the request's error listener. Every
 * other callback is ignored.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import io.nn.neun.AuthParams
import io.nn.neun.DnsInfoModel
import io.nn.neun.SdkCallback
import java.io.InputStream
import java.util.ArrayList

internal class AuthSdkListener(
    private val authRequest: PSAuthRequest,
    private val authParams: AuthParams,
) :
    SdkCallback {
    override fun onSdkCategory(categories: ArrayList<CategoryModel>) {
    }

    override fun onSdkResponse(response: Any?) {
        authRequest.psAuthData.handleAuthResponse(response, authParams, AuthResultHandler(authRequest))
    }

    override fun onSdkResponseInInputStream(inputStream: InputStream) {

    }

    override fun onSdkError(t: Throwable ) {
        // With no error listener set, the error is dropped.
        authRequest.hErrorListener?.let { listener ->
            ErrorNotifier.notify(error = t, type = 1, listener = listener)
        }
    }

    override fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {

    }

    override fun onSdkToken(token: String) {

    }

    override fun onSdkVpnResponse(vpn: VpnModel) {

    }
}
