/*
 * Wraps a function as a lifecycle Observer and forwards each change to it.
 */
package com.alletec.player.activities

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverAdapter(
    val function: kotlin.jvm.functions.Function1<Any?, Unit>
) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) = function(t)

    /**
     * Equal to any Observer that is also a FunctionAdapter with an equal delegate, so wrappers of
     * the same function match and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }

        return (getFunctionDelegate() == other.getFunctionDelegate())
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
