/*
 * Gives callers one entry point to the SDK's local storage, where each accessor hands out a fresh
 * DAO builder wired to a shared IO coroutine scope, the Koin-provided database and the current
 * PSData payload. Connection updates, old-data removal and stream counting are launched as jobs in
 * that same scope and receive the caller's callback, while preference clearing goes straight to
 * PurpleStorage's editor. cancelPendingOperations cancels every job still running in the shared
 * scope, including the ones launched here, without shutting the scope down.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.AppDesignDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.ArchivedDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.CategoryDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.CloudMediaFavouriteDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.CloudPurpleDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.ConnectionDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.EpgDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.EpgDescDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.FavoriteDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.HistoryDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.LiveTvDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.LiveTvForScDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.MediaMUserProfileDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.ParentLockDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.ParentalHiddenControlDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.RecordingScheduleDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.RefreshDataDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.SeriesDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.SubtitleDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.VodDaoBuilder
import com.dorvobex.purplesdk.sdkdatabase.dao_builder.XstreamUserInfoDaoBuilder
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import io.nn.neun.PSData
import io.nn.neun.PrefKey
import io.nn.neun.PurpleStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PSDbRequest : KoinComponent {

    /**
     * SupervisorJob keeps one failed job from cancelling its siblings or the scope itself, so
     * later launches still run after an error; Dispatchers.IO keeps database work off the caller's
     * thread.
     */
    private val dbScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Resolved from Koin on first access rather than at construction, so an instance can exist
     * before the database is registered.
     */
    internal val psDatabase by lazy { this.get<PSDatabase>() }
    internal val psData by lazy { this.get<PSData>() }

    /**
     * Each call builds a new builder, and psData.data is read at call time, so a builder sees the
     * value current when it was requested, not a later one.
     */
    fun liveTv() = LiveTvDaoBuilder(dbScope, psDatabase, psData.data)
    fun epg() = EpgDaoBuilder(dbScope, psDatabase, psData.data)
    fun epgDesc() = EpgDescDaoBuilder(dbScope, psDatabase, psData.data)
    fun archived() = ArchivedDaoBuilder(dbScope, psDatabase, psData.data)
    fun subtitle() = SubtitleDaoBuilder(dbScope, psDatabase, psData.data)
    fun category() = CategoryDaoBuilder(dbScope, psDatabase, psData.data)
    fun vod() = VodDaoBuilder(dbScope, psDatabase, psData.data)
    fun series() = SeriesDaoBuilder(dbScope, psDatabase, psData.data)
    fun appDesign() = AppDesignDaoBuilder(dbScope, psDatabase, psData.data)
    fun parentalHiddenControl() = ParentalHiddenControlDaoBuilder(dbScope, psDatabase, psData.data)
    fun parentalLock() = ParentLockDaoBuilder(dbScope, psDatabase, psData.data)
    fun mediaMUserProfile() = MediaMUserProfileDaoBuilder(dbScope, psDatabase, psData.data)
    fun cloudPurple() = CloudPurpleDaoBuilder(dbScope, psDatabase, psData.data)
    fun cloudMediaFavourite() = CloudMediaFavouriteDaoBuilder(dbScope, psDatabase, psData.data)
    fun recordingSchedule() = RecordingScheduleDaoBuilder(dbScope, psDatabase, psData.data)
    fun xstreamUserInfo() = XstreamUserInfoDaoBuilder(dbScope, psDatabase, psData.data)
    fun history() = HistoryDaoBuilder(dbScope, psDatabase, psData.data)
    fun favorite() = FavoriteDaoBuilder(dbScope, psDatabase, psData.data)
    fun liveTvForSc() = LiveTvForScDaoBuilder(dbScope, psDatabase, psData.data)
    fun connection() = ConnectionDaoBuilder(dbScope, psDatabase, psData.data)
    fun refreshData() = RefreshDataDaoBuilder(dbScope, psDatabase, psData.data)


    fun updateConnectionInfo(
        dnsUrl: String, username: String, password: String, onDbOperation: () -> Unit
    ) {
        // Returns at once; the save runs later on the IO dispatcher, and the job is handed
        // onDbOperation to report back with.
        dbScope.launch(block = CredentialSaveCoroutine(this, dnsUrl, username, password, onDbOperation))
    }

    fun updateConnectionDns(dnsUrl: String, onDbOperation: () -> Unit) {
        // Same pattern as updateConnectionInfo, but only the DNS URL is passed to the job.
        dbScope.launch(block = SetDomainUrlCoroutine(this, dnsUrl, onDbOperation))
    }

    fun cancelPendingOperations() {
        // Cancels only the children, not the SupervisorJob, so dbScope stays active and later
        // launches still work.
        dbScope.coroutineContext.cancelChildren()
    }

    fun clearPrefWithKey(key: PrefKey) {
        val pref = PurpleStorage.prefEditor
        // The entry is looked up by key.name, so the stored key must match that name exactly.
        pref.remove(key.name)
        pref.commit()
    }

    fun clearPref(){
        val pref = PurpleStorage.prefEditor
        // Removes every entry in the editor's store, not only those named by PrefKey.
        pref.clear()
        pref.commit()
    }

    // null while no connection is selected
    val currentConnectionModel: ConnectionInfoModel?
        get() = if (PurpleStorage.hasCurrentConnection()) PurpleStorage.getCurrentConnection() else null


    fun removePreviousDataInDb(onDbOperation: (Boolean) -> Unit
    ) {
        try {
            // The catch covers only the launch call; an exception thrown inside
            // RemovePreviousDataJob never reaches it, so a false result in that case has to come
            // from the job.
            dbScope.launch(block = RemovePreviousDataJob(this, onDbOperation))
        } catch (e: Exception) {
            onDbOperation.invoke(false)
        }
    }

    fun isDataAvailable(streamType: PSStreamType, onDbOperation: (Boolean) -> Unit) {
        // The count for streamType is worked out in the job; the result arrives only through
        // onDbOperation, never as a return value.
        dbScope.launch(block = CountStreamsCoroutine(streamType, this, onDbOperation))
    }

}
