package com.applovin.adview;

class r implements com.applovin.c.c {
    final AppLovinInterstitialActivity a;

    r(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void a(com.applovin.c.a_2 ad) {
        AppLovinInterstitialActivity.access$3400(this.a, ad);
    }

    @Override
    public void b(com.applovin.c.a_2 ad) {
        this.a.h = (com.applovin.a.b.a_2) ad;
        if (!this.a.j) {
            AppLovinInterstitialActivity.access$3800(this.a, ad);
        }
    }
}
