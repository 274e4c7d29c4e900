/*
 * Maps the app_mode string from PSData's config to a PSCodeModeConfigurations describing which
 * login inputs to show. MacKey, Activate, CodeLogin and unknown modes each set one flag. M3U
 * clears playlist-name and DNS selection, and OneStream and Xstream derive both from auto_login,
 * multi_profile and server_selection.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdknums.PSCodeModeConfigurations
import io.nn.neun.PSData
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

 class PSCodeModeConfigurationsRequest : KoinComponent {
    private val psData: PSData by lazy { get<PSData>() }

    fun init(): PSCodeModeConfigurations {
        val config = psData.config
        val output =PSCodeModeConfigurations()
        // The match is on the exact, case-sensitive string, so any spelling other than those
        // listed falls through to isUniversal.
        when(config.app_mode){
            "MacKey" -> {
                output.isMacKey=true
            }
            "Activate" -> {
                output.isActivateDevice=true
            }
            "OneStream", "Xstream" -> {
                output.run{
                    // Conditions are tried in order and the first match wins. With auto_login,
                    // multi_profile and server_selection all true, the second branch sets
                    // isPlaylistName true and isDnsSelection false, even though server selection
                    // is on.
                    if (config.auto_login && !config.multi_profile && !config.server_selection) {
                        isPlaylistName=false
                        isDnsSelection=false
                    } else if (config.auto_login && config.multi_profile) {
                        isPlaylistName=true
                        isDnsSelection=false
                    } else if (config.multi_profile && config.server_selection) {
                        isPlaylistName=true
                        isDnsSelection=true
                    } else if (!config.multi_profile && config.server_selection) {
                        isPlaylistName=false
                        isDnsSelection=true
                    } else if ((!config.auto_login && !config.multi_profile && config.server_selection)) {
                        isPlaylistName=false
                        isDnsSelection=true
                    } else {
                        isPlaylistName=false
                        isDnsSelection=false
                    }
                }
            }
            "M3U" -> {
                output.isPlaylistName=false
                output.isDnsSelection=false
            }
            "CodeLogin" -> {
                output.isLoginCode=true
            }
            else -> {
                output.isUniversal=true
            }
        }
        return output
    }
}
