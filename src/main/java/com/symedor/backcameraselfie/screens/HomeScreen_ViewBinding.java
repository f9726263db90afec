/*
 * Butter Knife binding for HomeScreen. The constructor looks up each view by id in the source view
 * and casts it into the matching field of the target. The six tappable views also get a debouncing
 * listener that forwards to onViewClicked. References to those six views are kept so unbind can
 * detach their listeners; unbind also nulls every bound field and may run only once.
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

public class HomeScreen_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null means the bindings are gone.
   */
  private HomeScreen target;

  /**
   * Kept only so unbind can remove the listener from each tappable view.
   */
  private View rateUsView;
  private View inAppView;
  private View settingsView;
  private View capturePhotoView;
  private View albumView;
  private View appCenterView;

  @UiThread
  public HomeScreen_ViewBinding(final HomeScreen target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id, putting the description string into the
    // error message; castView throws likewise if the view has a different type.
    view = Utils.findRequiredView(source, R.id.ivRateUs, "field 'ivRateUs' and method 'onViewClicked'");
    target.ivRateUs = Utils.castView(view, R.id.ivRateUs, "field 'ivRateUs'", ImageView.class);
    rateUsView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, then passes the view to
    // onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivInApp, "field 'ivInApp' and method 'onViewClicked'");
    target.ivInApp = Utils.castView(view, R.id.ivInApp, "field 'ivInApp'", ImageView.class);
    inAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llSettings, "field 'llSettings' and method 'onViewClicked'");
    target.llSettings = Utils.castView(view, R.id.llSettings, "field 'llSettings'", LinearLayout.class);
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCapturePhoto, "field 'llCapturePhoto' and method 'onViewClicked'");
    target.llCapturePhoto = Utils.castView(view, R.id.llCapturePhoto, "field 'llCapturePhoto'", LinearLayout.class);
    capturePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llViewAlbum, "field 'llViewAlbum' and method 'onViewClicked'");
    target.llViewAlbum = Utils.castView(view, R.id.llViewAlbum, "field 'llViewAlbum'", LinearLayout.class);
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // These three views get no listener, so no reference to them is kept for unbind.
    target.rlBannerAd = Utils.findRequiredViewAsType(source, R.id.rlBannerAd, "field 'rlBannerAd'", RelativeLayout.class);
    target.rlCapturePhoto = Utils.findRequiredViewAsType(source, R.id.rlCapturePhoto, "field 'rlCapturePhoto'", RelativeLayout.class);
    target.rlViewAlbum = Utils.findRequiredViewAsType(source, R.id.rlViewAlbum, "field 'rlViewAlbum'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ivAppCenter, "field 'ivAppCenter' and method 'onViewClicked'");
    target.ivAppCenter = Utils.castView(view, R.id.ivAppCenter, "field 'ivAppCenter'", ImageView.class);
    appCenterView = view;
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
    HomeScreen target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the check above catches any later call.
    this.target = null;

    target.ivRateUs = null;
    target.ivInApp = null;
    target.llSettings = null;
    target.llCapturePhoto = null;
    target.llViewAlbum = null;
    target.rlBannerAd = null;
    target.rlCapturePhoto = null;
    target.rlViewAlbum = null;
    target.ivAppCenter = null;

    // Removing the listeners means the views no longer reach the screen through the anonymous
    // listener classes.
    rateUsView.setOnClickListener(null);
    rateUsView = null;
    inAppView.setOnClickListener(null);
    inAppView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    capturePhotoView.setOnClickListener(null);
    capturePhotoView = null;
    albumView.setOnClickListener(null);
    albumView = null;
    appCenterView.setOnClickListener(null);
    appCenterView = null;
  }
}
