/*
 * Wraps a no-argument callback; each invoke runs the wrapped callback once.
 */
package com.alletec.player.activities

private class CompletionInvoker(private val onComplete: () -> Unit) : () -> Unit {
    override fun invoke() {
        onComplete.invoke()
    }
}
