/*
 * Binds a list of image items to grid cells. Each cell loads the item's file by path through
 * Glide, cropped to fill, and shows a check box set from the item's selected flag. The subclass
 * decides what a check change or a tap does, and both callbacks get the item's current adapter
 * position, not the one it was bound at. The adapter never writes the selected flag itself, so a
 * rebound cell shows whatever the subclass last stored in the item.
 */
package com.symedor.backcameraselfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells of the album: the picture, and a check box showing whether the item is selected.
 */
public abstract class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private final Context context;
    /**
     * Replaced whole by setImages and may be null, which getItemCount treats as an empty list.
     */
    private ArrayList<ImageItem> images;

    public ImageAdapter(ArrayList<ImageItem> images, Context context) {
        this.images = images;
        this.context = context;
    }

    public abstract void onItemCheckedChanged(int idx, boolean isChecked, ImageItem item);

    public abstract void onItemClick(int idx, View v);

    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, int position) {
        ImageItem item = images.get(position);
        Glide.with(context).load(new File(item.getPath())).centerCrop().into(holder.ivImage);
        // Cleared first, so showing the state of a recycled cell does not report a change.
        holder.cbSelect.setOnCheckedChangeListener(null);
        holder.cbSelect.setChecked(item.isSelected());
        holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read when the event fires, because the cell may have moved or been rebound since
                // it was bound. NO_POSITION means the cell is being removed or laid out, and the
                // event is dropped.
                int idx = holder.getAdapterPosition();
                if (idx != RecyclerView.NO_POSITION) {
                    // The item is taken from the list current at event time, which may be a list
                    // set by setImages after binding.
                    onItemCheckedChanged(idx, isChecked, images.get(idx));
                }
            }
        });
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = holder.getAdapterPosition();
                if (idx != RecyclerView.NO_POSITION) {
                    onItemClick(idx, v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView ivImage;
        final CheckBox cbSelect;

        ImageHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
