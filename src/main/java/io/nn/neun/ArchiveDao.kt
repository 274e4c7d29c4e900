package io.nn.neun

/**
 * The archive and channel_archive rows of the stream tables. Its reads are the callables taking an
 * ArchiveDaoImpl (LiveArchiveCallable, LiveChannelArchiveCallable, VodArchiveCallable,
 * SeriesArchiveCallable), run over ArchiveDaoImpl.db.
 */
interface ArchiveDao
