// Stand-in for the Appnext ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    static final String TAG = "Appnext";
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    /** Set by a test: loads then report that no ad is available. */
    public static boolean noFill;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setSkipText(String text) {
        Log.i(TAG, "setSkipText " + text);
    }

    /** The ad loads (or, with noFill, fails) later, on the main thread, and reaches the callback set by then. */
    public void loadAd() {
        Log.i(TAG, "loadAd " + placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    if (onAdError != null) {
                        onAdError.adError("No Ads");
                    }
                } else if (onAdLoaded != null) {
                    onAdLoaded.adLoaded();
                }
            }
        });
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdErrorCallback(OnAdError onAdError) {
        this.onAdError = onAdError;
    }

    public void showAd() {
        Log.i(TAG, "showAd " + placementId);
    }
}
