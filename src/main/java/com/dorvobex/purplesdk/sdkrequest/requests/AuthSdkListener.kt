package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import io.nn.neun.AuthParams
import io.nn.neun.DnsInfoModel
import io.nn.neun.SdkCallback
import java.io.InputStream
import java.util.ArrayList

/**
 * Sends a response to handleAuthResponse with an AuthResultHandler and reports every error as type
 * 1. The other callbacks are ignored.
 */
internal class AuthSdkListener(
    private val pSAuthRequest: PSAuthRequest,
    private val builder: AuthParams,
) :
    SdkCallback {
    override fun onSdkCategory(it: ArrayList<CategoryModel>) {
    }

    override fun onSdkResponse(response: Any?) {
        pSAuthRequest.psAuthData.handleAuthResponse(response, builder, AuthResultHandler(pSAuthRequest))
    }

    override fun onSdkResponseInInputStream(it: InputStream) {

    }

    /**
     * SdkException is not treated differently here, unlike the portal login path.
     */
    override fun onSdkError(it: Throwable ) {
        pSAuthRequest.hErrorListener?.let { errorType ->
            ErrorNotifier.notify(error = it, type = 1, listener = errorType)
        }
    }

    override fun onSdkResponseWithDns(response: Any?, list: DnsInfoModel) {

    }

    override fun onSdkToken(token: String) {

    }

    override fun onSdkVpnResponse(vpn: VpnModel) {

    }
}
