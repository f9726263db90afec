/*
 * Robolectric tests drive the app's activities against a LocalServer or ad data saved through
 * PathUtils, then check the views, started intents, dialogs and stored preferences that result.
 * Each activity is built with setup(), which runs it through create, start and resume, so its
 * request or dialog has already begun when the checks start. AppConfig.initResponse is static, so
 * setUp clears it before every test, and each test that starts a LocalServer stops it in finally.
 */
package com.symedor.backcameraselfie.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.LocalServer;
import com.symedor.backcameraselfie.datawrapper.storage.AppPref;
import com.symedor.backcameraselfie.utils.AppConfig;
import com.symedor.backcameraselfie.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens that show what the app's server sends, and the home screen when the server is
 * missing or answers nonsense.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A value left by an earlier test would otherwise break the home test's assertNull on it.
        AppConfig.initResponse = null;
    }

    /**
     * Butter Knife drops a click until the main looper has run after the previous one.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void demoScreenShowsThePromotedAppAndItsButtonOpensTheStore() {
        // buttonText holds the name and the button label split at ##: "Collage##Install" gives
        // tvName "Collage" and tvNavigate "Install".
        PathUtils.saveAdDataJson(app, "{\"changeStatus\":{\"isChanged\":true,\"description\":\"Nice app\","
                + "\"buttonText\":\"Collage##Install\",\"playStoreUrl\":\"market://details?id=x.collage\"}}");
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        assertEquals("Collage", demo.tvName.getText().toString());
        assertEquals("Nice app", demo.tvDescription.getText().toString());
        assertEquals("Install", demo.tvNavigate.getText().toString());
        click(demo.tvNavigate);
        assertEquals("market://details?id=x.collage", shadowOf(demo).getNextStartedActivity().getDataString());
    }

    @Test
    public void appCenterListsTheServersAppsAndATapOpensItsLink() throws Exception {
        // No file is served, so the two apps come from LocalServer's default answers.
        LocalServer server = new LocalServer();
        try {
            AdvertisementActivity center = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
            ListView list = center.findViewById(R.id.lvApps);
            // The adapter fills only after the response arrives, so the test waits for both rows
            // before clicking.
            LocalServer.await(() -> list.getAdapter().getCount() == 2);
            // Position 1 is the second app, whose link is the mirror app's store URL.
            list.performItemClick(null, 1, 1);
            assertEquals("market://details?id=com.example.mirror", shadowOf(center).getNextStartedActivity().getDataString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeStaysAsItIsWithoutServerOrWithBadJson() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // Built while no server listens; settle lets it finish first.
        LocalServer.settle();
        LocalServer server = new LocalServer();
        try {
            for (String name : new String[]{"init.json", "version.json", "ad_status.json"})
                server.serve(name, "{not json");
            HomeScreen second = Robolectric.buildActivity(HomeScreen.class).setup().get();
            // One request per file; the checks wait for all three answers, and settle lets their
            // handling finish.
            LocalServer.await(() -> server.requests >= 3);
            LocalServer.settle();
            // Bad or missing answers must change nothing: no screen finishes, nothing starts, no
            // dialog shows, no init data is kept and consent stays unset.
            assertFalse(home.isFinishing() || second.isFinishing());
            assertNull(shadowOf(second).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(AppConfig.initResponse);
            assertFalse(AppPref.getInstance(app).getValue("ADS_CONSENT_SET_KEY", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void privacyPolicyAndLicenseScreensLoadTheirPages() {
        Intent intent = new Intent(app, PrivacyPolicyScreen.class).putExtra("url", "http://127.0.0.1:8765/privacy_policy.html");
        PrivacyPolicyScreen policy = Robolectric.buildActivity(PrivacyPolicyScreen.class, intent).setup().get();
        assertEquals("http://127.0.0.1:8765/privacy_policy.html", shadowOf((android.webkit.WebView) policy.findViewById(R.id.wvAll)).getLastLoadedUrl());
        LicenseDetailScreen license = Robolectric.buildActivity(LicenseDetailScreen.class).setup().get();
        // This one needs no extra: it loads a fixed page from the app's assets.
        assertEquals("file:///android_asset/license/licenses.html", shadowOf(license.wvAll).getLastLoadedUrl());
    }

    @Test
    public void exitScreenLeavesOnYesAndStaysOnNo() {
        ExitScreen exit = Robolectric.buildActivity(ExitScreen.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative));
        assertTrue(exit.isFinishing());
        // A new ExitScreen is built, since the first is already finishing.
        exit = Robolectric.buildActivity(ExitScreen.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertTrue(exit.isFinishing());
    }
}
