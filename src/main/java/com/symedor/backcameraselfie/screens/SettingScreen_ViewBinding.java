/*
 * Binds SettingScreen's fields to layout ids and sends clicks on eight views to its onViewClicked,
 * then undoes both in unbind. Seven clickable views are stored on the target as well as in this
 * class, but llCheckUpdate is only looked up to attach its listener, since SettingScreen has no
 * field for it. Binding must run before the screen touches its fields, and unbind at most once
 * afterward.
 */
package com.symedor.backcameraselfie.screens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.symedor.backcameraselfie.R;

public class SettingScreen_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so a second call throws instead of nulling fields twice.
   */
  private SettingScreen target;

  private View viewIcBack;

  private View viewLlRateApp;

  private View viewLlShareApp;

  private View viewLlLicenses;

  private View viewLlConsent;

  private View viewLlInApp;

  private View viewLlPrivacy;

  /**
   * The only reference to the update row, which unbind needs in order to detach its listener.
   */
  private View viewLlCheckUpdate;

  @UiThread
  public SettingScreen_ViewBinding(final SettingScreen target, View source) {
    this.target = target;

    View view;
    // Found and cast in two steps because the view is both stored on the target and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.icBack, "field 'icBack' and method 'onViewClicked'");
    target.icBack = Utils.castView(view, R.id.icBack, "field 'icBack'", AppCompatImageView.class);
    viewIcBack = view;
    // The debouncing listener drops a click made while an earlier debounced click is pending, so
    // one tap runs the dispatch once. Every listener here calls the same method, which switches on
    // the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rlToolBar = Utils.findRequiredViewAsType(source, R.id.rlToolBar, "field 'rlToolBar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.llRateApp, "field 'llRateApp' and method 'onViewClicked'");
    target.llRateApp = Utils.castView(view, R.id.llRateApp, "field 'llRateApp'", LinearLayout.class);
    viewLlRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShareApp, "field 'llShareApp' and method 'onViewClicked'");
    target.llShareApp = Utils.castView(view, R.id.llShareApp, "field 'llShareApp'", LinearLayout.class);
    viewLlShareApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llLicenses, "field 'llLicenses' and method 'onViewClicked'");
    target.llLicenses = Utils.castView(view, R.id.llLicenses, "field 'llLicenses'", LinearLayout.class);
    viewLlLicenses = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llConsent, "field 'llConsent' and method 'onViewClicked'");
    target.llConsent = Utils.castView(view, R.id.llConsent, "field 'llConsent'", LinearLayout.class);
    viewLlConsent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llInApp, "field 'llInApp' and method 'onViewClicked'");
    target.llInApp = Utils.castView(view, R.id.llInApp, "field 'llInApp'", LinearLayout.class);
    viewLlInApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llPrivacy, "field 'llPrivacy' and method 'onViewClicked'");
    target.llPrivacy = Utils.castView(view, R.id.llPrivacy, "field 'llPrivacy'", LinearLayout.class);
    viewLlPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.flNativeAd = Utils.findRequiredViewAsType(source, R.id.flNativeAd, "field 'flNativeAd'", FrameLayout.class);
    // The description names only the method, because no target field receives this view.
    view = Utils.findRequiredView(source, R.id.llCheckUpdate, "method 'onViewClicked'");
    viewLlCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingScreen target = this.target;
    // A missing target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icBack = null;
    target.rlToolBar = null;
    target.llRateApp = null;
    target.llShareApp = null;
    target.llLicenses = null;
    target.llConsent = null;
    target.llInApp = null;
    target.llPrivacy = null;
    target.flNativeAd = null;

    // Each listener captured target, so removing them keeps the views from holding on to the
    // finished screen.
    viewIcBack.setOnClickListener(null);
    viewIcBack = null;
    viewLlRateApp.setOnClickListener(null);
    viewLlRateApp = null;
    viewLlShareApp.setOnClickListener(null);
    viewLlShareApp = null;
    viewLlLicenses.setOnClickListener(null);
    viewLlLicenses = null;
    viewLlConsent.setOnClickListener(null);
    viewLlConsent = null;
    viewLlInApp.setOnClickListener(null);
    viewLlInApp = null;
    viewLlPrivacy.setOnClickListener(null);
    viewLlPrivacy = null;
    viewLlCheckUpdate.setOnClickListener(null);
    viewLlCheckUpdate = null;
  }
}
