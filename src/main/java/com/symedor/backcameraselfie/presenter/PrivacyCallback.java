/*
 * BaseScreen.requestPrivacyData calls this only once init data with data has arrived.
 */
package com.symedor.backcameraselfie.presenter;

/**
 * Called once the init data holding the privacy policy URL has been fetched.
 */
public interface PrivacyCallback {
    void onPrivacyPolicyRequested();
}
