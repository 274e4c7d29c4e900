/*
 * Shared callback that does nothing, for places needing a () -> Unit.
 */
package com.alletec.player.activities

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
