// Stand-in declaration for the AppLovin SDK, so that the app's com.applovin files compile; nothing of the SDK is rebuilt.
package com.applovin.adview;

import android.view.View;

/**
 * Not an Activity here, unlike the AppLovin SDK's class of this name.
 */
public class AppLovinInterstitialActivity {
    boolean j, o_2, p;
    View E, F, G, H, N;
    com.applovin.c.n f_2;
    com.applovin.c.i e;
    com.applovin.a.b.a_2 h;
    Listeners c_3;

    interface Listeners {
        com.applovin.c.b f();
    }

    boolean r() {
        return false;
    }

    void a() {
    }

    static void access$3300(AppLovinInterstitialActivity activity, View view, boolean start, long seconds) {
    }

    static void access$3400(AppLovinInterstitialActivity activity, com.applovin.c.a_2 ad) {
    }

    static void access$3800(AppLovinInterstitialActivity activity, com.applovin.c.a_2 ad) {
    }
}
