package io.nn.neun

/** Another name of VodDaoImpl, used for the parental category names read by the VOD refresh. */
typealias VodCategoryDaoImpl = VodDaoImpl
