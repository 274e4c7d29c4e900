package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import io.nn.neun.ConnectionByUidCallable
import io.nn.neun.ConnectionHolder
import io.nn.neun.ConnectionInfoDaoImpl
import io.nn.neun.LoginState
import io.nn.neun.DBUtil
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import org.json.JSONObject

// The success listener gets 2 for Xtream/DNS logins and 1 for M3U; a failed save is error 8.
suspend fun saveLoginData(data: Any?, psLoginRequest: PSLoginRequest, loginInfo: LoginState) {
    try {
        // data is cast to String. A non-String or malformed JSON throws into the catch below. A
        // missing "data" object leaves the info fields as they were.
        val json = JSONObject(data as String).optJSONObject("data")
        psLoginRequest.psData.info.apply {

            json?.let {
                userId = it.optString("user_id")
                playlistName = it.optString("playlist_name")
                userPlaylistType = it.optString("type")
                resellerCode = it.optString("reseller_code")
                // A missing or non-numeric "id" is stored as "0".
                playlistId = it.optInt("id", 0).toString()
            }
        }.let {
            (psLoginRequest.psDatabase.connectionInfoDao() as ConnectionInfoDaoImpl).insertConnection(it)
            val connectionDao = psLoginRequest.psDatabase.connectionInfoDao() as ConnectionInfoDaoImpl
            // The row is re-read by the uid the insert gave it, so the holder ends up with
            // the stored row. If no row matches, the holder keeps its previous value.
            val uid = it.uid
            val query = RoomSQLiteQuery.acquire("SELECT * From ConnectionInfoModel WHERE uid = ?", 1)
            query.bindLong(1, uid)
            val signal = DBUtil.createCancellationSignal()
            val connection: ConnectionInfoModel? =
                CoroutinesRoom.execute(connectionDao.database, false, signal, ConnectionByUidCallable(connectionDao, query))
            connection?.let { stored -> ConnectionHolder.setConnection(stored) }
            // A panel's reply carries the account (user_info), which the account screen reads back.
            JSONObject(data).optJSONObject("user_info")?.let { info ->
                psLoginRequest.psDatabase.xstreamUserInfoDao().insert(
                    XstreamUserInfoModel(
                        connectionId = uid,
                        username = info.text("username"),
                        password = info.text("password"),
                        account_status = info.text("status"),
                        expiry_date = info.text("exp_date"),
                        set_is_trial = info.text("is_trial"),
                        active_connection = info.text("active_cons"),
                        created_at = info.text("created_at"),
                        max_connection = info.text("max_connections")
                    )
                )
            }
            // Login types other than XSTREAM, DNS_LOGIN and M3U send no event and never call the
            // listener.
            when (loginInfo.loginType) {
                PSLoginType.XSTREAM, PSLoginType.DNS_LOGIN -> {
                    psLoginRequest.psCountlyEvent.sendLoginEvent(loginInfo.loginType?.name)
                    psLoginRequest.hSuccessListener?.invoke(2)
                }
                PSLoginType.M3U -> {
                    psLoginRequest.psCountlyEvent.sendLoginEvent(loginInfo.loginType?.name)
                    psLoginRequest.hSuccessListener?.invoke(1)
                }
                else -> {}
            }
        }
    } catch (exception: Exception) {
        exception.localizedMessage
        // Any Exception, including the String cast, gets the same event as a completed save, and
        // error 8, as a login whose row was not stored.
        when (loginInfo.loginType) {
            PSLoginType.XSTREAM, PSLoginType.DNS_LOGIN, PSLoginType.M3U -> {
                psLoginRequest.psCountlyEvent.sendLoginEvent(loginInfo.loginType?.name)
                psLoginRequest.notifyError(exception, 8)
            }
            else -> {}
        }
    }
}

/** The value under key as text; null when it is missing or JSON null. */
private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)
