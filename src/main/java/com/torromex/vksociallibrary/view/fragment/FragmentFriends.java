/*
 * Hosts a pager with an invite page and a friends-in-app page, and shows a label with the number
 * of friends in the game. A page change, by swipe or through openFragmentInvite and
 * openFragmentFriendsInApp, reaches onPageSelected. That handler calls
 * sendInfoOpenedFragmentNumber, which publishes an opened event through VkSocialManager so the
 * matching page fragment can refresh its list. A PresenterFriends, created on the first start and
 * kept afterwards, is told of each start and stop. setCountFriendsInGame is the public way to
 * update the count label.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.FriendsFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterFriends;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentFriends extends Fragment {
    private static final String LOG_TAG = FragmentFriends.class.getSimpleName();

    private ViewPager viewPager;
    private PresenterFriends presenterFriends;
    private TextView textCountFriendsInGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_vk_info, container, false);

        textCountFriendsInGame = rootView.findViewById(R.id.count_friends_in_game);
        TextView infoAboutFriendsInGame = (TextView) rootView.findViewById(R.id.info_about_friends_in_game);
        infoAboutFriendsInGame.setText(getString(R.string.info_about_friend_in_game));

        viewPager = rootView.findViewById(R.id.pager);
        // The child fragment manager ties the page fragments to this fragment's lifetime instead
        // of the activity's.
        FriendsFragmentAdapter adapter = new FriendsFragmentAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position argument is not used; sendInfoOpenedFragmentNumber reads the
                // pager's current item instead, which already matches the selected page here.
                sendInfoOpenedFragmentNumber();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    public void openFragmentInvite() {
        viewPager.setCurrentItem(0);
    }

    public void openFragmentFriendsInApp() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is created once and reused across later start and stop cycles.
        if (presenterFriends == null) presenterFriends = new PresenterFriends(this);
        presenterFriends.onStart();
    }

    @Override
    public void onStop() {
        presenterFriends.onStop();
        super.onStop();
    }

    public void setCountFriendsInGame(long count) {
        // Updates that arrive while the fragment is detached are dropped, because getString needs
        // an attached context.
        if (isAdded()) {
            // The count fills the template along with the plural form of the word for friend. The
            // long is narrowed to int only to pick the plural form the locale assigns to that
            // number.
            textCountFriendsInGame.setText(
                    getString(R.string.count_friends_in_game, count, viewPager.getContext().getResources()
                            .getQuantityString(R.plurals.friend, (int) count)));
        }
    }

    public void sendInfoOpenedFragmentNumber() {
        // Only position 0 maps to the invite event; any other position maps to the friends-in-app
        // event.
        FragmentEvents fragmentEvents = viewPager.getCurrentItem() == 0
                ? FragmentEvents.OPENED_FRAGMENT_INVITE_FRIENDS
                : FragmentEvents.OPENED_FRAGMENT_FRIENDS_IN_APP;
        // When the manager is absent the event is skipped instead of throwing.
        if (VkSocialManager.getInstance() != null) {
            VkSocialManager.getInstance().sendFragmentEventPublish(fragmentEvents);
        }
    }
}
