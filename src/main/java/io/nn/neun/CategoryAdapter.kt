/*
 * Binds a list of category models into rows and reports focus and click with the row's current
 * index, the stream type, a name and the model. Custom entries show their own title and count.
 * Panel categories show their display name, their per-group channel count, and a lock icon when
 * parental control is on. The highlighted row is whichever index selectedPosition holds, which the
 * screen sets and then notifies.
 */
package io.nn.neun

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.CustomModel
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R

/**
 * The category column of the live TV, movie and series screens. Rows are the "All", "Favorites" and
 * "Recently Added" entries (CustomModel, with their counts) and one LiveChannelModel, VodModel or
 * SeriesModel per panel category. The row's
 * name handed to the callbacks is the entry's title, or the category id for a panel category. The
 * selected row is the category whose channels are shown; payloads 100/200 (select, deselect) and 500
 * (count) rebind one row.
 */
class CategoryAdapter(
    private val activity: Activity,
    private val items: ArrayList<BaseModel>,
    private val touchMode: Boolean,
    private val onFocus: (Int, Any?, String, BaseModel) -> Unit,
    private val onClick: (Int, Any?, String, BaseModel) -> Unit,
    private val streamType: PSStreamType
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
    /**
     * -1 means no row is highlighted, since no index matches it.
     */
    private var selectedPosition = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtName: TextView = view.findViewById(R.id.txt_category_name)
        val txtCount: TextView = view.findViewById(R.id.txt_category_count)
        val imgLock: ImageView = view.findViewById(R.id.img_category_lock)
    }

    fun getSelectedPosition(): Int = selectedPosition

    /**
     * Only stores the index; the caller must notify the old and new rows, or the highlight changes
     * only when those rows next bind.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun getItems(): ArrayList<BaseModel> = items

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_live_category, parent, false)
        // With touchMode false a row can take focus even in touch mode, so focus moves fire
        // onFocus; with touchMode true a tap does not focus the row and onClick alone reports it.
        view.isFocusableInTouchMode = !touchMode
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        when (model) {
            is CustomModel -> {
                holder.txtName.text = model.title
                holder.txtCount.text = model.count
                holder.imgLock.visibility = View.GONE
            }
            is LiveChannelModel -> {
                holder.txtName.text = model.category_name.toDisplayText()
                holder.txtCount.text = model.channel_count_per_group.toString()
                holder.imgLock.visibility = if (model.parental_control) View.VISIBLE else View.GONE
            }
            is VodModel -> {
                holder.txtName.text = model.category_name.toDisplayText()
                holder.txtCount.text = model.channel_count_per_group.toString()
                holder.imgLock.visibility = if (model.parental_control) View.VISIBLE else View.GONE
            }
            is SeriesModel -> {
                holder.txtName.text = model.category_name.toDisplayText()
                holder.txtCount.text = model.channel_count_per_group.toString()
                holder.imgLock.visibility = if (model.parental_control) View.VISIBLE else View.GONE
            }
        }
        // Rebinding is what moves the highlight, because isSelected is recomputed from
        // selectedPosition on each bind.
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            val index = holder.bindingAdapterPosition
            if (hasFocus && index != RecyclerView.NO_POSITION) onFocus(index, streamType, rawName(items[index]), items[index])
        }
        holder.itemView.setOnClickListener {
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) onClick(index, streamType, rawName(items[index]), items[index])
        }
    }

    /**
     * For panel categories the id, not the displayed name, goes to the callbacks, and a null id
     * becomes an empty string; an unknown model type also gives an empty string.
     */
    private fun rawName(model: BaseModel): String = when (model) {
        is CustomModel -> model.title
        is LiveChannelModel -> model.category_id ?: ""
        is VodModel -> model.category_id ?: ""
        is SeriesModel -> model.category_id ?: ""
        else -> ""
    }
}
