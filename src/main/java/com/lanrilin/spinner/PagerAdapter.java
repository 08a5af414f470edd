/*
 * Supplies the five pages of the earnings pager. It creates a new fragment for each position and
 * takes each page title from Titles.
 */
package com.lanrilin.spinner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this array's length, so the titles set how many pages the pager shows.
     */
    String[] Titles={"Earnings","Network","Levels","Upline","Payouts"};

    public PagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new EarningFragment();
            case 1:
                return new NetworkFragment();
            case 2:
                return new PayoutsFragments();
            case 3:
                return new UplineFragment();
            default:
                // Position 4, titled Payouts, and any higher position get a Payout2Fragment.
                return new Payout2Fragment();
        }
    }

    @Override
    public int getCount() {
        return Titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return Titles[position];
    }
}
