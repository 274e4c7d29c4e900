/*
 * Extension properties on PurpleSDK's companion let callers write PurpleSDK.db instead of
 * PurpleSDK.getDb(); each only forwards to its getter.
 */
package com.alletec.player.activities

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSCodeModeConfigurations
import com.dorvobex.purplesdk.sdkrequest.requests.PSDbRequest

/*
 * The SDK's getters as the properties the activities read (PurpleSDK.connection, .db, ...).
 */

val PurpleSDK.Companion.connection: ConnectionInfoModel?
    get() = getConnection()

/**
 * Nothing is cached: every read calls the getter again, so callers always see the SDK's current
 * value.
 */
val PurpleSDK.Companion.db: PSDbRequest
    get() = getDb()

val PurpleSDK.Companion.config: ConfigModel?
    get() = getConfig()

val PurpleSDK.Companion.codeModeConfigurations: PSCodeModeConfigurations
    get() = getCodeModeConfigurations()
