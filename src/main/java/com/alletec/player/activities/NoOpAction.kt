/*
 * A shared action that does nothing, for () -> Unit callbacks.
 */
package com.alletec.player.activities

object NoOpAction : () -> Unit {
    override fun invoke() { Unit }
}
