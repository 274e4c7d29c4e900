package com.alletec.player.activities

import androidx.recyclerview.widget.RecyclerView
import androidx.leanback.widget.OnChildViewHolderSelectedListener

class ItemMovedCallback : OnChildViewHolderSelectedListener() {
    /**
     * Only calls the parent, so its behaviour is OnChildViewHolderSelectedListener's unchanged.
     */
    override fun onChildViewHolderSelected(parent: RecyclerView, viewHolder: RecyclerView.ViewHolder?, fromPos: Int, toPos: Int) {
        super.onChildViewHolderSelected(parent, viewHolder, fromPos, toPos)
    }
}
