package io.nn.neun

/** Another name of CategoryDaoImpl, used by the VOD builder. */
typealias StreamRepositoryProvider = CategoryDaoImpl
