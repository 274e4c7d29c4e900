/*
 * Ignores the request code and error text it is called with.
 */
package io.nn.neun

/** A movie record could not be created; nothing waits for it. */
object MovieCreateError : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, error: String) {
    }
}
