/*
 * Shows filter thumbnail items in a recycler list, each with its already-filtered bitmap and its
 * filter name. A tap looks the item up again by its current adapter position and passes that
 * item's filter to the ThumbnailCallback given at construction. The adapter keeps no selection and
 * never changes the list, so it shows the caller's list as it stands.
 */
package com.symedor.backcameraselfie.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.zomato.photofilters.utils.ThumbnailCallback;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/**
 * The horizontal strip of filter thumbnails: each item shows its filtered image and the filter's
 * name, and a tap hands the item's filter to the callback.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    /**
     * Used here only as the context for inflating the item layout.
     */
    private final Activity activity;
    private final List<ThumbnailItem> thumbnails;
    private final ThumbnailCallback callback;

    public ThumbnailAdapter(Activity activity, List<ThumbnailItem> thumbnails, ThumbnailCallback callback) {
        this.activity = activity;
        this.thumbnails = thumbnails;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailHolder holder, int position) {
        ThumbnailItem item = thumbnails.get(position);
        // The bitmap is shown as the item holds it: nothing is loaded, filtered or scaled here, so
        // the thumbnail appears only once the item carries its image.
        holder.ivThumbnail.setImageBitmap(item.image);
        holder.tvFilterName.setText(item.filterName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken at tap time instead of from the bound position, which can be stale after
                // the list changes. NO_POSITION during a removal makes the tap do nothing.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    callback.onThumbnailClick(thumbnails.get(position).filter);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumbnail;
        final TextView tvFilterName;

        ThumbnailHolder(View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
            tvFilterName = itemView.findViewById(R.id.tvFilterName);
        }
    }
}
