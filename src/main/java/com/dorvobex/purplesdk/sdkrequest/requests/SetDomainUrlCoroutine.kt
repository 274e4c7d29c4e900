/*
 * Stores a new domain URL for the current connection. The URL is set on the in-memory info,
 * written to the row with that uid inside a transaction, and the info is republished to
 * ConnectionHolder. onMainAction then runs through launchOnMain. The two wrapper functions turn
 * setDomainUrl and the callback into launchable suspend blocks.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import io.nn.neun.ConnectionHolder
import io.nn.neun.ConnectionInfoDaoImpl
import io.nn.neun.DomainUrlUpdateCallable
import kotlin.Function0
import androidx.room.CoroutinesRoom
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

suspend fun setDomainUrl(request: PSDbRequest, domainUrl: String, onMainAction: Function0<Unit>) {
    // Set first, so the object passed to ConnectionHolder below already carries the new URL.
    request.psData.info.domainUrl = domainUrl
    val connectionDao = request.psDatabase.connectionInfoDao() as ConnectionInfoDaoImpl
    val uid = request.psData.info.uid
    // true runs the update in a transaction; uid selects the row to change.
    CoroutinesRoom.execute(connectionDao.database, true, DomainUrlUpdateCallable(connectionDao, domainUrl, uid))
    ConnectionHolder.setConnection(request.psData.info)
    // Runs only if the write returns normally; a thrown exception skips the holder update and the
    // callback.
    launchOnMain(NotifyCallbackCoroutine(onMainAction, null))
}

/** The block PSDbRequest.updateConnectionDns launches. */
fun SetDomainUrlCoroutine(
    request: PSDbRequest,
    domainUrl: String,
    onMainAction: () -> Unit
): suspend CoroutineScope.() -> Unit = { setDomainUrl(request, domainUrl, onMainAction) }

/** The block setDomainUrl hands to launchOnMain: it calls callback. The continuation is not used. */
fun NotifyCallbackCoroutine(callback: Function0<Unit>, continuation: Continuation<Unit>?): suspend CoroutineScope.() -> Unit =
    { callback() }
