/*
 * Wraps three SDK loads in LiveData for the splash screen to observe. Each load writes its result
 * into a private MutableLiveData, which is exposed read-only through the matching accessor.
 */
package io.nn.neun

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel

/**
 * The splash screen's loads: the remote config (from SdkSettings.configUrl) and the stored
 * connections. Nothing starts a download on its own: the download stream posts only through
 * retryDownload, with the current connection once there is one.
 */
class SplashViewModel : ViewModel() {
    /**
     * Stays unset until loadConfig answers, so observers see nothing before then, and null only
     * after a failed load.
     */
    private val config = MutableLiveData<ConfigModel?>()
    private val connections = MutableLiveData<List<ConnectionInfoModel>>()
    private val download = MutableLiveData<ConnectionInfoModel?>()

    fun configLiveData(): LiveData<ConfigModel?> = config

    fun connectionsLiveData(): LiveData<List<ConnectionInfoModel>> = connections

    fun downloadLiveData(): LiveData<ConnectionInfoModel?> = download

    /** Posts the config, or null when it cannot be loaded. */
    fun loadConfig() {
        PurpleSDK.getConfigFromAPI(SdkSettings.configUrl)
            .onResponse { config.value = it }
            .onError { config.value = null }
            .execute()
    }

    /**
     * The database callback delivers every stored connection in a single list.
     */
    fun loadConnections() {
        PurpleSDK.getDb().connection().getAllConnections { connections.value = it }
    }

    fun retryDownload(activity: Activity) {
        // When the SDK has no current connection nothing is posted, and observers of the download
        // stream are not called.
        PurpleSDK.getConnection()?.let { download.value = it }
    }
}
