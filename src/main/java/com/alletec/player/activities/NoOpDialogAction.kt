/*
 * Shared dialog action that does nothing, used for the negative button of the delete confirmation.
 */
package com.alletec.player.activities

object NoOpDialogAction: () -> Unit {
    override fun invoke() = Unit
}
