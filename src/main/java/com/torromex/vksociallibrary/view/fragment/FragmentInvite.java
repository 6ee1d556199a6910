/*
 * Lists friends to invite in a RecyclerView backed by InviteAdapter and asks the adapter for more
 * friend ids as the user nears the end of the list. Between onStart and onStop it subscribes to
 * VkSocialManager's fragment-event stream. It refreshes the whole list when the invite page is
 * reported opened, which FragmentFriends publishes when its page 0 is selected. reload asks the
 * adapter to reload only its last items.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.adapter.InviteAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentInvite extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentInvite.class.getSimpleName();

    private RecyclerView recycler;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;
    private InviteAdapter inviteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));

        inviteAdapter = new InviteAdapter(this);
        inviteAdapter.setFragmentInvite(this);
        recycler.setAdapter(inviteAdapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The same two-screenful rule as the friends list. Example: 30 items, first
                // visible 18 and 8 children give 30 - 18 = 12 < 16, so more ids are requested. It
                // fires on each qualifying scroll callback.
                int childCount = recycler.getLayoutManager().getChildCount();
                if ((recycler.getLayoutManager().getItemCount()
                        - ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition())
                        < childCount * 2 && inviteAdapter != null) {
                    inviteAdapter.loadNewIdsInviteFriends();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new subscriber is built on every start, because an unsubscribed RxJava subscriber
        // receives nothing further.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable().subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Stops event delivery while the fragment is not started.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Only OPENED_FRAGMENT_INVITE_FRIENDS is handled; all other events are ignored.
                switch (fragmentEvents) {
                    case OPENED_FRAGMENT_INVITE_FRIENDS:
                        if (recycler != null && inviteAdapter != null)
                            inviteAdapter.updateAll();
                        break;
                }
            }
        });
    }

    @Override
    public void reload() {
        // Unlike the other lists, reload here redoes only the last items rather than the whole
        // list.
        inviteAdapter.reloadLastItems();
    }

}
