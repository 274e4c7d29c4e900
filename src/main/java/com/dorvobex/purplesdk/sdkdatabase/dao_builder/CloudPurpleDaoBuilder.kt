/*
 * Wraps PSDatabase's cloud purple user DAO in callbacks: each method launches a coroutine in the
 * given scope, makes one DAO call, then runs its callback via launchOnMain.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudPurpleUserModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CloudPurpleDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {
    fun getAllCloudPurpleUser(onDbOperation: (list: List<CloudPurpleUserModel>) -> Unit) {
        scope.launch {
            val list = psDatabase.cloudPurpleUserDao().getAll()
            // Runs only after getAll returns; if getAll throws, the callback is skipped.
            launchOnMain { onDbOperation(list) }
        }
    }

    fun insert(cloudPurpleUser: CloudPurpleUserModel, onDbOperation: () -> Unit) {
        scope.launch {
            psDatabase.cloudPurpleUserDao().insert(cloudPurpleUser)
            // Runs only once insert has returned, with the same order as the read above.
            launchOnMain { onDbOperation() }
        }
    }

}
