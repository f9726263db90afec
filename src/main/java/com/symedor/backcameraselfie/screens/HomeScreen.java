/*
 * Home screen of the app. On creation it loads the banner, starts the notification service if it
 * is not already listed as running, checks the store version and asks for ad status. It then
 * routes taps on its buttons to settings, album, selfie capture, rating, ad removal and the ad
 * page. Capture and album share one permission set but use separate request codes, so
 * onRequestPermissionsResult knows which screen to open once every permission is granted. onResume
 * and onAdReady apply the same preference-driven visibility rules to the banner and the ad
 * buttons, and back navigation leads to an exit screen instead of closing.
 */
package com.symedor.backcameraselfie.screens;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.versioncheck.PlayStoreVersionChecker;
import com.symedor.backcameraselfie.datawrapper.serverad.OnAdLoaded;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.notification.service.NotificationService;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.ActionUtils;
import com.symedor.backcameraselfie.utils.AdHelper;
import com.symedor.backcameraselfie.utils.DialogUtils;
import com.symedor.backcameraselfie.utils.PermissionUtils;
import com.symedor.backcameraselfie.utils.logging.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * AdAwareView is the callback type getAdCallback hands to the base class, reported through
 * onAdReady; OnAdLoaded lets adLoad serve as the ad-status callback.
 */
