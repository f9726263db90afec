/*
 * Gives every screen its common start: in onCreate it sets and binds the layout, stores the screen
 * size and the installer flag, then settles consent from the cached init data or fetches it. The
 * consent, remove-ads purchase and ad-status paths all end in notifyAdReady, which calls the
 * screen's AdAwareView if it has one. Shared state lives in AppConfig (initResponse, screen size)
 * and in AppPref flags. Server answers arrive on the main thread through ServerClient, so the
 * callbacks can touch views and dialogs.
 */
package com.symedor.backcameraselfie.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.datawrapper.model.AdDataResponse;
import com.symedor.backcameraselfie.datawrapper.model.InitResponse;
import com.symedor.backcameraselfie.datawrapper.serverad.OnAdLoaded;
import com.symedor.backcameraselfie.datawrapper.serverad.ServerClient;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.presenter.PrivacyCallback;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.AppConfig;
import com.symedor.backcameraselfie.utils.PathUtils;

/**
 * Base of every screen: sets the layout and binds it, keeps the screen size, learns the ad state
 * (consent, remove-ads purchase) and talks to the app's server and to in-app billing.
 */
public abstract class BaseScreen extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private static final String LICENSE_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    /**
     * Compared with the installer the package manager reports; the constant comes first, so a null
     * installer gives false.
     */
    private static final String PLAY_STORE_INSTALLER = "com.android.vending";

    protected Context context;
    /**
     * True while a request for the init data is under way.
     */
    protected boolean isBusy;
    /**
     * Created on the first purchase, and released in onDestroy.
     */
    private BillingProcessor billingProcessor;

    protected abstract Integer getLayoutId();

    /**
     * The screen whose onAdReady runs once the ad state is known; null for screens without ads.
     */
    protected AdAwareView getAdCallback() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, since the binding looks up views in the content
        // view.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        context = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Static, so the last screen created sets the size for the whole app.
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        AppPref.getInstance(this).setValue("IS_FROM_PLAY_STORE",
                PLAY_STORE_INSTALLER.equals(getPackageManager().getInstallerPackageName(getPackageName())));
        // Init data cached by an earlier screen is reused, so only the first screen pays for the
        // request.
        if (AppConfig.initResponse != null) {
            showConsentForm(false, getAdCallback(), AppConfig.initResponse);
        } else {
            // If the fetch fails, showConsentForm never runs and the screen's onAdReady is not
            // called here.
            fetchInitData(response -> showConsentForm(false, getAdCallback(), response));
        }
    }

    /**
     * Shows the interstitial when one is loaded, then starts the screen.
     */
    protected void startActivityWithAd(Intent intent) {
        // The screen starts right after the call, without waiting for the interstitial to close.
        AdHelper.showInterstitialAd(this);
        startActivity(intent);
    }

    protected void purchaseRemoveAds() {
        if (billingProcessor == null) {
            billingProcessor = new BillingProcessor(this, LICENSE_KEY, this);
        }
        billingProcessor.purchase(this, REMOVE_ADS_PRODUCT_ID);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (REMOVE_ADS_PRODUCT_ID.equals(productId)) {
            AppPref.getInstance(this).setValue("REMOVE_ADS_KEY", true);
            // The REMOVE_ADS_KEY flag is written before onAdReady, so the screen can read it when
            // it reloads or hides ads.
            notifyAdReady(getAdCallback());
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; only results it does not take go on to the superclass.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Fetches the ad status, stores its JSON for DemoActivity and the isStatusChanged flag, then
     * hands adEnabled on. Without a server or with bad JSON nothing is called.
     */
    protected void requestAdStatus(OnAdLoaded onAdLoaded) {
        // Parse failure, a network failure or a non-200 answer all return early, so neither the
        // JSON nor the flag is written and onAdLoaded is not called.
        ServerClient.get(this, "ad_status.json", body -> {
            AdDataResponse response = parse(body, AdDataResponse.class);
            if (response == null)
                return;
            PathUtils.saveAdDataJson(this, body);
            // Without a changeStatus object the flag is stored as false.
            AppPref.getInstance(this).setValue("isStatusChanged",
                    response.getChangeStatus() != null && response.getChangeStatus().isChanged());
            onAdLoaded.adLoad(response.isAdEnabled());
        });
    }

    /**
     * Fetches the init data and then always shows the consent form.
     */
    protected void requestConsentData(AdAwareView callback) {
        // showAlways is true, so EEA users see the form even after answering before.
        fetchInitData(response -> showConsentForm(true, callback, response));
    }

    protected void requestPrivacyData(PrivacyCallback callback) {
        // The callback gets no data; it reads AppConfig.initResponse, which fetchInitData has just
        // set.
        fetchInitData(response -> callback.onPrivacyPolicyRequested());
    }

    /**
     * Outside the EEA no form is needed and consent counts as set. Inside it the form is shown
     * when showAlways is set or no answer has been given yet; either answer records consent.
     */
    protected void showConsentForm(boolean showAlways, AdAwareView callback, InitResponse response) {
        AppPref pref = AppPref.getInstance(this);
        // Data missing from the response counts as outside the EEA.
        boolean isEEAUser = response.getData() != null && response.getData().isEEA();
        pref.setValue("EEA_USER", isEEAUser);
        if (!isEEAUser) {
            // Outside the EEA consent is recorded at once, so a later move into the EEA data still
            // finds the key set.
            pref.setValue("ADS_CONSENT_SET_KEY", true);
            notifyAdReady(callback);
        } else if (!showAlways && pref.getValue("ADS_CONSENT_SET_KEY", false)) {
            notifyAdReady(callback);
        } else if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.consent)
                    .setMessage(R.string.consent_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.consent_personalised, (dialog, which) -> onConsentAnswered(callback))
                    .setNegativeButton(R.string.consent_non_personalised, (dialog, which) -> onConsentAnswered(callback))
                    .show();
        }
    }

    /**
     * Both buttons come here; which one was pressed is not stored.
     */
    private void onConsentAnswered(AdAwareView callback) {
        AppPref.getInstance(this).setValue("ADS_CONSENT_SET_KEY", true);
        notifyAdReady(callback);
    }

    private void notifyAdReady(AdAwareView callback) {
        if (callback != null) {
            callback.onAdReady();
        }
    }

    private interface InitDataListener {
        void onInitData(InitResponse response);
    }

    /**
     * Keeps the init data in AppConfig.initResponse; the listener runs only when it arrived.
     */
    private void fetchInitData(InitDataListener listener) {
        // Set before the request so isBusy is already true when this returns.
        isBusy = true;
        ServerClient.get(this, "init.json", body -> {
            isBusy = false;
            InitResponse response = parse(body, InitResponse.class);
            // Data missing from the response is treated like no answer: nothing is cached and the
            // listener does not run.
            if (response == null || response.getData() == null)
                return;
            // Cached before the listener runs, so listeners and later screens can read
            // AppConfig.initResponse.
            AppConfig.initResponse = response;
            listener.onInitData(response);
        });
    }

    /**
     * Returns null for a null body or malformed JSON; Gson also yields null for an empty body.
     */
    private static <T> T parse(String body, Class<T> type) {
        if (body == null)
            return null;
        try {
            return new Gson().fromJson(body, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
