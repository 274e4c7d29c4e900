/*
 * Mutable holder for one login's credentials and connection facts; every field starts null, or
 * false for isUpdateConnection, until the caller sets it.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdknums.PSConnectionType
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType

/**
 * The credentials and connection facts of one login or re-auth, filled by the request and read by
 * SdkRepository. host is the panel URL under the name the repository uses.
 */
class AuthParams {
    var playlistName: String? = null
    var connectionType: PSConnectionType? = null
    var domainUrl: String? = null
    var username: String? = null
    var password: String? = null
    var loginType: PSLoginType? = null
    var playlistType: PSPlaylistType? = null
    var loginCode: String? = null
    var playlistId: String? = null
    var isUpdateConnection: Boolean = false
    var token: String? = null

    /**
     * host keeps no value of its own: reading or writing it reads or writes domainUrl, so the two
     * can never differ.
     */
    var host: String?
        get() = domainUrl
        set(value) {
            domainUrl = value
        }
}
