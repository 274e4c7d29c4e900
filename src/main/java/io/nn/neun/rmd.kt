package io.nn.neun

/**
 * The media-management URL builders under the names the decompiled request bodies call; each is
 * the ApiEndpoints builder of that URL.
 */
object rmd {
    /** base + "profiles?profile_id=" + profileId */
    @JvmStatic
    fun H(url: String, profileId: String): String = ApiEndpoints.profileUrl(url, profileId)

    /** base + "profiles/{id}/change_profile_image" */
    @JvmStatic
    fun s(url: String, profileId: String): String = ApiEndpoints.changeProfileImageUrl(url, profileId)

    /** base + "profiles/{id}/change_pin" */
    @JvmStatic
    fun x(url: String, profileId: String): String = ApiEndpoints.changePinUrl(url, profileId)

    /** base + "profiles/{id}/access" */
    @JvmStatic
    fun e(url: String, profileId: String): String = ApiEndpoints.profileAccessUrl(url, profileId)

    /** base + "profiles/delete?profile_id=" + profileId */
    @JvmStatic
    fun B(url: String, profileId: String): String = ApiEndpoints.deleteProfileUrl(url, profileId)

    /** base + "profiles/default" */
    @JvmStatic
    fun E(url: String): String = ApiEndpoints.defaultProfileUrl(url)

    /** base + "parental_control?profile_id=" + profileId */
    @JvmStatic
    fun F(url: String, profileId: String): String = ApiEndpoints.parentalControlProfileUrl(url, profileId)

    /** base + "delete_bulk_favorites" */
    @JvmStatic
    fun I(url: String): String = ApiEndpoints.deleteBulkFavoritesUrl(url)
}
