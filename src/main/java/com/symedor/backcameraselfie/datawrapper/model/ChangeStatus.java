/*
 * The changeStatus part of the ad status JSON, filled by Gson and only read afterwards.
 */
package com.symedor.backcameraselfie.datawrapper.model;

/**
 * The promoted app that replaces the home screen when the server says the status changed.
 */
public class ChangeStatus {
    /**
     * BaseScreen.requestAdStatus stores this as the isStatusChanged flag; when the JSON lacks it,
     * it stays false.
     */
    private boolean isChanged;
    private String appLogo;
    private String description;
    private String buttonText;
    private String playStoreUrl;

    public boolean isChanged() {
        return isChanged;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Either plain button text or "name##action".
     */
    public String getButtonText() {
        return buttonText;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }
}
