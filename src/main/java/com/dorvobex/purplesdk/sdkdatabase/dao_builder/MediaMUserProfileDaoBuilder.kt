/*
 * Wraps the profile DAO of PSDatabase in fire-and-forget calls: each public method launches a
 * coroutine in the injected scope, makes one DAO call, then passes control, and any result read,
 * to its callback through launchOnMain. No Job is returned, so the callback is the only sign of
 * completion, and this class puts no order between separate calls. If the DAO call throws, the
 * coroutine ends before launchOnMain and the callback never runs.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMUserProfileModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The injected scope decides where DAO work runs; cancelling it can drop pending operations along
 * with their callbacks.
 */
class MediaMUserProfileDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    fun insert(
        mediaMUserProfileModel: MediaMUserProfileModel,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            psDatabase.mediaMUserProfileDao().insertProfile(mediaMUserProfileModel)
                // Placed after the insert inside the same coroutine, so the callback fires only
                // once insertProfile has returned.
                launchOnMain { onDbOperation() }
        }
    }
    fun update(
        mediaMUserProfileModel: MediaMUserProfileModel,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            psDatabase.mediaMUserProfileDao().updateProfile(mediaMUserProfileModel)
            launchOnMain { onDbOperation() }
        }
    }
    fun deleteProfiles(
        onDbOperation: () -> Unit
    ){
        scope.launch {
            psDatabase.mediaMUserProfileDao().deleteProfiles()
            launchOnMain { onDbOperation() }
        }
    }
    fun renameProfile(
        profileName:String,
        profileId:String,
        onDbOperation: () -> Unit
    ){
        scope.launch {
            psDatabase.mediaMUserProfileDao().renameProfileUpdate(profileName,profileId)
            launchOnMain { onDbOperation() }
        }
    }

    fun updateList(
        mediaMUserProfileModelList: List<MediaMUserProfileModel>,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            psDatabase.mediaMUserProfileDao().updateProfiles(mediaMUserProfileModelList)
            launchOnMain { onDbOperation() }
        }
    }

    fun upsertList(
        mediaMUserProfileModelList: List<MediaMUserProfileModel>,
        onDbOperation: () -> Unit
    ) {
        scope.launch {
            psDatabase.mediaMUserProfileDao().upsertProfiles(mediaMUserProfileModelList)
            launchOnMain { onDbOperation() }
        }
    }

    fun getProfiles(
        onDbOperation: (List<MediaMUserProfileModel>) -> Unit
    ) {
        scope.launch {
            // The list is read once per call and captured into the callback, so a later DAO change
            // does not alter it.
            val profiles=psDatabase.mediaMUserProfileDao().profiles()
            launchOnMain { onDbOperation(profiles) }
        }
    }


    fun getActivateProfile(
        onDbOperation: (MediaMUserProfileModel?) -> Unit
    ) {
        scope.launch {
            // The callback type allows null, so callers must handle a null result from the DAO.
            val activateProfile=psDatabase.mediaMUserProfileDao().activateProfile()
            launchOnMain { onDbOperation(activateProfile) }
        }
    }
    fun setActivateProfile(
        profileId:String,
        onDbOperation: () -> Unit
    ){
        scope.launch {
            // To read the new active profile, call getActivateProfile inside this callback so the
            // read follows the update.
            psDatabase.mediaMUserProfileDao().activateProfileUpdate(profileId)
            launchOnMain { onDbOperation() }
        }
    }
}
