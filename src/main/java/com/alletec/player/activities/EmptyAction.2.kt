package com.alletec.player.activities

/**
 * Stateless no-argument callback; one shared object serves every caller.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
