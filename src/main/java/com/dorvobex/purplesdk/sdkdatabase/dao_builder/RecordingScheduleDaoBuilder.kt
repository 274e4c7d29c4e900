/*
 * Moves every recording-schedule read and write off the caller's thread, runs it on a
 * Dispatchers.IO coroutine in the injected scope, then passes the DAO's result or a completion
 * signal to the caller's callback through launchOnMain. Each method follows the same path: launch
 * a coroutine, make one call on psDatabase.recordingScheduleDao(), and hand off the callback only
 * after that call returns. Calls share no state beyond the scope and database, and separate calls
 * are not ordered against each other. Cancelling the scope drops any pending callbacks.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.RecordingScheduleModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs operations on the scheduled recording list in the background and returns their result through a callback.
 * @param psDatabase SDK Database Configuration
 * @param scope Coroutine Scope to work in Background
 * @param connectionModel current Connection Details
 */
class RecordingScheduleDaoBuilder(
    private val scope: CoroutineScope, private val psDatabase: PSDatabase, private val connectionModel: ConnectionInfoModel
) {
    fun deleteAll(onDbOperation: () -> Unit) {
        // The returned Job is discarded, so a single call can't be cancelled or awaited. Only the
        // scope's lifetime bounds it.
        scope.launch(Dispatchers.IO) {
            psDatabase.recordingScheduleDao().deleteAll()
            // This runs only after deleteAll returns. If the DAO call throws, this line is never
            // reached and the callback is not invoked.
            launchOnMain { onDbOperation.invoke() }
        }
    }
    
    fun deleteScheduleRecording(uid: Long, onDbOperation: () -> Unit) {
        scope.launch(Dispatchers.IO) {
            psDatabase.recordingScheduleDao().deleteScheduleRecording(uid)
            launchOnMain { onDbOperation.invoke() }
        }
    }
    
    fun getScheduleRecordingByName(connectionId: Long, channel_name: String?, onDbOperation: (String) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // The DAO's String result goes to the callback unchanged. Parameters are passed
            // through as given, including a null channel_name.
            val data = psDatabase.recordingScheduleDao().getScheduleRecordingByName(connectionId, channel_name)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getScheduleRecordingUid(connectionId: Long, url: String?, onDbOperation: (Long) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // The Long uid is forwarded as-is. Callers get no separate signal for a missing row
            // beyond whatever value the DAO returns.
            val data = psDatabase.recordingScheduleDao().getScheduleRecordingUid(connectionId, url)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun insertScheduleRecording(model: RecordingScheduleModel?, onDbOperation: () -> Unit) {
        scope.launch(Dispatchers.IO) {
            // A null model is passed straight to the DAO. No check happens here.
            psDatabase.recordingScheduleDao().insertScheduleRecording(model)
            launchOnMain { onDbOperation.invoke() }
        }
    }
    
    fun updateScheduleRecordingStatus(connectionId: Long, uid: Long, status: String?, onDbOperation: () -> Unit) {
        scope.launch(Dispatchers.IO) {
            psDatabase.recordingScheduleDao().updateScheduleRecordingStatus(connectionId, uid, status)
            launchOnMain { onDbOperation.invoke() }
        }
    }
    
    /**
     * This overload takes no connection argument. The overload further down passes connectionId to
     * the DAO's matching overload.
     */
    fun getAllScheduleRecording(onDbOperation: (List<RecordingScheduleModel?>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val data = psDatabase.recordingScheduleDao().getAllScheduleRecording()
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getAllScheduleRecordingwithpkgname(pkgname: String?, onDbOperation: (List<RecordingScheduleModel?>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            // Delegates to getALLrecordwithpkgname, whose name differs from this method's.
            val data = psDatabase.recordingScheduleDao().getALLrecordwithpkgname(pkgname)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getScheduleRecordingShow(
        connection_id: Long, channel_name: String?, show_name: String?, start_time: Long, onDbOperation: (String) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The same four arguments are also used by getScheduleRecordingByShowName below. This
            // call reaches a different DAO query and returns a String rather than a model.
            val data = psDatabase.recordingScheduleDao().getScheduleRecording(connection_id, channel_name, show_name, start_time)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getScheduleRecordingByShowName(
        connection_id: Long, channel_name: String?, show_name: String?, start_time: Long, onDbOperation: (RecordingScheduleModel) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The result is passed to the callback typed as a non-null RecordingScheduleModel.
            val data = psDatabase.recordingScheduleDao().getScheduledrecordingByShowName(connection_id, channel_name, show_name, start_time)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getAllScheduleRecording(connectionId: Long, onDbOperation: (List<RecordingScheduleModel?>) -> Unit) {
        scope.launch(Dispatchers.IO) {
            val data = psDatabase.recordingScheduleDao().getAllScheduleRecording(connectionId)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
    fun getScheduleRecordingUidSpedific(
        url: String?,
        startTime: Long,
        endTime: Long,
        getRecordpath: String?,
        showname: String?,
        onDbOperation: (Int) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // All five arguments are forwarded in order to the DAO query, and its Int result goes
            // to the callback.
            val data =
                psDatabase.recordingScheduleDao().getScheduleRecordingUidSpedific(url, startTime, endTime, getRecordpath, showname)
            launchOnMain { onDbOperation.invoke(data) }
        }
    }
    
}
