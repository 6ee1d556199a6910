/*
 * Lists groups in a RecyclerView backed by GroupsAdapter. When VkSocialManager or its base input
 * is missing, it finishes the host activity and returns the view with no adapter set.
 * reloadGroupInfo and reload both hand off to the adapter's reload.
 */
package com.torromex.vksociallibrary.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.adapter.GroupsAdapter;
import com.torromex.vksociallibrary.model.VkSocialManager;

public class FragmentGroups extends FragmentWithDialogInternet {
    private static final String LOG_TAG = FragmentGroups.class.getSimpleName();

    private RecyclerView recycler;
    private GroupsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(rootView.getContext()));

        // Without the manager's input the screen is not built. The activity is closed, and the
        // adapter field stays null in that case.
        if (VkSocialManager.getInstance() == null ||
                VkSocialManager.getInstance().getVkBaseInput() == null) {
            getActivity().finish();
            return rootView;
        }

        adapter = new GroupsAdapter(this);
        recycler.setAdapter(adapter);

        return rootView;
    }

    public void reloadGroupInfo() {
        adapter.reload();
    }

    @Override
    public void reload() {
        adapter.reload();
    }
}
