/*
 * Supplies the pages of a tabbed pager. getItem builds a new fragment for positions 0 to 6 in a
 * fixed order, and getCount reports the page count the caller passed in, so the two must agree.
 */
package com.renravel.earnquick;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class EarnPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set once by the constructor. getItem has a fragment only for positions 0 to 6 and returns
     * null for any other, so this count is expected to stay at most 7.
     */
    int pageCount;

    public EarnPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only the first time a position is shown. After that it
        // reuses the fragment kept in the FragmentManager.
        Fragment f = null;
        switch (position){
            case 0:
                f = new EarnCoinsFragment();
                break;
            case 1:
                f = new RedeemCoinsFragment();
                break;
            case 2:
                f = new SharenEarnFragment();
                break;
            case 3:
                f = new InviteFragment();
                break;
            case 4:
                f = new InvitationFragment();
                break;
            case 5:
                f = new RecommendedAppsFragment();
                break;
            case 6:
                f = new MoreFragment();
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
