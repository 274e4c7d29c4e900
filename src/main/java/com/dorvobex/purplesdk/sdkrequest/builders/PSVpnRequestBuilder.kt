/*
 * Declares a chainable builder that registers callbacks receiving either an ArrayList of VPN
 * entries or a PSError.
 */
package com.dorvobex.purplesdk.sdkrequest.builders

import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.VPN

public interface PSVpnRequestBuilder {
    public fun onResponse(callback: (servers: ArrayList<VPN>) -> Unit): PSVpnRequestBuilder
    public fun onError(callback: (error: PSError) -> Unit): PSVpnRequestBuilder
}
