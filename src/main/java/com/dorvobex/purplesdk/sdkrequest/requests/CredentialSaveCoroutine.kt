/*
 * Saves new connection credentials in three places, in order: the in-memory settings of the
 * request's PSData, the database row for the settings uid inside a Room transaction, and
 * PurpleUtils.save. Only after that is the caller's action posted to the main thread.
 * CredentialSaveCoroutine wraps this as a suspend CoroutineScope block for launching.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import io.nn.neun.ConnectionInfoDaoImpl
import io.nn.neun.CredentialUpdateCallable
import io.nn.neun.PurpleUtils
import androidx.room.CoroutinesRoom
import kotlinx.coroutines.CoroutineScope

suspend fun saveCredentials(
    request: PSDbRequest,
    domainUrl: String,
    username: String,
    password: String,
    onMainAction: () -> Unit
) {
    // Memory is updated first, so if the database step throws, the settings hold the new values
    // while neither the save nor the callback runs.
    request.psData.settings.apply {
        this.domainUrl = domainUrl
        this.username = username
        this.password = password
    }

    val settingsDao = request.psDatabase.connectionInfoDao()
    val settingsUid = request.psData.settings.uid
    // Stores the new credentials in a database transaction
    val settingsDaoImpl = settingsDao as ConnectionInfoDaoImpl
    CoroutinesRoom.execute(
        settingsDaoImpl.db,
        true,
        CredentialUpdateCallable(settingsDaoImpl, domainUrl, username, password, settingsUid)
    )
    PurpleUtils.save(request.psData.settings)
    launchOnMain { onMainAction() }
}

/** The block PSDbRequest.updateConnectionInfo launches. */
fun CredentialSaveCoroutine(
    request: PSDbRequest,
    domainUrl: String,
    username: String,
    password: String,
    onMainAction: () -> Unit
): suspend CoroutineScope.() -> Unit = { saveCredentials(request, domainUrl, username, password, onMainAction) }
