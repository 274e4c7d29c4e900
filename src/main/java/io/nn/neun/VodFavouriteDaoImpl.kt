package io.nn.neun

/** Another name of VodDaoImpl, used for the favourite stream ids read by the VOD refresh. */
typealias VodFavouriteDaoImpl = VodDaoImpl
