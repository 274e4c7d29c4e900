/*
 * Binds playlist entries to RecyclerView rows. An entry is either a CustomModel placeholder, whose
 * "Add Playlist" title gets the add icon and name, or a ConnectionInfoModel connection. Each bind
 * sizes the row for the tablet or other layout, then sets the icon, name, tint and login-type
 * badge, and installs click and focus listeners that look the model up by the holder's current
 * adapter position. deleteVisible is state shared by every row: changing it rebinds the whole list
 * so connection rows show or hide their delete overlay, and each click passes it along so the
 * caller can tell delete mode from plain selection.
 */
package io.nn.neun

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.example.purpleiptv.R
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.alletec.player.models.CustomModel

internal class PlaylistAdapter(
    private val activity: Activity,
    private val isTablet: Boolean,
    private val playList: ArrayList<BaseModel>,
    private val onPlaylistFocusListener: (BaseModel) -> Unit,
    private val onPlaylistClickListener: (BaseModel, Boolean) -> Unit,
) : RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder>() {

    /**
     * The tablet flag is taken from AppData.isTvDevice() rather than passed in.
     */
    constructor(
        activity: Activity,
        connection: ConnectionInfoModel,
        playList: ArrayList<BaseModel>,
        onSelectItem: (BaseModel) -> Unit,
        onSelectedForDelete: (BaseModel, Boolean) -> Unit
    ) : this(activity, AppData.isTvDevice(), playList, onSelectItem, onSelectedForDelete)

    /**
     * Renaming the JVM setter avoids a clash with the explicit setDeleteVisible method below,
     * which would otherwise have the same JVM signature.
     */
    @set:JvmName("updateDeleteVisible")
    var deleteVisible = false
        set(value) {
            field = value
            // A full rebind is needed because every connection row reads this flag for its
            // overlay.
            notifyDataSetChanged()
        }

    fun isDeleteVisible(): Boolean = deleteVisible

    fun setDeleteVisible(visible: Boolean) {
        deleteVisible = visible
    }

    override fun getItemCount() = playList.size

    override fun onBindViewHolder(holder: PlaylistHolder, position: Int) {
        holder.bind(position, playList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistHolder = PlaylistHolder(
        PlaylistItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    inner class PlaylistHolder(val binding: PlaylistItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int, dataModel: BaseModel) {
            // Run on every bind because holders are recycled, so sizes must be set each time.
            applyItemSpacing()

            when (dataModel) {
                is CustomModel -> {
                    // The placeholder is recognised only by this exact title text.
                    if (dataModel.title == "Add Playlist") {
                        binding.apply {
                            imgPlayListIcon.setImageResource(R.drawable.ic_add_playlist)
                            tvPlayListName.text = activity.resources.getString(R.string.add_playlist)
                            itemBackground.backgroundTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(activity.resources, R.color.add_playlist_tint, null))
                            imgPlayListIcon.backgroundTintList =
                                ColorStateList.valueOf(ResourcesCompat.getColor(activity.resources, R.color.add_playlist_tint, null))
                        }
                    }
                    // Placeholder rows never show the delete overlay or type badge, whatever
                    // deleteVisible is.
                    binding.apply {
                        llOverlayDelete.isVisible = false
                        imgPlayListTypeBg.isVisible = false
                    }
                }

                is ConnectionInfoModel -> {
                    binding.apply {
                        imgPlayListIcon.setImageResource(R.drawable.ic_playlist)
                        tvPlayListName.text = formatPlaylistName(dataModel.playlistName)
                        // A null profileColor falls back to the default hex colour, while a
                        // malformed string makes Color.parseColor throw IllegalArgumentException.
                        itemBackground.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(dataModel.profileColor ?: "#323441")
                        )
                        imgPlayListIcon.backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(dataModel.profileColor ?: "#323441")
                        )
                        llOverlayDelete.isVisible = deleteVisible
                        // Only ONESTREAM and XSTREAM get a badge. Every other type hides it, so a
                        // recycled holder doesn't keep an earlier row's badge.
                        when (dataModel.loginType) {
                            PSLoginType.ONESTREAM -> {
                                imgPlayListTypeBg.isVisible = true
                                imgPlayListType.setImageResource(R.drawable.ic_onestream)
                            }

                            PSLoginType.XSTREAM -> {
                                imgPlayListTypeBg.isVisible = true
                                imgPlayListType.setImageResource(R.drawable.ic_xstream)
                            }

                            else -> imgPlayListTypeBg.isVisible = false
                        }
                    }
                }
            }

            // Listeners are set again on each bind and replace the previous ones, so they always
            // act on the current list.
            binding.itemContainer.apply {
                setOnClickListener {
                    // NO_POSITION (-1) while the item is being removed: the tap is dropped.
                    val model = playList.getOrNull(absoluteAdapterPosition) ?: return@setOnClickListener
                    onPlaylistClickListener(model, deleteVisible)
                }
                setOnFocusChangeListener { _, hasFocus ->
                    try {
                        binding.tvPlayListName.isSelected = hasFocus
                        scale(if (hasFocus) 1.4f else 1f)
                        if (hasFocus) {
                            // Unlike the click handler, this indexes directly. An out-of-range
                            // position throws, and the catch below swallows it.
                            val model = playList[absoluteAdapterPosition]
                            onPlaylistFocusListener(model)
                        }
                    } catch (ex: Exception) {
                        ex.localizedMessage
                    }
                }
            }
        }

        // On tablets the row loses its vertical margins and gets 20.dp horizontal ones, with a
        // badge of 80 by 35 at radius 5 and 8 px padding. Otherwise the badge is 50 by 20 at
        // radius 10 with 5 px padding, and the margins stay as the layout defines them.
        fun applyItemSpacing() {
            if (isTablet) {
                val params = binding.itemContainer.layoutParams as ViewGroup.MarginLayoutParams
                params.apply {
                    topMargin = 0
                    bottomMargin = 0
                    marginStart = 20.dp
                    marginEnd = 20.dp
                }
                binding.imgPlayListTypeBg.apply {
                    setIconWidth(80)
                    setIconHeight(35)
                    setIconRadius(5)
                }
                binding.imgPlayListType.setPadding(8, 8, 8, 8)
            } else {
                binding.imgPlayListTypeBg.apply {
                    setIconWidth(50)
                    setIconHeight(20)
                    setIconRadius(10)
                }
                binding.imgPlayListType.setPadding(5, 5, 5, 5)
            }
        }
    }
}
