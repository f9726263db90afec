/*
 * Binds SelfieScreen's view fields to their layout ids and routes clicks on five of those views to
 * its single onViewClicked method. The constructor looks up each id under source, checks its type,
 * stores it on the target, and keeps the clickable views in private fields of its own. unbind
 * later nulls the target's fields and detaches those listeners. The constructor must finish before
 * the screen reads its fields, and unbind may run at most once after that.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.camerawrapper.CameraSourcePreview;
import com.symedor.backcameraselfie.camerawrapper.CirclesDrawingView;
import com.symedor.backcameraselfie.camerawrapper.GraphicOverlay;

public class SelfieScreen_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind, which clears it first so that a second unbind call
   * fails the null check.
   */
  private SelfieScreen target;

  /**
   * This and the next four fields hold the clickable views so unbind can still reach them to clear
   * listeners after the target's own fields are nulled.
   */
  private View viewRelativeFlash;

  private View viewRelativeToggle;

  private View viewRelativeSetFocus;

  private View viewRelativeManualCamera;

  private View viewIvCaptureImage;

  @UiThread
  public SelfieScreen_ViewBinding(final SelfieScreen target, View source) {
    this.target = target;

    View view;
    target.mGraphicOverlay = Utils.findRequiredViewAsType(source, R.id.faceOverlay, "field 'mGraphicOverlay'", GraphicOverlay.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", CameraSourcePreview.class);
    target.circlesDrawingView = Utils.findRequiredViewAsType(source, R.id.cdv, "field 'circlesDrawingView'", CirclesDrawingView.class);
    target.llBelow_Panel = Utils.findRequiredViewAsType(source, R.id.llBelow_Panel, "field 'llBelow_Panel'", LinearLayout.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", LinearLayout.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.ivFlash, "field 'ivFlash'", ImageView.class);
    // Lookup and cast are split because the same view is both stored on the target and given a
    // listener. The description names both the field and the method so a failure reports each use.
    view = Utils.findRequiredView(source, R.id.relativeFlash, "field 'relativeFlash' and method 'onViewClicked'");
    target.relativeFlash = Utils.castView(view, R.id.relativeFlash, "field 'relativeFlash'", RelativeLayout.class);
    viewRelativeFlash = view;
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier debounced
    // click is still pending, so a fast double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All five listeners call the same method, so SelfieScreen must tell the sources apart by
        // v.getId().
        target.onViewClicked(v);
      }
    });
    target.ivToggleCamera = Utils.findRequiredViewAsType(source, R.id.ivToggleCamera, "field 'ivToggleCamera'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.relativeToggle, "field 'relativeToggle' and method 'onViewClicked'");
    target.relativeToggle = Utils.castView(view, R.id.relativeToggle, "field 'relativeToggle'", RelativeLayout.class);
    viewRelativeToggle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.imageSetFocus = Utils.findRequiredViewAsType(source, R.id.imageSetFocus, "field 'imageSetFocus'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.relativeSetFocus, "field 'relativeSetFocus' and method 'onViewClicked'");
    target.relativeSetFocus = Utils.castView(view, R.id.relativeSetFocus, "field 'relativeSetFocus'", RelativeLayout.class);
    viewRelativeSetFocus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.relativeManualCamera, "field 'relativeManualCamera' and method 'onViewClicked'");
    target.relativeManualCamera = Utils.castView(view, R.id.relativeManualCamera, "field 'relativeManualCamera'", RelativeLayout.class);
    viewRelativeManualCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.imageManualCamera = Utils.findRequiredViewAsType(source, R.id.imageManualCamera, "field 'imageManualCamera'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivCaptureImage, "field 'ivCaptureImage' and method 'onViewClicked'");
    target.ivCaptureImage = Utils.castView(view, R.id.ivCaptureImage, "field 'ivCaptureImage'", ImageView.class);
    viewIvCaptureImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.relativeGuide = Utils.findRequiredViewAsType(source, R.id.relativeGuide, "field 'relativeGuide'", RelativeLayout.class);
    target.relativeMain = Utils.findRequiredViewAsType(source, R.id.relativeMain, "field 'relativeMain'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so this.target can be cleared before the fields are nulled.
    SelfieScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGraphicOverlay = null;
    target.mPreview = null;
    target.circlesDrawingView = null;
    target.llBelow_Panel = null;
    target.topLayout = null;
    target.ivFlash = null;
    target.relativeFlash = null;
    target.ivToggleCamera = null;
    target.relativeToggle = null;
    target.imageSetFocus = null;
    target.relativeSetFocus = null;
    target.relativeManualCamera = null;
    target.imageManualCamera = null;
    target.ivCaptureImage = null;
    target.relativeGuide = null;
    target.relativeMain = null;

    // Each anonymous listener captured target, so clearing it stops these views from keeping the
    // screen reachable.
    viewRelativeFlash.setOnClickListener(null);
    viewRelativeFlash = null;
    viewRelativeToggle.setOnClickListener(null);
    viewRelativeToggle = null;
    viewRelativeSetFocus.setOnClickListener(null);
    viewRelativeSetFocus = null;
    viewRelativeManualCamera.setOnClickListener(null);
    viewRelativeManualCamera = null;
    viewIvCaptureImage.setOnClickListener(null);
    viewIvCaptureImage = null;
  }
}
