/*
 * Each string in options becomes one bare TextView row inflated from item_channel_option, shown in
 * list order.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R

/**
 * The entries of a popup menu; a click reports the entry's position.
 */
class OptionsAdapter(
    private val options: List<String>,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<OptionsAdapter.ViewHolder>() {

    /**
     * The holder is the row itself, so the root of the inflated layout must be a TextView or the
     * cast in onCreateViewHolder throws.
     */
    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun getItemCount(): Int = options.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel_option, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = options[position]
        // The position is read when the click happens, not captured at bind time, so a moved row
        // reports where it is now; it is RecyclerView.NO_POSITION if the row is no longer bound.
        holder.textView.setOnClickListener { onSelect(holder.bindingAdapterPosition) }
    }
}
