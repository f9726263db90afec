/*
 * Shows license text from the app's assets in a web view under a toolbar with a back arrow.
 * Creation sets up the toolbar, narrows the web view with side margins and tints the status bar on
 * Lollipop and later. It then loads the first name returned by the license asset folder listing.
 */
package com.symedor.backcameraselfie.screens;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.presenter.AdAwareView;

import java.io.IOException;

public class LicenseDetailScreen extends BaseScreen {

    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.wvAll)
    WebView wvAll;
    String assetDir = "license";
    String pathSeparator = "/";
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;


    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_webview_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLayout();

    }


    private void setupLayout() {
        setupToolbar();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)
                wvAll.getLayoutParams();
        // Margins are in pixels: 20 on the left and right, none on top and bottom.
        marginLayoutParams.setMargins(20, 0, 20, 0);
        wvAll.setLayoutParams(marginLayoutParams);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        loadLicenseText();
    }

    private void setupToolbar() {
        tbMain.setNavigationIcon(R.drawable.ic_drwable_back);
        setSupportActionBar(tbMain);
        tvToolbarTitle.setText(getString(R.string.license_detail));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar arrow arrives as android.R.id.home and closes the screen like the back key;
        // the item is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Returns null, so this screen gives the base class no ad callback.
     */
    @Override
    protected AdAwareView getAdCallback() {
        return null;
    }

    // Loads the first file found in the license asset folder
    private void loadLicenseText() {
        wvAll.clearCache(true);
        wvAll.getSettings().setBuiltInZoomControls(false);
        wvAll.setInitialScale(2);
        wvAll.getSettings().setLoadWithOverviewMode(true);
        wvAll.getSettings().setUseWideViewPort(true);
        try {
            String[] fileNames = getAssets().list(assetDir);
            if (!TextUtils.isEmpty(fileNames[0])) {
                wvAll.loadUrl("file:///android_asset" + pathSeparator + assetDir + pathSeparator + fileNames[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
