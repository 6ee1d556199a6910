/*
 * Drives the friends screen. On start it asks VkRequestHelper for the friends already using the
 * app and shows their count. It then subscribes to VkSocialManager's replaying fragment-event
 * stream and turns each matching event into a call on FragmentFriends. onStart must run before
 * onStop, since onStop unsubscribes the subscriber that onStart creates, and each onStart creates
 * a fresh one.
 */
package com.torromex.vksociallibrary.controller.presenter;

import android.util.Log;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentFriends;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

//for friends fragment
public class PresenterFriends extends ViewPresenterAdapter {

    private static final String LOG_TAG = PresenterFriends.class.getSimpleName();
    private FragmentFriends fragmentFriends;
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;

    public PresenterFriends(FragmentFriends fragmentFriends) {
        this.fragmentFriends = fragmentFriends;
    }

    @Override
    public void onStart() {

        VkRequestHelper.getInstance().getFriendsInApp(new CallbackVkResponse<Long[]>() {
            @Override
            public void onComplete(Long[] friendsIdInApp) {

                // The count shown is the length of the returned id array, so an empty array shows
                // zero.
                fragmentFriends.setCountFriendsInGame(friendsIdInApp.length);
            }

            @Override
            public void onError(int errorCode) {
                // On failure only a log line is written, so the count on screen keeps its earlier
                // value.
                Log.e(LOG_TAG, "fail load usersIdInApp");
            }
        });

        // The stream is backed by a BehaviorSubject, so this subscriber receives the latest event
        // at once, and delivery happens on the main thread.
        fragmentEventsSubscriber = getFragmentEventsSubscriber();
        VkSocialManager.getInstance().getFragmentsEventObservable().subscribe(fragmentEventsSubscriber);
    }

    @Override
    public void onStop() {
        fragmentEventsSubscriber.unsubscribe();
    }



    /**
     * Handles fragment events that were not yet marked as opened
     * @return subscriber
     */
    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {

                if (fragmentEvent.isOpened()) return;

                switch (fragmentEvent) {
                    case OPEN_FRAGMENT_INVITE:
                        fragmentEvent.open();
                        fragmentFriends.openFragmentInvite();
                        break;
                    case OPEN_FRAGMENT_FRIENDS_IN_APP:
                        fragmentEvent.open();
                        fragmentFriends.openFragmentFriendsInApp();
                        break;
                    case OPENED_FRAGMENT_FRIENDS:
                        fragmentEvent.open();
                        fragmentFriends.sendInfoOpenedFragmentNumber();
                        break;
                    case COUNT_FRIEND_IN_APP:
                        fragmentEvent.open();
                        // The payload must be an Integer: the cast unboxes it, so a null payload
                        // or another type throws.
                        int countFriendInApp = (int) fragmentEvent.getObject();
                        fragmentFriends.setCountFriendsInGame(countFriendInApp);
                        break;
                }
            }
        });
    }

}
