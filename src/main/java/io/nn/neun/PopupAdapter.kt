/*
 * One row per string, inflated from item_setting_popup; the txt_popup_item view both shows the
 * string and takes the click.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R

/**
 * The rows of a settings drop-down list; a click hands the row's position to onItemSelected.
 */
class PopupAdapter(
    private val items: ArrayList<String>,
    private val onItemSelected: (Int) -> Unit
) : RecyclerView.Adapter<PopupAdapter.PopupHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupHolder =
        PopupHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_popup, parent, false))

    override fun onBindViewHolder(holder: PopupHolder, position: Int) {
        holder.text.text = items[position]
        // The position is read at click time. absoluteAdapterPosition counts across every adapter
        // in a ConcatAdapter, and it is NO_POSITION when the row is no longer bound.
        holder.text.setOnClickListener { onItemSelected(holder.absoluteAdapterPosition) }
    }

    class PopupHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, not on every bind.
         */
        val text: TextView = view.findViewById(R.id.txt_popup_item)
    }
}
