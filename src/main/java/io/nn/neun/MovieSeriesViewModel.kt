package io.nn.neun

import androidx.lifecycle.ViewModel
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.MediaInfoModel

/**
 * The movie or series being shown and its details. Each screen gets its own instance, but the
 * content itself is shared by the whole app: the screen that picks an item sets it and the series
 * detail and player screens read it.
 */
class MovieSeriesViewModel : ViewModel() {
    var selectedModel: BaseModel?
        get() = sharedSelectedModel
        set(value) {
            sharedSelectedModel = value
        }

    var mediaInfo: MediaInfoModel?
        get() = sharedMediaInfo
        set(value) {
            sharedMediaInfo = value
        }

    /** Set when the content had to be restored from the intent; the screen then closes on resume. */
    var shouldFinish = false

    val isTvMode: Boolean
        get() = AppData.isTvDevice()

    /** 1-Stream episodes carry their own playing links; other panels build the URL from the id. */
    val useDirectLinks: Boolean
        get() = AppData.isOneStream()

    fun getMediaInfoModel(): MediaInfoModel? = mediaInfo

    fun getAdapterType(): Boolean = isTvMode

    fun isOsLinkSource(): Boolean = useDirectLinks

    fun usesPlayingLinks(): Boolean = useDirectLinks

    companion object {
        private var sharedSelectedModel: BaseModel? = null
        private var sharedMediaInfo: MediaInfoModel? = null
    }
}
