/*
 * Binds live channel models into rows, loads each logo through Glide with a placeholder, and
 * reports focus, click and long press with the row's current index. The screen owns the list
 * passed in, and the adapter exposes that same list through three getters. Selection is one index:
 * selectPosition and clearSelection change it and notify the affected rows, while
 * setSelectedPosition only stores it.
 */
package io.nn.neun;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvobex.purplesdk.sdkmodels.BaseModel;
import com.dorvobex.purplesdk.sdkmodels.entity_models.LiveChannelModel;
import com.example.purpleiptv.R;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The channel column of the live TV screen (and its search results). A row shows the number, logo
 * and name, and marks a locked or favourite channel. Focus and click report the row; a long press
 * asks for the channel's options. The selected row is the playing channel; payloads 100/200/900
 * (select, deselect), 400 (refresh) and 700 (favourite) rebind one row.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<BaseModel> items;
    private final boolean touchMode;
    private final Function2<? super Integer, ? super BaseModel, Unit> onFocus;
    private final Function2<? super Integer, ? super BaseModel, Unit> onClick;
    private final Function3<? super Integer, ? super BaseModel, ? super View, Unit> onOptions;
    /**
     * -1 means no channel is highlighted.
     */
    private int selectedPosition = -1;

    public ChannelAdapter(Activity activity, ArrayList<BaseModel> items, boolean touchMode,
                          Function2<? super Integer, ? super BaseModel, Unit> onFocus,
                          Function2<? super Integer, ? super BaseModel, Unit> onClick,
                          Function3<? super Integer, ? super BaseModel, ? super View, Unit> onOptions) {
        this.activity = activity;
        this.items = items;
        this.touchMode = touchMode;
        this.onFocus = onFocus;
        this.onClick = onClick;
        this.onOptions = onOptions;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNum;
        final ImageView imgIcon;
        final TextView txtTitle;
        final ImageView imgLock;
        final ImageView imgFavourite;

        ViewHolder(View view) {
            super(view);
            txtNum = view.findViewById(R.id.txt_channel_num);
            imgIcon = view.findViewById(R.id.img_channel_icon);
            txtTitle = view.findViewById(R.id.txt_channel_title);
            imgLock = view.findViewById(R.id.img_channel_lock);
            imgFavourite = view.findViewById(R.id.img_channel_favourite);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Stores the index without notifying, so the highlight appears only when the rows rebind;
     * selectPosition does the notifying.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Example: with row 3 selected, selectPosition(7) rebinds row 3 with payload 200 and row 7
     * with payload 100, and each bind recomputes isSelected. A previous value of -1 skips the
     * first notify, and selecting the already selected row notifies it twice. With no
     * payload-aware bind here, either payload leads to a full onBindViewHolder.
     */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != -1) notifyItemChanged(previous, 200);
        notifyItemChanged(position, 100);
    }

    public void clearSelection() {
        int previous = selectedPosition;
        selectedPosition = -1;
        if (previous != -1) notifyItemChanged(previous, 200);
    }

    public void resetSelection() {
        clearSelection();
    }

    /**
     * Returns the adapter's own list, not a copy; changes made to it must be followed by a notify
     * call.
     */
    public ArrayList<BaseModel> getItems() {
        return items;
    }

    public ArrayList<BaseModel> getChannels() {
        return items;
    }

    public ArrayList<BaseModel> itemList() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_live_channel, parent, false);
        // Unless touchMode is set, rows can take focus even in touch mode, so focus moves fire
        // onFocus.
        view.setFocusableInTouchMode(!touchMode);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseModel model = items.get(position);
        // Rows of any other model type get only the selection state and the listeners.
        if (model instanceof LiveChannelModel) {
            LiveChannelModel channel = (LiveChannelModel) model;
            holder.txtNum.setText(String.valueOf(channel.getNum()));
            holder.txtTitle.setText(TextHelperKt.toDisplayText(channel.getName()));
            holder.imgLock.setVisibility(channel.getParental_control() ? View.VISIBLE : View.GONE);
            holder.imgFavourite.setVisibility(channel.getFavourite() ? View.VISIBLE : View.GONE);
            // An empty icon sets the placeholder directly, so a recycled row does not keep the
            // previous channel's logo; otherwise Glide loads the URL and shows the same
            // placeholder meanwhile.
            if (TextHelper.isEmpty(channel.getStream_icon())) {
                holder.imgIcon.setImageResource(R.drawable.ic_channel_placeholder);
            } else {
                Glide.with(activity).load(channel.getStream_icon()).placeholder(R.drawable.ic_channel_placeholder).into(holder.imgIcon);
            }
        }
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            // Read at event time, not bind time, so a moved row reports its current item;
            // NO_POSITION rows are ignored.
            int index = holder.getBindingAdapterPosition();
            if (hasFocus && index != RecyclerView.NO_POSITION) onFocus.invoke(index, items.get(index));
        });
        holder.itemView.setOnClickListener(view -> {
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) onClick.invoke(index, items.get(index));
        });
        holder.itemView.setOnLongClickListener(view -> {
            int index = holder.getBindingAdapterPosition();
            // false leaves the long press unhandled for a stale row; true consumes it once
            // onOptions has the item and the row view.
            if (index == RecyclerView.NO_POSITION) return false;
            onOptions.invoke(index, items.get(index), view);
            return true;
        });
    }
}
