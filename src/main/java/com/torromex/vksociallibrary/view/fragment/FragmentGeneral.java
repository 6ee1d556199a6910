/*
 * Builds the main screen: a pager, three tab buttons, a close button, and a notification bar that
 * slides in over the top bar. Tab clicks move the pager and send fragment events through
 * VkSocialManager. Page changes either publish a settings-opened event on the stream
 * FragmentSettings listens to, or send a friends-opened event. During view creation the screen
 * also asks VkRequestHelper for the current user and stores the result in VkSocialManager. A
 * PresenterGeneral, created on the first start and kept, is told of each start and stop.
 * selectButtonFragments and showInviteNotification are public hooks for the tab highlight and the
 * notification animation.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.GeneralFragmentAdapter;
import com.torromex.vksociallibrary.controller.presenter.PresenterGeneral;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.entity.User;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.ButtonFragmentView;
import com.torromex.vksociallibrary.view.NotificationBar;

public class FragmentGeneral extends Fragment {
    private static final String LOG_TAG = FragmentGeneral.class.getSimpleName();

    private ViewPager pagerFragment;
    private ButtonFragmentView buttonFragmentView0;
    private ButtonFragmentView buttonFragmentView1;
    private ButtonFragmentView buttonFragmentView2;
    private PresenterGeneral presenterGeneral;
    private NotificationBar notificationBar;
    private RelativeLayout topBarLayout;
    private AnimatorSet animatorSetNotificationBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);

        pagerFragment = rootView.findViewById(R.id.pager_fragment);
        buttonFragmentView0 = rootView.findViewById(R.id.button_fragment_0);
        buttonFragmentView1 = rootView.findViewById(R.id.button_fragment_1);
        buttonFragmentView2 = rootView.findViewById(R.id.button_fragment_2);

        // Buttons 0, 1 and 2 get the invite, friends and settings labels and icons, in that order.
        buttonFragmentView0.setText(getString(R.string.invite));
        buttonFragmentView0.setImageId(R.drawable.invite);
        buttonFragmentView1.setText(getString(R.string.friends));
        buttonFragmentView1.setImageId(R.drawable.friends);
        buttonFragmentView2.setText(getString(R.string.settings));
        buttonFragmentView2.setImageId(R.drawable.setting);

        buttonFragmentView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerFragment.setCurrentItem(0);
                // Sent through sendFragmentEvent, not through the published stream that the page
                // fragments subscribe to.
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_INVITE.setObjects(null, false));
            }
        });

        buttonFragmentView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagerFragment.setCurrentItem(0);
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPEN_FRAGMENT_FRIENDS_IN_APP.setObjects(null, false));
            }
        });

        buttonFragmentView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings is pager page 1.
                pagerFragment.setCurrentItem(1);
            }
        });

        GeneralFragmentAdapter adapter = new GeneralFragmentAdapter(getChildFragmentManager());
        pagerFragment.setAdapter(adapter);
        pagerFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 publishes OPENED_FRAGMENT_SETTINGS, which makes FragmentSettings refresh
                // all its rows. Any other page sends OPENED_FRAGMENT_FRIENDS through
                // sendFragmentEvent instead.
                if (position == 1) {
                    VkSocialManager.getInstance().sendFragmentEventPublish(FragmentEvents.OPENED_FRAGMENT_SETTINGS);
                } else {
                    VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.OPENED_FRAGMENT_FRIENDS.setObjects(null, false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The tab highlight is not tied to pager changes here; it changes only through
        // selectButtonFragments. The first tab starts highlighted.
        selectButtonFragments(0);

        RelativeLayout buttonClose = rootView.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VkSocialManager.getInstance().sendFragmentEvent(FragmentEvents.CLOSE_VK_BASE.setObjects(null, false));
            }
        });

        notificationBar = rootView.findViewById(R.id.notification_bar);
        topBarLayout = rootView.findViewById(R.id.top_bar_layout);

        // The request is asynchronous. Its callback touches only VkSocialManager, not views, so it
        // does not depend on this view still existing when the response arrives.
        VkRequestHelper.getInstance().getCurrentUser(new CallbackVkResponse<User>() {
            @Override
            public void onComplete(User user) {
                VkSocialManager.getInstance().setCurrentUser(user);
            }

            @Override
            public void onError(int errorCode) {
                // On failure only a log line is written, and the manager's current user is left as
                // it was.
                Log.e(LOG_TAG, "Fail load currentUser");
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is created once and reused on later starts.
        if (presenterGeneral == null) presenterGeneral = new PresenterGeneral(this);
        presenterGeneral.onStart();
    }

    @Override
    public void onStop() {
        presenterGeneral.onStop();
        super.onStop();
    }

    /**
     * For a position from 0 to 2 exactly one button is selected; any other value deselects all
     * three.
     */
    public void selectButtonFragments(int position) {
        buttonFragmentView0.select(position == 0);
        buttonFragmentView1.select(position == 1);
        buttonFragmentView2.select(position == 2);
    }

    public void showInviteNotification(boolean state, String text) {
        // A sequence still running is stopped first, so its delayed hide step cannot move the bar
        // during the new sequence.
        if (animatorSetNotificationBar != null) {
            animatorSetNotificationBar.cancel();
            animatorSetNotificationBar.end();
        }

        notificationBar.setState(state, text);
        // The bar moves from one top-bar height above the top bar down to the top bar's y.
        // Example: a top bar at y 0 that is 120 px high gives startY -120 and endY 0.
        float startY = topBarLayout.getY() - topBarLayout.getHeight();
        float endY = topBarLayout.getY();

        // Show and hide each take 400 ms, and hide starts 800 ms after show ends. The bar is fully
        // shown for 0.8 s, and the whole sequence lasts 1.6 s.
        ObjectAnimator objectAnimatorShow = ObjectAnimator.ofFloat(notificationBar, "y", startY, endY).setDuration(400);
        ObjectAnimator objectAnimatorHide = ObjectAnimator.ofFloat(notificationBar, "y", endY, startY).setDuration(400);
        objectAnimatorHide.setStartDelay(800);

        animatorSetNotificationBar = new AnimatorSet();
        animatorSetNotificationBar.play(objectAnimatorShow);
        animatorSetNotificationBar.play(objectAnimatorHide).after(objectAnimatorShow);
        animatorSetNotificationBar.start();
    }
}
