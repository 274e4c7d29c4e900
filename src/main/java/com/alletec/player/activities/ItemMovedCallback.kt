package com.alletec.player.activities

import androidx.recyclerview.widget.RecyclerView
import io.nn.neun.pb8

class ItemMovedCallback : pb8() {
    /**
     * Only calls the parent, so its behaviour is pb8's unchanged.
     */
    override fun a(parent: RecyclerView, viewHolder: RecyclerView.ViewHolder?, fromPos: Int, toPos: Int) {
        super.a(parent, viewHolder, fromPos, toPos)
    }
}
