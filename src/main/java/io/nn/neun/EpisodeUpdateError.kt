/*
 * A do-nothing update callback; the request code and error text are dropped.
 */
package io.nn.neun

/** An episode record could not be updated; nothing waits for it. */
object EpisodeUpdateError : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, error: String) {
    }
}
