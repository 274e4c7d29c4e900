/*
 * Shows the setting tiles and keeps at most one of them selected. selectedPosition holds that
 * tile, and each change redraws both the old and the new tile so their highlight follows.
 */
package io.nn.neun

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.utils.Constants
import com.example.purpleiptv.R

/**
 * The row of settings: one tile per setting type, named by Constants.SETTING_NAME. Focusing a tile
 * reports its type to onFocus; selecting one (a click or setSelected) marks it and reports its type
 * to onSelect.
 */
class SettingAdapter(
    private val context: Context,
    private val isMobile: Boolean,
    private val settingTypes: ArrayList<Int>,
    private val onFocus: (Int) -> Unit,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<SettingAdapter.SettingHolder>() {

    /**
     * -1 means no tile is selected yet; only setSelected changes it.
     */
    private var selectedPosition = -1

    /** Selects the tile at position; a position outside the list selects nothing. */
    fun setSelected(position: Int) {
        if (position !in settingTypes.indices) return
        val previous = selectedPosition
        selectedPosition = position
        // Redrawing the previous tile clears its highlight; this is skipped while nothing was
        // selected.
        if (previous != -1) notifyItemChanged(previous)
        notifyItemChanged(position)
        // onSelect runs even when the same tile is selected again.
        onSelect(settingTypes[position])
    }

    override fun getItemCount(): Int = settingTypes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingHolder =
        SettingHolder(LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false))

    override fun onBindViewHolder(holder: SettingHolder, position: Int) {
        val type = settingTypes[position]
        holder.name.text = context.getString(Constants.SETTING_NAME[type])
        holder.name.isSelected = position == selectedPosition
        // The position is read at click time; a holder no longer in the list gives -1, which
        // setSelected ignores.
        holder.name.setOnClickListener { setSelected(holder.absoluteAdapterPosition) }
        // On TV, focus scales the tile to 1.1 and back to 1.0. Focus reports the tile's type but
        // leaves the selection as it is.
        holder.name.setOnFocusChangeListener { view, hasFocus ->
            if (!isMobile) scaleView(view, if (hasFocus) 1.1f else 1.0f)
            if (hasFocus) onFocus(settingTypes[holder.absoluteAdapterPosition])
        }
    }

    class SettingHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txt_setting)
    }
}
