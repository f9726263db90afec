/*
 * Implemented by screens that show ads; BaseScreen calls onAdReady after consent is settled or
 * remove-ads is bought.
 */
package com.symedor.backcameraselfie.presenter;

/**
 * A screen that shows ads. onAdReady is called once the ad state (consent, remove-ads purchase)
 * is known or has changed, so the screen can load or hide its ads.
 */
public interface AdAwareView {
    void onAdReady();
}
