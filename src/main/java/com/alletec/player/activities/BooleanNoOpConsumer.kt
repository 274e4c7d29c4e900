package com.alletec.player.activities

import io.nn.neun.fq1

object BooleanNoOpConsumer : fq1<Boolean> {
    /**
     * Discards every boolean it receives; one shared object serves all callers.
     */
    override fun accept(t: Boolean) {}
}
