/*
 * Shows a promotion screen built from ad data: the JSON from PathUtils.getAdDataJson is parsed
 * with Gson into AdDataResponse, and its ChangeStatus fills the logo, description and button text
 * when the screen is created. Tapping tvNavigate opens the ChangeStatus store URL in whichever app
 * can view it. Back finishes this activity together with those below it that share its affinity.
 */
package com.symedor.backcameraselfie.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.symedor.backcameraselfie.R;
import com.symedor.backcameraselfie.datawrapper.model.AdDataResponse;
import com.symedor.backcameraselfie.datawrapper.model.ChangeStatus;
import com.symedor.backcameraselfie.presenter.AdAwareView;
import com.symedor.backcameraselfie.utils.PathUtils;
import com.google.gson.Gson;

public class DemoActivity extends BaseScreen {

    @BindView(R.id.ivLogo)
    AppCompatImageView ivLogo;
    @BindView(R.id.tvName)
    AppCompatTextView tvName;
    @BindView(R.id.tvDescription)
    AppCompatTextView tvDescription;
    @BindView(R.id.tvNavigate)
    AppCompatTextView tvNavigate;
    /**
     * Kept from populateViews so the click handler can read the store URL later.
     */
    AdDataResponse adData;

    @Override
    protected Integer getLayoutId() {
        return R.layout.activity_demo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateViews();
    }

    private void populateViews() {
        String adContent = PathUtils.getAdDataJson(DemoActivity.this);
        Gson gson = new Gson();
        adData = gson.fromJson(adContent, AdDataResponse.class);
        ChangeStatus changeStatus = adData.getChangeStatus();
        // Logo load failures are caught and only printed, so the text fields are still filled.
        try {
            Glide.with(this).load(changeStatus.getAppLogo()).into(ivLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvDescription.setText(changeStatus.getDescription());
        // Button text may hold "name##action"
        if (changeStatus.getButtonText().split("##").length == 2) {
            String[] textArray = changeStatus.getButtonText().split("##");
            tvName.setText(textArray[0]);
            tvNavigate.setText(textArray[1]);
        } else {
            tvNavigate.setText(changeStatus.getButtonText());
        }
    }

    private void openUrl(String strUrl) {
        // Null or empty URLs are ignored; any exception from startActivity, such as no app able to
        // view the URI, is dropped so the tap does nothing.
        if (!TextUtils.isEmpty(strUrl)) {
            try {
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW);
                intentBrowser.setData(Uri.parse(strUrl));
                startActivity(intentBrowser);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Closes this activity and those below it with the same affinity, instead of returning to
        // an earlier screen.
        finishAffinity();
    }

    @OnClick(R.id.tvNavigate)
    public void onViewClicked() {
        // Reads the URL from the data parsed at creation; the JSON is not read again.
        openUrl(adData.getChangeStatus().getPlayStoreUrl());
    }

    @Override
    protected AdAwareView getAdCallback() {
        return null;
    }
}
