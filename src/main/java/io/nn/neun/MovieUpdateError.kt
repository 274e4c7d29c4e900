package io.nn.neun

/** A movie record could not be updated; nothing waits for it. */
object MovieUpdateError : (Int, String) -> Unit {
    override fun invoke(requestCode: Int, error: String) {
    }
}
