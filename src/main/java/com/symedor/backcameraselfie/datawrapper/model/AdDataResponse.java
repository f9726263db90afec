/*
 * Holds the ad status that BaseScreen.requestAdStatus reads from ad_status.json with Gson; nothing
 * in code sets these fields.
 */
package com.symedor.backcameraselfie.datawrapper.model;

/**
 * The server's ad status: whether ads are on, and the promoted app when the status changed.
 */
public class AdDataResponse {
    private boolean adEnabled;
    private ChangeStatus changeStatus;

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public ChangeStatus getChangeStatus() {
        return changeStatus;
    }
}
