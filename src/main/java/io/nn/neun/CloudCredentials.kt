/*
 * A mutable holder for the fields of one cloud account request. Every field starts null except
 * apiKey, which is read from PurpleSDK once per instance and becomes null when that URL is empty.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkcore.PurpleSDK

/**
 * The values of one Purple cloud account call (PCloudLoginRequest). apiKey is the base URL of the
 * cloud user API; no builder sets it, so it starts as PurpleSDK's purpleUserBaseUrl (null while
 * that is empty, which the request reports as a missing value).
 */
class CloudCredentials {
    var apiKey: String? = PurpleSDK.getPurpleUserBaseUrl().ifEmpty { null }
    var email: String? = null
    var password: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var newPassword: String? = null
    var confirmPassword: String? = null
    var currentPassword: String? = null
}
