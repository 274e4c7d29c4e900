package io.nn.neun

/** A movie record was updated with OMDb data; nothing waits for it. */
object MovieUpdateSuccess : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, response: String) {
    }
}
