package io.nn.neun

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The media-management repository Koin serves (as ApiRepository).
 * The profile jobs of PMediaMCloudLoginRequest start through its start calls (the request package
 * runs each job's request body, which launches the call on this repository's scope).
 */
class MediaManagementCloudApiRepository(database: PSDatabase, service: PsApiInterface) : ApiRepository(database, service) {
    /** GETs url, the full profiles URL, and hands the reply text to listener. */
    fun startGetAllProfilesRequest(url: String, listener: SdkResponseListener): Job =
        scope.launch { respond(url, listener) { get(url) } }
}
