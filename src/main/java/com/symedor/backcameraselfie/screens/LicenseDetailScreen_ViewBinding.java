/*
 * Connects LicenseDetailScreen's toolbar, title and WebView fields to its layout, and unbind
 * clears them again. It adds no listeners.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;

/**
 * Binds LicenseDetailScreen's toolbar, its title and the WebView. None gets a click listener.
 */
public class LicenseDetailScreen_ViewBinding implements Unbinder {
  private LicenseDetailScreen target;

  @UiThread
  public LicenseDetailScreen_ViewBinding(LicenseDetailScreen target, View source) {
    this.target = target;

    // A missing view or wrong type throws, and the quoted text names the field.
    target.tbMain = Utils.findRequiredViewAsType(source, R.id.tbMain, "field 'tbMain'", Toolbar.class);
    target.wvAll = Utils.findRequiredViewAsType(source, R.id.wvAll, "field 'wvAll'", WebView.class);
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LicenseDetailScreen target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind throws.
    this.target = null;

    target.tbMain = null;
    target.wvAll = null;
    target.tvToolbarTitle = null;
  }
}
