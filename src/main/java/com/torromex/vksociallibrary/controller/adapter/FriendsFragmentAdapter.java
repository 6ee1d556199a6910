/*
 * Supplies a two-page pager of fragments. Position 0 builds a new FragmentInvite and position 1 a
 * new FragmentFriendsInApp, and each is recorded in a map keyed by position.
 */
package com.torromex.vksociallibrary.controller.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torromex.vksociallibrary.view.fragment.FragmentFriendsInApp;
import com.torromex.vksociallibrary.view.fragment.FragmentInvite;
import com.torromex.vksociallibrary.view.fragment.FragmentWithDialogInternet;

import java.util.HashMap;

public class FriendsFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String LOG_TAG = "GeneralFragmentAdapter";

    private static final int SLIDE_COUNT = 2;

    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    public FriendsFragmentAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        FragmentWithDialogInternet fragment = null;
        // Any position other than 0 or 1 leaves fragment null and returns null; getCount limits
        // the pager to those two positions.
        switch (position) {
            case 0: fragment = new FragmentInvite(); break;
            case 1: fragment = new FragmentFriendsInApp(); break;
        }
        // A later call for the same position replaces the earlier map entry.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return SLIDE_COUNT;
    }

}
