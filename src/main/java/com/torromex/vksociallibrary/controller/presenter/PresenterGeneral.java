/*
 * Keeps the top-level screen's tab buttons and invite notification in step with fragment events.
 * onStart subscribes to VkSocialManager's publish stream, which buffers under backpressure,
 * resubscribes on error and delivers on the main thread, and onStop unsubscribes. Because the
 * stream has no replay, events sent before onStart are not seen.
 */
package com.torromex.vksociallibrary.controller.presenter;

import androidx.core.util.Pair;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.interfaces.ViewPresenterAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class PresenterGeneral extends ViewPresenterAdapter {

    private FragmentGeneral fragmentGeneral;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    public PresenterGeneral(FragmentGeneral fragmentGeneral) {
        this.fragmentGeneral = fragmentGeneral;
    }

    @Override
    public void onStart() {
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable().subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        fragmentEventsPublishSubscriber.unsubscribe();
    }

    /**
     * Subscribe on changing fragments event
     * @return subscriber
     */
    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvent) {
                switch (fragmentEvent) {
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        // Button indexes are 0 for invite friends, 1 for friends in app and 2 for
                        // settings.
                        fragmentGeneral.selectButtonFragments(0);
                        break;
                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        fragmentGeneral.selectButtonFragments(1);
                        break;
                    case OPENED_FRAGMENT_SETTINGS:
                        fragmentGeneral.selectButtonFragments(2);
                        break;
                    case SHOW_NOTIFICATION:
                        // The payload must be a Pair, but its Boolean and String type arguments
                        // are not checked by the cast.
                        Pair<Boolean, String> booleanStringPair = (Pair<Boolean, String>) fragmentEvent.getObject();
                        // A null pair shows nothing, and a null flag is passed as false, so
                        // Pair(null, "Sent") shows the message with the flag off.
                        if (booleanStringPair != null)
                            fragmentGeneral.showInviteNotification(
                                    booleanStringPair.first != null ? booleanStringPair.first : false,
                                    booleanStringPair.second);
                        break;
                }
            }
        });
    }
}
