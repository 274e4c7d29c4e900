/*
 * The reply is parsed on the caller's thread. A coroutine on the IO scope then rewrites the stored
 * connection when that is needed, and only after that posts the code to Main. updateConnection
 * writes the new credentials to the connection's row, found by uid, inside a Room transaction,
 * then saves the same model through PurpleUtils.
 */
package io.nn.neun

import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The SDK's session over its database ("psAuthData" in the requests): the scope background work
 * runs on, and the reading of a panel's answer about an account.
 */
class AppSession(@JvmField val database: PSDatabase) {
    /**
     * SupervisorJob keeps one failed job from cancelling the others on this scope.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The current connection (activeConnection), whose rows the workers replace. */
    val connectionManager = ConnectionHolder

    /** Names of the flagged rows of a connection, which a refresh keeps. */
    val streamFilters = ChannelNameRepository(database)

    /**
     * Judges the account in a panel reply (Xtream, 1-Stream or a login portal's, all carrying
     * user_info) and calls back on Main with 3 when it is active, 2 when it is not (a status
     * other than "Active", or an exp_date in the past), 4 when the panel refused the credentials
     * (auth 0), 1 when the reply holds no account.
     * An active account with params.isUpdateConnection first becomes the stored connection's
     * URL and credentials.
     */
    fun handleAuthResponse(response: Any?, params: AuthParams, callback: (Int) -> Any?) {
        val userInfo = try {
            // A reply that is null, not a String or not JSON throws here and is read as having no
            // account, giving code 1.
            JSONObject(response as String).optJSONObject("user_info")
        } catch (e: Exception) {
            null
        }
        val code = when {
            userInfo == null -> 1
            // auth counts as 1 when it is absent, so only an explicit 0 means the credentials were
            // refused.
            userInfo.optInt("auth", 1) == 0 -> 4
            isActive(userInfo) -> 3
            else -> 2
        }
        scope.launch {
            if (code == 3 && params.isUpdateConnection) {
                updateConnection(params)
            }
            // The callback is posted after the database write has finished, so it can read the
            // updated connection.
            launchOnMain { callback(code) }
        }
    }

    /** exp_date is in epoch seconds; null or 0 means the account does not expire. */
    private fun isActive(userInfo: JSONObject): Boolean {
        // A missing or non-numeric exp_date reads as 0, meaning no expiry. An exp_date of "5" is
        // 5000 ms after the epoch, long past, so even an Active status gives 2.
        val expDate = userInfo.optString("exp_date").toLongOrNull() ?: 0L
        // The status is compared without regard to case, so "active" counts as well.
        return userInfo.optString("status").equals("Active", ignoreCase = true) &&
            (expDate == 0L || expDate * 1000 > System.currentTimeMillis())
    }

    private suspend fun updateConnection(params: AuthParams) {
        // The current connection model is kept and only its URL, username and password change; its
        // uid is what selects the row to update.
        val connection = PurpleUtils.connectionInfo().apply {
            domainUrl = params.domainUrl
            username = params.username
            password = params.password
        }
        // The cast requires the DAO to be a ConnectionInfoDaoImpl; any other type throws
        // ClassCastException inside the coroutine.
        val dao = database.connectionInfoDao() as ConnectionInfoDaoImpl
        // true runs the callable as a Room transaction on Room's own dispatcher.
        CoroutinesRoom.execute(
            dao.database,
            true,
            CredentialUpdateCallable(dao, connection.domainUrl, connection.username, connection.password, connection.uid)
        )
        PurpleUtils.save(connection)
    }
}
