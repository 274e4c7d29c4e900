package io.nn.neun

/** Another name of ConnectionInfoDaoImpl, used when saving edited credentials. */
typealias CredentialDaoImpl = ConnectionInfoDaoImpl
