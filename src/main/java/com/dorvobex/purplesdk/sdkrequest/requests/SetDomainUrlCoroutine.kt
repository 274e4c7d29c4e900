package com.dorvobex.purplesdk.sdkrequest.requests

import com.dorvobex.purplesdk.sdkcore.launchOnMain
import io.nn.neun.ConnectionHolder
import io.nn.neun.ConnectionInfoDaoImpl
import io.nn.neun.DomainUrlUpdateCallable
import kotlin.jvm.functions.Function0
import io.nn.neun.rv1

suspend fun setDomainUrl(request: PSDbRequest, domainUrl: String, error: Function0<Unit>) {
    // The in-memory info is updated first, so the holder set below already carries the new
    // domainUrl.
    request.psData.info.domainUrl = domainUrl
    val connectionDao = request.psDatabase.connectionInfoDao() as ConnectionInfoDaoImpl
    val uid = request.psData.info.uid
    rv1.c(connectionDao.database, true, DomainUrlUpdateCallable(connectionDao, domainUrl, uid))
    ConnectionHolder.setConnection(request.psData.info)
    val callback = NotifyCallbackCoroutine(error, null)
    launchOnMain(callback)
}
