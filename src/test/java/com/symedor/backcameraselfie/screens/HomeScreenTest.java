/*
 * Tests HomeScreen against a LocalServer that answers its init, version and ad-status requests.
 * Each launch starts the activity from the launcher intent and waits until the expected number of
 * requests has reached the server. The tests then check button visibility, dialogs, started
 * intents and stored preferences. Every test begins with AppConfig.initResponse cleared and a
 * default init reply outside the EEA; a test swaps a file's reply with serve before launching.
 * Several launches in one test share the application, prefs and server, so later launches see
 * state that earlier ones left behind.
 */
package com.symedor.backcameraselfie.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.LocalServer;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.notification.service.NotificationService;
import com.symedor.backcameraselfie.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The order matters: the result arrays passed to onRequestPermissionsResult line up with these
     * entries by index.
     */
    private final String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // initResponse is static and would carry over from a previous test. Clearing it makes the
        // first launch fetch init data again.
        AppConfig.initResponse = null;
        server = new LocalServer();
        server.serve("init.json", "{\"data\":{\"isEEA\":false,\"account\":{\"urlPp\":\"http://127.0.0.1:8765/privacy_policy.html\"}}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts home as the launcher does and lets its server requests (init data when not yet
     * known, version, ad status) come back.
     */
    private HomeScreen launch() {
        // The count starts from the server's running total because a test may launch more than
        // once. It adds 3 when init data must still be fetched and 2 when it is already known, as
        // on a second launch in the same test.
        int expected = server.requests + (AppConfig.initResponse == null ? 3 : 2);
        // The package's launcher intent starts the activity with the same action and category as a
        // real launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, launcher).setup().get();
        LocalServer.await(() -> server.requests >= expected);
        LocalServer.settle();
        return home;
    }

    private static Intent next(HomeScreen home) {
        // getNextStartedActivity consumes the intent, so each call returns the following one, or
        // null when none is left.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle)).getText().toString();
    }

    private static void clickDialog(int buttonId) {
        click(ShadowDialog.getLatestDialog().findViewById(buttonId));
    }

    /**
     * Butter Knife drops a click until the main looper has run after the previous one.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensHomeWithItsButtonsAndStartsTheServiceOnce() {
        HomeScreen home = launch();
        assertEquals(View.VISIBLE, home.llCapturePhoto.getVisibility());
        assertEquals(View.VISIBLE, home.llViewAlbum.getVisibility());
        assertEquals(View.VISIBLE, home.llSettings.getVisibility());
        assertNotNull(home.ivAppCenter.getAnimation());
        // The first launch must start NotificationService.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        // Reports the service as already running before the second launch, so that launch must not
        // start it again.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        launch();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void adStateFromServerAndPrefsDecidesBannerPurchaseAndAppCenter() {
        HomeScreen home = launch();
        // Outside the EEA consent counts as given, so the banner loads.
        assertTrue(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        assertEquals(View.VISIBLE, home.rlBannerAd.getVisibility());
        assertEquals(1, home.rlBannerAd.getChildCount());
        // Without a store installer, the purchase icon stays hidden.
        assertEquals(View.GONE, home.ivInApp.getVisibility());

        // Setting the installer to the store's package makes the next launch treat the app as
        // store-installed, which shows the purchase icon.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        home = launch();
        assertEquals(View.VISIBLE, home.ivInApp.getVisibility());

        // Once ads are removed, the next launch hides the banner, the purchase icon and the app
        // center.
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        home = launch();
        assertEquals(View.GONE, home.rlBannerAd.getVisibility());
        assertEquals(View.GONE, home.ivInApp.getVisibility());
        assertEquals(View.GONE, home.ivAppCenter.getVisibility());
    }

    @Test
    public void eeaUserSeesNoBannerUntilAnsweringTheConsentForm() {
        // An EEA reply with empty account data means consent must be answered before any banner
        // appears.
        server.serve("init.json", "{\"data\":{\"isEEA\":true,\"account\":{}}}");
        HomeScreen home = launch();
        assertEquals(View.GONE, home.rlBannerAd.getVisibility());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Even the negative answer marks consent as set, after which the banner is shown.
        click(consent.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        assertEquals(View.VISIBLE, home.rlBannerAd.getVisibility());
    }

    @Test
    public void publishedNewerVersionShowsUpdateDialogThatOpensTheStore() {
        // The served version is newer and marked published, which is what triggers the update
        // dialog.
        server.serve("version.json", "{\"version\":\"1.1\",\"date\":\"2026-12-01\",\"published\":true}");
        HomeScreen home = launch();
        assertEquals(app.getString(R.string.update_title), dialogTitle());
        clickDialog(R.id.btnPositive);
        // Confirming opens the store with ACTION_VIEW and finishes home.
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());
        assertTrue(home.isFinishing());
    }

    @Test
    public void changedAdStatusOpensDemoScreenAndFinishesHome() {
        // When isChanged is true, home starts the demo screen and finishes.
        server.serve("ad_status.json", "{\"adEnabled\":true,\"changeStatus\":{\"isChanged\":true,\"buttonText\":\"Go\"}}");
        HomeScreen home = launch();
        assertEquals(DemoActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void captureAndAlbumAskForPermissionsThenOpenTheirScreens() {
        HomeScreen home = launch();
        click(home.llCapturePhoto);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Capture requests with code 1211 and the album with 1212, so the result handler picks the
        // screen to open by code.
        assertEquals(1211, request.requestCode);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The test calls the result handler itself, since the request is only recorded and never
        // answered.
        home.onRequestPermissionsResult(1211, permissions, granted);
        assertEquals(SelfieScreen.class.getName(), next(home).getComponent().getClassName());

        click(home.llViewAlbum);
        assertEquals(1212, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1212, permissions, granted);
        assertEquals(AlbumScreen.class.getName(), next(home).getComponent().getClassName());

        // With the permissions already granted, the album opens at once without a new request.
        shadowOf(app).grantPermissions(permissions);
        click(home.llViewAlbum);
        assertEquals(AlbumScreen.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsRationaleWhoseRetryAsksAgainOrOpensAppSettings() {
        HomeScreen home = launch();
        // One denied entry, READ_EXTERNAL_STORAGE here, is enough to block the screen and show the
        // rationale.
        int[] partly = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        home.onRequestPermissionsResult(1211, permissions, partly);
        assertNull(next(home));
        assertEquals(app.getString(R.string.permission_text_1), dialogTitle());
        // The system no longer shows its prompt: retry goes to the app's settings.
        clickDialog(R.id.btnPositive);
        // Settings is opened with startActivityForResult.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // Once a rationale may be shown, retrying asks the system again instead of opening
        // settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        home.onRequestPermissionsResult(1212, permissions, partly);
        Dialog first = ShadowDialog.getLatestDialog();
        home.onRequestPermissionsResult(1212, permissions, partly);
        // A second denied result dismisses the first rationale dialog rather than stacking a new
        // one over it.
        assertFalse(first.isShowing());
        clickDialog(R.id.btnPositive);
        // Retry repeats the request with the album's code.
        assertEquals(1212, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void buttonsOpenSettingsRatingRemoveAdsAndAppCenter() {
        HomeScreen home = launch();
        click(home.llSettings);
        assertEquals(SettingScreen.class.getName(), next(home).getComponent().getClassName());

        click(home.ivRateUs);
        clickDialog(R.id.btnPositive);
        // Rate's positive button opens a store page whose URI ends with this package's id.
        assertTrue(next(home).getData().toString().endsWith("id=" + app.getPackageName()));

        click(home.ivAppCenter);
        assertEquals(AdvertisementActivity.class.getName(), next(home).getComponent().getClassName());

        click(home.ivInApp);
        assertEquals(app.getString(R.string.remove_ads), dialogTitle());
        clickDialog(R.id.btnPositive);
        // No store under the host: the purchase cannot go through and ads stay.
        assertFalse(AppPref.getInstance(app).getValue("REMOVE_ADS_KEY", false));
    }

    @Test
    public void offlineRemoveAdsAndAppCenterShowNoInternetDialog() {
        HomeScreen home = launch();
        // With no active network, both buttons below must see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(home.ivAppCenter);
        assertEquals(app.getString(R.string.no_internet_title), dialogTitle());
        clickDialog(R.id.btnPositive);
        click(home.ivInApp);
        assertEquals(app.getString(R.string.no_internet_title), dialogTitle());
        // Neither offline click starts an activity.
        assertNull(next(home));
    }

    @Test
    public void popupMenuSharesAppOpensPrivacyPolicyAndLicenseAndBackGoesToExit() {
        HomeScreen home = launch();
        click(home.findViewById(R.id.tvMenu));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is taken from the shadow and called directly, so no menu item has to be
        // tapped.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_share));
        assertEquals(Intent.ACTION_CHOOSER, next(home).getAction());
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_privacypolicy));
        assertEquals(PrivacyPolicyScreen.class.getName(), next(home).getComponent().getClassName());
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_license));
        assertEquals(LicenseDetailScreen.class.getName(), next(home).getComponent().getClassName());
        // Back starts ExitScreen.
        home.onBackPressed();
        assertEquals(ExitScreen.class.getName(), next(home).getComponent().getClassName());
    }
}
