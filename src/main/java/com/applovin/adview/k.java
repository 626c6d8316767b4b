/*
 * Runnable that reveals the activity's E view with an alpha fade from 0 to 1 lasting f_2.e()
 * milliseconds. The o_2 flag limits the animated reveal, and the F view shown when r() holds, to
 * the first run.
 */
package com.applovin.adview;

import android.view.animation.AlphaAnimation;

class k implements Runnable {
    final AppLovinInterstitialActivity a;

    k(AppLovinInterstitialActivity activity) {
        this.a = activity;
    }

    @Override
    public void run() {
        try {
            // Visibility 0 is View.VISIBLE; later runs only re-show E and skip the fade.
            if (a.o_2) {
                a.E.setVisibility(0);
                return;
            }
            a.o_2 = true;
            if (this.a.r() && this.a.F != null) {
                this.a.F.setVisibility(0);
                this.a.F.bringToFront();
            }
            this.a.E.setVisibility(0);
            this.a.E.bringToFront();
            AlphaAnimation fadeInAlpha = new AlphaAnimation(0.0f, 1.0f);
            fadeInAlpha.setDuration(this.a.f_2.e());
            fadeInAlpha.setRepeatCount(0);
            this.a.E.startAnimation(fadeInAlpha);
        } catch (Throwable th) {
            this.a.a();
        }
    }
}
