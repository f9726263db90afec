/*
 * Keeps one observer registered on whichever adapter is current. Every insert, removal or full
 * change recounts the items and shows either this list or the empty view, never both. setAdapter
 * moves the observer from the old adapter to the new one. setEmptyView must be called before
 * setEmptyViewData.
 */
package com.symedor.backcameraselfie.utils.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;

/**
 * A RecyclerView that shows an empty view in its place while its adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only events that change the count are watched; item changes and moves keep the count, so
     * they cannot switch between empty and filled.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistered first, so a replaced adapter can no longer toggle this view.
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Registering fires no callback, so the state is worked out here once for the new adapter.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * Fills the empty view's picture, text and button; a tap on the empty view or its button
     * calls the listener. The button shows only when showButton is set.
     */
    public void setEmptyViewData(String text, String buttonText, int image, boolean showButton, OnClickListener listener) {
        // Without an empty view there is nothing to fill, so data given before setEmptyView is
        // dropped.
        if (emptyView == null)
            return;
        ImageView ivEmptyImage = emptyView.findViewById(R.id.ivEmptyImage);
        TextView tvEmptyDescription = emptyView.findViewById(R.id.tvEmptyDescription);
        Button btnEmpty = emptyView.findViewById(R.id.btnEmpty);
        ivEmptyImage.setImageResource(image);
        tvEmptyDescription.setText(text);
        btnEmpty.setText(buttonText);
        btnEmpty.setVisibility(showButton ? VISIBLE : GONE);
        btnEmpty.setOnClickListener(listener);
        // One listener serves both the button and the whole empty view, so a tap anywhere on it
        // acts like the button.
        emptyView.setOnClickListener(listener);
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // Visibility is left alone until both an empty view and an adapter exist; with zero items
        // the empty view is VISIBLE and the list GONE, otherwise the reverse.
        if (emptyView != null && adapter != null) {
            boolean empty = adapter.getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
