/*
 * Connects CameraPreviewScreen's view fields and click handling to an inflated view tree. The
 * constructor looks up each view by id under source, checks its type and assigns it straight into
 * the screen's package-private fields. The five clickable views also get a
 * DebouncingOnClickListener that forwards to onViewClicked, and they are kept in fields here.
 * unbind reverses all of this: it nulls every bound field, removes the five listeners and can
 * succeed only once.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.utils.customview.ZoomableImageView;

public class CameraPreviewScreen_ViewBinding implements Unbinder {
  private CameraPreviewScreen target;

  /**
   * The five views that carry listeners, held so unbind can detach them.
   */
  private View saveView;
  private View cancelView;
  private View shareView;
  private View nextView;
  private View rotateView;

  @UiThread
  public CameraPreviewScreen_ViewBinding(CameraPreviewScreen target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // or the view has another type, so a layout change fails here rather than later as a null
    // field.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ZoomableImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.relativeSave, "field 'relativeSave' and method 'onViewClicked'");
    target.relativeSave = Utils.castView(view, R.id.relativeSave, "field 'relativeSave'", RelativeLayout.class);
    saveView = view;
    // The debouncing listener drops further clicks until a runnable it posts to the view has run,
    // so a quick double tap does not start two SaveTasks at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeCancel, "field 'relativeCancel' and method 'onViewClicked'");
    target.relativeCancel = Utils.castView(view, R.id.relativeCancel, "field 'relativeCancel'", RelativeLayout.class);
    cancelView = view;
    // Cancel goes through the same onViewClicked, which tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeShare, "field 'relativeShare' and method 'onViewClicked'");
    target.relativeShare = Utils.castView(view, R.id.relativeShare, "field 'relativeShare'", RelativeLayout.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These views only get fields; they have no click handlers.
    target.rlBannerAd = Utils.findRequiredViewAsType(source, R.id.rlBannerAd, "field 'rlBannerAd'", RelativeLayout.class);
    target.rvThumbnails = Utils.findRequiredViewAsType(source, R.id.rvThumbnails, "field 'rvThumbnails'", RecyclerView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", AppCompatImageView.class);
    target.ivDntSave = Utils.findRequiredViewAsType(source, R.id.ivDntSave, "field 'ivDntSave'", AppCompatImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", AppCompatImageView.class);
    target.ivRotate = Utils.findRequiredViewAsType(source, R.id.ivRotate, "field 'ivRotate'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ivNext, "field 'ivNext' and method 'onViewClicked'");
    target.ivNext = Utils.castView(view, R.id.ivNext, "field 'ivNext'", AppCompatImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.rlRotateAndNext = Utils.findRequiredViewAsType(source, R.id.rlRotateAndNext, "field 'rlRotateAndNext'", RelativeLayout.class);
    target.rlFilters = Utils.findRequiredViewAsType(source, R.id.rlFilters, "field 'rlFilters'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rlRotate, "field 'rlRotate' and method 'onViewClicked'");
    target.rlRotate = Utils.castView(view, R.id.rlRotate, "field 'rlRotate'", RelativeLayout.class);
    rotateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraPreviewScreen target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets a late call into the screen see null views instead of views from a
    // dead layout.
    target.ivImage = null;
    target.relativeSave = null;
    target.relativeCancel = null;
    target.relativeShare = null;
    target.rlBannerAd = null;
    target.rvThumbnails = null;
    target.ivSave = null;
    target.ivDntSave = null;
    target.ivShare = null;
    target.ivRotate = null;
    target.ivNext = null;
    target.rlRotateAndNext = null;
    target.rlFilters = null;
    target.rlRotate = null;

    // The listeners capture target, so clearing them is what drops the views' references to the
    // screen; nulling this.target alone would not.
    saveView.setOnClickListener(null);
    saveView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    rotateView.setOnClickListener(null);
    rotateView = null;
  }
}
