/*
 * Boolean consumer that ignores every value it is given.
 */
package com.alletec.player.activities

import io.reactivex.rxjava3.functions.Consumer

object BooleanNoOpConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean) {}
}
