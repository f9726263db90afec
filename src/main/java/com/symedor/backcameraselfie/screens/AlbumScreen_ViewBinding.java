/*
 * Connects AlbumScreen's view fields to the views in a layout and sends clicks on the back, delete
 * and share icons to onViewClicked. The constructor looks up each required id in source and casts
 * it to the field's type. It keeps the three clickable views so unbind can detach their listeners
 * later. unbind may run only once: it nulls the target, every bound field and the kept views, and
 * a second call throws IllegalStateException.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.utils.customview.CustomRecyclerView;
import com.facebook.ads.NativeAdLayout;

public class AlbumScreen_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null here means the bindings were already
     * cleared.
     */
    private AlbumScreen target;

    /**
     * These three views are held only so unbind can remove their click listeners.
     */
    private View ivBackView;
    private View ivDeleteDataView;
    private View ivShareDataView;

    @UiThread
    public AlbumScreen_ViewBinding(AlbumScreen target, View source) {
        this.target = target;

        // Throws if the id is absent from source; the quoted text names the field in that error.
        target.cbSelectionAll = Utils.findRequiredViewAsType(source, R.id.cbSelectionAll, "field 'cbSelectionAll'", CheckBox.class);
        View view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a
        // fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.ivDeleteData, "field 'ivDeleteData' and method 'onViewClicked'");
        target.ivDeleteData = Utils.castView(view, R.id.ivDeleteData, "field 'ivDeleteData'", ImageView.class);
        ivDeleteDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.rlToolbarDetail = Utils.findRequiredViewAsType(source, R.id.rlToolbarDetail, "field 'rlToolbarDetail'", RelativeLayout.class);
        target.rvDisplayImages = Utils.findRequiredViewAsType(source, R.id.rvDisplayImages, "field 'rvDisplayImages'", CustomRecyclerView.class);
        target.ivEmptyImage = Utils.findRequiredViewAsType(source, R.id.ivEmptyImage, "field 'ivEmptyImage'", ImageView.class);
        target.llEmptyViewMain = Utils.findRequiredViewAsType(source, R.id.llEmptyViewMain, "field 'llEmptyViewMain'", LinearLayout.class);
        target.tvEmptyDescription = Utils.findRequiredViewAsType(source, R.id.tvEmptyDescription, "field 'tvEmptyDescription'", TextView.class);
        target.btnEmpty = Utils.findRequiredViewAsType(source, R.id.btnEmpty, "field 'btnEmpty'", Button.class);
        view = Utils.findRequiredView(source, R.id.ivShareData, "field 'ivShareData' and method 'onViewClicked'");
        target.ivShareData = Utils.castView(view, R.id.ivShareData, "field 'ivShareData'", ImageView.class);
        ivShareDataView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.fb_native_ad_container = Utils.findRequiredViewAsType(source, R.id.fb_native_ad_container, "field 'fb_native_ad_container'", NativeAdLayout.class);
    }

    /**
     * Overrides must call super; after the first call every bound field on the screen is null.
     */
    @Override
    @CallSuper
    public void unbind() {
        AlbumScreen target = this.target;
        // Reached on a second call, because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cbSelectionAll = null;
        target.ivBack = null;
        target.ivDeleteData = null;
        target.rlToolbarDetail = null;
        target.rvDisplayImages = null;
        target.ivEmptyImage = null;
        target.llEmptyViewMain = null;
        target.tvEmptyDescription = null;
        target.btnEmpty = null;
        target.ivShareData = null;
        target.fb_native_ad_container = null;

        // Removing the listeners drops their references back to the screen held through the
        // captured target.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivDeleteDataView.setOnClickListener(null);
        ivDeleteDataView = null;
        ivShareDataView.setOnClickListener(null);
        ivShareDataView = null;
    }
}
