package com.dorvobex.purplesdk.sdkmodels

import com.google.gson.annotations.SerializedName

/**
 * One DNS the user can pick on the code login form. The title is what the login sends.
 */
data class DnsModel(
    @SerializedName("dns_title")
    var mDnsTitle: String = ""
)
