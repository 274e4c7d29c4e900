package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.XstreamUserInfoModel

/** The Xtream account info of a connection (XstreamUserInfoModel), implemented by XstreamUserInfoDaoImpl. */
interface XstreamUserInfoDao {
    /** The stored account info of the connection, or null. */
    suspend fun getXstreamUserInfo(connectionId: Long): XstreamUserInfoModel?

    /** Inserts or replaces the account info; a null uid lets SQLite assign one. */
    suspend fun insert(model: XstreamUserInfoModel)
}
