/*
 * Exposes a read-only LiveData of refresh records and fills it on demand. loadRefreshData asks the
 * SDK database for the records and assigns them with setValue, which LiveData allows only on the
 * main thread.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.entity_models.RefreshDataModel

/**
 * When each stream type of the current connection was last fetched, for the fetch screen.
 */
class FetchViewModel : ViewModel() {
    private val refreshData = MutableLiveData<List<RefreshDataModel>?>()

    /**
     * Observers get nothing until the first load finishes. A null list from the SDK is passed on
     * as is.
     */
    fun refreshDataList(): LiveData<List<RefreshDataModel>?> = refreshData

    fun loadRefreshData() {
        PurpleSDK.getDb().refreshData().getRefreshData { refreshData.value = it }
    }
}
