/*
 * Lists the friends who use the app in a RecyclerView backed by FriendsInAppAdapter and asks the
 * adapter for more items as the user nears the end of the list. Between onStart and onStop it
 * subscribes to VkSocialManager's fragment-event stream. It refreshes the whole list when the
 * friends-in-app page is reported opened, which FragmentFriends publishes when that page is
 * selected. reload, an override from FragmentWithDialogInternet, hands off to the adapter's
 * reload.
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
import com.torromex.vksociallibrary.controller.adapter.FriendsInAppAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentFriendsInApp extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentFriendsInApp.class.getSimpleName();

    private RecyclerView recycler;
    private FriendsInAppAdapter friendsInAppAdapter;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite, container, false);

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));

        friendsInAppAdapter = new FriendsInAppAdapter(this);
        recycler.setAdapter(friendsInAppAdapter);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once fewer than two screenfuls of items remain after the first
                // visible position. Example: 50 items, first visible 35 and 10 children laid out
                // give 50 - 35 = 15 < 20, so beginLoad runs. The check runs on every scroll
                // callback that meets it, so beginLoad can be called many times in a row.
                int childCount = recycler.getLayoutManager().getChildCount();
                if ((recycler.getLayoutManager().getItemCount()
                        - ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition())
                        < childCount * 2 && friendsInAppAdapter != null) {
                    friendsInAppAdapter.beginLoad();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new subscriber is built on every start, because an RxJava subscriber that has been
        // unsubscribed receives nothing further.
        fragmentEventsPublishSubscriber = getFragmentEventsPublishSubscriber();
        VkSocialManager.getInstance().getFragmentsEventPublishObservable().subscribe(fragmentEventsPublishSubscriber);
    }

    @Override
    public void onStop() {
        // Stops event delivery while the fragment is not started, and releases the stream's
        // reference to this fragment.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Only OPENED_FRAGMENT_FRIENDS_IN_APP is handled; all other events are ignored.
                switch (fragmentEvents) {

                    case OPENED_FRAGMENT_FRIENDS_IN_APP:
                        if(recycler != null && friendsInAppAdapter != null) friendsInAppAdapter.updateAll();
                        break;

                }
            }
        });
    }

    @Override
    public void reload() {
        friendsInAppAdapter.reload();
    }

}
