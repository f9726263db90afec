// Stand-in for the ad network's SDK: renders a loaded native ad as a plain box with its headline.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView {

    /**
     * The SDK also has other heights, such as HEIGHT_100 and HEIGHT_400; only these two exist
     * here.
     */
    public enum Type {
        HEIGHT_120(120), HEIGHT_300(300);

        private final int height;

        Type(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        view.setText(nativeAd.getAdHeadline());
        view.setHeight((int) (type.getHeight() * context.getResources().getDisplayMetrics().density));
        return view;
    }
}
