/*
 * Shows programmes as rows with a time range and a title, and forwards clicks and focus gains to
 * the screen through callbacks. selectedIndex is fixed when the adapter is built, so marking a
 * different programme needs a new adapter.
 */
package io.nn.neun

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.entity_models.EPGModelDescription
import com.example.purpleiptv.R

/**
 * The programme guide of the live TV screen: each programme's start and end time and title. The
 * row at [selectedIndex] (the programme on air) is marked. A row is a FrameLayout whose first child
 * takes the focus.
 */
class EpgProgramAdapter(
    private val activity: Activity,
    private val programs: MutableList<EPGModelDescription>,
    private val onClick: (View, EPGModelDescription, Int) -> Unit,
    private val onFocus: (View, EPGModelDescription) -> Unit,
    private val selectedIndex: Int
) : RecyclerView.Adapter<EpgProgramAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row root must be a FrameLayout. Its first child gets the selection state and the
         * click and focus listeners, while the time and title views are looked up anywhere under
         * the root.
         */
        val content: View = (view as FrameLayout).getChildAt(0)
        val txtTime: TextView = view.findViewById(R.id.txt_epg_time)
        val txtTitle: TextView = view.findViewById(R.id.txt_epg_title)
    }

    override fun getItemCount(): Int = programs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_epg_program, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val program = programs[position]
        // The start and end times are each formatted by TimeUtils.formatTime with true, then
        // joined with " - ".
        holder.txtTime.text = String.format(
            "%s - %s",
            TimeUtils.formatTime(program.start_time, true),
            TimeUtils.formatTime(program.end_time, true)
        )
        holder.txtTitle.text = program.programme_title.toDisplayText()
        // Every bind resets isSelected, so a recycled row that showed the on-air programme doesn't
        // stay marked.
        holder.content.isSelected = position == selectedIndex
        // The click reports the position at click time, together with the programme captured when
        // the row was bound.
        holder.content.setOnClickListener { view -> onClick(view, program, holder.bindingAdapterPosition) }
        // Only gaining focus is reported; losing focus does nothing.
        holder.content.setOnFocusChangeListener { view, hasFocus -> if (hasFocus) onFocus(view, program) }
    }
}
