package com.alletec.player.activities

private object EmptyAction : () -> Unit {
    /**
     * Stateless no-op, shared wherever an empty action is needed.
     */
    override fun invoke() {
    }
}
