/*
 * A settings screen whose rows rate or share the app, open licences, consent, privacy, remove-ads
 * purchase and update checks, all routed through onViewClicked. Flags read from AppPref
 * ("REMOVE_ADS_KEY", "EEA_USER", "ADS_CONSENT_SET_KEY", "IS_FROM_PLAY_STORE", each defaulting to
 * false) decide which rows and which ad container stay visible. These checks run in onCreate,
 * again in onAdReady and on every onResume. AppConfig.initResponse is shared state: while it is
 * null, the consent and privacy rows request data first, and once it is set they use it directly.
 */
package com.symedor.backcameraselfie.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.presenter.PrivacyCallback;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.AppConfig;
import com.symedor.backcameraselfie.utils.DialogUtils;

public class SettingScreen extends
        BaseScreen implements AdAwareView, PrivacyCallback {
    @BindView(R.id.icBack)
    AppCompatImageView icBack;
    @BindView(R.id.rlToolBar)
    RelativeLayout rlToolBar;
    @BindView(R.id.llRateApp)
    LinearLayout llRateApp;
    @BindView(R.id.llShareApp)
    LinearLayout llShareApp;
    @BindView(R.id.llLicenses)
    LinearLayout llLicenses;
    @BindView(R.id.llConsent)
    LinearLayout llConsent;
    @BindView(R.id.llInApp)
    LinearLayout llInApp;
    @BindView(R.id.llPrivacy)
    LinearLayout llPrivacy;
    /**
     * Native ad container; it is hidden when ads are removed or consent is not set, and filled
     * otherwise.
     */
    @BindView(R.id.flNativeAd)
    FrameLayout flNativeAd;

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads llConsent and llInApp, so those views must already be bound when super.onCreate
        // returns.
        updateAdVisibility();
    }

    /**
     * With no stored values, "EEA_USER" reads false, so the consent row is hidden. It stays
     * visible only when "EEA_USER" is true and "REMOVE_ADS_KEY" is false.
     */
    private void updateAdVisibility() {
        if (AppPref.getInstance(context).getValue("REMOVE_ADS_KEY", false)) {
            llConsent.setVisibility(View.GONE);
        }
        boolean isEEAUser = AppPref.getInstance(context).getValue("EEA_USER", false);
        if (!isEEAUser) {
            llConsent.setVisibility(View.GONE);
        }
        // In-app purchases are hidden when no billing public key is configured
        if (TextUtils.isEmpty("YOUR_BASE64_PUBLIC_KEY")) {
            llInApp.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.icBack, R.id.llRateApp, R.id.llShareApp,
            R.id.llLicenses, R.id.llConsent,
            R.id.llInApp, R.id.llPrivacy, R.id.llCheckUpdate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.icBack:
                onBackPressed();
                break;
            case R.id.llRateApp:
                // The dialog gets rateApp as its callback, which ignores the passed view and opens
                // the store page.
                DialogUtils.showRateDialog(SettingScreen.this, view1 -> rateApp(view1));
                break;
            case R.id.llShareApp:
                ActionUtils.shareApp(this, getString(R.string.share_app_messgae));
                break;
            case R.id.llLicenses:
                openLicenses();
                break;
            case R.id.llConsent:
                // Offline shows the no-internet dialog. Online with ads removed does nothing.
                // Otherwise, a null initResponse triggers a data request, and a loaded one shows
                // the consent form at once.
                if (ActionUtils.isOnline(this)) {
                    if (!AppPref.getInstance(context).getValue("REMOVE_ADS_KEY", false)) {
                        if (AppConfig.initResponse == null) {
                            requestConsentData(this);
                        } else {
                            showConsentForm(true, this,
                                    AppConfig.initResponse);
                        }
                    }
                } else {
                    DialogUtils.showNoInternetDialog(this);
                }
                break;
            case R.id.llInApp:
                startInAppPurchase();
                break;
            case R.id.llPrivacy:
                if (ActionUtils.isOnline(this)) {
                    // While isBusy is set, a privacy tap is ignored rather than starting a second
                    // request.
                    if (!isBusy) {
                        if (AppConfig.initResponse == null) {
                            requestPrivacyData(this);
                        } else {
                            openPrivacyPolicy();
                        }
                    }
                } else {
                    DialogUtils.showNoInternetDialog(this);
                }
                break;
            case R.id.llCheckUpdate:
                DialogUtils.checkForUpdate(this);
                break;
        }
    }

    private void rateApp(View view) {
        ActionUtils.openPlayStore(this);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this,
                PrivacyPolicyScreen.class);
        // Dereferences initResponse without a check, so every caller must ensure it is non-null
        // first; onViewClicked does this by checking for null before calling.
        intent.putExtra("url", AppConfig.initResponse.getData().getAccount().getUrlPp());
        startActivity(intent);
    }

    private void openLicenses() {
        Intent intent = new Intent(this,
                LicenseDetailScreen.class);
        // Goes through startActivityWithAd, unlike the privacy page, which uses plain
        // startActivity.
        startActivityWithAd(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calling super.onBackPressed here skips this class's override, so the toolbar home button
        // never shows the interstitial that the back key does.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdReady() {
        Boolean isRemoveAds = AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false);
        if (isRemoveAds) {
            flNativeAd.setVisibility(View.GONE);
            llConsent.setVisibility(View.GONE);
            llInApp.setVisibility(View.GONE);

        }
        Boolean isAdsConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        if (isAdsConsentSet) {
            // The interstitial is loaded here and on resume so onBackPressed has one ready to
            // show.
            AdHelper.loadNativeAd(flNativeAd, false, this);
            AdHelper.loadInterstitialAd(this);
        } else {
            flNativeAd.setVisibility(View.GONE);
        }

        Boolean isRemoveAdsX = AppPref.getInstance(this)
                .getValue("REMOVE_ADS_KEY", false);
        if (isRemoveAdsX || !AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            llConsent.setVisibility(View.GONE);
            llInApp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Boolean isAdsConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        // The interstitial is shown only with consent set; super.onBackPressed runs in both cases.
        if (isAdsConsentSet) {
            AdHelper.showInterstitialAd(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Reapplies the same rules as onAdReady each time the screen comes back to the foreground,
        // before super.onResume runs.
        Boolean isRemoveAds = AppPref.getInstance(this).getValue("REMOVE_ADS_KEY", false);
        if (isRemoveAds) {
            flNativeAd.setVisibility(View.GONE);
            llConsent.setVisibility(View.GONE);
            llInApp.setVisibility(View.GONE);

        }
        Boolean isAdsConsentSet = AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false);
        if (isAdsConsentSet) {
            AdHelper.loadNativeAd(flNativeAd, false, this);
            AdHelper.loadInterstitialAd(this);
        } else {
            flNativeAd.setVisibility(View.GONE);
        }

        Boolean isRemoveAdsX = AppPref.getInstance(this)
                .getValue("REMOVE_ADS_KEY", false);
        if (isRemoveAdsX || !AppPref.getInstance(this).getValue("IS_FROM_PLAY_STORE", false)) {
            llConsent.setVisibility(View.GONE);
            llInApp.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected AdAwareView getAdCallback() {
        // Returning this routes ad callbacks to onAdReady.
        return this;
    }

    private void startInAppPurchase() {
        // Checks connectivity before showing the dialog. purchaseRemoveAds runs only from the
        // dialog's callback.
        if (ActionUtils.isOnline(this)) {
            DialogUtils.showRemoveAdsDialog(SettingScreen.this,
                    view -> onDialogAccepted(view));
        } else {
            DialogUtils.showNoInternetDialog(this);
        }
    }

    private void onDialogAccepted(View view) {
        purchaseRemoveAds();
    }

    @Override
    public void onPrivacyPolicyRequested() {
        openPrivacyPolicy();
    }
}
