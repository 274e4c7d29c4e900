package io.nn.neun

/** Another name of LiveChannelDaoImpl (the live-stream import reaches the live table through it). */
typealias LiveStreamDaoImpl = LiveChannelDaoImpl
