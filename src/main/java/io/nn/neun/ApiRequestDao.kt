package io.nn.neun

/**
 * The API-request log that ApiResponseHandler writes through ApiRequestInsertCallable. The schema
 * (version 25, 19 tables) has no table for it, so nothing is stored.
 */
interface ApiRequestDao
