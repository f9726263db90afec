/*
 * Gates every ad on two AppPref flags, read afresh on each call: consent must be recorded and the
 * remove-ads flag unset, and both default to false. Banner and native loads first empty their
 * container, then either hide it or add a newly built ad view and show it. The interstitial is one
 * static instance shared by all activities, so loadInterstitialAd must run before
 * showInterstitialAd can succeed.
 */
package com.symedor.backcameraselfie.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;

/**
 * Banner, native and interstitial ads. Ads are shown only once consent is recorded and while the
 * remove-ads purchase has not been made; otherwise the containers are hidden.
 */
public class AdHelper {
    private static final String BANNER_PLACEMENT_ID = "banner_placement";
    private static final String NATIVE_PLACEMENT_ID = "native_placement";
    private static final String INTERSTITIAL_PLACEMENT_ID = "interstitial_placement";
    private static InterstitialAd interstitialAd;

    /**
     * With no stored values both lookups fall back to false, so nothing shows until consent is
     * saved; a true remove-ads flag blocks ads even with consent.
     */
    private static boolean canShowAds(Context context) {
        AppPref pref = AppPref.getInstance(context);
        return pref.getValue("ADS_CONSENT_SET_KEY", false) && !pref.getValue("REMOVE_ADS_KEY", false);
    }

    public static void loadBannerAd(RelativeLayout container, Activity activity) {
        // Cleared before the check, so an ad added by an earlier call is dropped once ads are no
        // longer allowed, and repeated calls never stack two ad views.
        container.removeAllViews();
        if (!canShowAds(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity, BANNER_PLACEMENT_ID, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
        adView.loadAd();
    }

    /**
     * large picks the tall native layout, otherwise the short one.
     */
    public static void loadNativeAd(FrameLayout container, boolean large, Activity activity) {
        container.removeAllViews();
        if (!canShowAds(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        NativeAd nativeAd = new NativeAd(activity, NATIVE_PLACEMENT_ID);
        nativeAd.loadAd();
        container.addView(NativeAdView.render(activity, nativeAd,
                large ? NativeAdView.Type.HEIGHT_300 : NativeAdView.Type.HEIGHT_120));
        container.setVisibility(View.VISIBLE);
    }

    public static void loadInterstitialAd(Activity activity) {
        if (!canShowAds(activity))
            return;
        // Created once, on the application context, because the static field outlives the activity
        // passed in.
        if (interstitialAd == null)
            interstitialAd = new InterstitialAd(activity.getApplicationContext(), INTERSTITIAL_PLACEMENT_ID);
        // A call made while an ad is already loaded does not fetch again.
        if (!interstitialAd.isAdLoaded())
            interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial when one is loaded; returns whether it was shown.
     */
    public static boolean showInterstitialAd(Activity activity) {
        return canShowAds(activity) && interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
    }
}
