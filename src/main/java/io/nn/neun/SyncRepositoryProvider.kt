package io.nn.neun

/** Another name of VodDaoImpl, used by the VOD builder. */
typealias SyncRepositoryProvider = VodDaoImpl
