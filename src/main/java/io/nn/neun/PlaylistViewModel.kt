/*
 * Holds the list of stored connections in LiveData; fetchPlaylists fills it from the SDK database.
 */
package io.nn.neun

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel

/**
 * The stored playlist connections for the playlist screen.
 */
class PlaylistViewModel : ViewModel() {
    private val playlists = MutableLiveData<List<BaseModel>?>()

    fun getPlaylists(): LiveData<List<BaseModel>?> = playlists

    fun fetchPlaylists() {
        // Each call replaces the whole list with what the callback delivers, null included.
        PurpleSDK.getDb().connection().getAllConnections { playlists.value = it }
    }
}
