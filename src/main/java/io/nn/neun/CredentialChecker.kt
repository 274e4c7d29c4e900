/*
 * Guards a two-argument action behind null checks and passes the values on as non-null Strings.
 */
package io.nn.neun

/**
 * Runs block only when both values are present; otherwise the result is null.
 */
object CredentialChecker {
    fun <R> check(first: String?, second: String?, block: (String, String) -> R): R? {
        if (first == null || second == null) return null
        return block(first, second)
    }
}
