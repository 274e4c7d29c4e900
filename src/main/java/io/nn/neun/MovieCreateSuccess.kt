/*
 * Ignores the request code and reply text it is called with.
 */
package io.nn.neun

/** A movie record was created; nothing waits for it. */
object MovieCreateSuccess : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, response: String) {
    }
}
