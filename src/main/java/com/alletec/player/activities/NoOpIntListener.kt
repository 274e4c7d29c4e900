/*
 * A shared listener that ignores the position it receives, for (Int) -> Unit callbacks.
 */
package com.alletec.player.activities

object NoOpIntListener : (Int) -> Unit{
    override fun invoke(position: Int) { Unit }

}
