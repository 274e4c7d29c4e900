/*
 * A do-nothing update callback; the request code and response are dropped.
 */
package io.nn.neun

/** An episode record was updated with OMDb data; nothing waits for it. */
object EpisodeUpdateSuccess : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, response: String) {
    }
}
