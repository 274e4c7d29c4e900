package com.dorvobex.purplesdk.sdkrequest.requests

/**
 * The name PSAuthRequest's portal path gives AuthResultHandler.
 */
typealias PortalAuthResultHandler = AuthResultHandler
