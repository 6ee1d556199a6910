/*
 * Shows settings in a RecyclerView backed by SettingsAdapter. Between onStart and onStop it
 * subscribes to VkSocialManager's fragment-event stream and refreshes every row when
 * OPENED_FRAGMENT_SETTINGS arrives. FragmentGeneral publishes that event when its pager selects
 * page 1. reload runs the same full refresh.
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
import com.torromex.vksociallibrary.controller.adapter.SettingsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class FragmentSettings extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentSettings.class.getSimpleName();

    private SettingsAdapter settingsAdapter;
    private RecyclerView recycler;
    private Subscriber<FragmentEvents> fragmentEventsPublishSubscriber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        settingsAdapter = new SettingsAdapter(this);
        recycler = rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
        recycler.setAdapter(settingsAdapter);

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
        // Stops event delivery while the fragment is not started, and releases the stream's
        // reference to this fragment.
        fragmentEventsPublishSubscriber.unsubscribe();
        super.onStop();
    }

    private Subscriber<FragmentEvents> getFragmentEventsPublishSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Only OPENED_FRAGMENT_SETTINGS is handled; all other events are ignored.
                switch (fragmentEvents) {

                    case OPENED_FRAGMENT_SETTINGS:
                        if(recycler != null && settingsAdapter != null) settingsAdapter.updateAll();
                        break;

                }
            }
        });
    }

    @Override
    public void reload() {
        settingsAdapter.updateAll();
    }

}
