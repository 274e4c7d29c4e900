/*
 * Shows each SpinnerModel of the list as one text row and reports a click through onSelect. The
 * list is held, not copied, so changes to it need a notify call before they show.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.SpinnerModel
import com.example.purpleiptv.R

/**
 * The time-zone list of the settings: "zone ID offset" per row; a click hands the zone to
 * onSelect.
 */
class TimeZoneAdapter(
    private val timeZones: ArrayList<SpinnerModel>,
    private val onSelect: (SpinnerModel) -> Unit
) : RecyclerView.Adapter<TimeZoneAdapter.TimeZoneHolder>() {

    override fun getItemCount(): Int = timeZones.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeZoneHolder =
        TimeZoneHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_setting_popup, parent, false))

    override fun onBindViewHolder(holder: TimeZoneHolder, position: Int) {
        val timeZone = timeZones[position]
        holder.text.text = timeZone.gmtName + timeZone.gmttime
        // The position is read when the row is clicked, not when it is bound, so a row that moved
        // since binding still reports its own zone.
        holder.text.setOnClickListener { onSelect(timeZones[holder.absoluteAdapterPosition]) }
    }

    class TimeZoneHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.txt_popup_item)
    }
}
