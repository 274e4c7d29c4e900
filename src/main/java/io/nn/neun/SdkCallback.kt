/*
 * Extends SdkResponseListener with reply shapes beyond plain text: categories, a byte stream, a
 * reply tied to a DNS, and a VPN model.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.VpnModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.CategoryModel
import java.io.InputStream
import java.util.ArrayList

/**
 * What SdkRepository reports back to a request. Each call reports through the one method that
 * fits its reply; the others stay silent (a callback overrides those it receives).
 */
interface SdkCallback : SdkResponseListener {
    fun onSdkCategory(categories: ArrayList<CategoryModel>) {}

    /**
     * Read the stream fully before returning, because fetchPageTask closes it afterwards.
     */
    fun onSdkResponseInInputStream(inputStream: InputStream) {}

    fun onSdkResponseWithDns(response: Any?, dnsInfoModel: DnsInfoModel) {}

    fun onSdkVpnResponse(vpn: VpnModel) {}
}
