package io.nn.neun

/**
 * The DNS (panel base URL) that gave a reply, passed with it to onSdkResponseWithDns.
 */
data class DnsInfoModel(
    var dnsUrl: String? = null
)
