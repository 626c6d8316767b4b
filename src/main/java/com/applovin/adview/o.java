/*
 * Runnable that calls access$3300 on the activity with its N field, true and the ad's g() value.
 */
package com.applovin.adview;

class o implements Runnable {
    final com.applovin.a.a.s a;
    final AppLovinInterstitialActivity b;

    o(AppLovinInterstitialActivity activity, com.applovin.a.a.s ad) {
        this.b = activity;
        this.a = ad;
    }

    @Override
    public void run() {
        long trackingStartSeconds = this.a.g();
        AppLovinInterstitialActivity.access$3300(this.b, this.b.N, true, trackingStartSeconds);
    }
}
