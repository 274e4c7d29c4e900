/*
 * A plain mutable holder whose six flags all start false. The four plain-name properties have no
 * field of their own, so they always show the current isX value.
 */
package com.dorvobex.purplesdk.sdknums

/**
 * Which login form parts the configured app mode shows. Each flag is set under its isX name and
 * can also be read under the plain name (universal, loginCode, playlistName, dnsSelection).
 */
class PSCodeModeConfigurations {
    /**
     * isMacKey and isActivateDevice have no plain-name reader.
     */
    var isMacKey: Boolean = false
    var isActivateDevice: Boolean = false
    var isPlaylistName: Boolean = false
    var isDnsSelection: Boolean = false
    var isLoginCode: Boolean = false
    var isUniversal: Boolean = false

    val universal: Boolean
        get() = isUniversal

    val loginCode: Boolean
        get() = isLoginCode

    val playlistName: Boolean
        get() = isPlaylistName

    val dnsSelection: Boolean
        get() = isDnsSelection
}
