package io.nn.neun

/** Another name of VodClearCallable: deletes every movie of the connection. */
typealias ClearCallable = VodClearCallable
