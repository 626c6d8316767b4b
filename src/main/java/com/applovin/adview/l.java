/*
 * Runnable that reveals the activity's G view once with an alpha fade lasting f_2.e()
 * milliseconds, then shows H when r() holds.
 */
package com.applovin.adview;

import android.view.animation.AlphaAnimation;

class l implements Runnable {
    final AppLovinInterstitialActivity a;

    l(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void run() {
        try {
            // The p flag makes the reveal one-shot; a null G leaves p false, so a later run can
            // still try.
            if (this.a.p || this.a.G == null) {
                return;
            }
            this.a.p = true;
            this.a.G.setVisibility(0);
            AlphaAnimation fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
            fadeInAlpha.setDuration(this.a.f_2.e());
            fadeInAlpha.setRepeatCount(0);
            this.a.G.startAnimation(fadeInAlpha);
            if (this.a.r() && this.a.H != null) {
                this.a.H.setVisibility(0);
                this.a.H.bringToFront();
            }
        } catch (Throwable th) {
            // Failures are passed to e.c with the Throwable text rather than rethrown.
            this.a.e.c("AppLovinInterstitialActivity", "Unable to show skip button: " + th);
        }
    }
}
