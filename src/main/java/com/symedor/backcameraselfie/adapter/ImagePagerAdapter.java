/*
 * Builds one pager page per image item, loading its file through Glide scaled to fit, and forwards
 * taps on a page's share and delete controls to the subclass with that page's position. Deleting
 * takes two steps from the caller: removeItem drops the item from the shared list, then
 * notifyDataSetChanged rebuilds every page, because getItemPosition returns POSITION_NONE, so the
 * captured positions match the shorter list.
 */
package com.symedor.backcameraselfie.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.model.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per image with share and delete controls. Works on the caller's list itself, so
 * removeItem shortens that list.
 */
public abstract class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<ImageItem> images;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> images) {
        this.context = context;
        this.images = images;
    }

    public abstract void onShareClicked(int position);

    public abstract void onDeleteClicked(int position);

    public void removeItem(int position) {
        // Does not notify. The caller must call notifyDataSetChanged afterwards, since the pager
        // expects that whenever getCount changes. A position out of range throws from the list.
        images.remove(position);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object that instantiateItem returns, so a plain identity
        // check matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_page, container, false);
        ImageView ivPage = page.findViewById(R.id.ivPageImage);
        Glide.with(context).load(new File(images.get(position).getPath())).fitCenter().into(ivPage);
        page.findViewById(R.id.llShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(position);
            }
        });
        page.findViewById(R.id.llDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked(position);
            }
        });
        // The page is added to the container here because the pager expects instantiateItem to do
        // it; destroyItem undoes it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so the positions its controls report stay
     * right after a removal.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
