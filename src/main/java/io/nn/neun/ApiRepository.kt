package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The media-management API side: the database its replies are logged and saved in, and the scope
 * its requests run on.
 */
class ApiRepository(@JvmField val database: PSDatabase) {
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
