/*
 * Keeps the server addresses in one process-wide object whose properties are plain mutable vars,
 * so the value assigned last is what every later reader gets; nothing here checks a value.
 * @JvmStatic turns each getter and setter into a static method, so Java code reads and assigns
 * them without going through the object instance. Where a comment says a base ends in "/", a
 * replacement should keep that form.
 */
package io.nn.neun

/**
 * Addresses of the servers the SDK reaches on its own, besides the panels the user types. The app
 * or a test may point each one elsewhere before the first call that uses it.
 */
object SdkSettings {
    /** Answers the device's public IP as plain text (MAC-key login). */
    @JvmStatic
    var checkIpUrl: String = "https://checkip.justwatch.com/"

    /** The remote config the app passes to PurpleSDK.getConfigFromAPI. */
    @JvmStatic
    var configUrl: String = ""

    /** Login portals: a login code is appended to codeLoginUrl; the others take query parameters. */
    @JvmStatic
    var codeLoginUrl: String = ""

    @JvmStatic
    var userIdPinUrl: String = ""

    @JvmStatic
    var userIdPinRegisterUrl: String = ""

    /** The QR register: registers a new login code for the QR login. */
    @JvmStatic
    var qrCodeRegisterUrl: String = ""

    /** The MAC-key portal the MAC-key login posts its form to. */
    @JvmStatic
    var macKeyUrl: String = ""

    @JvmStatic
    var activateDeviceUrl: String = ""

    @JvmStatic
    var activateDeviceListUrl: String = ""

    /** Countly server and app key; Countly is not started while the server is empty. */
    @JvmStatic
    var countlyServerUrl: String = ""

    /**
     * Read as a pair with countlyServerUrl, so set both together.
     */
    @JvmStatic
    var countlyAppKey: String = ""

    /** TMDB's API (v3, ending in "/"); the key is the caller's. */
    @JvmStatic
    var tmdbBaseUrl: String = "https://api.themoviedb.org/3/"

    /** OMDb's API (ending in "/"); the key is the caller's. */
    @JvmStatic
    var omdbBaseUrl: String = "https://www.omdbapi.com/"

    /** The title store PScrapper searches and fills; its URLs are written against this host. */
    @JvmStatic
    var titleStoreUrl: String = "https://api.nocodebackend.com/"

    /** The IMDb site whose search and episode pages PScrapper reads. */
    @JvmStatic
    var imdbUrl: String = "https://www.imdb.com/"

    /** The subtitle search and download API (OpenSubtitles REST, ending in "/"). */
    @JvmStatic
    var openSubtitlesUrl: String = "https://rest.opensubtitles.org/"
}
