package io.nn.neun

/**
 * More media-management URL builders under the names the decompiled request bodies call; each is
 * the ApiEndpoints builder of that URL.
 */
object CloudApiUrls {
    @JvmStatic
    fun createProfileUrl(url: String): String = ApiEndpoints.profilesUrl(url)

    @JvmStatic
    fun addFavouriteUrl(url: String): String = ApiEndpoints.favoritesListUrl(url)

    @JvmStatic
    fun addBulkFavouriteUrl(url: String): String = ApiEndpoints.addBulkFavoritesUrl(url)

    @JvmStatic
    fun deleteFavouriteUrl(url: String, favoriteId: String): String = ApiEndpoints.removeFavoriteUrl(url, favoriteId)

    @JvmStatic
    fun addParentalControlCategoryUrl(url: String): String = ApiEndpoints.parentalControlUrl(url)
}
