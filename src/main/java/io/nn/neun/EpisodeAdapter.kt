/*
 * Binds a season's episode list to rows of item_episode, reading each episode by adapter position.
 * The adapter keeps no state beyond the list it was given. Clicks go to onEpisodeClick and focus
 * gains go to onEpisodeFocused, so the screen decides what playing or focusing an episode does.
 */
package io.nn.neun

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.Episodes
import com.example.purpleiptv.R

/**
 * The episodes of one season (series detail and the player's episode panel). A click plays the
 * episode through [onEpisodeClick]; [onEpisodeFocused] hears an episode row take the focus.
 */
class EpisodeAdapter(
    private val isTvMode: Boolean,
    private val episodesList: ArrayList<Episodes>,
    private val onEpisodeFocused: () -> Unit = {},
    private val onEpisodeClick: (Episodes, Int) -> Unit
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    // Caches the two text views so that rebinding a recycled row does not look them up again.
    class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txt_episode_title)
        val txtPlot: TextView = view.findViewById(R.id.txt_episode_plot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder =
        EpisodeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false))

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = episodesList[position]
        // Null parts become empty. Episode 3 titled "Pilot" reads "E3  Pilot", and an episode with
        // neither field reads "E  ".
        holder.txtTitle.text = "E" + (episode.episode_num ?: "") + "  " + (episode.title ?: "")
        holder.txtPlot.text = episode.plot ?: ""
        // The plot row is hidden in TV mode and whenever the plot is null or empty. It is shown
        // only on other devices when there is text.
        holder.txtPlot.visibility = if (isTvMode || episode.plot.isNullOrEmpty()) View.GONE else View.VISIBLE
        // bindingAdapterPosition is read when the click happens rather than at bind time, so it
        // follows any moves since binding.
        holder.itemView.setOnClickListener { onEpisodeClick(episode, holder.bindingAdapterPosition) }
        // Only gaining focus is reported; losing focus is ignored.
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onEpisodeFocused() }
    }

    override fun getItemCount(): Int = episodesList.size
}
