/*
 * Listener that forwards a(ad) to the listener returned by c_3.f(), skipping the call when that
 * returns null.
 */
package com.applovin.adview;

class s implements com.applovin.c.b {
    final AppLovinInterstitialActivity a;

    s(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void a(com.applovin.c.a_2 ad) {
        com.applovin.c.b displayListener = this.a.c_3.f();
        if (displayListener != null) {
            displayListener.a(ad);
        }
    }
}
