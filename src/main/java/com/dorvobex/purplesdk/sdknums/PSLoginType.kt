/*
 * Twelve login methods: M3U, Xtream, OneStream, code, QR code, user id with PIN, device
 * activation, MAC key and DNS logins.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * How a connection was logged in. The name is stored with the connection and sent with the
 * login event.
 */
enum class PSLoginType {
    M3U,
    CODELOGIN,
    ONESTREAM,
    XSTREAM,
    LOGIN_WITH_CODE,
    QR_CODE,
    QR_CODE_REGISTER,
    USER_ID_PIN,
    USER_ID_PIN_REGISTER,
    ACTIVATE_DEVICE,
    MAC_KEY,
    DNS_LOGIN
}
