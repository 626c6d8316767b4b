/*
 * Same as o, but passes false and the ad's h() value instead of true and g().
 */
package com.applovin.adview;

class p implements Runnable {
    final com.applovin.a.a.s a;
    final AppLovinInterstitialActivity b;

    p(AppLovinInterstitialActivity activity, com.applovin.a.a.s ad) {
        this.b = activity;
        this.a = ad;
    }

    @Override
    public void run() {
        long trackingEndSeconds = this.a.h();
        AppLovinInterstitialActivity.access$3300(this.b, this.b.N, false, trackingEndSeconds);
    }
}
