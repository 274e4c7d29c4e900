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

    @JvmStatic
    var activateDeviceUrl: String = ""

    @JvmStatic
    var activateDeviceListUrl: String = ""

    /** Countly server and app key; Countly is not started while the server is empty. */
    @JvmStatic
    var countlyServerUrl: String = ""

    @JvmStatic
    var countlyAppKey: String = ""
}
