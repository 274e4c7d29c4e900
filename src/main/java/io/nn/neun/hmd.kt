package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * The media-management repository as the decompiled request bodies type it; c is its scope.
 */
open class hmd(database: PSDatabase, service: PsApiInterface) : ApiRepository(database, service) {
    @JvmField
    val c: CoroutineScope = scope
}
