/*
 * A two-argument function object that posts a code login's code again. Callers invoke it with the
 * portal URL and the code.
 */
package com.dorvobex.purplesdk.sdkrequest.requests

import io.nn.neun.ApiEndpoints
import io.nn.neun.AuthParams

/**
 * Sends a code login's code again to its portal (domainUrl + loginCode); the answer is judged by
 * AuthSdkListener like a panel reply.
 */
internal class CredentialCheckBlock(
    private val authRequest: PSAuthRequest,
    private val authParams: AuthParams,
) : (String, String) -> Unit {
    override fun invoke(domainUrl: String, loginCode: String) {
        // The URL is plain concatenation, e.g. domainUrl "a/" and code "42" give "a/42", so
        // domainUrl must already end where the code belongs.
        authRequest.psApiRepository.sendPost(domainUrl + loginCode, ApiEndpoints.createCodeParams(), null, AuthSdkListener(authRequest, authParams))
    }
}
