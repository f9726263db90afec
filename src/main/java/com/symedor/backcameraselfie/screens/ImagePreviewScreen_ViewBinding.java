/*
 * Butter Knife binding that fills ImagePreviewScreen's pager and native-ad container from the
 * source view, then nulls them on unbind, which throws if called twice.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;
import com.facebook.ads.NativeAdLayout;

public class ImagePreviewScreen_ViewBinding implements Unbinder {
  private ImagePreviewScreen target;

  @UiThread
  public ImagePreviewScreen_ViewBinding(ImagePreviewScreen target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.fb_native_ad_container = Utils.findRequiredViewAsType(source, R.id.fb_native_ad_container, "field 'fb_native_ad_container'", NativeAdLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePreviewScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.fb_native_ad_container = null;
  }
}
