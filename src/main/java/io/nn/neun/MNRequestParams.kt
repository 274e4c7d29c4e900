/*
 * Carries the inputs of one media-management cloud request as mutable fields that a request
 * builder sets one by one. Every field except m_baseURL starts as null or false, so a builder
 * needs to set only what its request uses.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.cloudsync.mediamanagement.BulkFavouriteRequest
import com.dorvobex.purplesdk.sdknums.PSContentType

/**
 * The values of one media-management request, filled by a builder of PMediaMCloudLoginRequest or
 * PMediaMCloudPlaylistRequest. m_baseURL starts as PurpleSDK's userMediaDataBaseUrl (null while
 * that is empty), since most builders do not set it.
 */
class MNRequestParams {
    /**
     * The SDK value is read once, when the object is built. A base URL changed in PurpleSDK
     * afterwards is not seen by params that already exist.
     */
    var m_baseURL: String? = PurpleSDK.getUserMediaDataBaseUrl().ifEmpty { null }
    var m_userName: String? = null
    var m_password: String? = null
    var m_playlistId: String? = null
    var m_profileName: String? = null
    var m_profileImage: String? = null
    var m_parentalPin: String? = null
    var m_profileId: String? = null
    var m_newProfileImage: String? = null
    var m_newPin: String? = null
    var m_newParentalPin: String? = null

    @JvmField
    var m_pin: String? = null

    @JvmField
    var m_deviceId: String? = null

    var m_contentType: PSContentType? = null
    var m_contentId: String? = null
    var m_contentUrl: String? = null
    var m_favName: String? = null
    var m_favoriteId: String? = null
    var m_isSeries: Boolean = false
    var m_bulkFavourite: BulkFavouriteRequest? = null
    var m_favList: List<String>? = null
    var m_categoryId: String? = null
    var m_categoryName: String? = null
    var m_lock: Boolean = false
    var m_hide: Boolean = false

    /** Whether a fetched list also replaces the local favourite flags. */
    var resetLocal: Boolean? = false
}
