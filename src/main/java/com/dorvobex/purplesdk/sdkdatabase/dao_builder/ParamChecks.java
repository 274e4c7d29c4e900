/*
 * Null checks for a coroutine scope, a PSDatabase and a ConnectionInfoModel, each reported under a
 * name the caller passes in.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder;

import com.dorvobex.purplesdk.sdkdatabase.PSDatabase;
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel;

import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;

public abstract class ParamChecks {
    /**
     * The checks run in order: scope, then database, then connection info. The first null argument
     * throws, so later ones are not checked. Each name string is used only as the label in the
     * thrown exception.
     */
    public static void checkArguments(CoroutineScope coroutineScope, String scopeName, PSDatabase database, String databaseName, ConnectionInfoModel connectionInfoModel, String connectionInfoName) {
        Intrinsics.checkNotNullParameter(coroutineScope, scopeName);
        Intrinsics.checkNotNullParameter(database, databaseName);
        Intrinsics.checkNotNullParameter(connectionInfoModel, connectionInfoName);
    }
}
