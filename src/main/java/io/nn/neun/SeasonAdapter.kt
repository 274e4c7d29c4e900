/*
 * Binds a season list to item_season rows and keeps the one selected index inside the adapter.
 * Picks are only reported through onSeasonSelected, and a click or focus never moves the adapter's
 * own selection. The owner has to call setSelectedPosition or one of its aliases to move the
 * highlight.
 */
package io.nn.neun

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.Seasons
import com.example.purpleiptv.R

/**
 * The seasons of a series (series detail and the player's episode panel). A click, or on a TV the
 * focus, picks a season through [onSeasonSelected]; the selected season is drawn selected.
 */
class SeasonAdapter(
    private val activity: Activity,
    val isLastItemFocused: Boolean,
    private val isTvMode: Boolean,
    private val seasonsList: ArrayList<Seasons>,
    private var selectedIndex: Int,
    private val onSeasonSelected: (Int, Seasons) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    class SeasonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtName: TextView = view.findViewById(R.id.txt_season_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder =
        SeasonViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_season, parent, false))

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = seasonsList[position]
        // Falls back from name to season_number and then to an empty label, so a season with
        // neither still binds.
        holder.txtName.text = season.name ?: season.season_number ?: ""
        holder.itemView.isSelected = position == selectedIndex
        // bindingAdapterPosition is read when the click happens, so it stays right after rows
        // move; it is RecyclerView.NO_POSITION once the row has left the adapter.
        holder.itemView.setOnClickListener { onSeasonSelected(holder.bindingAdapterPosition, season) }
        // Only in TV mode does gaining focus pick the season, so moving the D-pad across rows
        // switches seasons without a press.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && isTvMode) onSeasonSelected(holder.bindingAdapterPosition, season)
        }
    }

    /** Payloads only change the selected state, which a full bind redraws. */
    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int = seasonsList.size

    fun selectedPosition(): Int = selectedIndex

    /**
     * Redraws just the old and new rows and skips any index outside the list. Moving from 2 to 5
     * rebinds rows 2 and 5, and a starting index of -1 notifies only the new row.
     */
    fun setSelectedPosition(position: Int) {
        val previous = selectedIndex
        selectedIndex = position
        if (previous in seasonsList.indices) notifyItemChanged(previous)
        if (position in seasonsList.indices) notifyItemChanged(position)
    }

    fun setSelectedSeason(position: Int) = setSelectedPosition(position)

    fun selectItem(position: Int) = setSelectedPosition(position)
}
