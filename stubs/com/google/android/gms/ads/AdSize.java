// Stand-in for the Google Mobile Ads SDK's banner size (play-services-ads is not served here).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** An anchored banner, 50 dp high, whatever the width. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The width is ignored and the height is always 50, unlike the SDK, which sizes by width.
        return new AdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
