/*
 * Robolectric tests click the rows of SettingScreen and check the dialogs, toasts, started
 * intents, ad views and AppPref values that follow. A LocalServer runs for every test, started in
 * setUp and stopped in tearDown, and a test changes an answer with serve before the request it
 * should affect. Every screen is opened through open(), which waits until the screen's init
 * request has filled the static AppConfig.initResponse, so rows that depend on init data are
 * final.
 */
package com.symedor.backcameraselfie.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.LocalServer;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Cleared so open() waits for this test's own init answer, not one left by an earlier
        // test.
        AppConfig.initResponse = null;
        server = new LocalServer();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens settings once the init data is known, as it is after the home screen.
     */
    private SettingScreen open() {
        SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        LocalServer.await(() -> AppConfig.initResponse != null);
        // After initResponse appears, settle lets the screen finish handling the answer before the
        // test clicks.
        LocalServer.settle();
        return settings;
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog is shown or it has no tvDialogTitle, so callers can compare
        // directly.
        TextView title = dialog == null ? null : dialog.findViewById(R.id.tvDialogTitle);
        return title == null ? null : title.getText().toString();
    }

    private static Intent next(SettingScreen settings) {
        // Each call takes one intent off the shadow's queue; null once none is left.
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Butter Knife drops a click until the main looper has run after the previous one.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsRateShareLicensesAndBack() {
        SettingScreen settings = open();
        click(settings.llRateApp);
        // Rating asks first; its positive button starts the view intent checked below.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertEquals(Intent.ACTION_VIEW, next(settings).getAction());
        click(settings.llShareApp);
        assertEquals(Intent.ACTION_CHOOSER, next(settings).getAction());
        click(settings.llLicenses);
        assertEquals(LicenseDetailScreen.class.getName(), next(settings).getComponent().getClassName());
        click(settings.icBack);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eeaUserChangesConsentAndThenSeesTheNativeAd() {
        // As stored by the home screen from the init data.
        AppPref.getInstance(app).setValue("EEA_USER", true);
        AppPref.getInstance(app).setValue("ADS_CONSENT_SET_KEY", true);
        SettingScreen settings = open();
        // An EEA user sees the consent row, and with consent already set the native ad area shows
        // too.
        assertEquals(View.VISIBLE, settings.llConsent.getVisibility());
        assertEquals(View.VISIBLE, settings.flNativeAd.getVisibility());

        AppConfig.initResponse = null;
        click(settings.llConsent);
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Reset while the dialog is open, so the assertion below proves the positive button sets
        // it again.
        AppPref.getInstance(app).setValue("ADS_CONSENT_SET_KEY", false);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        // One child means a native ad view was placed in the container after consent.
        assertEquals(1, settings.flNativeAd.getChildCount());
    }

    @Test
    public void consentRowIsHiddenOutsideTheEeaAndWhenAdsAreRemoved() {
        // Served before open(), so the first screen's init request gets isEEA false.
        server.serve("init.json", "{\"data\":{\"isEEA\":false,\"account\":{}}}");
        assertEquals(View.GONE, open().llConsent.getVisibility());
        // Hides both the remove-ads row and the native ad area of the next screen.
        AppPref.getInstance(app).setValue("REMOVE_ADS_KEY", true);
        SettingScreen settings = open();
        assertEquals(View.GONE, settings.llInApp.getVisibility());
        assertEquals(View.GONE, settings.flNativeAd.getVisibility());
    }

    @Test
    public void removeAdsAsksThenStaysUnpaidWithoutAStore() {
        SettingScreen settings = open();
        assertEquals(View.VISIBLE, settings.llInApp.getVisibility());
        click(settings.llInApp);
        assertEquals(app.getString(R.string.remove_ads), dialogTitle());
        // Nothing in this test completes a purchase, so confirming leaves REMOVE_ADS_KEY false.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertFalse(AppPref.getInstance(app).getValue("REMOVE_ADS_KEY", false));
    }

    @Test
    public void privacyPolicyOpensTheUrlOfTheInitData() {
        SettingScreen settings = open();
        // Cleared so the click must fetch init data again; the intent is read only after it
        // arrives.
        AppConfig.initResponse = null;
        click(settings.llPrivacy);
        LocalServer.await(() -> AppConfig.initResponse != null);
        LocalServer.settle();
        Intent intent = next(settings);
        assertEquals(PrivacyPolicyScreen.class.getName(), intent.getComponent().getClassName());
        // The url comes from the served init data, pointing at the local server's policy page.
        assertEquals("http://127.0.0.1:8765/privacy_policy.html", intent.getStringExtra("url"));
    }

    @Test
    public void checkForUpdateShowsUpdateDialogOrUpToDate() {
        SettingScreen settings = open();
        click(settings.findViewById(R.id.llCheckUpdate));
        LocalServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.app_up_to_date), ShadowToast.getTextOfLatestToast());

        // Version 1.0.1, published, is expected to be newer than the installed app, so the next
        // check shows the update dialog instead.
        server.serve("version.json", "{\"version\":\"1.0.1\",\"published\":true}");
        click(settings.findViewById(R.id.llCheckUpdate));
        LocalServer.await(() -> app.getString(R.string.update_title).equals(dialogTitle()));
    }

    @Test
    public void offlineConsentPrivacyAndRemoveAdsShowNoInternetDialog() {
        SettingScreen settings = open();
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (View row : new View[]{settings.llConsent, settings.llPrivacy, settings.llInApp}) {
            // Reset before each row so dialogTitle reads this click's dialog, not an earlier one.
            ShadowDialog.reset();
            click(row);
            assertEquals(app.getString(R.string.no_internet_title), dialogTitle());
        }
        // None of the three rows may start an activity while offline.
        assertNull(next(settings));
    }
}
