/*
 * Sends a picked item to the screen that fits its model type. A VodModel starts playing at once
 * through PlayerLauncher, using the movie URL from PurpleSDK. A SeriesModel first fetches its
 * details from the panel and opens SeriesDetailActivity only when they arrive. If the activity is
 * a BaseActivity, its loader covers the wait.
 */
package io.nn.neun

import android.app.Activity
import android.content.Intent
import com.alletec.player.activities.SeriesDetailActivity
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.google.gson.Gson

/** Opens what a picked movie or series leads to. */
object Navigator {
    /**
     * A movie plays in the player; a series has its details (seasons and episodes) read from the
     * panel and opens the series detail screen with them, shared through MovieSeriesViewModel and
     * in the extras BASE_MODEL and TAG_MEDIA_INFO_MODEL. Neither needs the category the item was
     * picked from.
     */
    @JvmStatic
    fun openDetails(activity: Activity, baseModel: BaseModel, categoryId: String?) {
        // Only these two subtypes are handled; any other BaseModel falls through the when and
        // nothing opens.
        when (baseModel) {
            is VodModel -> PlayerLauncher.launch(
                activity, baseModel, null,
                PurpleSDK.getMovieUrl(baseModel.stream_id, baseModel.container_extension) ?: "",
                PSStreamType.VOD, 0, false
            )
            is SeriesModel -> {
                (activity as? BaseActivity)?.showLoading()
                // The loader is hidden on both the response path and the error path; on error the
                // user stays on the current screen.
                PurpleSDK.getSeriesDetails(baseModel.series_id ?: "").onMediaInfoResponse { mediaInfo ->
                    (activity as? BaseActivity)?.hideLoading()
                    // The models are shared before startActivity, and the same two models also
                    // travel in the extras as Gson JSON strings.
                    MovieSeriesViewModel.share(baseModel, mediaInfo)
                    val intent = Intent(activity, SeriesDetailActivity::class.java)
                    intent.putExtra("BASE_MODEL", Gson().toJson(baseModel))
                    intent.putExtra("TAG_MEDIA_INFO_MODEL", Gson().toJson(mediaInfo))
                    activity.startActivity(intent)
                }.onError {
                    (activity as? BaseActivity)?.hideLoading()
                }.execute()
            }
        }
    }
}
