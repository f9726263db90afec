/*
 * BaseScreen.requestAdStatus calls this on the main thread, only after the status parsed.
 */
package com.symedor.backcameraselfie.datawrapper.serverad;

/**
 * Receives the answer of the ad status request.
 */
public interface OnAdLoaded {
    void adLoad(boolean adEnabled);
}
