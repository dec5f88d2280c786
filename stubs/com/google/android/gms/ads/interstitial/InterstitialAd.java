// Stand-in for the Google Mobile Ads SDK's interstitial (play-services-ads is not served here).
// There is no ad server, so every load fails and no interstitial is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    private InterstitialAd() {
    }

    /** Answers on the main thread through onAdFailedToLoad. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onAdFailedToLoad(new LoadAdError("No ad server here: the ads are a stand-in")));
    }

    /**
     * Empty, unlike the SDK, which shows the ad.
     */
    public void show(Activity activity) {
    }
}
