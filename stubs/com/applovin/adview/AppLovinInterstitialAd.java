// Stand-in for the AppLovin ad SDK, which no registry here serves: it shows no ad and logs what it is asked.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
    public static boolean isAdReadyToDisplay(Activity activity) {
        // True once m.b has run; AppLovin needs a loaded ad.
        return com.applovin.c.m.isInitialized();
    }

    public static void show(Activity activity) {
        Log.i("AppLovin", "show interstitial");
    }
}
