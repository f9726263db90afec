// Stand-in for the ad network's SDK: an interstitial that is "loaded" at once and, when shown,
// counts as shown without displaying anything.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * No listener is told of the load here, unlike the SDK's asynchronous load.
     */
    public void loadAd() {
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * A shown interstitial is used up: it must be loaded again before the next show.
     */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        return true;
    }
}