public class HomeScreen extends BaseScreen implements AdAwareView,OnAdLoaded {
    @BindView(R.id.ivRateUs)
    ImageView ivRateUs;
    @BindView(R.id.ivInApp)
    ImageView ivInApp;
    @BindView(R.id.llSettings)
    LinearLayout llSettings;
    @BindView(R.id.llCapturePhoto)
    LinearLayout llCapturePhoto;
    @BindView(R.id.llViewAlbum)
    LinearLayout llViewAlbum;
    @BindView(R.id.rlBannerAd)
    RelativeLayout rlBannerAd;
    @BindView(R.id.rlCapturePhoto)
    RelativeLayout rlCapturePhoto;
    @BindView(R.id.rlViewAlbum)
    RelativeLayout rlViewAlbum;
    /**
     * Shaken once on creation; the animation is cleared and the view hidden when ads have been
     * removed.
     */
    @BindView(R.id.ivAppCenter)
    ImageView ivAppCenter;

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setup();
    }

    /**
     * Startup runs in this order: banner load, notification service, store version check, ad
     * status request, then the shake animation on the app-center icon.
     */
    private void setup() {
        AdHelper.loadBannerAd(rlBannerAd, this);
        startServiceIfNotRunning(NotificationService.class);
        checkVersion();
        loadAds();
        AnalyticsLogger.logDebug("Test","Test");
        animateAppCenter();
    }

    private void animateAppCenter() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        ivAppCenter.startAnimation(animation);
    }


    /**
     * One handler for all six bound views; the binding class forwards each tap here and the switch
     * picks the action by view id.
     */
    @OnClick({R.id.ivRateUs, R.id.ivInApp,R.id.llSettings, R.id.llCapturePhoto, R.id.llViewAlbum,R.id.ivAppCenter})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivRateUs:
                rateUs();
                break;
            case R.id.ivInApp:
                openInApp();
                break;
            case R.id.llSettings:
                openSettings();
                break;
            case R.id.ivAppCenter:
                // The ad page needs a connection, so an offline tap only shows the no-internet
                // dialog.
                if (ActionUtils.isOnline(this)){
                    openAdvertisement();
                }else {
                    DialogUtils.showNoInternetDialog(this);
                }

                break;
            case R.id.llCapturePhoto:
                // Opens the selfie screen straight away when all three permissions are already
                // held; otherwise the answer arrives in onRequestPermissionsResult under
                // cameraRequestCode.
                if (PermissionUtils.hasPermissions(this, permissions))
                    openSelfie();
                else
                    PermissionUtils.requestPermissions(this, permissions, cameraRequestCode);
                break;
            case R.id.llViewAlbum:
                // Same check as capture, but tagged with albumRequestCode so a grant opens the
                // album instead.
                if (PermissionUtils.hasPermissions(this, permissions))
                    openAlbum();
                else
                    PermissionUtils.requestPermissions(this, permissions, albumRequestCode);
                break;
        }
    }

    private void openInApp() {
        // The remove-ads dialog is only offered while online; accepting it calls
        // purchaseRemoveAds.
        if (ActionUtils.isOnline(HomeScreen.this)) {
            DialogUtils.showRemoveAdsDialog(HomeScreen.this, view -> onDialogAccepted(view));
        }else{
            DialogUtils.showNoInternetDialog(HomeScreen.this);
        }
    }

    /**
     * The clicked view is ignored; any accept goes straight to purchaseRemoveAds.
     */
    private void onDialogAccepted(View view) {
         purchaseRemoveAds();
    }


    private void openSettings() {

        startActivity(new Intent(this, SettingScreen.class));
    }

    private void openAdvertisement(){
        startActivity(new Intent(this,AdvertisementActivity.class));
    }
    /**
     * Capture and album both request all three entries, and the result handler requires every one
     * of them to be granted, so adding an entry here raises the count that must be matched.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Distinct codes let the result callback tell a capture request from an album request; the
     * code is also passed on when the app settings page is opened.
     */
    int cameraRequestCode = 1211;
    int albumRequestCode = 1212;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perNames, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perNames, grantResults);
        if (requestCode == cameraRequestCode) {
            List<String> grantedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    grantedPermissions.add(perNames[i]);
            }
            // Compares the granted count with the number of requested permissions, e.g. 3 of 3 opens
            // the screen, and 2 of 3 or an interrupted request with no results shows the rationale.
            if (grantedPermissions.size() == permissions.length)
                openSelfie();
            else {
                String title = getString(R.string.permission_text_1);
                String message = getString(R.string.permission_text_2);
                showPermissionRationale(requestCode, title, message);
            }
        }

        // Mirrors the camera branch: for example, 3 of 3 granted opens the album, while any denial
        // shows the same rationale dialog with albumRequestCode attached.
        if (requestCode == albumRequestCode) {
            List<String> grantedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    grantedPermissions.add(perNames[i]);
            }
            if (grantedPermissions.size() == permissions.length)
                openAlbum();
            else {
                String title = getString(R.string.permission_text_1);
                String message = getString(R.string.permission_text_2);
                showPermissionRationale(requestCode, title, message);
            }
        }
    }

    /**
     * The positive button retries with the same request code, so a later grant still reaches the
     * matching branch of onRequestPermissionsResult; the negative button is bound to ignoreClick,
     * which does nothing.
     */
    private void showPermissionRationale(int requestCode, String title, String message) {
        PermissionUtils.dismissDialog();
        PermissionUtils.showPermissionDialog(this, title, message,
                view -> retryPermission(requestCode, view), HomeScreen::ignoreClick);
    }

    private static void ignoreClick(View view) {
    }

    // Sends the user to the app settings when the system will no longer show the permission prompt
    private void retryPermission(int requestCode, View view) {
        // When shouldShowRationale reports false for the set, the settings page is opened with the
        // request code; otherwise the same three permissions are requested again.
        if (!PermissionUtils.shouldShowRationale(this, permissions))
            ActionUtils.openAppSettings(this, requestCode);
        else
            PermissionUtils.requestPermissions(this, permissions, requestCode);
    }


    /**
     * Inflates main_menu anchored to the given view; the share, privacy policy and license items
     * map to their actions.
     */
    public void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(this, view);
        menu.getMenuInflater().inflate(R.menu.main_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_share)
                    ActionUtils.shareApp(HomeScreen.this, getString(R.string.share_app_messgae));
                else if (item.getItemId() == R.id.menu_privacypolicy)
                    openPrivacyPolicy();
                else if (item.getItemId() == R.id.menu_license)
                    openLicense();

                // Returns true for every item, matched or not, so the click always counts as
                // handled.
                return true;
            }
        });
        menu.show();
    }

    private void openPrivacyPolicy() {
        startActivity(new Intent(this, PrivacyPolicyScreen.class));
    }


    private void openAlbum() {
        startActivity(new Intent(this, AlbumScreen.class));
    }

    private void openSelfie() {
        startActivity(new Intent(this, SelfieScreen.class));
    }

    private void rateUs() {
        DialogUtils.showRateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionUtils.openPlayStore(HomeScreen.this);
            }
        });
    }

    /**
     * Does not call super, so back never closes this screen directly; it opens the exit screen
     * through startActivityWithAd instead.
     */
    @Override
    public void onBackPressed() {
       startActivityWithAd(new Intent(this,ExitScreen.class));
    }


    @Override
    protected AdAwareView getAdCallback(){
        return this;
    }

    /**
     * loadAds and startAdLoad only forward to requestAdStatus, which reports back to adLoad.
     */
    private void loadAds() {
        startAdLoad();
    }

    private void startAdLoad() {
         requestAdStatus(this::adLoad);
    }


    /**
     * Compares each running service's class name with the given class and starts the service only
     * if none matches; if the activity manager is unavailable, nothing is started.
     */
    public void startServiceIfNotRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return;
        boolean serviceAlreadyRunning = false;
        // Integer.MAX_VALUE removes any cap on how many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                serviceAlreadyRunning = true;
                break;
            }
        }
        if (!serviceAlreadyRunning)
            startService(new Intent(this, serviceClass));
    }

    /**
     * The store lookup reports back to onVersionChecked with the store version, its date and the
     * isPublish flag.
     */
    private void checkVersion() {
        PlayStoreVersionChecker playStoreVersionChecker = new PlayStoreVersionChecker(this);
        playStoreVersionChecker.fetchVersion(getPackageName(),
                (playStoreVersion, playStoreDate, isPublish) -> HomeScreen.this.onVersionChecked(playStoreVersion, playStoreDate, isPublish));
    }


    /**
     * All three values are logged as analytics events first; the update dialog only appears when
     * isPublish is true.
     */
    private void onVersionChecked(String playStoreVersion, String playStoreDate, boolean isPublish) {
        AnalyticsLogger.logEvent("playStoreVersion", playStoreVersion);
        AnalyticsLogger.logEvent("playStoreDate", playStoreDate);
        AnalyticsLogger.logEvent("isPublish", "" + isPublish);
        if (isPublish)
            DialogUtils.showUpdateDialog(this, playStoreVersion, view -> onUpdateClicked(view));
    }

    /**
     * Opens the store listing and finishes this screen, which removes it from the back stack.
     */
    private void onUpdateClicked(View view) {
        ActionUtils.openPlayStore(this);
        this.finish();
    }


    private void openLicense() {
        startActivityWithAd(new Intent(this, LicenseDetailScreen.class));
    }

    /**
     * Re-applies visibility each time the screen comes back. The banner loads only when ads
     * consent was recorded; a missing key reads as false and hides it. Remove-ads stops the shake,
     * then hides both the purchase button and the app-center icon.
     */
    @Override
    protected void onResume() {
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdHelper.loadBannerAd(rlBannerAd, this);
        } else {
            rlBannerAd.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY",false)){
            ivInApp.setVisibility(View.GONE);
            ivAppCenter.clearAnimation();
            ivAppCenter.setVisibility(View.GONE);
        }

        // Runs after the remove-ads check, so the in-app button ends up hidden if either condition
        // holds.
        if (!AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE",false)){
            ivInApp.setVisibility(View.GONE);

        }
        // super.onResume is called only after the views have been updated.
        super.onResume();
    }

    /**
     * Same three preference checks as onResume, applied again when the ad layer reports it is
     * ready.
     */
    @Override
    public void onAdReady() {
        if (AppPref.getInstance(this).getValue("ADS_CONSENT_SET_KEY", false)) {
            AdHelper.loadBannerAd(rlBannerAd, this);
        } else {
            rlBannerAd.setVisibility(View.GONE);
        }
        if (AppPref.getInstance(this).getValue("REMOVE_ADS_KEY",false)){
            ivInApp.setVisibility(View.GONE);
            ivAppCenter.clearAnimation();
            ivAppCenter.setVisibility(View.GONE);
        }

        if (!AppPref.getInstance(context).getValue("IS_FROM_PLAY_STORE",false)){
            ivInApp.setVisibility(View.GONE);

        }
    }

    /**
     * adEnabled is ignored; when the isStatusChanged preference is true, this screen is replaced
     * by DemoActivity and finished.
     */
    @Override
    public void adLoad(boolean adEnabled) {
        boolean isStatusChanged = AppPref.getInstance(this).getValue("isStatusChanged",false);
        if (isStatusChanged){
            startActivity(new Intent(this,DemoActivity.class));
            finish();
        }
    }
}
