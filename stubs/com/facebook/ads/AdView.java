// Stand-in for the ad network's SDK (its served build loads code at run time, which a JVM cannot):
// a banner that shows a plain "Ad" box and serves no real ads.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    /**
     * The placementId is ignored here; the SDK uses it to request ads.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
    }

    public void loadAd() {
        setText("Ad");
    }
}
