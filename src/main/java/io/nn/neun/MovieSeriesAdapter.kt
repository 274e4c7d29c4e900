/*
 * Binds each BaseModel of the given list into an item_movie_series row and reports clicks to
 * onClick as (position, item). The list passed in is the one shown, and getItems returns that same
 * list.
 */
package io.nn.neun

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.example.purpleiptv.R

/**
 * The movies or series of a category: poster and name. A click picks the item.
 */
class MovieSeriesAdapter(
    private val activity: Activity,
    private val items: ArrayList<BaseModel>,
    private val onClick: (Int, BaseModel) -> Unit
) : RecyclerView.Adapter<MovieSeriesAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgPoster: ImageView = view.findViewById(R.id.img_poster)
        val txtName: TextView = view.findViewById(R.id.txt_name)
    }

    fun getItems(): ArrayList<BaseModel> = items

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_movie_series, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        // Movies use stream_icon as poster and series use cover. Any other model gets neither, so
        // it shows no name and the placeholder.
        val (name, poster) = when (model) {
            is VodModel -> model.name to model.stream_icon
            is SeriesModel -> model.name to model.cover
            else -> null to null
        }
        holder.txtName.text = name.toDisplayText()
        // A null poster falls back to the placeholder resource id, which is also passed as the
        // third argument.
        ImageLoader.load(holder.imgPoster, poster ?: R.drawable.placeholder, R.drawable.placeholder)
        holder.itemView.setOnClickListener {
            // The position is read at click time, not captured at bind, so a row moved since
            // binding reports its current index. NO_POSITION, for a row being removed, is ignored.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onClick(index, items[index])
        }
    }
}
