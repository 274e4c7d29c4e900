/*
 * File-private callback that does nothing, for places needing a () -> Unit.
 */
package com.alletec.player.activities

private object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
