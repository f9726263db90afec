// Stand-in for the ad network's SDK: a native ad with a fixed headline, "loaded" at once.
package com.facebook.ads;

import android.content.Context;

public class NativeAd {
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public String getAdHeadline() {
        return loaded ? "Sponsored" : null;
    }
}
