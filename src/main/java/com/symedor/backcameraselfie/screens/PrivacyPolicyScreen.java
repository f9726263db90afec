/*
 * Loads a privacy policy URL into a WebView, taking the first one available: the "url" extra, then
 * AppConfig.initResponse. Only if both are empty does it ask BaseScreen to fetch init data, and
 * onPrivacyPolicyRequested loads the URL once it arrives. Up in the toolbar acts like Back.
 */
package com.symedor.backcameraselfie.screens;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.presenter.PrivacyCallback;
import com.symedor.backcameraselfie.utils.AppConfig;

/**
 * Shows the privacy policy in a WebView: the "url" extra, else the init data's policy URL, which
 * is fetched first when it is not known yet.
 */
public class PrivacyPolicyScreen extends BaseScreen implements PrivacyCallback {
    private WebView wvAll;

    @Override
    protected Integer getLayoutId() {
        return R.layout.screen_webview_all;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar tbMain = findViewById(R.id.tbMain);
        tbMain.setNavigationIcon(R.drawable.ic_drwable_back);
        setSupportActionBar(tbMain);
        ((TextView) findViewById(R.id.tvToolbarTitle)).setText(R.string.privacy_policy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        wvAll = findViewById(R.id.wvAll);
        // Without a WebViewClient, links would open outside the app; with one they stay in this
        // WebView.
        wvAll.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // An empty extra counts as missing as well as null, so the init data is tried.
        if (TextUtils.isEmpty(url)) {
            url = policyUrlFromInitData();
        }
        if (!TextUtils.isEmpty(url)) {
            wvAll.loadUrl(url);
        } else {
            // Asynchronous; the page stays blank if the fetch fails.
            requestPrivacyData(this);
        }
    }

    @Override
    public void onPrivacyPolicyRequested() {
        // If the fetched account has no URL, nothing is loaded.
        String url = policyUrlFromInitData();
        if (!TextUtils.isEmpty(url)) {
            wvAll.loadUrl(url);
        }
    }

    private String policyUrlFromInitData() {
        // getData is not null-checked because fetchInitData caches only responses that have data.
        if (AppConfig.initResponse == null || AppConfig.initResponse.getData().getAccount() == null)
            return null;
        return AppConfig.initResponse.getData().getAccount().getUrlPp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
