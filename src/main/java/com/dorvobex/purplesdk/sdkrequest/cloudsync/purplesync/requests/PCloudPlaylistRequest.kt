/*
 * Holds listeners and a lazily resolved playlist repository; invokeError reports a message to the
 * error listener as code 6.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.purplesync.requests

import com.dorvobex.purplesdk.sdkmodels.PSCloudError
import io.nn.neun.PSCloudPlaylistApiRepository
import org.koin.core.component.KoinComponent

class PCloudPlaylistRequest : KoinComponent {

    //Listeners
    private var hSuccessListener: ((responseTag: Int, response: Any?) -> Unit)? =
        null
    private var hErrorListener: ((PSCloudError) -> Unit)? =
        null


    // Repositories

    private val psCloudPlaylistApiRepository: PSCloudPlaylistApiRepository by lazy {
        // Fetched from the Koin container on first access and kept for the life of this instance.
        getKoin().get<PSCloudPlaylistApiRepository>()
    }



    private fun invokeError(message: String) {
        hErrorListener?.invoke(
            PSCloudError(IllegalStateException(message), 6, message)
        )
    }


}
