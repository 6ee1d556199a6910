/*
 * Builds the pages of a two-page pager on demand. FragmentStatePagerAdapter calls getItem when a
 * page is needed and keeps only the saved state of pages it destroys.
 */
package com.torromex.vksociallibrary.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriends;
import com.torromex.vksociallibrary.view.fragment.FragmentSettings;

/**
 * Two-page pager: position 0 is the friends section, position 1 is the settings.
 */
public class GeneralFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String LOG_TAG = "GeneralFragmentAdapter";

    private static final int SLIDE_COUNT = 2;

    public GeneralFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 gives the settings page, and each call makes a new fragment.
        return position == 0 ? new FragmentFriends() : new FragmentSettings();
    }

    @Override
    public int getCount() {
        // Fixed at two, matching getItem, which only tells position 0 from the rest.
        return SLIDE_COUNT;
    }
}
